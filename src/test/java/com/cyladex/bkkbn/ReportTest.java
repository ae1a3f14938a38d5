/*
 * Tests the dashboard's report tab from end to end. Each test logs in, opens the tab, types a
 * start and end date and presses download. It then reads the .xlsx the app writes to the public
 * Downloads folder, using Apache POI. The first test checks the task names in the first sheet and
 * the notification that opens the file. The second checks that an empty, equal or reversed range
 * only gives a toast message. The third adds a task on the backend between two downloads and
 * checks that the second download asks before replacing the file.
 */
package com.cyladex.bkkbn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cyladex.bkkbn.activity.DashboardActivity2;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTestBase {

    /**
     * Downloads path for the range 2019-03-01..2019-04-10, named EXCEL-<start>-<end>.xlsx. It fits
     * only that range, so a test that downloads another range must build its own name, as the
     * wrong-range test does.
     */
    private static File report() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "EXCEL-2019-03-01-2019-04-10.xlsx");
    }

    private DashboardActivity2 reportTab() {
        // The cast expects login to end on DashboardActivity2; any other activity fails the test
        // with a ClassCastException.
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        dashboard.BtnClick(7);
        settle();
        return dashboard;
    }

    /**
     * Fills both date fields and clicks, but doesn't wait for anything. Callers must wait for the
     * toast or dialog themselves.
     */
    private static void download(DashboardActivity2 dashboard, String start, String end) {
        type(dashboard, R.id.fragLapEtTanggalAwal, start);
        type(dashboard, R.id.fragLapEtTanggalAhkir, end);
        dashboard.findViewById(R.id.fragLapBtnDownload).performClick();
    }

    /**
     * Row 0 of the first sheet is skipped as the header, and column 0 of every other row is taken
     * as the task name. A row with no cell in column 0 throws a NullPointerException. The try
     * block closes the workbook and stream even when parsing fails.
     */
    private static List<String> taskNames(File workbook) throws Exception {
        List<String> names = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(workbook); XSSFWorkbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheetAt(0);
            for (Row row : sheet) {
                if (row.getRowNum() > 0) names.add(row.getCell(0).getStringCellValue());
            }
        }
        return names;
    }

    @Test
    public void downloadTheReportOfARange() throws Exception {
        DashboardActivity2 dashboard = reportTab();
        download(dashboard, "2019-03-01", "2019-04-10");

        // The file is read only after the completion toast appears.
        waitForToast("Download Complete");
        // The names are sorted first, so the check doesn't depend on the row order in the sheet;
        // exactly three tasks must fall in the range.
        assertEquals("[Pelayanan KB keliling Desa Cikaret, Penyuluhan KB di Balai Desa Sukamaju, "
                + "Pertemuan kader BKB Kelurahan Pabuaran]", sorted(taskNames(report())));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, so the download notification must be the only one
        // or the first.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The shadow hands back the Intent the PendingIntent was built from, so its action, data
        // and type can be checked.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URI's path must equal the file's absolute path, as it does with a file: URI.
        assertEquals(report().getAbsolutePath(), open.getData().getPath());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", open.getType());
    }

    /**
     * Sorts the given list in place, then formats it as "[a, b, c]".
     */
    private static String sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names.toString();
    }

    @Test
    public void aWrongRangeShowsItsMessageAndSendsNothing() {
        DashboardActivity2 dashboard = reportTab();
        download(dashboard, "", "2019-04-10");
        waitForToast("Input start date can not be empty");
        // An equal start and end date is rejected with the same message as a reversed range.
        download(dashboard, "2019-04-10", "2019-04-10");
        waitForToast("Your input error");
        download(dashboard, "2019-04-10", "2019-03-01");
        waitForToast("Your input error");
        settle();
        // Only the reversed range's file name is checked; the empty-start and equal-date attempts
        // are checked by their toasts alone.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "EXCEL-2019-04-10-2019-03-01.xlsx").exists());
    }

    @Test
    public void downloadingAgainAsksBeforeReplacing() throws Exception {
        DashboardActivity2 dashboard = reportTab();
        download(dashboard, "2019-03-01", "2019-04-10");
        waitForToast("Download Complete");
        // The inner call logs in with the email field set to "petugas" and the MD5 hex of the
        // password, then reads data.token. The outer call uses that token to create a task that
        // starts on 2019-04-05, inside the range, so the next report should hold four rows.
        backend("POST", "task/createtask", backend("POST", "user/login", null, "email=petugas&password="
                + com.cyladex.bkkbn.utils.Utils.md5("rahasia")).getAsJsonObject("data").get("token").getAsString(),
                "status_id=0&name=Kunjungan+rumah+keluarga&address=RT+1&description=Kunjungan&latitude=-6.5"
                + "&longitude=106.8&target=Keluarga&start=2019-04-05+08:00:00&type_id=1");

        download(dashboard, "2019-03-01", "2019-04-10");
        // Downloading the same range again while the file exists must open a confirmation dialog
        // first.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // While the dialog is open, the old file still holds its three rows.
        assertEquals(3, taskNames(report()).size());
        confirm();
        // Polls until the file has four rows. A read that throws, for example on a file that is
        // being rewritten, counts as not yet.
        waitUntil("the new report", () -> {
            try {
                return taskNames(report()).size() == 4;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
