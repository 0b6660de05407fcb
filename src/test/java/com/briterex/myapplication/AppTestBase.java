package com.briterex.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briterex.DatabaseConnection;
import com.briterex.Util;
import com.net.timesheetapp.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubapi.ApiServer;

/**
 * Starts the API stand-in of stubs/ on 127.0.0.1 with fresh data for each test, points the app
 * at it through the "timesheet.api" setting, and drives the app's own activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static ApiServer server;
    Context context;

    @Before
    public void startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        String url = System.getProperty("timesheet.api");
        int port = url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
        server = new ApiServer(port, Paths.get("stubs/api/data.txt"));
        System.setProperty("timesheet.api", "http://127.0.0.1:" + server.port() + "/api/");
        context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        reset(DatabaseConnection.class, "mInstance");
    }

    /** Restarts the stand-in, on the same address, with another latest app version. */
    void serveVersion(String version) throws Exception {
        Path data = Files.createTempFile("data", ".txt");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/api/data.txt")), StandardCharsets.UTF_8)
                .replace("version\t1.0", "version\t" + version).getBytes(StandardCharsets.UTF_8));
        restartServer(data);
    }

    /** A new stand-in on the same address: what was posted before is gone. */
    static void restartServer(Path data) throws Exception {
        int port = server.port();
        server.stop();
        server = new ApiServer(port, data);
    }

    void offline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @After
    public void forgetSubscribers() throws Exception {
        reset(EventBus.class, "defaultInstance");
    }

    private static void reset(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("prefrence", Context.MODE_PRIVATE);
    }

    /** The state LoginActivity leaves behind for a user. */
    void loggedIn(String user, String password) {
        prefs().edit().putString("userid", user).putString("password", Util.passwordDigest(user, password)).putString("username", user).commit();
    }

    /** Types a user id and password on the login screen and submits them. */
    static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.userId, user);
        type(login, R.id.password, password);
        click(login, R.id.btnSubmit);
    }

    /** Logs in as the seeded staff user and lets the Dashboard download the masters. */
    Dashboard dashboard() {
        loggedIn("E2001", "pass123");
        Dashboard dashboard = start(Dashboard.class);
        waitUntil(() -> dashboard.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return dashboard;
    }

    <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(context, cls), cls);
    }

    <T extends Activity> T start(Intent intent, Class<T> cls) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that from asked for last, as Android would. */
    Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(intent, cls);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with background tasks on their own threads, until done holds. */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks button (a DialogInterface.BUTTON_* constant) of the latest dialog. */
    static void answer(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks a report screen for today's rows and returns its list once it is filled. */
    static ListView todaysReport(Activity report, int listId) {
        type(report, R.id.fromDate, Util.getTodayDate());
        type(report, R.id.toDate, Util.getTodayDate());
        click(report, R.id.btnview);
        ListView list = report.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The first row of a query on the app's database, its columns joined by "|"; null for none. */
    String row(String sql) {
        try (Cursor cursor = DatabaseConnection.getInstance(context).getReadableDatabase().rawQuery(sql, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder out = new StringBuilder(String.valueOf(cursor.getString(0)));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                out.append('|').append(cursor.getString(i));
            }
            return out.toString();
        }
    }

    /** Picks text from the view's suggestions as a tap on it does. */
    static void pick(AutoCompleteTextView view, String text) {
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(text)) {
                view.setText(text, false);
                if (view.getOnItemClickListener() != null) {
                    view.getOnItemClickListener().onItemClick(null, null, i, i);
                }
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }
}
