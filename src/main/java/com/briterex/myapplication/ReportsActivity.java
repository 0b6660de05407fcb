/*
 * Sets up the reports menu under a "Reports" header and links five buttons to their report
 * screens. The leave and attendance buttons both open LeaveDumpActivity, and only the "activity"
 * extra, "leave" or "attn", tells the two apart.
 */
package com.briterex.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.net.timesheetapp.R;

/**
 * The reports menu: opens each of the five report screens.
 */
public class ReportsActivity extends BaseActivity {

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.reports_activity);
        initheader("Reports");
        open(R.id.timesheetreport, new Intent(this, TimeSheetDumpActivity.class));
        open(R.id.leavereport, new Intent(this, LeaveDumpActivity.class).putExtra("activity", "leave"));
        open(R.id.attendancereport, new Intent(this, LeaveDumpActivity.class).putExtra("activity", "attn"));
        open(R.id.schedulereport, new Intent(this, DailyScheduleDumpActivity.class));
        open(R.id.casereport, new Intent(this, CaseReport.class));
    }

    /**
     * Each button keeps the intent built for it, so its screen can be opened any number of times
     * with the same extras.
     */
    private void open(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
