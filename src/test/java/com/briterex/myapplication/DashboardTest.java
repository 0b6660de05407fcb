/*
 * Checks the home screen reached after login. The tests cover where each card leads, the reports
 * menu, exit confirmation, logout, the developer-only row and pull-to-refresh of master data. They
 * also cover the offline dialog, CSV export, and database import through a folder picker. opened()
 * clicks a view and returns the class of the activity it started, so screens are compared by
 * class. A normal login leaves three Master rows, and several tests use that count to show masters
 * were downloaded or kept.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.briterex.Main;
import com.net.timesheetapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.folderpicker.FolderPicker;

public class DashboardTest extends AppTestBase {

    /**
     * Reads only the class of whatever activity the click started; the tests never open that
     * activity themselves.
     */
    private Class<?> opened(Activity from, int id) {
        click(from, id);
        return next(from).getClass();
    }

    @Test
    public void eachCardOpensItsScreen() {
        Dashboard dashboard = dashboard();
        assertEquals(TimeSheetActivity.class, opened(dashboard, R.id.timesheettxt));
        assertEquals(AssignTaskActivity.class, opened(dashboard, R.id.assigntask));
        assertEquals(DailyScheduleActivity.class, opened(dashboard, R.id.schedule));
        assertEquals(LeaveScheduleActivity.class, opened(dashboard, R.id.leavebtn));
        assertEquals(PasswordChangeActivity.class, opened(dashboard, R.id.changepwd));
        assertEquals(AttendanceActivity.class, opened(dashboard, R.id.attendancetxt));
        assertEquals(CaseManagementActivity.class, opened(dashboard, R.id.casemanagement));
        assertEquals(ReportsActivity.class, opened(dashboard, R.id.reports));
    }

    @Test
    public void reportsMenuOpensEachReport() {
        dashboard();
        ReportsActivity reports = start(ReportsActivity.class);
        assertEquals(TimeSheetDumpActivity.class, opened(reports, R.id.timesheetreport));
        // The leave and attendance reports are told apart by their title-bar text rather than by
        // class.
        click(reports, R.id.leavereport);
        assertEquals("Leave Report", text(next(reports), R.id.titlebar));
        click(reports, R.id.attendancereport);
        assertEquals("Attendance Report", text(next(reports), R.id.titlebar));
        assertEquals(DailyScheduleDumpActivity.class, opened(reports, R.id.schedulereport));
        assertEquals(CaseReport.class, opened(reports, R.id.casereport));
    }

    @Test
    public void closeAndBackAskBeforeExit() {
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.close);
        assertEquals("Do you want to exit?", dialogText());
        // A negative answer keeps the dashboard running; the back press brings up the same
        // question, and a positive answer finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void logoutForgetsTheLoginAndClearsLocalData() {
        // Seeds a remembered login. The "x" defaults show that after logout both keys still exist
        // but hold empty strings.
        prefs().edit().putString("useridswitch", "E2001").putString("passwordswitch", "pass123").commit();
        Dashboard dashboard = dashboard();
        assertEquals("3", row("select count(*) from Master"));
        click(dashboard, R.id.logout);
        assertTrue(dashboard.isFinishing());
        assertEquals("", prefs().getString("useridswitch", "x"));
        assertEquals("", prefs().getString("passwordswitch", "x"));
        assertEquals("0", row("select count(*) from Master"));
        assertTrue(next(dashboard) instanceof LoginActivity);
    }

    @Test
    public void developerRowShowsOnlyForDevelopers() {
        Dashboard staff = dashboard();
        // For an ordinary user the row is GONE while temp is only INVISIBLE; for X1001 both become
        // visible and temp opens the developer screen.
        assertEquals(View.GONE, staff.findViewById(R.id.lastll).getVisibility());
        assertEquals(View.INVISIBLE, staff.findViewById(R.id.temp).getVisibility());
        loggedIn("X1001", "dev123");
        Dashboard developer = start(Dashboard.class);
        assertEquals(View.VISIBLE, developer.findViewById(R.id.lastll).getVisibility());
        assertEquals(View.VISIBLE, developer.findViewById(R.id.temp).getVisibility());
        assertEquals(DeveloperActivity.class, opened(developer, R.id.temp));
    }

    @Test
    public void pullToRefreshDownloadsAgain() throws Exception {
        Dashboard dashboard = dashboard();
        // Emptying Master first means a count of 3 afterwards proves the refresh downloaded the
        // masters again.
        dashboard.databaseConnection.DeleteTable("Master");
        SwipeRefreshLayout pull = dashboard.findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; reading it
        // by reflection lets the test call onRefresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitUntil(() -> "3".equals(row("select count(*) from Master")));

        // The same listener, offline, only shows the offline toast.
        offline();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertEquals("You are Offline!!!", toast());
    }

    @Test
    public void offlineDashboardAsksForInternet() {
        // The login is seeded without opening the dashboard, so no masters exist yet and the count
        // stays 0 when the dashboard starts offline.
        loggedIn("E2001", "pass123");
        offline();
        start(Dashboard.class);
        assertEquals("Please Enable Internet connection in Settings", dialogText());
        assertEquals("0", row("select count(*) from Master"));
    }

    @Test
    public void exportWritesTheCaseMasterCsv() throws Exception {
        loggedIn("X1001", "dev123");
        Dashboard dashboard = start(Dashboard.class);
        // Waits for X1001's single CaseMaster row so the CSV holds a header plus exactly that one
        // line.
        waitUntil(() -> "1".equals(row("select count(*) from CaseMaster")));
        click(dashboard, R.id.exportdb);
        Activity main = next(dashboard);
        assertTrue(main instanceof Main);
        assertEquals("File saved to Downloads Folder Open NOW...", dialogText());
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "casemaster.csv");
        assertEquals("jobid,job,taskid,task,casespoc\nCJ2,Server Maintenance,CT3,Patch Install,X1001\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void importCopiesThePickedDatabaseOverTheAppsOwn() throws Exception {
        Dashboard dashboard = dashboard();
        File folder = new File(Environment.getExternalStorageDirectory(), "backup");
        folder.mkdirs();
        // The backup is copied before Master is emptied. Matching bytes at the end therefore show
        // the app's database was replaced by the backup rather than refilled.
        byte[] backup = Files.readAllBytes(dashboard.getDatabasePath("TSACX.db").toPath());
        Files.write(new File(folder, "TSACX.db").toPath(), backup);
        dashboard.databaseConnection.DeleteTable("Master");

        click(dashboard, R.id.importdb);
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        FolderPicker picker = start(asked.intent, FolderPicker.class);
        // FolderPicker's views are reached by position. The folder list is the third child of the
        // content root and the confirm control is the second child.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) root.getChildAt(2);
        for (int i = 0; i < folders.getCount(); i++) {
            // Clicks the entry named "backup" to enter that folder before confirming.
            if (folders.getItemAtPosition(i).equals("backup")) {
                folders.performItemClick(null, i, i);
            }
        }
        root.getChildAt(1).performClick();
        assertEquals(folder.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("data"));
        // The picker's result is handed back to the dashboard by hand, since Robolectric does not
        // route it between activities.
        shadowOf(dashboard).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Copied!!!", toast());
        assertArrayEquals(backup, Files.readAllBytes(dashboard.getDatabasePath("TSACX.db").toPath()));
        // Opens the time sheet on the restored database and picks Acme Corp from its client list.
        pick((AutoCompleteTextView) start(TimeSheetActivity.class).findViewById(R.id.tsclient), "Acme Corp");
    }

    @Test
    public void importFromAFolderWithoutTheDatabaseKeepsLocalData() {
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.importdb);
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        File empty = new File(Environment.getExternalStorageDirectory(), "empty");
        empty.mkdirs();
        // The chosen folder has no TSACX.db, so the copy fails: an "error = " toast shows and the
        // local Master rows stay at 3.
        shadowOf(dashboard).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", empty.getAbsolutePath()));
        assertEquals("3", row("select count(*) from Master"));
        assertTrue(toast().startsWith("error = "));
    }
}
