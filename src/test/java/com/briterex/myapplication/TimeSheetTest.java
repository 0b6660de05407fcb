/*
 * Covers time-sheet entry. fill() picks Acme Corp and Acme Payroll and enters a description
 * containing a rupee sign, plus 2 hours 30 minutes. submit() answers the date-confirmation dialog.
 * The tests check the saved row and its upload mark, a refused upload, each validation message in
 * order, and speech input for the description. They also check the report list, its detail card
 * and its date checks.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.briterex.Util;
import com.net.timesheetapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class TimeSheetTest extends AppTestBase {

    private TimeSheetActivity fill() {
        dashboard();
        TimeSheetActivity ts = start(TimeSheetActivity.class);
        pick((AutoCompleteTextView) ts.findViewById(R.id.tsclient), "Acme Corp");
        pick((AutoCompleteTextView) ts.findViewById(R.id.tsproject), "Acme Payroll");
        type(ts, R.id.tsdesc, "Payroll rules \u20b9");
        type(ts, R.id.tsdetdesc, "Overtime rules for December");
        type(ts, R.id.tsHH, "2");
        type(ts, R.id.tsMM, "30");
        return ts;
    }

    private void submit(TimeSheetActivity ts) {
        click(ts, R.id.tssubmit);
        // The confirmation shows today's date converted from yyyy-MM-dd to dd-MMM-yyyy.
        assertEquals("Selected Date is " + Util.convertdate("yyyy-MM-dd", "dd-MMM-yyyy", Util.getTodayDate()) + " ?", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void entryIsSavedUploadedAndMarked() {
        TimeSheetActivity ts = fill();
        submit(ts);
        waitForToast("Data Uploaded successfully");
        waitUntil(() -> "2".equals(row("select post from PostTimesheet")));
        // Duration is stored in minutes: 2 × 60 + 30 = 150. T1 is the task tied to project PR1.
        assertEquals("E2001|C1|PR1|T1|150", row("select Userid,Client,Project,Task,Duration from PostTimesheet"));
        assertEquals("", text(ts, R.id.tsdesc));
        // After a successful submit the form is cleared, so a second submit fails on the client
        // first.
        click(ts, R.id.tssubmit);
        assertEquals("Please select Client...", toast());
    }

    @Test
    public void refusedUploadKeepsTheEntryUnmarked() {
        TimeSheetActivity ts = fill();
        // The user is switched to NOBODY, which the server refuses. The row is still saved locally
        // but its post column stays "0".
        loggedIn("NOBODY", "x");
        BaseActivity.userid = "NOBODY";
        submit(ts);
        waitForToast("Data not Uploaded");
        assertEquals("0", row("select post from PostTimesheet"));
    }

    @Test
    public void eachMissingFieldIsNamed() {
        dashboard();
        TimeSheetActivity ts = start(TimeSheetActivity.class);
        click(ts, R.id.tssubmit);
        assertEquals("Please select Client...", toast());
        pick((AutoCompleteTextView) ts.findViewById(R.id.tsclient), "Acme Corp");
        click(ts, R.id.tssubmit);
        assertEquals("Please select Project...", toast());
        pick((AutoCompleteTextView) ts.findViewById(R.id.tsproject), "Acme Portal");
        // Confirms that PR2 has task T2 in Master.
        assertEquals("T2", row("select taskid from Master where projectid = 'PR2'"));
        click(ts, R.id.tssubmit);
        assertEquals("Description can't be empty...", toast());
        type(ts, R.id.tsdesc, "d");
        click(ts, R.id.tssubmit);
        assertEquals("Detail Description can't be empty...", toast());
        type(ts, R.id.tsdetdesc, "dd");
        click(ts, R.id.tssubmit);
        assertEquals("Enter duration of work", toast());
        // Typing 75 minutes is refused at once, with no submit: the toast shows and the field is
        // cleared.
        type(ts, R.id.tsMM, "75");
        assertEquals("Minutes limit exceeded...", toast());
        assertEquals("", text(ts, R.id.tsMM));
        type(ts, R.id.tsHH, "1");
        type(ts, R.id.tsdate, "");
        click(ts, R.id.tssubmit);
        assertEquals("Please select Date...", toast());
        type(ts, R.id.tsdate, Util.getTodayDate());
        // Changing the client to Globex Ltd makes the project check fail again, so the Acme Portal
        // picked earlier no longer counts.
        pick((AutoCompleteTextView) ts.findViewById(R.id.tsclient), "Globex Ltd");
        click(ts, R.id.tssubmit);
        assertEquals("Please select Project...", toast());
    }

    @Test
    public void speechFillsTheDescriptionOrSaysItIsMissing() {
        dashboard();
        TimeSheetActivity ts = start(TimeSheetActivity.class);
        click(ts, R.id.tsspeak);
        ShadowActivity.IntentForResult asked = shadowOf(ts).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("met the payroll team")));
        // The first recognized phrase becomes the description.
        shadowOf(ts).receiveResult(asked.intent, android.app.Activity.RESULT_OK, heard);
        assertEquals("met the payroll team", text(ts, R.id.tsdesc));

        // With activity checking on, Robolectric throws when no activity handles an intent, so the
        // speech request fails and the not-supported toast shows.
        shadowOf(ts.getApplication()).checkActivities(true);
        click(ts, R.id.tsspeak);
        assertEquals(ts.getString(R.string.speech_not_supported), toast());
    }

    @Test
    public void reportListsUploadedEntriesWithNames() {
        TimeSheetActivity ts = fill();
        submit(ts);
        waitForToast("Data Uploaded successfully");
        TimeSheetDumpActivity report = start(TimeSheetDumpActivity.class);
        ListView list = todaysReport(report, R.id.timesheetdumplist);
        assertEquals(1, list.getAdapter().getCount());
        View line = list.getAdapter().getView(0, null, list);
        assertEquals("Acme Corp", text(line, R.id.client));
        assertEquals("Acme Payroll", text(line, R.id.project));
        // The report shows the duration in minutes, and the rupee sign in the description comes
        // through unchanged.
        assertEquals("150", text(line, R.id.duration));
        list.performItemClick(line, 0, 0);
        assertEquals(View.VISIBLE, report.findViewById(R.id.mycard).getVisibility());
        assertEquals("Payroll rules \u20b9", text(report, R.id.desc));
        assertEquals("E2001", text(report, R.id.user));
    }

    @Test
    public void reportChecksTheDates() {
        dashboard();
        TimeSheetDumpActivity report = start(TimeSheetDumpActivity.class);
        click(report, R.id.btnview);
        assertEquals("Please select From Date", toast());
        type(report, R.id.fromDate, "2026-12-10");
        click(report, R.id.btnview);
        assertEquals("Please select To Date", toast());
        // The To date falls nine days before the From date, so the order check fires.
        type(report, R.id.toDate, "2026-12-01");
        click(report, R.id.btnview);
        assertEquals("From Date should be before To Date", toast());
        // Each refusal happens before any loading starts, so the progress bar never shows.
        assertTrue(report.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }
}
