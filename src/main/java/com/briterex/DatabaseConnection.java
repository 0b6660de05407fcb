/*
 * Keeps the app's offline data in one SQLite database: master lists of clients, projects, tasks,
 * work types and case jobs that are filled row by row, outgoing timesheet, leave, daily schedule,
 * case and attendance entries, and local report tables. Callers share one helper through
 * getInstance, and every data method first reloads the shared db field from the helper, so the
 * only ordering needed is that the tables exist, which onCreate and onUpgrade ensure. Outgoing
 * rows carry a post flag that the update methods move to '2', and the dump queries read only rows
 * at '2'. Lookups turn display names into ids, and list methods return open Cursors that the
 * caller must close.
 */
package com.briterex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.briterex.myapplication.BaseActivity;

@SuppressWarnings("ALL")
public class DatabaseConnection extends SQLiteOpenHelper {
    /**
     * Log tag used by the name-to-id lookups to trace what id they found.
     */
    private static final String TAG = "DatabaseConnection";
    /**
     * Every table uses only untyped text columns and no primary key, so duplicate rows are never
     * rejected. Callers that repeat an insert get a second copy.
     */
    private static final String CREATE_TABLE_Worktype = "CREATE TABLE IF NOT EXISTS WorkType("
            + "Workname text,Workcode text);";
    /**
     * Flat master list with one row per job, task and resource combination, carrying both ids and
     * display names of client, project, segment and product. Many rows repeat the same client or
     * project, which is why the lookups select distinct values.
     */
    private static final String CREATE_TABLE_Master = "CREATE TABLE IF NOT EXISTS Master("
            + "jobid text,taskid text,resourceid text,resource text,task text,job text,"
            + "segmentid text,segment text,productid text,product text,"
            + "clientid text,client text,projectid text,project text);";

    /**
     * Case jobs and tasks are stored per casespoc value, so the case lookups below filter by the
     * current user to see only that user's jobs.
     */
    private static final String CREATE_TABLE_CASE_Master = "CREATE TABLE IF NOT EXISTS CaseMaster("
            + "jobid text,job text,taskid text,task text,casespoc text);";

    private static final String CREATE_TABLE_Post_time_sheet = "CREATE TABLE IF NOT EXISTS PostTimesheet("
            + "Userid text,Date text,Client text,Project text,Task text,Worktype text,"
            + "Descp text,Ddesc text,Duration text,Submitdate text,TSid text,post text);";

    private static final String CREATE_TABLE_Post_case = "CREATE TABLE IF NOT EXISTS PostCase("
            + "CMid text,resource text,CaseDate text,ReferenceNo text,Caller text,"
            + "JobID text,TaskID text,CaseTitle text,CaseDescription text,Priority text,"
            + "TargetDeliveryDate text,CaseSPOC text,post text);";

    private static final String CREATE_TABLE_Post_leave = "CREATE TABLE IF NOT EXISTS PostLeave("
            + "Userid text,date text,days text,leavetypeid text,title text,"
            + "descp text,Submitdate text,Lid text,post text);";

    private static final String CREATE_TABLE_Post_daily_schedule = "CREATE TABLE IF NOT EXISTS PostDailySchedule("
            + "Userid text,fromdate text,todate text,fromtime text,totime text,Client text,Project text,"
            + "Worktype text,title text,descp text,Submitdate text,Sid text,post text);";

    /**
     * CheckinDate and CheckinTime hold full date-time text built by insertattendance and
     * updatecheckin, not bare dates or times; getattendance cuts them back apart with substr.
     */
    private static final String CREATE_TABLE_Attendance = "CREATE TABLE IF NOT EXISTS PostAttendance("
            + "Attnid text,Attndatetime text,resource text,CheckinDate text,CheckinTime text,CheckoutDate text,CheckoutTime text,Workspace text,Post text);";

