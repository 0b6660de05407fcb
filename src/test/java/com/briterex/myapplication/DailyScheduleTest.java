/*
 * Drives the daily-schedule screen from entry to report. fill() opens the dashboard and enters a
 * complete two-hour entry for today. upload() submits that entry and polls until the saved row's
 * post column reads "2", which the tests treat as the uploaded mark. The tests then check the
 * saved row, the refusal of typed client names that match no record, the order in which the form
 * validates its fields, and the report's client and project filters and detail card. row() returns
 * the selected columns joined by "|", and returns null when no row exists.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.briterex.Util;
import com.net.timesheetapp.R;

import org.junit.Test;

public class DailyScheduleTest extends AppTestBase {
    /**
     * Read once per test, so the typed dates and the report's expected "today 09:00" prefix use
     * the same value.
     */
    private final String today = Util.getTodayDate();

    /**
     * The dashboard is opened first, as in every test here. The three picked names are saved as
     * the ids C1, PR2 and W2, as the assertions below show.
     */
    private DailyScheduleActivity fill() {
        dashboard();
        DailyScheduleActivity schedule = start(DailyScheduleActivity.class);
        type(schedule, R.id.fromdate, today);
        type(schedule, R.id.fromtime, "09:00");
        type(schedule, R.id.todate, today);
        type(schedule, R.id.totime, "11:00");
        pick((AutoCompleteTextView) schedule.findViewById(R.id.client), "Acme Corp");
        pick((AutoCompleteTextView) schedule.findViewById(R.id.project), "Acme Portal");
        pick((AutoCompleteTextView) schedule.findViewById(R.id.work), "Support");
        type(schedule, R.id.title, "Portal demo");
        type(schedule, R.id.ddesc, "Show the portal to Acme");
        return schedule;
    }

    private void upload(DailyScheduleActivity schedule) {
        click(schedule, R.id.submit);
        waitForToast("Data Uploaded successfully");
        // Polls rather than asserting at once, so that callers read the row only after its post
        // column has reached "2".
        waitUntil(() -> "2".equals(row("select post from PostDailySchedule")));
    }

    @Test
    public void scheduleIsSavedUploadedAndMarked() {
        DailyScheduleActivity schedule = fill();
        upload(schedule);
        assertEquals("E2001|C1|PR2|W2|09:00|11:00", row("select Userid,Client,Project,Worktype,fromtime,totime from PostDailySchedule"));
        // After a successful submit the title field is empty again, which shows the form was
        // reset.
        assertEquals("", text(schedule, R.id.title));
    }

    @Test
    public void typedNamesCountOnlyWhenTheyNameARecord() {
        DailyScheduleActivity schedule = fill();
        // Free text typed instead of picked: "Nobody Inc" matches no client and is refused, while
        // typing the exact existing name "Acme Corp" is accepted and saved as C1.
        type(schedule, R.id.client, "Nobody Inc");
        click(schedule, R.id.submit);
        assertEquals("Please select Client", toast());
        type(schedule, R.id.client, "Acme Corp");
        upload(schedule);
        assertEquals("C1|PR2|W2", row("select Client,Project,Worktype from PostDailySchedule"));
    }

    @Test
    public void eachMissingFieldAndTheOrderAreChecked() {
        DailyScheduleActivity schedule = fill();
        // Each pass blanks one more field, and the earlier fields stay blank. A later field's
        // message can therefore appear only if the form checks it before every field already
        // blanked. Pass 2, for example, has title and ddesc empty and expects the title message.
        // The expected messages therefore show that the form checks fromdate first and ddesc last.
        int[] fields = {R.id.ddesc, R.id.title, R.id.work, R.id.project, R.id.client, R.id.totime, R.id.todate,
                R.id.fromtime, R.id.fromdate};
        String[] names = {"Please enter Description", "Please enter Title", "Please select Work type",
                "Please select Project", "Please select Client", "Please select To Time", "Please select To Date",
                "Please select From Time", "Please select From Date"};
        // Holds each value before it is blanked, so the second loop can restore the complete form.
        String[] kept = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            kept[i] = text(schedule, fields[i]);
            type(schedule, fields[i], "");
            click(schedule, R.id.submit);
            assertEquals(names[i], toast());
        }
        for (int i = 0; i < fields.length; i++) {
            type(schedule, fields[i], kept[i]);
        }
        // A 08:00 end against the 09:00 start on the same day fails only the time-order rule.
        type(schedule, R.id.totime, "08:00");
        click(schedule, R.id.submit);
        assertEquals("From Time should be before To Time", toast());
        // The To time is still 08:00 here, yet the date message is expected, so the date-order
        // rule is reported ahead of the time-order rule.
        type(schedule, R.id.fromdate, "2099-01-02");
        click(schedule, R.id.submit);
        assertEquals("From Date should be before To Date", toast());
        // None of the refused submits stored a row.
        assertEquals(null, row("select * from PostDailySchedule"));
    }

    @Test
    public void reportListsUploadedSchedulesByClient() {
        upload(fill());
        DailyScheduleDumpActivity report = start(DailyScheduleDumpActivity.class);
        ListView list = report.findViewById(R.id.dailylist);
        // The single uploaded schedule gives one line, whose from-date view shows the date and
        // start time joined by a space.
        assertEquals(1, list.getAdapter().getCount());
        View line = list.getAdapter().getView(0, null, list);
        assertEquals(today + " 09:00|C1|PR2|W2", text(line, R.id.fromdate) + "|" + text(line, R.id.client) + "|"
                + text(line, R.id.project) + "|" + text(line, R.id.worktype));
        AutoCompleteTextView client = report.findViewById(R.id.clientsearch);
        AutoCompleteTextView project = report.findViewById(R.id.projectsearch);
        pick(client, "Acme Corp");
        pick(project, "Acme Portal");
        // Clearing only the project keeps the client filter, and the Acme entry stays listed.
        click(report, R.id.projectclr);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Globex Ltd has no schedule, so with the project filter cleared the no-data view shows.
        pick(client, "Globex Ltd");
        assertEquals(View.VISIBLE, report.findViewById(R.id.nodata).getVisibility());
        pick(project, "Acme Portal");
        click(report, R.id.clientclr);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Tapping the line fills the detail card: R.id.desc shows the title and R.id.ddesc shows
        // the description.
        list.performItemClick(line, 0, 0);
        assertEquals("E2001|Portal demo|Show the portal to Acme",
                text(report, R.id.user) + "|" + text(report, R.id.desc) + "|" + text(report, R.id.ddesc));
        assertEquals(View.VISIBLE, report.findViewById(R.id.mycard).getVisibility());
    }
}
