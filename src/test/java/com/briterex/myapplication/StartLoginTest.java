package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.net.timesheetapp.R;

import org.junit.Test;

import java.time.Duration;

public class StartLoginTest extends AppTestBase {

    @Test
    public void splashChecksVersionAndOpensLogin() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4400));
        waitUntil(splash::isFinishing);
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        assertEquals("1.0", ((TextView) login.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void loginReachesDashboardWithMasters() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.userId)).setText("E2001");
        ((EditText) login.findViewById(R.id.password)).setText("pass123");
        login.findViewById(R.id.btnSubmit).performClick();
        waitUntil(login::isFinishing);
        assertEquals("Asha Rao", prefs().getString("username", ""));
        Activity dashboard = next(login);
        waitUntil(() -> dashboard.findViewById(R.id.progressBar).getVisibility() != 0);
        assertEquals(3, ((Dashboard) dashboard).databaseConnection.getmasterdetail().getCount());
    }
}
