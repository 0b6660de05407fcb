/*
 * Drives the attendance screen against the test API server. A check-in the server accepts enables
 * the check-out fields, and a check-out then completes the local PostAttendance row. Other tests
 * check that the report shows the pending check-out and filters it by workplace. They also check
 * that the server refuses a new check-in while one is open or after the day is closed, that a
 * failed check-out leaves the row open, and the order of the form's validation messages.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.briterex.Util;
import com.net.timesheetapp.R;

import org.junit.Test;

import java.nio.file.Paths;

public class AttendanceTest extends AppTestBase {
    private final String today = Util.getTodayDate();

    private AttendanceActivity checkIn(String time) {
        AttendanceActivity attendance = start(AttendanceActivity.class);
        type(attendance, R.id.checkintime, time);
        ((Spinner) attendance.findViewById(R.id.attntype)).setSelection(2);
        click(attendance, R.id.submit);
        return attendance;
    }

    /** A check-in the server accepts: the screen then offers the check-out. */
    private AttendanceActivity openCheckIn(String time) {
        AttendanceActivity attendance = checkIn(time);
        // The upload runs off the main thread; the check-out date field turning enabled is the
        // sign the test waits for.
        waitUntil(() -> attendance.findViewById(R.id.checkoutdate).isEnabled());
        return attendance;
    }

    private AttendanceActivity checkInAndOut() {
        dashboard();
        AttendanceActivity attendance = openCheckIn("09:30");
        assertEquals("09:30", text(attendance, R.id.checkintime));
        type(attendance, R.id.checkoutdate, today);
        type(attendance, R.id.checkouttime, "17:45");
        click(attendance, R.id.submit);
        waitUntil(() -> dialog() != null && dialogText().equals("Check-Out Completed. Want to fill again?"));
        return attendance;
    }

    @Test
    public void checkInThenCheckOut() {
        checkInAndOut();
        // The check-out date is stored with a midnight time part, the time is stored as typed, and
        // Workspace holds 1 for the workplace chosen at spinner position 2.
        assertEquals(today + " 00:00:00.000|" + today + " 17:45|1",
                row("select CheckoutDate,CheckoutTime,Workspace from PostAttendance"));
    }

    @Test
    public void reportShowsPendingCheckOutAndFiltersByWorkplace() {
        dashboard();
        AttendanceActivity attendance = openCheckIn("08:15");
        LeaveDumpActivity report = start(new Intent(context, LeaveDumpActivity.class).putExtra("activity", "attn"),
                LeaveDumpActivity.class);
        ListView list = todaysReport(report, R.id.leavedumplist);
        View line = list.getAdapter().getView(0, null, list);
        assertEquals("E2001|" + today + "|08:15|-Pending-|-Pending-|Client Site",
                text(line, R.id.auserid) + "|" + text(line, R.id.indate) + "|" + text(line, R.id.intime) + "|"
                        + text(line, R.id.outdate) + "|" + text(line, R.id.outime) + "|" + text(line, R.id.workplace));
        ((Spinner) report.findViewById(R.id.leavetypespinner)).setSelection(2);
        waitUntil(() -> "Data not available...".equals(toast()));
        assertEquals(View.VISIBLE, report.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void serverKeepsAnOpenCheckInSubmitted() {
        dashboard();
        AttendanceActivity first = openCheckIn("09:30");
        // Wiping the local table makes the screen forget the open check-in, so only the server
        // still knows about it.
        first.databaseConnection.DeleteTable("PostAttendance");
        AttendanceActivity again = checkIn("10:00");
        waitUntil(() -> dialog() != null && dialogText().startsWith("Already Checked-In on"));
        // The server's reply names the earlier 09:30 check-in, not the 10:00 just typed.
        assertEquals("Already Checked-In on " + today + " at 09:30", dialogText());
        assertFalse(again.findViewById(R.id.checkintime).isEnabled());
    }

    @Test
    public void secondCheckInOnAClosedDayIsRefused() {
        // After a complete check-in and check-out the local rows are wiped, so only the server can
        // refuse the second check-in.
        checkInAndOut().databaseConnection.DeleteTable("PostAttendance");
        checkIn("11:00");
        waitUntil(() -> dialog() != null && dialogText().startsWith("Already Checked-In "));
        // In this message the date comes before "on" and the time after it, which differs from the
        // open check-in message.
        assertEquals("Already Checked-In " + today + " on 09:30", dialogText());
        // The refused check-in leaves no row behind locally.
        assertEquals(null, row("select * from PostAttendance"));
    }

    @Test
    public void checkOutTheServerRefusesStaysOpen() throws Exception {
        dashboard();
        AttendanceActivity attendance = openCheckIn("09:30");
        // A fresh server on the same port has lost the posted check-in, so the check-out that
        // follows fails.
        restartServer(Paths.get("stubs/api/data.txt"));
        type(attendance, R.id.checkoutdate, today);
        type(attendance, R.id.checkouttime, "17:00");
        click(attendance, R.id.submit);
        waitForToast("Something Went Wrong Please try again later...");
        // The row keeps its placeholder check-out date, which marks a check-in that is still open.
        assertEquals("1900-01-01 00:00:00.000", row("select CheckoutDate from PostAttendance"));
    }

    @Test
    public void eachMissingFieldAndTheTimeOrderAreChecked() {
        dashboard();
        AttendanceActivity attendance = start(AttendanceActivity.class);
        // Each submit fills in one more field, so the toasts show the check order: date, time,
        // workplace, then the check-out date and time.
        type(attendance, R.id.checkindate, "");
        click(attendance, R.id.submit);
        assertEquals("Please select From Date", toast());
        type(attendance, R.id.checkindate, today);
        click(attendance, R.id.submit);
        assertEquals("Please select From Time", toast());
        // An 18:00 check-in lets the later 08:00 check-out on the same day trip the time-order
        // check.
        type(attendance, R.id.checkintime, "18:00");
        click(attendance, R.id.submit);
        assertEquals("Please select Workspace", toast());
        ((Spinner) attendance.findViewById(R.id.attntype)).setSelection(1);
        // With every check-in field set, this submit uploads the check-in; the wait lasts until
        // the check-out fields open.
        click(attendance, R.id.submit);
        waitUntil(() -> attendance.findViewById(R.id.checkoutdate).isEnabled());
        click(attendance, R.id.submit);
        assertEquals("Please select To Date", toast());
        type(attendance, R.id.checkoutdate, today);
        click(attendance, R.id.submit);
        assertEquals("Please select To Time", toast());
        type(attendance, R.id.checkouttime, "08:00");
        click(attendance, R.id.submit);
        assertEquals("Out time should be greater than In time", toast());
        // Moving the check-out date before the check-in date gives the date-order message instead.
        type(attendance, R.id.checkoutdate, "2000-01-01");
        click(attendance, R.id.submit);
        assertEquals("Check-in Date should be before Check-out Date", toast());
        // None of the rejected check-outs reached the row, so its check-out date keeps the
        // placeholder.
        assertTrue(row("select CheckoutDate from PostAttendance").startsWith("1900"));
    }
}
