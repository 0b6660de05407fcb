/*
 * Covers leave requests. applySickLeave() enters two days of the type at spinner position 1 and
 * submits, then waits for the upload toast. The tests then check the saved row, the validation
 * order of days, type and date, and the report's type filter. A row whose post column reads "2"
 * counts as uploaded.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.briterex.Util;
import com.net.timesheetapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LeaveTest extends AppTestBase {
    /**
     * Read once so the expected date matches the one the form fills in by default.
     */
    private final String today = Util.getTodayDate();

    private void applySickLeave() {
        dashboard();
        LeaveScheduleActivity leave = start(LeaveScheduleActivity.class);
        type(leave, R.id.days, "2");
        ((Spinner) leave.findViewById(R.id.leavetyp)).setSelection(1);
        type(leave, R.id.title, "Flu");
        type(leave, R.id.ddesc, "Doctor's advice");
        click(leave, R.id.submit);
        waitForToast("Data Uploaded successfully");
        // The days field drops back to "0" after a successful submit.
        assertEquals("0", text(leave, R.id.days));
    }

    @Test
    public void leaveIsSavedUploadedAndMarked() {
        applySickLeave();
        waitUntil(() -> "2".equals(row("select post from PostLeave")));
        // No date was typed, so the row carries today's date. The type picked at position 1 is
        // stored as leavetypeid 0.
        assertEquals("E2001|" + today + "|2|0|Flu", row("select Userid,date,days,leavetypeid,title from PostLeave"));
    }

    @Test
    public void daysAndLeaveTypeAreChecked() {
        dashboard();
        LeaveScheduleActivity leave = start(LeaveScheduleActivity.class);
        click(leave, R.id.submit);
        assertEquals("Enter valid days for leave...", toast());
        // Clears the recorded toasts, so the same message read again comes from the second submit
        // and not the first.
        ShadowToast.reset();
        type(leave, R.id.days, "");
        click(leave, R.id.submit);
        assertEquals("Enter valid days for leave...", toast());
        type(leave, R.id.days, "1");
        click(leave, R.id.submit);
        assertEquals("Select a valid Leave type...", toast());
        ((Spinner) leave.findViewById(R.id.leavetyp)).setSelection(1);
        // Days and type are valid by now, so clearing the date isolates the date rule.
        type(leave, R.id.date, "");
        click(leave, R.id.submit);
        assertEquals("Select a valid Date...", toast());
        assertEquals(null, row("select * from PostLeave"));
    }

    @Test
    public void reportListsLeaveAndFiltersByType() {
        applySickLeave();
        // Started with the extra "activity" set to "leave"; todaysReport brings up the list
        // holding today's entry.
        LeaveDumpActivity report = start(new Intent(context, LeaveDumpActivity.class).putExtra("activity", "leave"),
                LeaveDumpActivity.class);
        ListView list = todaysReport(report, R.id.leavedumplist);
        View line = list.getAdapter().getView(0, null, list);
        assertEquals("E2001|" + today + "|2|Sick Leave|Flu|Doctor's advice",
                text(line, R.id.luserid) + "|" + text(line, R.id.date) + "|" + text(line, R.id.lduration) + "|"
                        + text(line, R.id.leavetypesingle) + "|" + text(line, R.id.title) + "|" + text(line, R.id.ldetial));
        ((Spinner) report.findViewById(R.id.leavetypespinner)).setSelection(3);
        waitUntil(() -> report.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        ((Spinner) report.findViewById(R.id.leavetypespinner)).setSelection(2);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
    }
}
