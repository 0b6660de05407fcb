/*
 * Covers changing the password. change() fills the old, new and confirm fields and submits. One
 * test checks that the new password's digest is stored and that only the new password logs in
 * afterwards. The other walks through each refusal message and confirms the stored digest is
 * untouched.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briterex.Util;
import com.net.timesheetapp.R;

import org.junit.Test;

public class PasswordTest extends AppTestBase {

    private void change(PasswordChangeActivity form, String old, String fresh, String confirm) {
        type(form, R.id.oldpassword, old);
        type(form, R.id.newPassword, fresh);
        type(form, R.id.confirmPassword, confirm);
        click(form, R.id.submit);
    }

    @Test
    public void newPasswordIsNeededForTheNextLogin() {
        dashboard();
        PasswordChangeActivity form = start(PasswordChangeActivity.class);
        change(form, "pass123", "newpass1", "newpass1");
        waitForToast("Data Uploaded successfully");
        // The preference holds the digest of user id and password, not the password itself.
        assertEquals(Util.passwordDigest("E2001", "newpass1"), prefs().getString("password", ""));
        assertTrue(next(form) instanceof Dashboard);

        LoginActivity login = start(LoginActivity.class);
        // The old password is now refused, and the new one lets the login finish.
        logIn(login, "E2001", "pass123");
        waitForToast("Invalid Password...");
        logIn(login, "E2001", "newpass1");
        waitUntil(login::isFinishing);
    }

    @Test
    public void eachRuleIsChecked() {
        dashboard();
        PasswordChangeActivity form = start(PasswordChangeActivity.class);
        // Each row gives old, new and confirm, then the expected toast. "abcd" is shorter than six
        // characters, yet rows 4 and 5 expect the wrong-password and mismatch messages, so those
        // checks run before the length rule.
        String[][] tries = {
                {"", "a", "a", "Please Enter the Old Password"},
                {"pass123", "", "a", "Please Enter the New Password"},
                {"pass123", "a", "", "Please Confirm the Password"},
                {"wrong", "abcd", "abcd", "Incorrect Old Password"},
                {"pass123", "abcd", "abce", "Password does not match"},
                {"pass123", "pass123", "pass123", "Old and New password cannot be same"},
                {"pass123", "abc", "abc", "Password to be of 6 Characters"}};
        for (String[] attempt : tries) {
            change(form, attempt[0], attempt[1], attempt[2]);
            assertEquals(attempt[3], toast());
        }
        // After all the refusals, the stored digest still matches the original password.
        assertEquals(Util.passwordDigest("E2001", "pass123"), prefs().getString("password", ""));
    }
}
