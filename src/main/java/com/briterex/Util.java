package com.briterex;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.briterex.task.AttendanceDateDialogUtil;
import com.briterex.task.DateDialogUtil;
import com.briterex.task.FutureDateDialogUtil;
import com.briterex.task.LeaveDateDialogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: dates in the app's yyyy-MM-dd form, alerts, navigation
 * and the date pickers.
 */
public class Util {
    private static final String DATE = "yyyy-MM-dd";

    public static String getTodayDate() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    /**
     * Date and time to the millisecond, so ids built from it differ between two quick submits.
     */
    public static String getTodayDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * SHA-256 of the user id and password, in hex. The preferences keep this in place of the
     * password, so the password change screen can check the old one without it being stored.
     */
    public static String passwordDigest(String user, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Date getDateFromString(String date) throws ParseException {
        return new SimpleDateFormat(DATE, Locale.US).parse(date);
    }

    /**
     * Re-formats date from one pattern to another; a date that does not parse comes back as it is.
     */
    public static String convertdate(String fromPattern, String toPattern, String date) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Asks a question; only Yes runs onYes, No just closes the dialog.
     */
    public static void showAlert(Activity activity, String message, DialogInterface.OnClickListener onYes) {
        shownormalAlert(activity, message, onYes, null);
    }

    public static void shownormalAlert(Activity activity, String message, DialogInterface.OnClickListener onYes,
                                       DialogInterface.OnClickListener onNo) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", onYes)
                .setNegativeButton("No", onNo)
                .show();
    }

    public static void showOKAlert(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onOk)
                .show();
    }

    public static void showExitAlert(Activity activity, DialogInterface.OnClickListener onYes) {
        showAlert(activity, "Do you want to exit?", onYes);
    }

    public static void pushNext(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void pushwithFinish(Activity activity, Class<?> cls) {
        pushNext(activity, cls);
        activity.finish();
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Past and present dates only.
     */
    public static void showDatePicker(FragmentManager manager, View view, String tag) {
        new DateDialogUtil(view).show(manager, tag);
    }

    public static void showFutureDatePicker(FragmentManager manager, View view, String tag) {
        new FutureDateDialogUtil(view).show(manager, tag);
    }

    public static void showLeaveDatePicker(FragmentManager manager, View view, String tag) {
        new LeaveDateDialogUtil(view).show(manager, tag);
    }

    public static void showAttendanceDatePicker(FragmentManager manager, View view, String tag) {
        new AttendanceDateDialogUtil(view).show(manager, tag);
    }
}
