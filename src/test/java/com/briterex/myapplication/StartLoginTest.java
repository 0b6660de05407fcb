/*
 * Covers the splash and login screens. splash() starts the splash and idles the main looper for
 * 4.4 seconds so its delay passes. The version check then opens login, or the dashboard for a
 * remembered user, or shows an update or network dialog. The login tests check the saved
 * preferences, the master download, the refusal messages and the password eye icon. The last test
 * checks the automatic-time prompt.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.briterex.Util;
import com.briterex.task.Constant;
import com.net.timesheetapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

import stubapi.ApiServer;

public class StartLoginTest extends AppTestBase {

    private SplashScreenActivity splash() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        // Advancing the main looper clock lets the delayed check run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4400));
        return splash;
    }

    @Test
    public void splashChecksVersionAndOpensLogin() {
        SplashScreenActivity splash = splash();
        waitUntil(splash::isFinishing);
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        assertEquals("1.0", text(login, R.id.version));
        // The fetched version is also cached under Constant.version_key, which the offline start
        // below relies on.
        assertEquals("1.0", prefs().getString(Constant.version_key, ""));
    }

    @Test
    public void rememberedLoginGoesStraightToTheDashboard() {
        // With the switch preferences and a seeded login both present, the splash skips login.
        prefs().edit().putString("useridswitch", "E2001").putString("passwordswitch", "pass123").commit();
        loggedIn("E2001", "pass123");
        SplashScreenActivity splash = splash();
        waitUntil(splash::isFinishing);
        assertTrue(next(splash) instanceof Dashboard);
    }

    @Test
    public void newerVersionAsksForAnUpdate() throws Exception {
        // The server reports "2.0", which differs from the app's "1.0" and triggers the update
        // prompt; a negative answer finishes the splash and opens nothing.
        serveVersion("2.0");
        SplashScreenActivity splash = splash();
        waitUntil(() -> dialog() != null);
        assertEquals("Please Update to the Latest Version", dialogText());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedVersionRequestAsksForTheNetworkAndChecksAgainOnReturn() throws Exception {
        int port = server.port();
        // Stopping the server makes the version request fail. After the positive answer opens
        // settings, a new ApiServer on the same port and data file lets the recheck on return
        // succeed and open login.
        server.stop();
        SplashScreenActivity splash = splash();
        waitUntil(() -> dialog() != null);
        assertEquals("Please Enable Internet connection in Settings", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        server = new ApiServer(port, Paths.get("stubs/api/data.txt"));
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitUntil(splash::isFinishing);
        assertTrue(next(splash) instanceof LoginActivity);
    }

    @Test
    public void splashLeftBeforeTheCheckDecidesNothing() {
        offline();
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash is destroyed before its delay runs out, and idling past the delay must then
        // show no dialog.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4400));
        assertNull(dialog());
    }

    @Test
    public void offlineStartDecidesFromTheCachedVersion() {
        offline();
        // Offline with no cached version, the network dialog appears; once "1.0" is cached, an
        // offline start goes on to login.
        splash();
        assertEquals("Please Enable Internet connection in Settings", dialogText());

        prefs().edit().putString(Constant.version_key, "1.0").commit();
        SplashScreenActivity cached = splash();
        assertTrue(cached.isFinishing());
        assertTrue(next(cached) instanceof LoginActivity);
    }

    @Test
    public void loginReachesDashboardWithMasters() {
        LoginActivity login = start(LoginActivity.class);
        // Turning the switch on makes the login store the user id under useridswitch as well.
        click(login, R.id.simpleSwitch);
        logIn(login, "E2001", "pass123");
        waitUntil(login::isFinishing);
        assertEquals("Asha Rao", prefs().getString("username", ""));
        assertEquals("E2001", prefs().getString("useridswitch", ""));
        assertEquals(Util.passwordDigest("E2001", "pass123"), prefs().getString("password", ""));
        Activity dashboard = next(login);
        // The dashboard downloads the masters and hides its progress bar when done; the count of 3
        // in each table is then checked.
        waitUntil(() -> dashboard.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals("3", row("select count(*) from Master"));
        assertEquals("3", row("select count(*) from CaseMaster"));
        assertEquals("3", row("select count(*) from WorkType"));
    }

    @Test
    public void unknownUserAndWrongPasswordAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        logIn(login, "E9999", "pass123");
        waitForToast("Invalid Userid...");
        logIn(login, "E2001", "wrong");
        waitForToast("Invalid Password...");
        // Resetting ensures the expected toast is the one from this attempt; "PASS123" being
        // refused shows the password comparison is case-sensitive.
        ShadowToast.reset();
        logIn(login, "E2001", "PASS123");
        waitForToast("Invalid Password...");
        assertFalse(login.isFinishing());
        // No refused attempt leaves a user id in the preferences.
        assertEquals("", prefs().getString("userid", ""));
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        LoginActivity login = start(LoginActivity.class);
        EditText password = login.findViewById(R.id.password);
        // Each click toggles between shown and masked text.
        click(login, R.id.showpwd);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.showpwd);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void everyScreenAsksForAutomaticTime() {
        // With automatic time off, opening the login screen shows the prompt, and the positive
        // answer opens the date settings.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Please Enable Automatic Date & Time in Settings", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
