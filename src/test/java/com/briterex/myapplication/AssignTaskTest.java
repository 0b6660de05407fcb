/*
 * Checks the task assignment screen after the Dashboard has downloaded the masters. The task list
 * narrows as a client and then a project are picked, and widens again as each pick is cleared. The
 * client field suggests entries that contain the typed text anywhere, regardless of case. A user
 * who never opened the Dashboard gets a contact dialog and a no-data toast.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.net.timesheetapp.R;

import org.junit.Test;

public class AssignTaskTest extends AppTestBase {

    @Test
    public void listsTheUsersTasksFilteredByClientAndProject() {
        dashboard();
        AssignTaskActivity tasks = start(AssignTaskActivity.class);
        ListView list = tasks.findViewById(R.id.worktypelist);
        assertEquals(3, list.getAdapter().getCount());
        pick((AutoCompleteTextView) tasks.findViewById(R.id.clientsearch), "Acme Corp");
        assertEquals(2, list.getAdapter().getCount());
        pick((AutoCompleteTextView) tasks.findViewById(R.id.projectsearch), "Acme Portal");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Portal Testing", text(list.getAdapter().getView(0, null, list), R.id.task));
        // Clearing only the client leaves the project filter in place, so the one task for that
        // project still shows.
        click(tasks, R.id.clientclr);
        assertEquals(1, list.getAdapter().getCount());
        click(tasks, R.id.projectclr);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void typedTextIsFoundInsideSuggestionsIgnoringCase() {
        dashboard();
        AssignTaskActivity tasks = start(AssignTaskActivity.class);
        AutoCompleteTextView client = tasks.findViewById(R.id.clientsearch);
        client.setText("ME CO");
        // Suggestion filtering runs off the main thread, so the test polls the count instead of
        // reading it at once.
        waitUntil(() -> client.getAdapter().getCount() == 1);
        assertEquals("Acme Corp", client.getAdapter().getItem(0));
        client.setText("ex l");
        waitUntil(() -> "Globex Ltd".equals(client.getAdapter().getItem(0)));
        assertEquals(1, client.getAdapter().getCount());
    }

    @Test
    public void noTasksShowsWhomToContact() {
        // The user is logged in without opening the Dashboard, so the masters are never
        // downloaded.
        loggedIn("E2001", "pass123");
        start(AssignTaskActivity.class);
        assertEquals("Please Contact Mr. Alex Smith <alex.smith@company.example> to Get your Projects.", dialogText());
        assertEquals("Data not available...", toast());
    }
}