    private static final String CREATE_TABLE_attendancereport = "CREATE TABLE IF NOT EXISTS attendancereport("
            + "id text,Userid text,CheckinDate text,CheckinTime text,CheckoutDate text,CheckoutTime text,workplace text);";

    /**
     * Client, Project, Task and Worktype here hold ids, not names; gettimesheet joins them back to
     * names through Master and WorkType.
     */
    private static final String CREATE_TABLE_timesheetreport = "CREATE TABLE IF NOT EXISTS timesheetreport("
            + "id text,uerid text,Date text,Duration text,Client text,Project text,Task text,"
            + "Worktype text,title text, descp text);";

    private static final String CREATE_TABLE_leavereport = "CREATE TABLE IF NOT EXISTS leavereport("
            + "id text,userid text, submitdate text,days text,leavetype text,title text,descp text);";

    /**
     * Shared helper created on the first getInstance call and reused afterwards.
     */
    private static DatabaseConnection mInstance = null;
    public static final String DATABASE_NAME = "TSACX.db";

    /**
     * Lazily builds the helper from the first caller's context; later calls return that same
     * object whatever context they pass.
     */
    public static DatabaseConnection getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseConnection(ctx);
        }
        return mInstance;
    }

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which only adds
     * tables that are missing.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Shared handle that every data method overwrites with the helper's readable or writable
     * database before use; no method relies on a value left here by an earlier call.
     */
    SQLiteDatabase db;

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Keeps the database in SQLite's rollback-journal mode instead of write-ahead logging each
        // time it is opened.
        db.disableWriteAheadLogging();
    }

    public DatabaseConnection(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; the creation order does not matter
        // because no table references another.
        db.execSQL(CREATE_TABLE_Master);
        db.execSQL(CREATE_TABLE_Post_time_sheet);
        db.execSQL(CREATE_TABLE_Worktype);
        db.execSQL(CREATE_TABLE_Post_daily_schedule);
        db.execSQL(CREATE_TABLE_Post_leave);
        db.execSQL(CREATE_TABLE_CASE_Master);
        db.execSQL(CREATE_TABLE_Post_case);
        db.execSQL(CREATE_TABLE_Attendance);
        db.execSQL(CREATE_TABLE_attendancereport);
        db.execSQL(CREATE_TABLE_timesheetreport);
        db.execSQL(CREATE_TABLE_leavereport);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the same CREATE IF NOT EXISTS statements, so tables already present keep their
        // rows and columns and only missing tables are created. A change to an existing table's
        // columns would not reach upgraded installs this way.
        if (newVersion > oldVersion) {
            db.execSQL(CREATE_TABLE_Master);
            db.execSQL(CREATE_TABLE_Post_time_sheet);
            db.execSQL(CREATE_TABLE_Worktype);
            db.execSQL(CREATE_TABLE_Post_daily_schedule);
            db.execSQL(CREATE_TABLE_Post_leave);
            db.execSQL(CREATE_TABLE_CASE_Master);
            db.execSQL(CREATE_TABLE_Post_case);
            db.execSQL(CREATE_TABLE_Attendance);
            db.execSQL(CREATE_TABLE_attendancereport);
            db.execSQL(CREATE_TABLE_timesheetreport);
            db.execSQL(CREATE_TABLE_leavereport);
        }
    }

    /**
     * Empties the named table but keeps it; the name is concatenated straight into the SQL, so it
     * must be an exact table name.
     */
    public void DeleteTable(String table_name) {
        db = this.getWritableDatabase();
        String query = "Delete from " + table_name;
        db.execSQL(query);

    }

    /**
     * Queues a timesheet entry for posting. The post flag starts at '0' and updatetime later moves
     * the row matching tsid to '2'.
     */
    public void insertpostts(String emp_code, String date, String client, String project, String task, String worktype,
                             String description, String internal_task_notes, String duration, String tsid) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Userid", emp_code);
        cv.put("Client", client);
        cv.put("Project", project);
        cv.put("Task", task);
        cv.put("Worktype", worktype);
        cv.put("Descp", description);
        cv.put("Ddesc", internal_task_notes);
        cv.put("Date", date);
        cv.put("Duration", duration);
        // The submit time is taken from the device clock at insert, not passed in by the caller.
        cv.put("Submitdate", Util.getTodayDateTime());
        cv.put("TSid", tsid);
        cv.put("post", "0");
        db.insert("PostTimesheet", null, cv);

    }

    /**
     * Stores a timesheet row for the local report. It has no post flag, and its id is the key
     * getdetails looks up.
     */
    public void inserttimesheetreport(String emp_code, String date, String client, String project, String task, String worktype,
                                      String title, String description, String duration, String tsid) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uerid", emp_code);
        cv.put("Client", client);
        cv.put("Project", project);
        cv.put("Task", task);
        cv.put("Worktype", worktype);
        cv.put("title", title);
        cv.put("descp", description);
        cv.put("Date", date);
        cv.put("Duration", duration);
        cv.put("id", tsid);

        db.insert("timesheetreport", null, cv);

    }

    /**
     * Unlike the timesheet, leave and schedule inserts, the post flag here is whatever the caller
     * passes; getcmdump shows the row only once it is '2'.
     */
    public void insertcase(String cmid, String resourceid, String casedate, String referenceno, String caller, String jobid, String taskid,
                           String cstitle, String csdesc, String Priority, String ddt, String cspoc, String post) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("resource", resourceid);
        cv.put("CMid", cmid);
        cv.put("CaseDate", casedate);
        cv.put("ReferenceNo", referenceno);
        cv.put("Caller", caller);
        cv.put("JobID", jobid);
        cv.put("TaskID", taskid);
        cv.put("CaseTitle", cstitle);
        cv.put("CaseDescription", csdesc);
        cv.put("Priority", Priority);
        cv.put("TargetDeliveryDate", ddt);
        cv.put("CaseSPOC", cspoc);
        cv.put("post", post);

        db.insert("PostCase", null, cv);

    }

    /**
     * Writes an attendance row keyed on Attnid: an existing row with that id is overwritten,
     * otherwise a new row is added.
     */
    public void insertattendance(String attn_id, String attn_date, String resource, String startdate, String starttime, String enddate, String endtime,
                                 String workspace, String post) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Attnid", attn_id);
        cv.put("resource", resource);
        // For a start date D the stored value is "D 00:00:00.000", the same shape as the checkout
        // sentinel that updatefailattn writes.
        cv.put("CheckinDate", startdate + " 00:00:00.000");
        // The time is prefixed with today's date from Util, not with startdate, so getattendance
        // can cut the time back out at a fixed offset.
        cv.put("CheckinTime", Util.getTodayDate() + " " + starttime);
        cv.put("CheckoutDate", enddate);
        cv.put("CheckoutTime", endtime);
        cv.put("Workspace", workspace);
        cv.put("Attndatetime", attn_date);
        cv.put("Post", post);

        // Update first: if one or more rows have this Attnid they are all rewritten and the count
        // is non-zero. Only a zero count falls through to the insert below.
        long result = db.update("PostAttendance", cv, "Attnid=?", new String[]{attn_id});

        // Insert only when no existing row was updated
        if (result == 0) {
            result = db.insert("PostAttendance", null, cv);
        }

    }

    /**
     * Column keys such as "userid" match the declared "Userid" because SQLite column names are
     * case-insensitive.
     */
    public void insertattendancereport(
            String attid, String empid, String startdate, String starttime, String enddate, String endtime, String workplace) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", attid);
        cv.put("userid", empid);
        cv.put("CheckinDate", startdate);
        cv.put("CheckinTime", starttime);
        cv.put("CheckoutDate", enddate);
        cv.put("CheckoutTime", endtime);
        cv.put("workplace", workplace);
        db.insert("attendancereport", null, cv);
    }

    /**
     * Queues a daily schedule entry with post '0'; updatedaily moves the row with this Sid to '2',
     * after which getdsdump can list it.
     */
    public void insertpostds(String emp_code, String fromdate, String todate, String fromtime, String totime, String client,
                             String project, String worktype, String title, String descp, String sid) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Userid", emp_code);
        cv.put("Client", client);
        cv.put("Project", project);
        cv.put("fromdate", fromdate);
        cv.put("todate", todate);
        cv.put("fromtime", fromtime);
        cv.put("totime", totime);
        cv.put("Worktype", worktype);
        cv.put("title", title);
        cv.put("descp", descp);
        cv.put("Submitdate", Util.getTodayDateTime());
        cv.put("Sid", sid);
        cv.put("post", "0");
        db.insert("PostDailySchedule", null, cv);

    }

    /**
     * Queues a leave request with post '0'; updateleave moves the row with this Lid to '2'.
     */
    public void insertpostl(String emp_code, String date, String days, String leavetypeid, String title,
                            String descp, String lid) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Userid", emp_code);
        cv.put("date", date);
        cv.put("days", days);
        cv.put("leavetypeid", leavetypeid);
        cv.put("title", title);
        cv.put("descp", descp);
        cv.put("Submitdate", Util.getTodayDateTime());
        cv.put("Lid", lid);
        cv.put("post", "0");
        db.insert("PostLeave", null, cv);

    }

    /**
     * Stores the leave type as its raw code; getleavedump turns the code into a name when reading.
     */
    public void insertleavereport(String emp_code, String submitdate, String days, String leavetypeid, String title, String descp, String id) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Userid", emp_code);
        cv.put("days", days);
        cv.put("leavetype", leavetypeid);
        cv.put("title", title);
        cv.put("descp", descp);
        cv.put("Submitdate", submitdate);
        cv.put("id", id);
        db.insert("leavereport", null, cv);

    }

    /**
     * Adds one master row; calling it again with the same values stores a duplicate, which the
     * distinct queries hide.
     */
    public void insertmaster(String jobid, String taskid, String resourceid, String resource, String task, String job, String segmentid, String segment,
                             String productid, String product, String clientid, String client, String projectid, String project) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("jobid", jobid);
        cv.put("taskid", taskid);
        cv.put("resourceid", resourceid);
        cv.put("resource", resource);
        cv.put("task", task);
        cv.put("job", job);
        cv.put("segmentid", segmentid);
        cv.put("segment", segment);
        cv.put("productid", productid);
        cv.put("product", product);
        cv.put("clientid", clientid);
        cv.put("client", client);
        cv.put("projectid", projectid);
        cv.put("project", project);

        db.insert("Master", null, cv);

    }

    /**
     * Adds one case job and task for a casespoc; getjob, gettask, getjobid and getcasetaskid read
     * these rows back.
     */
    public void insertcasemaster(String jobid, String job, String taskid, String task, String casespoc) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("jobid", jobid);
        cv.put("job", job);
        cv.put("taskid", taskid);
        cv.put("task", task);
        cv.put("casespoc", casespoc);
        db.insert("CaseMaster", null, cv);

    }

    /**
     * Returns the clientid of the first Master row whose client name equals the argument, or ""
     * when none matches. If one name maps to two ids, the one returned depends on row order,
     * because the query has no ORDER BY.
     */
    public String getclientid(String client) {
        String id = "";
        db = this.getReadableDatabase();
        String query = "select distinct clientid from Master where client = ?";
        // String.valueOf on a null String yields the text "null", so a null name searches for the
        // literal word null rather than failing.
        Cursor cr = db.rawQuery(query, new String[]{String.valueOf(client)});
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            id = cr.getString(0);
        }
        cr.close();
        Log.d(TAG, "getclientid: id ----> " + id);
        return id;
    }

    public String getprojectid(String project) {
        String id = "";
        db = this.getReadableDatabase();
        String query = "select distinct projectid from Master where project = ?";
        Cursor cr = db.rawQuery(query, new String[]{String.valueOf(project)});
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            id = cr.getString(0);
        }
        cr.close();
        Log.d(TAG, "getprojectid: id ----> " + id);
        return id;
    }

    public String gettaskid(String task) {
        String id = "";
        db = this.getReadableDatabase();
        String query = "select distinct taskid from Master where task = ?";
        Cursor cr = db.rawQuery(query, new String[]{String.valueOf(task)});
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            id = cr.getString(0);
        }
        cr.close();
        Log.d(TAG, "gettaskid: id ----> " + id);
        return id;
    }

    /**
     * Looks up the code of a work type by its display name, returning "" when the name is not in
     * WorkType.
     */
    public String getworkid(String workname) {
        String id = "";
        db = this.getReadableDatabase();
        String query = "select distinct Workcode from WorkType where Workname = ?";
        Cursor cr = db.rawQuery(query, new String[]{String.valueOf(workname)});
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            id = cr.getString(0);
        }
        cr.close();
        Log.d(TAG, "getworkid: id ----> " + id);
        return id;
    }


    /**
     * Empties every table listed in sqlite_master, including any the framework itself created, not
     * just those from onCreate. The tables stay in place with no rows.
     */
    public void cleardata() {
        db = this.getWritableDatabase();
        String query = "SELECT name FROM sqlite_master WHERE type = 'table'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int y = 0; y < cursor.getCount(); y++) {
                String tn = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                String b = "delete from " + tn;
                db.execSQL(b);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    public void insertwork(String workname, String workcode) {
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Workname", workname);
        cv.put("Workcode", workcode);
        db.insert("WorkType", null, cv);

    }

    /**
     * Lists each distinct client id and name pair. Rows with an empty name are left out, and so
     * are NULL names, because a comparison with NULL is never true.
     */
    public Cursor getclient() {
        db = this.getReadableDatabase();
        String query = "select distinct clientid," + "client" + " from Master where " + "client"
                + " !=''";
        return db.rawQuery(query, null);
    }

    public Cursor getallproject() {
        db = this.getReadableDatabase();
        String query = "select distinct projectid,project from Master";
        return db.rawQuery(query, null);
    }

    /**
     * Projects of one client, meant to be chained after getclient; gettasks then narrows further
     * by project id.
     */
    public Cursor getproject(String clientid) {
        db = this.getReadableDatabase();

        String query = "select distinct projectid,project from Master where clientid = ?";

        return db.rawQuery(query, new String[]{String.valueOf(clientid)});
    }

    public Cursor gettasks(String projectid) {
        db = this.getReadableDatabase();
        String query = "select distinct taskid,task from Master where projectid = ?";

        return db.rawQuery(query, new String[]{String.valueOf(projectid)});
    }

    /**
     * The constant "1 _id" column gives the cursor the _id column that Android's CursorAdapter
     * requires. Every row gets the value 1, so it does not identify a row.
     */
    public Cursor getmasterdetail() {
        db = this.getReadableDatabase();
        String query = "select 1 _id,client,project,task from master";
        return db.rawQuery(query, null);
    }

    /**
     * Substring match on both names: with prjname "pay" and clientname "" the query keeps every
     * row whose project contains "pay" and whose client is not NULL. SQLite's LIKE ignores case
     * for ASCII letters.
     */
    public Cursor getmasterdetailsrch(String prjname, String clientname) {
        db = this.getReadableDatabase();
        String query = "select 1 _id, project,client,task from master " +
                "where project like '%' || ? || '%' and client like '%' || ? || '%'";
        return db.rawQuery(query, new String[]{String.valueOf(prjname), String.valueOf(clientname)});
    }

    public Cursor getworktype() {
        db = this.getReadableDatabase();
        String query = "select Workcode," + "Workname" + " from WorkType";
        return db.rawQuery(query, null);
    }

    /**
     * Turns the ids stored in timesheetreport back into names by joining Master on client, project
     * and task ids and WorkType on the code. Left joins keep report rows with no match, showing
     * NULL names. A report row matches every Master row with the same three ids, so it repeats
     * once per match. The sort is on Date as text, newest first.
     */
    public Cursor gettimesheet() {
        db = this.getReadableDatabase();
        String query = "select 1 _id,A.Date,A.Duration,B.Client,B.Project,B.Task,A.title,A.descp,C.Workname,id from " +
                "timesheetreport A left outer join master B on B.clientid = A.client and B.projectid = A.project\n" +
                " and B.taskid = A.task left outer join Worktype C on C.Workcode = A.Worktype order by A.Date desc";
        return db.rawQuery(query, null);
    }

    /**
     * Lists only posted schedules (post '2'), each joining its date and time into one "date time"
     * string. Empty client and project arguments match every non-NULL value.
     */
    public Cursor getdsdump(String client, String project) {
        db = this.getReadableDatabase();
        String query = "select 1 _id,fromdate || ' ' || fromtime as fromdatetime,todate || ' ' || totime as todatetime," +
                "client,project,worktype,sid from PostDailySchedule where client like '%' || ? || '%' and project like '%' || ? || '%' " +
                "and post = '2'";
        return db.rawQuery(query, new String[]{String.valueOf(client), String.valueOf(project)});
    }

    /**
     * Same pattern for cases: only rows at post '2', with job and task ids matched as substrings,
     * so a job id "1" also matches "12".
     */
    public Cursor getcmdump(String jobid, String taskid) {
        db = this.getReadableDatabase();
        String query = "select 1 _id,CMid as cmid,CaseDate as cdate,TargetDeliveryDate as tdate,ReferenceNo as refno" +
                ",Caller as caller,JobID as jobid,TaskID as taskid from PostCase where jobid like '%' || ? || '%' and taskid like '%' || ? || '%' and post = '2'";
        return db.rawQuery(query, new String[]{String.valueOf(jobid), String.valueOf(taskid)});
    }

    /**
     * Title and description for one schedule, keyed by the Sid set in insertpostds.
     */
    public Cursor getdailydetails(String sid) {
        db = this.getReadableDatabase();
        String query = "select userid,title,descp from PostDailySchedule where sid  = ?";
        return db.rawQuery(query, new String[]{String.valueOf(sid)});
    }

    public Cursor getcasedetails(String cmid) {
        db = this.getReadableDatabase();
        // Priority codes follow severity: '0' Low, '1' Medium, '2' High, '3' Critical. Any other
        // value gives a NULL priority.
        String query = "select resource,CaseSPOC,case when Priority = '0' then 'Low' " +
                "when Priority = '1' then 'Medium' " +
                "when Priority = '2' then 'High' " +
                "when Priority = '3' then 'Critical' end as priority,CaseTitle,CaseDescription from PostCase where CMid  = ?";
        return db.rawQuery(query, new String[]{String.valueOf(cmid)});
    }

    /**
     * Maps the stored leave code to a name: an empty code gives 'ALL', and codes outside 0 to 3
     * give NULL. The filter is a substring match on the code, so an empty leavetypeid keeps every
     * row with a non-NULL code.
     */
    public Cursor getleavedump(String leavetypeid) {
        db = this.getReadableDatabase();
        String query = "select 1 _id,userid as code,submitdate,days ,case when leavetype = '' then 'ALL' when leavetype = '0' then 'Sick Leave' " +
                "when leavetype = '1' then 'Casual Leave' " +
                "when leavetype = '2' then 'Earned Leave'" +
                " when leavetype = '3' then 'Maternity Leave' end as leavetype,title,descp from leavereport where leavetype like  '%' || ? || '%'";
        return db.rawQuery(query, new String[]{String.valueOf(leavetypeid)});
    }

    /**
     * Detail fields for one timesheet report row, keyed by the id stored from tsid.
     */
    public Cursor getdetails(String id) {
        db = this.getReadableDatabase();
        String query = "select title,descp,uerid from timesheetreport where id = ?";

        return db.rawQuery(query, new String[]{String.valueOf(id)});
    }

    /**
     * The casespoc comes from the caller here, while gettask, getjobid and getcasetaskid read it
     * from BaseActivity.userid, so both must refer to the same user for the chained lists to
     * agree.
     */
    public Cursor getjob(String casespoc) {
        db = this.getReadableDatabase();
        String query = "select distinct jobid,job from CaseMaster where casespoc = ?";
        return db.rawQuery(query, new String[]{String.valueOf(casespoc)});
    }

    /**
     * Depends on BaseActivity.userid being set; if it is null, String.valueOf turns it into "null"
     * and no rows match.
     */
    public Cursor gettask(String jobid) {
        db = this.getReadableDatabase();
        String query = "select distinct taskid,task from CaseMaster where jobid = ? and casespoc = ?";
        return db.rawQuery(query, new String[]{String.valueOf(jobid), String.valueOf(BaseActivity.userid)});
    }

    /**
     * Returns the first matching job id for the current user, or "" when there is none;
     * moveToFirst on an empty cursor is harmless because the count is checked before reading.
     */
    public String getjobid(String job) {
        db = this.getReadableDatabase();
        String query = "select jobid from CaseMaster where job = ? and casespoc = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(job), String.valueOf(BaseActivity.userid)});
        cursor.moveToFirst();
        String id = cursor.getCount() > 0 ? cursor.getString(0) : "";
        cursor.close();
        return id;
    }

    public String getcasetaskid(String task) {
        db = this.getReadableDatabase();
        String query = "select taskid from CaseMaster where task = ? and casespoc = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(task), String.valueOf(BaseActivity.userid)});
        cursor.moveToFirst();
        String id = cursor.getCount() > 0 ? cursor.getString(0) : "";
        cursor.close();
        return id;
    }

    /**
     * Marks the case as posted (post '2'), which makes it visible to getcmdump. The three update
     * methods that follow do the same for schedules, leave and timesheets.
     */
    public void updatecase(String cmid) {
        db = this.getWritableDatabase();
        String query = "update PostCase set post = '2' where CMid = ?";
        db.execSQL(query, new Object[]{String.valueOf(cmid)});
    }

    public void updatedaily(String sid) {
        db = this.getWritableDatabase();
        String query = "update PostDailySchedule set post = '2' where Sid = ?";
        db.execSQL(query, new Object[]{String.valueOf(sid)});
    }

    public void updateleave(String lid) {
        db = this.getWritableDatabase();
        String query = "update PostLeave set post = '2' where Lid = ?";
        db.execSQL(query, new Object[]{String.valueOf(lid)});
    }

    public void updatetime(String tsid) {
        db = this.getWritableDatabase();
        String query = "update PostTimesheet set post = '2' where TSid = ?";
        db.execSQL(query, new Object[]{String.valueOf(tsid)});
    }

    /**
     * All distinct case tasks regardless of user, unlike gettask.
     */
    public Cursor getalltask() {
        db = this.getReadableDatabase();
        String query = "select distinct taskid,task from CaseMaster";
        return db.rawQuery(query, null);
    }

    public Cursor getmasterdata() {
        db = this.getReadableDatabase();
        String query = "select * from CaseMaster";
        return db.rawQuery(query, null);
    }

    /**
     * Sets the post flag to the caller's value; "post" matches the declared "Post" column because
     * SQLite ignores case in column names.
     */
    public void updateattendance(String attid, String post) {
        db = this.getWritableDatabase();
        String query = "update PostAttendance set post = ? where Attnid = ?";
        db.execSQL(query, new Object[]{String.valueOf(post), String.valueOf(attid)});
    }

    /**
     * Lists open check-ins: rows with a check-in time whose checkout date is either empty or the
     * sentinel that updatefailattn writes, since the CASE turns that sentinel into ''. A NULL
     * CheckoutDate gives a NULL outdate and is left out. SQLite lets the WHERE clause use the
     * outdate alias.
     */
    public Cursor getattendance() {
        db = this.getReadableDatabase();
        String query = "select Attnid," +
                "substr(CheckinDate,1,10)," +
                "substr(CheckinTime,12,7)," +
                "case when CheckoutDate = '1900-01-01 00:00:00.000' then '' else CheckoutDate end as outdate," +
                "case when CheckoutTime = '1900-01-01 00:00:00.000' then '' else CheckoutTime end as outtime," +
                "Workspace from postattendance " +
                "where CheckinTime <> '' and outdate = ''";
        return db.rawQuery(query, null);
    }

    /**
     * Returns one attendance row by id, with the checkout sentinel shown as ''.
     */
    public Cursor getallattendance(String attid) {
        db = this.getReadableDatabase();
        String query = "select Attnid,CheckinDate,CheckinTime," +
                "case when CheckoutDate = '1900-01-01 00:00:00.000' then '' else CheckoutDate end as outdate," +
                "case when CheckoutTime = '1900-01-01 00:00:00.000' then '' else CheckoutTime end as outtime," +
                "Workspace from postattendance where Attnid=?";
        return db.rawQuery(query, new String[]{String.valueOf(attid)});

    }

    /**
     * Removes every row with this Attnid, because the column is not unique.
     */
    public void deleteattendance(String attid) {
        db = this.getWritableDatabase();
        String query = "delete from postattendance where Attnid=?";
        db.execSQL(query, new Object[]{String.valueOf(attid)});

    }

    /**
     * Rewrites the check-in in the same stored shape as insertattendance: date plus "
     * 00:00:00.000", and today's date plus the time; checkout fields and the post flag are left
     * unchanged.
     */
    public void updatecheckin(String date, String time, String workspace, String attnid) {
        db = this.getWritableDatabase();
        String query = "update PostAttendance set CheckinDate=?, CheckinTime=? ," +
                "Workspace=? where Attnid=?";
        db.execSQL(query, new Object[]{date + " 00:00:00.000", Util.getTodayDate() + " " + time,
                String.valueOf(workspace), String.valueOf(attnid)});
    }

    /**
     * Report markers differ from PostAttendance: here a checkout date of '1900-01-01' or time of
     * '00:00' shows as '-Pending-'. Workplace codes 0 to 2 become names and other codes become
     * NULL. An empty workplace argument keeps every row with a non-NULL workplace.
     */
    public Cursor getattendancereport(String workplace) {
        db = this.getReadableDatabase();
        // userid is not read from the report row; the scalar subquery takes resourceid from the
        // first Master row for every row, and gives NULL when Master is empty.
        String query = "select 1 _id, (select resourceid from master) as userid,CheckinDate,CheckinTime," +
                "case when CheckoutDate = '1900-01-01' then '-Pending-' else CheckoutDate end as outdate," +
                "case when CheckoutTime = '00:00' \n" +
                "then '-Pending-' else CheckoutTime end as outtime," +
                "case when workplace = '0' then 'Office' " +
                "when workplace = '1' then 'Client Site' " +
                "when workplace = '2' then 'Work from Home' " +
                "end as workplace \n" +
                "from attendancereport " +
                "where CheckinTime <> '' and outdate <> ''  and workplace like '%' || ? || '%'";
        return db.rawQuery(query, new String[]{String.valueOf(workplace)});
    }


    /**
     * Writes the sentinel into both checkout fields; getattendance and getallattendance read it
     * back as '', so the row still counts as an open check-in.
     */
    public void updatefailattn(String attnid) {
        db = this.getWritableDatabase();
        String query = "update postattendance set CheckoutDate = '1900-01-01 00:00:00.000', CheckoutTime = '1900-01-01 00:00:00.000' where Attnid=?";
        db.execSQL(query, new Object[]{String.valueOf(attnid)});
    }
}
