/*
 * Shared base for the app's screens. onCreate opens the database connection and loads the
 * preferences and the stored user id into static fields, then calls the subclass's create, so
 * those values are ready before any subclass code runs. onResume registers the activity with the
 * default EventBus and onPause unregisters it, so string events reach onEvent only while the
 * screen is in the foreground. Subclasses override onEvent to react to these events. The class
 * also offers helpers for filling spinners and autocomplete fields from cursors, a header and
 * loader overlay, expand and collapse animations, a time picker, a CSV export of master data, and
 * checks for network and automatic time.
 */
package com.briterex.myapplication;

import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cunoraz.gifview.library.GifView;
import com.net.timesheetapp.R;
import com.briterex.CSVWriter;
import com.briterex.DatabaseConnection;
import com.briterex.FilterWithSpaceAdapter;
import com.briterex.Util;
import com.briterex.task.Constant;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {
    DatabaseConnection databaseConnection;
    /**
     * Read from preferences on each onCreate. Because it is static, it holds the value read by the
     * most recently created activity and is shared by every subclass.
     */
    public static String userid;
    /**
     * Replaced with a fresh editor on every onResume. Nothing here commits it, so writes through
     * it persist only when a caller commits or applies them.
     */
    public static SharedPreferences.Editor editor;
/**
 * Inflates with no parent, so the layout's root layout params are dropped. Requires inflator to be
 * assigned, because getInflator returns the field as is and it starts null.
 */
public View inflate(int layoutID) {
    return getInflator().inflate(layoutID, null);
}
  /**
   * Empty default that gives EventBus a subscriber method when onResume registers the activity.
   * Subclasses override it to react to status strings.
   */
  @Subscribe
    public void onEvent(String data) {
    }

    /**
     * Called at the end of onCreate, after databaseConnection, getpref and userid are set.
     * Subclasses set their content view here.
     */
    protected abstract void create(Bundle savedInstanceState);
    protected LayoutInflater inflator = null;

    /**
     * Writes a header row with every column name, then the first five columns of each master-data
     * row, to casemaster.csv in the public Downloads folder. The FileWriter truncates any earlier
     * file. On success an alert offers to open the downloads view. Any exception is only logged,
     * so the user gets no alert.
     */
    public void exportDBtoCSV() {
    

        // The empty child name makes exportDir the Downloads directory itself. mkdirs creates it
        // if it is absent.
        File exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File file = new File(exportDir, "casemaster.csv");
        try {
            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = databaseConnection.getmasterdata();
            try {
                csvWrite.writeNext(curCSV.getColumnNames());
                while(curCSV.moveToNext()) {
                    // Only columns 0 to 4 are written, so the cursor needs at least five columns.
                    // Any further columns appear in the header but not in the rows.
                    String arrStr[] ={curCSV.getString(0),curCSV.getString(1),curCSV.getString(2),curCSV.getString(3),curCSV.getString(4)};
                    csvWrite.writeNext(arrStr);
                }
            } finally {
                // Closing in finally releases both the cursor and the file even if a row write
                // throws.
                curCSV.close();
                csvWrite.close();
            }
            Util.showAlert(this, "File saved to Downloads Folder Open NOW...", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));

                }
            });
           
        } catch(Exception sqlEx) {
            Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
        }
    }
    /**
     * Measures the view's wrap-content height, then starts it at 1 pixel and grows it linearly
     * over 500 ms. For example, a 200 px target is 100 px at the halfway point.
     */
    public static void expand(final View v) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height switches to WRAP_CONTENT instead of the fixed
                // target, so later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height toward zero, then sets it to GONE on the
     * final frame. The height param keeps its last computed value.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Static and assigned in onCreate. initheader and subclasses read it, so they must run after
     * onCreate.
     */
    public static SharedPreferences getpref;
    /**
     * The content view must already contain the titlebar and text ids. The name line shows the
     * stored username, or is empty when none is stored.
     */
    public void initheader(String title) {

        String name = getpref.getString("username", "");
        ((TextView) findViewById(R.id.titlebar)).setText(title);
        ((TextView) findViewById(R.id.text)).setText(name);

    }

    /**
     * Inflating with a parent attaches the layout to R.id.content, and the call then returns that
     * parent rather than the new view.
     */
    protected View inflateView(int resId) {
        ViewGroup parent = (ViewGroup) findViewById(R.id.content);
        return getInflator().inflate(resId, parent);
    }
    /**
     * Opens a 24-hour picker at the current time and writes the choice as zero-padded HH:mm. For
     * example, 9 and 5 give "09:05".
     */
    public void showtimepicker(EditText timeInput,Context context) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String h=String.valueOf(selectedHour);
                String m=String.valueOf(selectedMinute);
                if(selectedHour<10){
                    h="0"+h;

                }
                if(selectedMinute<10){
                    m="0"+m;
                }
                timeInput.setText(""+h+":"+m);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }
    public LayoutInflater getInflator() {
        return inflator;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before create, because subclasses query the database from there.
        databaseConnection = DatabaseConnection.getInstance(this);
        getpref = getSharedPreferences(Constant.prefname, Context.MODE_PRIVATE);
        userid=getpref.getString("userid", "");
        create(savedInstanceState);

    }

    /**
     * Moves the cursor to its first row itself, so its earlier position does not matter. The
     * cursor is not closed here; the caller still owns it.
     */
    protected String[] setSpinnerDataWithCode(Spinner targetSpinner, Cursor targetCursor, int codeColIdx, int descriptionColIdx, Context targetContext) {
    

        // Parallel arrays: descriptions holds what the spinner shows, and codes holds the codes
        // returned, with the same index as the spinner position. An empty cursor gives empty
        // arrays. The cursor is left after its last row.
        final String[] descriptions = new String[targetCursor.getCount()];
        final String[] codes = new String[targetCursor.getCount()];
        targetCursor.moveToFirst();
        for (int i = 0; i < targetCursor.getCount(); i++) {
            codes[i] = targetCursor.getString(codeColIdx);
            descriptions[i] = targetCursor.getString(descriptionColIdx);
            targetCursor.moveToNext();
        }
        ArrayAdapter adapter = new ArrayAdapter(targetContext, android.R.layout.simple_spinner_dropdown_item, descriptions);
        targetSpinner.setAdapter(adapter);

        return codes;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the register call in onResume, so the next resume can register again.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Builds the same parallel code and description arrays as setSpinnerDataWithCode. It shows the
     * descriptions through FilterWithSpaceAdapter, with this activity as the adapter context. The
     * caller owns the cursor.
     */
    protected String[] setAutoCompleteData(AutoCompleteTextView targetAutoComplete, Cursor targetCursor, int codeColIdx, int descriptionColIdx, Context targetContext) {
    

        final String[] codes = new String[targetCursor.getCount()];
        final String[] descriptions = new String[targetCursor.getCount()];
        targetCursor.moveToFirst();

        for (int i = 0; i < targetCursor.getCount(); i++) {
            codes[i] = targetCursor.getString(codeColIdx);
            descriptions[i] = targetCursor.getString(descriptionColIdx);
            targetCursor.moveToNext();
        }
        FilterWithSpaceAdapter<String> itemAdapter =
                new FilterWithSpaceAdapter<String>(this, R.layout.simplespinnerlist,descriptions);
        targetAutoComplete.setThreshold(0);
        targetAutoComplete.setAdapter(itemAdapter);
        return codes;
    }
    /**
     * Closes the cursor behind the list's adapter, before a new query replaces or hides it.
     */
    protected void closeListCursor(ListView list) {
        // changeCursor(null) closes the old cursor and empties the adapter. Adapters of other
        // types are left untouched.
        if (list.getAdapter() instanceof CursorAdapter) {
            ((CursorAdapter) list.getAdapter()).changeCursor(null);
        }
    }

    /**
     * getPreferences uses a file private to this activity class, so each subclass keeps its own
     * flag. The flag is committed at once, so only the first call returns true.
     */
    public boolean isFirstTime() {
        SharedPreferences preferences;
        preferences = getPreferences(Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);

        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }
    GifView gifView;
    RelativeLayout prl;

    /**
     * Must run after setContentView and before showloader or hideloader, which both use these two
     * fields.
     */
    public void initloader(){
        gifView = (GifView) findViewById(R.id.pb);
        prl =(RelativeLayout)findViewById(R.id.progressBar);
    }
    public void showloader() {
        prl.setVisibility(View.VISIBLE);

        gifView.play();
    }

    public void hideloader() {
        prl.setVisibility(View.GONE);
        gifView.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        editor = getSharedPreferences(Constant.prefname, MODE_PRIVATE).edit();
        EventBus.getDefault().register(this);

        // Checked on every resume, so the alert returns after a trip to settings if automatic time
        // is still off.
        if(!isTimeAutomatic(this)){ //get user to put the phone into automatic time mode

            Util.showOKAlert(BaseActivity.this, "Please Enable Automatic Date & Time in Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS),0);
                }
            });
        }

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected. Reaching a particular
        // server is not checked.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isTimeAutomatic(Context c) {
        // Reads AUTO_TIME from the global table on API 17 and above and from the system table
        // below it. A missing setting counts as off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        }
    }
}
