/*
 * Lets a user look up resource records in two ways: by resource id, fetched from the server and
 * printed into a text view, or from a picked Excel sheet whose first sheet is copied into local
 * storage through XlsxCon and shown in a list. The search box dropdown is filled from
 * controller.getsheetname(), and picking an entry or clearing the box reloads the list through
 * setlist. create must inflate the layout and bind the views before setlist reads srchxl and lv.
 * Retrievedata builds its result in the shared msg field on a background thread, and onPostExecute
 * copies it into resulttxt.
 */
package com.briterex.myapplication;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cunoraz.gifview.library.GifView;
import com.net.timesheetapp.R;
import com.briterex.net.HttpRequest;
import com.briterex.task.Constant;
import com.briterex.xlimport.Excel2SQLiteHelper;
import com.briterex.xlimport.XlsxCon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeveloperActivity extends BaseActivity {
    /**
     * Request code given to startActivityForResult for the file chooser and matched again in
     * onActivityResult.
     */
    public static final int requestcode = 1;
    private EditText user;
    private Button view,clr;
    TextView lbl;
    Button btnimport;
    private TextView resulttxt;
    /**
     * Built by Retrievedata.doInBackground on the worker thread and read by onPostExecute; it is
     * reset only after a reply parses, so a failed lookup leaves the previous text in place.
     */
    private String msg;
    private byte[] response;
    ListView lv;
    private Button show;
    private AutoCompleteTextView srchxl;
    /**
     * Created when the field is initialised, with the activity as context; it serves the list and
     * suggestion reads, while onActivityResult opens a separate XlsxCon for the import.
     */
    XlsxCon controller = new XlsxCon(this);
    RelativeLayout prl;
    GifView gifView;

    @Override
    public void initloader(){
        gifView = (GifView) findViewById(R.id.pb);
        prl = (RelativeLayout) findViewById(R.id.progressBar);
    }

    @Override
    public void showloader(){
        prl.setVisibility(View.VISIBLE);
        gifView.play();
    }

    @Override
    public void hideloader(){
        prl.setVisibility(View.GONE);
        gifView.pause();
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.activity_developer);
        initloader();
        init();
        setlist("");
    }

    /**
     * Rebuilds the list from the search box text; the key argument is not read. Text such as "A -
     * B" is split on " - " and only "A" is queried. Empty text goes through "".split(""), which
     * gives a one-element array holding "", so getsheet receives the empty string. Any exception
     * is swallowed and the list keeps its last state.
     */
    private void setlist(String key) {
        try{
            closeListCursor(lv);
            String user = srchxl.getText().toString();
            String[] words;
            if(!user.isEmpty()){
                if(user.contains(" - ")){
                    words=user.split(" - ");
                }else{
                    words=new String[]{user};
                }
            }else{
                user="";
                words=user.split("");
            }
            Cursor excel_cursor = controller.getsheet(words[0]);
            // A non-empty cursor is handed to the adapter and stays open while shown; an empty one
            // is closed here because nothing else holds it.
            if (excel_cursor!=null && excel_cursor.getCount()>0) {
                excel_cursor.moveToFirst();
                // These column names must match the table returned by getsheet; each fills the
                // view at the same index in to.
                String[] from = new String[] {"name","mobile","password"};
                int[] to = new int[] { R.id.resourcetxt, R.id.mob, R.id.pwd };
                SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,R.layout.activity_developer_single, excel_cursor, from, to);
                lv.setAdapter(mAdapter);
                lv.setVisibility(View.VISIBLE);
            }else {
                if (excel_cursor != null) {
                    excel_cursor.close();
                }
                lv.setVisibility(View.GONE);
                Toast.makeText(this, "Data not available...", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            e.getMessage();
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activenetworkinfo=connectivityManager.getActiveNetworkInfo();
        return activenetworkinfo!=null && activenetworkinfo.isConnected();
    }

    /**
     * Runs at init and again after each import, so the suggestions follow freshly imported data; a
     * null cursor leaves the previous suggestions in place.
     */
    public void setsrchadapter(){
        Cursor excel_cursor = controller.getsheetname();
        if (excel_cursor!=null) {
            excel_cursor.moveToFirst();
            setAutoCompleteData(srchxl,excel_cursor,0,0,this);
        }
    }
    private void init() {
        resulttxt = (TextView) findViewById(R.id.resulttxt);
        view = (Button) findViewById(R.id.btnview);
        user = (EditText) findViewById(R.id.useridtxt);
        show = (Button) findViewById(R.id.btnshow);
        lv = (ListView) findViewById(R.id.excellist);
        srchxl = (AutoCompleteTextView)findViewById(R.id.devsrch);
        clr = (Button)findViewById(R.id.devsrchclr);
        setsrchadapter();
        // Opens the suggestion list on a tap, so entries can be picked without typing.
        srchxl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                srchxl.showDropDown();
            }
        });
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                srchxl.setText("");
                setlist("");
            }
        });
        srchxl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // AutoCompleteTextView has already put the chosen text into the box, and that text
                // is what setlist reads.
                String selected = srchxl.getAdapter().getItem(i).toString();
                setlist(selected);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity before starting the task, so an offline tap only shows a
                // toast.
                if(isNetworkAvailable()) {
                    new Retrievedata().execute();
                }else {
                    Toast.makeText(DeveloperActivity.this, "offline!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri data = Uri.parse(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath() + "/timesheetcorrect.xlsx");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // This MIME type points the chooser at legacy .xls files, which matches the
                // HSSFWorkbook parser used in onActivityResult.
                intent.setType("application/vnd.ms-excel");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // The catch covers a device with no app that handles ACTION_GET_CONTENT; the
                    // message is shown in resulttxt.
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), requestcode);

                } catch (Exception e) {
                    Log.d("Developer", "start Activityforresult", e);
                    resulttxt.setText("No activity can handle picking a file. Showing alternatives.");
                }
            }});
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            return;
        }
        if (requestCode == requestcode) {
            Uri uri = data.getData();
            if (resultCode == RESULT_OK) {
                try {
                    getAssets();
                    Workbook wb = null;
                    // try-with-resources closes the stream once the workbook is read. If reading
                    // fails, wb stays null, the following getSheetAt throws, and the outer catch
                    // shows that message.
                    try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                        wb = new HSSFWorkbook(inputStream);
                    } catch (IOException e) {
                        resulttxt.setText("First " + e.getMessage());
                        e.printStackTrace();
                        Log.d("Developer", "first", e);
                    }

                    XlsxCon con = new XlsxCon(this);
                    Sheet datatypeSheet = wb.getSheetAt(0);
                    if (datatypeSheet == null) {
                        return;
                    }
                    // Existing rows are deleted in their own open and close cycle before the sheet
                    // is inserted, so an import replaces the stored data rather than adding to it.
                    con.open();
                    con.delete();
                    con.close();
                    con.open();
                    try {
                        // The finally block closes the connection even when the insert throws.
                        Excel2SQLiteHelper.insertExcelToSqlite(con, datatypeSheet);
                    } finally {
                        con.close();
                    }
                } catch (Exception e) {
                    resulttxt.setText(e.getMessage()+"Second");
                    Log.d("Developer", "second", e);
                }
            }
            ArrayList<HashMap<String, String>> productList;
            productList = controller.getProducts();

            // With no products the previous adapter stays on the list.
            if (productList.size() != 0) {
                SimpleAdapter adapter = new SimpleAdapter(this, productList, R.layout.activity_developer_single
                        , new String[]{"name", "password","mobile"}, new int[]{R.id.resourcetxt, R.id.pwd,R.id.mob});
                lv.setAdapter(adapter);
                lv.setVisibility(View.VISIBLE);
            }
            setsrchadapter();
        }

    }
    /**
     * Looks up one resource id on the server off the UI thread; the loader is shown in
     * onPreExecute and hidden in both the error path and onPostExecute.
     */
    class Retrievedata extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showloader();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url;
            try {
                // The id is read from the EditText on the worker thread and added to the query
                // string exactly as typed.
                url=Constant.Base_Url + "Login?Resource_id="+user.getText().toString();
                response=HttpRequest.getPage(url);
                // The reply is decoded with the platform default charset and must be a JSON array.
                // Each element needs all four keys, or getString throws and the whole lookup goes
                // to the catch.
                JSONArray ja=new JSONArray(new String (response));
                msg="";
                if(ja.length()>0){
                    for(int i=0;i<ja.length();i++){
                        JSONObject jsonObject=ja.getJSONObject(i);
                        String resid=jsonObject.getString("resource Id");
                        String pwd=jsonObject.getString("password");
                        String name=jsonObject.getString("resource");
                        String mob=jsonObject.getString("mobile");
                        // For example, two records give two blocks of four tab-indented lines,
                        // each line starting with a newline.
                        msg+="\n\tresource = "+resid+"\n\tname = "+name+"\n\tpassword = "+pwd+
                                "\n\tmobile = "+mob;
                    }
                }
                // the response holds passwords, so only its size is logged
                Log.d("TimeSheetActivity","response"+ja.length());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Developer","exception: "+e.getMessage());
                // The toast must run on the UI thread. Because doInBackground still returns
                // normally, onPostExecute also runs and shows whatever msg holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideloader();
                        Toast.makeText(DeveloperActivity.this,"Data not downloaded",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result is never used; onPostExecute reads msg instead.
            return null;
        }

        @Override
        public void onPostExecute(String result){
            super.onPostExecute(result);
            hideloader();
            Log.d("spinner", "onPreExecute: stopped");
            resulttxt.setText(msg);

        }

    }
}
