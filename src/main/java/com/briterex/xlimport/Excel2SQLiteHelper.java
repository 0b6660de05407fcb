/*
 * Copies the rows of a spreadsheet sheet into the ExcelMaster table through an XlsxCon, replacing
 * what the table held. The table is emptied first, then each row's first four cells are formatted
 * as their displayed text and inserted as resource id, name, mobile and password. The caller must
 * have called XlsxCon.open beforehand, since delete and insert use the handle that open stores.
 */
package com.briterex.xlimport;

import android.content.ContentValues;
import android.util.Log;

import java.util.Iterator;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Excel2SQLiteHelper {
	public static final String id = "_id";
	public static final String Rid = "resourceid";
	public static final String Rname = "name";
	public static final String Rpwd = "password";
	public static final String Rmob = "mobile";
	public static final String Tablename = "ExcelMaster";

	public static void insertExcelToSqlite(XlsxCon db, Sheet sheet) {
		db.delete();
		Iterator<Row> rowIter = sheet.rowIterator();
		int rowno = 0;
		while (rowIter.hasNext()) {
			try {
				Row row = rowIter.next();
				ContentValues values = new ContentValues();
				String col1 = null, col2 = null, col3 = null, col4 = null;
				// With CREATE_NULL_AS_BLANK a missing cell is created as blank, so the later
				// getCell calls for columns 0 to 3 return a cell rather than null.
				row.getCell(0, Row.CREATE_NULL_AS_BLANK);
				row.getCell(1, Row.CREATE_NULL_AS_BLANK);
				row.getCell(2, Row.CREATE_NULL_AS_BLANK);
				row.getCell(3, Row.CREATE_NULL_AS_BLANK);
				DataFormatter formatter = new DataFormatter();
				// The first cell is read as the sheet shows it, so a numeric id counts too. A row
				// whose first cell is blank is skipped.
				if (!formatter.formatCellValue(row.getCell(0)).isEmpty()) {

					col1 = formatter.formatCellValue(row.getCell(0));

					col2 = formatter.formatCellValue(row.getCell(1));

					col3 = formatter.formatCellValue(row.getCell(2));

					col4 = formatter.formatCellValue(row.getCell(3));

					values.put(Excel2SQLiteHelper.Rid, col1);
					values.put(Excel2SQLiteHelper.Rname, col2);
					values.put(Excel2SQLiteHelper.Rmob, col3);
					// Cell 2 goes to mobile and cell 3 to password, so the sheet's columns are
					// expected in the order id, name, mobile, password.
					values.put(Excel2SQLiteHelper.Rpwd, col4);
				} else {
					continue;
				}

				long result = db.insert(Excel2SQLiteHelper.Tablename, values);

				// A failed insert ends the whole import and keeps the rows inserted so far, while
				// an exception inside one row only skips that row.
				if (result < 0) {

					Log.d("developer insert", "insertExcelToSqlite: < 0 - if");

					break;
				} else {
					Log.d("developer insert", "insertExcelToSqlite: > 0 - else");
				}
				// increment number of inserted rows
				rowno++;
			} catch (Exception ex) {
				Log.d("developer -> importing", String.valueOf(ex.getMessage()));
			}
		}
	}
}
