/*
 * Wraps the Rmaster.db SQLite database, which holds the ExcelMaster table of resource id, name,
 * password and mobile text columns. open, close, delete, insert and getAllRow share the handle
 * kept in the db field, so open must run before the others. getsheet, getsheetname and getProducts
 * fetch a handle from the helper themselves and work without open. The search and name-list
 * queries join id and name as "id - name" for display.
 */
package com.briterex.xlimport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class XlsxCon {
	public static final String id = "_id";
	public static final String Rid = "resourceid";
	public static final String Rname = "name";
	public static final String Rpwd = "password";
	public static final String Rmob = "mobile";
	public static final String Tablename = "ExcelMaster";

	String TAG = "DBAdapter";

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public XlsxCon(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	private class DBHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "Rmaster.db";
		private static final int VERSION = 1;

		public DBHelper(final Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

			String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Tablename
					+ "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," + Rid
					+ " TEXT NULL," + Rname + " TEXT NULL," + Rpwd
					+ " TEXT NULL," + Rmob + " TEXT NULL" + ")";

			db.execSQL(CREATE_TABLE);

		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS " + Tablename);

		}
	}

	public void open() {
		// A new handle is fetched only when none exists yet or the last one was closed, so
		// repeated calls reuse the open handle.
		if (db == null || !db.isOpen()) {
			try {
				// An open failure reaches the caller, so nothing runs on a missing handle.
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				throw e;
			}
		}
	}

	public void close() {

		// The field keeps the closed handle; a later open detects it through isOpen and fetches a
		// fresh one.
		if (db != null) {
			db.close();
		}
	}

	public int insert(String table, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and the cast keeps it -1, which
		// Excel2SQLiteHelper reads as a signal to stop.
		return (int) db.insert(table, null, values);
	}

	public void delete() {

		db.execSQL("delete from " + Tablename);

	}

	public Cursor getAllRow(String tbname) {

		// Ordering by the autoincrement _id returns rows in insertion order.
		return db.query(tbname, null, null, null, null, null, id);
	}

	public Cursor getsheet(String id) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// constant _id column so the cursor can back a CursorAdapter
		String pattern = "%" + id + "%";
		return db
				.rawQuery(
						"select 1 " + XlsxCon.id + ", " + XlsxCon.Rid + " || ' - '  || "
								+ XlsxCon.Rname + " as " + XlsxCon.Rname + ","
								+ XlsxCon.Rmob + "," + XlsxCon.Rpwd
								+ " from " + XlsxCon.Tablename
								+ " where resourceid like ? or name like ?",
						new String[] { pattern, pattern });
	}

	public Cursor getsheetname() {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery("select " + Rid + " || ' - ' || " + Rname
				+ " as " + Rname + " from " + Tablename, null);
	}

	public ArrayList<HashMap<String, String>> getProducts() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ArrayList<HashMap<String, String>> wordList;
		wordList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM " + Tablename;

		Cursor cursor = db.rawQuery(selectQuery, null);

		// An empty table yields an empty list.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// Indexes follow the CREATE TABLE order: 0 is _id and is left out, then 1
				// resourceid, 2 name, 3 password, 4 mobile.
				map.put(Rid, cursor.getString(1));
				map.put(Rname, cursor.getString(2));
				map.put(Rpwd, cursor.getString(3));
				map.put(Rmob, cursor.getString(4));
				wordList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return wordList;
	}
}
