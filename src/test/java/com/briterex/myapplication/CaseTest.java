/*
 * Fills the case form from the masters the Dashboard downloaded and submits it to the test API
 * server. One test checks that the case is uploaded and the local PostCase row is marked. Another
 * checks that each blank field is reported by name. A third checks that the case report lists the
 * case, shows its details on a tap and filters by job.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.briterex.Util;
import com.net.timesheetapp.R;

import org.junit.Test;

public class CaseTest extends AppTestBase {
    private final String today = Util.getTodayDate();

    private CaseManagementActivity fill() {
        dashboard();
        CaseManagementActivity form = start(CaseManagementActivity.class);
        type(form, R.id.refno, "REF-7");
        type(form, R.id.caller, "Ravi");
        type(form, R.id.casetitle, "Printer offline");
        pick((AutoCompleteTextView) form.findViewById(R.id.job), "Helpdesk Support");
        pick((AutoCompleteTextView) form.findViewById(R.id.task), "Bug Fixing");
        ((Spinner) form.findViewById(R.id.priority)).setSelection(2);
        type(form, R.id.casedesc, "Third floor printer");
        return form;
    }

    private void uploadForToday(CaseManagementActivity form) {
        click(form, R.id.submit);
        // No target date was typed, so submitting first asks whether the target should be today;
        // Yes uses today.
        assertEquals("Do you want to set Target Date for today?", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Data Uploaded Successfully");
        // The post column is polled separately from the toast, so the test goes on only after the
        // local row reads 2.
        waitUntil(() -> "2".equals(row("select post from PostCase")));
    }

    @Test
    public void caseIsSavedUploadedAndMarked() {
        CaseManagementActivity form = fill();
        uploadForToday(form);
        // Job and task are stored as their ids, CJ1 and CT2, rather than the picked names.
        assertEquals("E2001|CJ1|CT2|1|" + today, row("select resource,JobID,TaskID,Priority,TargetDeliveryDate from PostCase"));
        assertEquals("", text(form, R.id.refno));
    }

    @Test
    public void eachMissingFieldIsNamed() {
        CaseManagementActivity form = fill();
        // A target date is typed so the today-target question does not interrupt the submits
        // below.
        type(form, R.id.targetdate, "2099-01-01");
        // Fields are blanked from the last checked back to the first, so each newly blanked field
        // is the earliest empty one and its message is the one shown.
        int[] fields = {R.id.casedesc, R.id.priority, R.id.task, R.id.job, R.id.casetitle, R.id.caller, R.id.refno};
        String[] names = {"Please Enter Case description", "Please select Case Priority", "Please select valid Task",
                "Please select valid Job", "Please Enter Case Title", "Please Enter Caller name",
                "Please Enter Reference Number"};
        for (int i = 0; i < fields.length; i++) {
            // The priority spinner has no text, so it is reset to position 0, which counts as
            // unselected.
            if (fields[i] == R.id.priority) {
                ((Spinner) form.findViewById(R.id.priority)).setSelection(0);
            } else {
                type(form, fields[i], "");
            }
            click(form, R.id.submit);
            assertEquals(names[i], toast());
        }
        // None of the rejected submits saved a case.
        assertEquals(null, row("select * from PostCase"));
    }

    @Test
    public void reportShowsTheCaseWithItsPriority() {
        uploadForToday(fill());
        CaseReport report = start(CaseReport.class);
        ListView list = report.findViewById(R.id.caselist);
        View line = list.getAdapter().getView(0, null, list);
        assertEquals("REF-7|Ravi|CJ1|CT2", text(line, R.id.referencetxt) + "|" + text(line, R.id.callertxt) + "|"
                + text(line, R.id.jobtxt) + "|" + text(line, R.id.tasktxt));
        // Tapping the row fills the report's detail views, including priority and title.
        list.performItemClick(line, 0, 0);
        assertEquals("Medium", text(report, R.id.prioritytxt));
        assertEquals("Printer offline", text(report, R.id.ctitle));
        // A job the case does not belong to leaves no rows and shows the no-data view; clearing
        // the job brings the list back.
        pick((AutoCompleteTextView) report.findViewById(R.id.jobsrch), "Server Maintenance");
        assertEquals(View.VISIBLE, report.findViewById(R.id.nodata).getVisibility());
        click(report, R.id.jobclr);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
