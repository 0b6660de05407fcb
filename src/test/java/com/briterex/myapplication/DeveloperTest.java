/*
 * Tests the developer screen, opened after logging in as X1001. One test looks up a resource by
 * user id and reads the printed fields. The other builds an .xls sheet, returns it through the
 * file chooser, and checks the imported list and its "id - name" search.
 */
package com.briterex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.net.timesheetapp.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class DeveloperTest extends AppTestBase {

    private DeveloperActivity developer() {
        loggedIn("X1001", "dev123");
        return start(DeveloperActivity.class);
    }

    @Test
    public void looksUpAResource() {
        DeveloperActivity developer = developer();
        type(developer, R.id.useridtxt, "E2001");
        click(developer, R.id.btnview);
        // The lookup result arrives later, so the test waits for non-empty text before comparing
        // it.
        waitUntil(() -> !text(developer, R.id.resulttxt).isEmpty());
        assertEquals("\n\tresource = E2001\n\tname = Asha Rao\n\tpassword = pass123\n\tmobile = 9800000001",
                text(developer, R.id.resulttxt));
    }

    @Test
    public void importsASheetAndSearchesIt() throws Exception {
        File xls = File.createTempFile("staff", ".xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet();
            // Row 2 has an empty id, and row 4's id is replaced below by a number, so both edge
            // cases reach the import.
            String[][] rows = {{"E3001", "Meena Iyer", "9811111111", "m1"}, {"", "No Id", "", ""},
                    {"E3002", "Karan Das", "9822222222", "k2"}, {null, "Ravi Kumar", "9833333333", "r3"}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < 4; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            // Puts the number 3003 into the first cell of the last row, so the import must turn a
            // numeric cell into the text "3003".
            sheet.getRow(3).getCell(0).setCellValue(3003);
            book.write(out);
        }
        DeveloperActivity developer = developer();
        click(developer, R.id.btnshow);
        Intent chooser = shadowOf(developer).getNextStartedActivityForResult().intent;
        // The chooser's result is delivered directly with the temp file's URI as its data.
        shadowOf(developer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xls)));
        ListView list = developer.findViewById(R.id.excellist);
        // Only 3 of the 4 rows are listed: the row with an empty id is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        AutoCompleteTextView search = developer.findViewById(R.id.devsrch);
        // Search entries have the form "id - name"; picking one narrows the list to that row.
        pick(search, "E3002 - Karan Das");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("9822222222", text(list.getAdapter().getView(0, null, list), R.id.mob));
        // The numeric id is searchable as "3003", with no decimal part.
        pick(search, "3003 - Ravi Kumar");
        assertEquals("9833333333", text(list.getAdapter().getView(0, null, list), R.id.mob));
        assertTrue(xls.delete());
    }
}
