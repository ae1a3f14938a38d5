/*
 * Robolectric tests for the documents tab (tab 5): paging, search, the type filter, downloading
 * through the system DownloadManager, and opening a downloaded file. documents() logs in and waits
 * until the first page of 20 rows is shown, and shown() reads the rows from the adapter. The
 * TextToast shadow gives every text toast a TextView, so the toast's text can be read back from
 * getView().
 */
package com.cyladex.bkkbn;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.adapter.AdapterBerkas;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow is registered for every test in this class.
 */
@Config(shadows = DocumentTest.TextToast.class)
public class DocumentTest extends AppTestBase {

    /** A text toast with its text view, as the app's target SDK (23) gives it on a device. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        /**
         * Builds the toast through ShadowToast, then attaches a TextView with the id
         * android.R.id.message. The download test casts toast.getView() to TextView when it counts
         * the completion toasts.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setId(android.R.id.message);
            view.setText(text);
            toast.setView(view);
            return toast;
        }
    }

    private DashboardActivity2 documents() {
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        dashboard.BtnClick(5);
        // Exactly 20 rows marks the first page, and settle then lets the remaining layout work
        // finish.
        waitUntil("the first page", () -> shown(dashboard).size() == 20);
        settle();
        return dashboard;
    }

    /**
     * Returns an empty list while the RecyclerView is not yet in the layout, so waitUntil
     * conditions can be checked before the tab has inflated.
     */
    private static List<ModelDocument> shown(DashboardActivity2 dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.list_berkas);
        return list == null ? java.util.Collections.<ModelDocument>emptyList()
                : ((AdapterBerkas) list.getAdapter()).getBerkasArrayList();
    }

    private static Dialog openRow(DashboardActivity2 dashboard, int position) {
        RecyclerView list = dashboard.findViewById(R.id.list_berkas);
        // The view holder exists only for rows that are laid out. The click is expected to open a
        // dialog, which is then read back as the latest one.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the popup hides the video option and shows its texts whole, ticks the given box
     * and confirms. No other box is unticked.
     */
    private static void filter(DashboardActivity2 dashboard, int checkBox) {
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, popup.findViewById(R.id.berkasCheckBoxVideo).getVisibility());
        assertTextsShowWhole(popup.getWindow().getDecorView());
        ((CheckBox) popup.findViewById(checkBox)).setChecked(true);
        popup.findViewById(R.id.btnOke).performClick();
    }

    @Test
    public void theListPagesNewestFirst() {
        DashboardActivity2 dashboard = documents();
        // The newest document comes first.
        assertEquals("Rekap Pelayanan KB.xlsx", shown(dashboard).get(0).getName());
        RecyclerView list = dashboard.findViewById(R.id.list_berkas);
        // Scrolling to the last row of the first page loads the next page. A total of 25 means
        // that page brought 5 more rows.
        list.scrollToPosition(19);
        waitUntil("the second page", () -> shown(dashboard).size() == 25);
        assertEquals("Panduan Penyuluhan KB.pdf", shown(dashboard).get(24).getName());
    }

    @Test
    public void searchListsOnlyTheMatches() {
        DashboardActivity2 dashboard = documents();
        EditText search = dashboard.findViewById(R.id.searchBerkas);
        search.setText("laporan");
        // The search runs on the IME search action, not on the text change alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Two matches, and each name must contain "laporan" in any case.
        waitUntil("the matches", () -> shown(dashboard).size() == 2);
        for (ModelDocument document : shown(dashboard)) {
            assertTrue(document.getName(), document.getName().toLowerCase().contains("laporan"));
        }

        // No match: the old rows stay, and a tap still opens that row's document.
        search.setText("tidak ada");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The dialog title must end with the name of the row that was tapped.
        String name = shown(dashboard).get(1).getName();
        assertTrue(text(openRow(dashboard, 1).getWindow().getDecorView(), R.id.dialog_berkas_tv_namafile).endsWith(name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterByTypeThenAllAgain() {
        DashboardActivity2 dashboard = documents();
        filter(dashboard, R.id.berkasCheckBoxFoto);
        // Fewer than 20 rows, but not zero, shows that the filter has applied. Each remaining row
        // must have the file type "image".
        waitUntil("the photos", () -> !shown(dashboard).isEmpty() && shown(dashboard).size() < 20);
        for (ModelDocument document : shown(dashboard)) assertEquals("image", document.getFileType());

        // Choosing Semua must bring back the full first page.
        filter(dashboard, R.id.berkasCheckBoxSemua);
        waitUntil("all documents", () -> shown(dashboard).size() == 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadHandsTheFileToTheSystemAndSaysOnceWhenItIsDone() throws Exception {
        DashboardActivity2 dashboard = documents();
        // Coming back to the tab starts it again.
        dashboardController.pause().stop().restart().start().resume();
        waitUntil("the reloaded list", () -> shown(dashboard).size() == 20);
        settle();
        Dialog popup = openRow(dashboard, 2);
        // The dialog title joins the document id 23 and its name, and a PDF gets the PDF icon.
        assertEquals("23  --  Kalender Kegiatan.pdf", text(popup.getWindow().getDecorView(), R.id.dialog_berkas_tv_namafile));
        assertEquals(R.drawable.icon_asset_pdf, shadowOf(((android.widget.ImageView) popup.findViewById(
                R.id.dialog_berkas_iv_icontypefile)).getDrawable()).getCreatedFromResId());
        assertTextsShowWhole(popup.getWindow().getDecorView());
        popup.findViewById(R.id.dialog_berkas_btn_download).performClick();

        // What the system's download manager does with the request: fetch it and say it is done.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the download id the app saved in preferences.
        DownloadManager.Request request = shadowOf(manager).getRequest(
                SharedPreferenceManager.getLong(app, ConstantValue.PREF_DOWNLOAD_ID));
        assertEquals(server.baseUrl() + "documents/23/download", shadowOf(request).getUri().toString());
        // The test plays the DownloadManager's part. It makes the destination folder, copies the
        // URL's stream into it 4096 bytes at a time, then marks the request successful and
        // broadcasts completion.
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        waitForToast("Your download is complete");
        settle();
        // Counts the completion toasts. Exactly one must have been shown, even though the tab was
        // restarted earlier.
        int completeToasts = 0;
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (((TextView) toast.getView()).getText().toString().contains("Your download is complete")) completeToasts++;
        }
        assertEquals(1, completeToasts);
        // ISO-8859-1 maps each byte to one character, so the file must begin with the PDF header
        // bytes.
        assertTrue(new String(java.nio.file.Files.readAllBytes(target.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void openADownloadedFileOrAskToDownloadFirst() throws Exception {
        DashboardActivity2 dashboard = documents();
        // Row 1 has no file in Downloads, so Open must ask for a download first.
        Dialog notYet = openRow(dashboard, 1);
        notYet.findViewById(R.id.dialog_berkas_btn_open).performClick();
        waitForToast("Please download the file first");
        notYet.dismiss();

        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The expected local name is the id 23 joined to the file name with no separator. The 3 *
        // 1024 zero bytes must be shown as "3 Kb".
        try (FileOutputStream out = new FileOutputStream(new File(downloads, "23Kalender Kegiatan.pdf"))) {
            out.write(new byte[3 * 1024]);
        }
        Dialog popup = openRow(dashboard, 2);
        assertEquals("3 Kb", text(popup.getWindow().getDecorView(), R.id.dialog_berkas_tv_sizefile));
        popup.findViewById(R.id.dialog_berkas_btn_open).performClick();

        // Open must start a viewer with ACTION_VIEW, the PDF MIME type and the file's path in
        // Download.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().getPath().endsWith("/Download/23Kalender Kegiatan.pdf"));
    }
}
