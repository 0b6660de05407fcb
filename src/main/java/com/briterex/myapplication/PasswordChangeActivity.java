/*
 * Changes the signed-in user's password. validate checks the three fields against one another and
 * checks the old password against the digest stored under "password". When a network is available,
 * PostPassword sends the old and new passwords with userid. onEvent handles "postpwd" by storing
 * the new digest and moving to Dashboard, and handles "postpwdnot" with an error toast. The
 * success handler reads confirmPasswordStr, which only validate sets, so validate must have run
 * before the upload.
 */
package com.briterex.myapplication;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.task.Constant;
import com.briterex.task.PostPassword;

public class PasswordChangeActivity extends BaseActivity {

    private EditText oldpwd, newpwd, cnfpwd;
    private String passwordStr, confirmPasswordStr, oldPasswordStr, pass;
    private Button submit;
    private ImageView oldshw, newshw, cnfshw;
    /**
     * Each flag starts true in init and is tested before it is flipped, so the first tap on an eye
     * icon shows that field as plain text and the next tap masks it.
     */
    private boolean neo, cnf, old;
    SharedPreferences.Editor editor;

    @Override
    public void onEvent(String e) {
        super.onEvent(e);
        if (e.equalsIgnoreCase("postpwd")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("passwordchange", "onEvent: success!@!@");
                    Toast.makeText(PasswordChangeActivity.this, "Data Uploaded successfully", Toast.LENGTH_SHORT).show();
                    // The new digest is built from confirmPasswordStr, which validate required to
                    // equal the new password. This keeps the stored value in the same form the
                    // old-password check below and the login screen write.
                    editor.putString("password", Util.passwordDigest(userid, confirmPasswordStr));
                    editor.apply();
                    Util.pushwithFinish(PasswordChangeActivity.this, Dashboard.class);
                }
            });
        }
        if (e.equalsIgnoreCase("postpwdnot")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("passwordchange", "onEvent: error!@!@");
                    Toast.makeText(PasswordChangeActivity.this, "Data not Uploaded", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.password_change_activity);
        init();
        initheader("Change Password");
        initloader();
        editor = getSharedPreferences(Constant.prefname, MODE_PRIVATE).edit();
        oldshw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (old) {
                    oldshw.setImageResource(R.drawable.password);
                    oldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldshw.setImageResource(R.drawable.showpassword);
                }
                old = !old;
            }
        });
        newshw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (neo) {
                    newshw.setImageResource(R.drawable.password);
                    newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newshw.setImageResource(R.drawable.showpassword);
                }
                neo = !neo;
            }
        });
        cnfshw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cnf) {
                    cnfshw.setImageResource(R.drawable.password);
                    cnfpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    cnfpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    cnfshw.setImageResource(R.drawable.showpassword);
                }
                cnf = !cnf;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    if (isNetworkAvailable()) {
                        showloader();
                        new PostPassword(oldpwd.getText().toString(), newpwd.getText().toString(), userid)
                                .execute();
                    } else {
                        Toast.makeText(PasswordChangeActivity.this, "You are Offline!!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private boolean validate() {
        oldPasswordStr = oldpwd.getText().toString();
        passwordStr = newpwd.getText().toString();
        confirmPasswordStr = cnfpwd.getText().toString();
        // This is the digest saved at login or by an earlier change. The typed old password is
        // hashed the same way with userid before the two are compared.
        pass = getpref.getString("password", "");
        if (oldPasswordStr.equals("")) {
            Toast.makeText(this, "Please Enter the Old Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (passwordStr.equals("")) {
            Toast.makeText(this, "Please Enter the New Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (confirmPasswordStr.equals("")) {
            Toast.makeText(this, "Please Confirm the Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Util.passwordDigest(userid, oldPasswordStr).equals(pass)) {
            Toast.makeText(this, "Incorrect Old Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!passwordStr.equals(confirmPasswordStr)) {
            Toast.makeText(this, "Password does not match", Toast.LENGTH_SHORT).show();
            return false;
        } else if (oldPasswordStr.equals(confirmPasswordStr)) {
            Toast.makeText(this, "Old and New password cannot be same", Toast.LENGTH_SHORT).show();
            return false;
        } else if (passwordStr.length() < 4) {
            Toast.makeText(this, "Password to be of 6 Characters", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void init() {
        oldpwd = findViewById(R.id.oldpassword);
        newpwd = findViewById(R.id.newPassword);
        cnfpwd = findViewById(R.id.confirmPassword);
        submit = findViewById(R.id.submit);
        oldshw = findViewById(R.id.showoldpwd);
        newshw = findViewById(R.id.shownewpwd);
        cnfshw = findViewById(R.id.showcnfpwd);
        cnf = true;
        neo = true;
        old = true;
    }
}
