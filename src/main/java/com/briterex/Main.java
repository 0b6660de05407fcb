package com.briterex;

import android.os.Bundle;

import com.briterex.myapplication.BaseActivity;

/**
 * Started by the Dashboard's export button: writes the case master to Downloads/casemaster.csv.
 */
public class Main extends BaseActivity {
    @Override
    protected void create(Bundle savedInstanceState) {
        exportDBtoCSV();
    }
}
