/*
 * Signs a user in by fetching the account record for the typed id from the Login endpoint and
 * comparing it with the typed credentials. Retrievedata runs getLogin in the background, and
 * getLogin leaves its result in the fields response, userIdApi, passwordApi and userName.
 * onPostExecute then reads those fields on the UI thread, so they are the hand-off between the two
 * threads. On a match it stores the id, a digest of the password and the user name in shared
 * preferences, opens Dashboard and finishes. The screen also shows the app version and lets the
 * user toggle whether the password is visible.
 */
package com.briterex.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.net.HttpRequest;
import com.briterex.task.Constant;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText userId, password;
    private Button btnSubmit;
    private CheckBox remember;
    /**
     * editor and preferences are opened on the same preferences file, Constant.prefname.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    private ImageView showpwd;
    private LinearLayout versionll;
    private boolean flag;
    private String userIdApi, passwordApi, userName, currentversion, pass, user;
    private byte[] response;
    private TextView versiontxt;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.layout_login);
        userId = (EditText) findViewById(R.id.userId);
        password = (EditText) findViewById(R.id.password);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        remember = (CheckBox) findViewById(R.id.simpleSwitch);
        editor = getSharedPreferences(Constant.prefname, MODE_PRIVATE).edit();
        preferences = getSharedPreferences(Constant.prefname, MODE_PRIVATE);
        showpwd = (ImageView) findViewById(R.id.showpwd);
        currentversion = "";
        user = preferences.getString("userid", "");
        pass = preferences.getString("password", "");
        versiontxt = findViewById(R.id.version);
        versionll = findViewById(R.id.versionll);
        userId.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        initloader();
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentversion = pInfo.versionName;
        // The version row is shown only when the package reports a non-empty version name.
        if (!currentversion.isEmpty()) {
            versionll.setVisibility(View.VISIBLE);
            versiontxt.setText(currentversion);
        } else
            versionll.setVisibility(View.GONE);
        showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flag starts false, so the first tap shows the password as plain text and the
                // next tap masks it again.
                flag = !flag;
                if (flag) {
                    showpwd.setImageResource(R.drawable.password);
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showpwd.setImageResource(R.drawable.showpassword);
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    // A new task is created on each tap because an AsyncTask instance can be
                    // executed only once.
                    new Retrievedata().execute();
                } else {
                    Util.showOKAlert(LoginActivity.this, "Please Enable Internet connection in Settings"
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens the system data roaming settings screen, with request
                                    // code 0.
                                    startActivityForResult(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), 0);
                                }
                            });
                }
            }
        });
    }

    private void getLogin() {
        // Cleared first, so a failed request is never checked against an earlier attempt's record.
        userIdApi = null;
        passwordApi = null;
        try {
            // The typed id is URL-encoded as UTF-8, so characters such as spaces or "&" cannot
            // break the query string.
            response = HttpRequest.getPage(Constant.Base_Url + "Login?Resource_id="
                    + URLEncoder.encode(userId.getText().toString(), "UTF-8"));
            JSONArray jsonArray = new JSONArray(new String(response));
            // When the array holds several records, the last one wins. An empty array leaves
            // userIdApi null, and equalsIgnoreCase(null) is false, so the user sees "Invalid
            // Userid...".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                userIdApi = obj.getString("resource Id");
                passwordApi = obj.getString("password");
                userName = obj.getString("resource");
            }
            Log.d("TimeSheetActivity", "response" + jsonArray);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Setting response to null tells onPostExecute to skip the credential checks. The
            // toast is posted to the UI thread because this code runs inside doInBackground.
            response = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Toast.makeText(LoginActivity.this, "Something went wrong...Please try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    class Retrievedata extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showloader();
            Log.d("spinner", "onPreExecute: activated");
        }


        @Override
        protected String doInBackground(String... strings) {
            getLogin();
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            hideloader();
            Log.d("spinner", "onPreExecute: stopped");
            // A failed request has already shown its error.
            if (response == null) {
                return;
            }
            // The id is matched case-insensitively, but the password must match exactly.
            if (userId.getText().toString().equalsIgnoreCase(userIdApi)) {
                if (password.getText().toString().equals(passwordApi)) {
                    Intent intent = new Intent(LoginActivity.this, Dashboard.class);
                    if (remember.isChecked()) {
                        editor.putString("useridswitch", userIdApi);
                        // Only the id and the password digest are stored, never the typed
                        // password. The "switch" keys are written only when remember is checked,
                        // while the plain keys are written on every successful login.
                        editor.putString("passwordswitch", Util.passwordDigest(userIdApi, passwordApi));
                    }
                    editor.putString("userid", userIdApi);
                    editor.putString("password", Util.passwordDigest(userIdApi, passwordApi));
                    editor.putString("username", userName);
                    // commit writes synchronously, so the values are saved before Dashboard starts
                    // and this activity finishes.
                    editor.commit();
                    startActivity(intent);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "Invalid Password...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Invalid Userid...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
