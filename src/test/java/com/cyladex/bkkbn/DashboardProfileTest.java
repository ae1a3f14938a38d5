/*
 * Robolectric tests for the dashboard's summary tab (tab 1) and profile tab (tab 8). Each test
 * first seeds the backend directly, using a token from loginToken and tasks from createTask. It
 * then logs in through the app, opens a tab with showTab, and reads view texts, preferences and
 * the backend's replies. Seeding has to happen before login, because the tab reads the tasks when
 * it loads. The stored session token and the IMAGE_ID preference are the state the app and the
 * tests share.
 */
package com.cyladex.bkkbn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.EditProfileActivity;
import com.cyladex.bkkbn.adapter.AdapterKegiatanTerdekat;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardProfileTest extends AppTestBase {

    /**
     * Returns the date fromToday days away in yyyy-MM-dd form, so day(0) is today and day(-1) is
     * yesterday. Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Posts a form-encoded body, so spaces in the name become "+". The start field is the date
     * followed by "+08:00:00", which decodes to a space and a time. The new task's id is read from
     * data.id of the reply.
     */
    private int createTask(String token, String name, int status, String date) {
        return backend("POST", "task/createtask", token, "status_id=" + status + "&name=" + name.replace(" ", "+")
                + "&address=Balai+desa&description=Uraian&latitude=-6.5&longitude=106.8&target=Warga"
                + "&start=" + date + "+08:00:00&type_id=1").getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * Logs in straight against the backend, sending the MD5 of the plain password. The token from
     * data.token is used only to seed tasks.
     */
    private String loginToken() {
        return backend("POST", "user/login", null, "email=petugas&password=" + com.cyladex.bkkbn.utils.Utils.md5("rahasia"))
                .getAsJsonObject("data").get("token").getAsString();
    }

    /**
     * BtnClick selects the tab by index, and settle lets the tab's pending work run. The cast host
     * is returned so a test can chain calls on it.
     */
    private static DashboardActivity2 showTab(Activity dashboard, int tab) {
        DashboardActivity2 host = (DashboardActivity2) dashboard;
        host.BtnClick(tab);
        settle();
        return host;
    }

    @Test
    public void monthCountsFollowTheTasksAndACountOpensTheTaskList() {
        String token = loginToken();
        // Three tasks dated today: two with status 0, which the test expects under Rencana, and
        // one with status 2, expected under Selesai.
        int first = createTask(token, "Rencana penyuluhan pertama", 0, day(0));
        int second = createTask(token, "Rencana penyuluhan kedua", 0, day(0));
        createTask(token, "Penyuluhan yang sudah selesai", 2, day(0));
        DashboardActivity2 dashboard = showTab(login("petugas", "rahasia"), 1);

        // Only the total is waited on, because the counts arrive later. Once it reads 3, the other
        // two counts are checked straight away.
        waitUntil("the counts", () -> text(dashboard.getWindow().getDecorView(), R.id.frag_dashboard_tv_totalkegiatan).equals("3"));
        assertEquals("2", text(dashboard.getWindow().getDecorView(), R.id.frag_dashboard_tv_rencana));
        assertEquals("1", text(dashboard.getWindow().getDecorView(), R.id.frag_dashboard_tv_selesai));
        // Calendar.MONTH starts at 0, so January indexes "Januari" and December indexes
        // "Desember".
        String[] months = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
                "September", "Oktober", "November", "Desember"};
        assertEquals(months[Calendar.getInstance().get(Calendar.MONTH)], text(dashboard.getWindow().getDecorView(), R.id.frag_dashboard_tv_bulan));

        // Tapping the Selesai count must move the TabLayout to tab position 0.
        dashboard.findViewById(R.id.frag_dashboard_tv_selesai).performClick();
        assertEquals(0, ((TabLayout) dashboard.findViewById(R.id.tabs)).getSelectedTabPosition());

        // With both plans cancelled, the summary lists no Rencana, and the count shows 0 again.
        token = SharedPreferenceManager.getString(app, ConstantValue.TOKEN_ID);
        // Both status-0 plans are set to status 3, using the token the app stored at login.
        for (int id : new int[]{first, second}) backend("POST", "task/changestatustask", token, "status_id=3&task_id=" + id);
        // Showing tab 1 again makes the summary load afresh, so the Rencana count can fall to 0.
        showTab(dashboard, 1);
        waitUntil("no Rencana", () -> text(dashboard.getWindow().getDecorView(), R.id.frag_dashboard_tv_rencana).equals("0"));
    }

    @Test
    public void theNextSevenDaysListsOnlyTasksInThatRange() {
        String token = loginToken();
        // Tasks dated today, in 3 days, in 10 days and yesterday. Only the first two fall within
        // the next seven days.
        createTask(token, "Kegiatan hari ini di desa", 0, day(0));
        createTask(token, "Kegiatan tiga hari lagi", 0, day(3));
        createTask(token, "Kegiatan sepuluh hari lagi", 0, day(10));
        createTask(token, "Kegiatan kemarin di desa", 0, day(-1));
        DashboardActivity2 dashboard = showTab(login("petugas", "rahasia"), 1);

        RecyclerView list = dashboard.findViewById(R.id.list_kegiatan);
        waitUntil("the coming tasks", () -> list.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (ModelTask t : ((AdapterKegiatanTerdekat) list.getAdapter()).getKegiatanArrayList()) names.add(t.getName());
        // The expected order puts the three-day task before today's, exactly as the adapter holds
        // them.
        assertEquals("[Kegiatan tiga hari lagi, Kegiatan hari ini di desa]", names.toString());
    }

    @Test
    public void profileShowsTheUserAndTheApp() {
        DashboardActivity2 dashboard = showTab(login("petugas", "rahasia"), 8);
        android.view.View root = dashboard.getWindow().getDecorView();

        assertEquals("Petugas Lapangan", text(root, R.id.fragProfTvName));
        assertEquals("3201010101010001", text(root, R.id.fragProfTvNIK));
        assertEquals("petugas@example.com", text(root, R.id.fragProfTvEmail));
        assertEquals("081234567890", text(root, R.id.fragProfTvPhone));
        assertEquals("Penyuluh KB", text(root, R.id.fragProfTvJob));
        assertEquals("Version : 1.0", text(root, R.id.version_name));
        // No photo has been uploaded, so IMAGE_ID is null and the avatar must come from the
        // default_pp_img resource.
        assertNull(SharedPreferenceManager.getString(app, ConstantValue.IMAGE_ID));
        assertEquals(R.drawable.default_pp_img, shadowOf(((ImageView) root.findViewById(R.id.fragIvUserAvatar)).getDrawable()).getCreatedFromResId());
        // Scans the FirebaseAnalytics log tag for any message that carries the NIK as a value.
        boolean loggedNik = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            loggedNik |= item.msg.contains("Value=3201010101010001");
        }
        assertTrue(loggedNik);
    }

    @Test
    public void changeMyPhotoUploadsItAndTheProfileShowsIt() throws Exception {
        DashboardActivity2 dashboard = showTab(login("petugas", "rahasia"), 8);
        dashboard.findViewById(R.id.edit_profile).performClick();
        EditProfileActivity edit = next(dashboard, EditProfileActivity.class);

        // The first pick is cancelled with no data, and IMAGE_ID must stay unset.
        edit.findViewById(R.id.btnPilihFoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(SharedPreferenceManager.getString(app, ConstantValue.IMAGE_ID));

        edit.findViewById(R.id.btnPilihFoto).performClick();
        // An 8 by 8 PNG is written to the cache directory and handed back as a file Uri, as a
        // picker would do.
        File photo = new File(app.getCacheDir(), "dipilih.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        // The edit screen finishing is the sign that the upload has completed.
        waitUntil("the upload", edit::isFinishing);
        String image = SharedPreferenceManager.getString(app, ConstantValue.IMAGE_ID);
        // The stored image URL must lie under the server's files/ path and must equal the image
        // that a fresh backend login reports.
        assertTrue(image, image.startsWith(server.baseUrl() + "files/"));
        assertEquals(image, backend("POST", "user/login", null, "email=petugas&password="
                + com.cyladex.bkkbn.utils.Utils.md5("rahasia")).getAsJsonObject("data").get("image").getAsString());

        ImageView avatar = dashboard.findViewById(R.id.fragIvUserAvatar);
        int placeholder = R.drawable.default_pp_img;
        // The Profil tab resumes as the edit screen closes.
        dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container).onResume();
        // The avatar counts as updated once it holds a RoundedBitmapDrawable rather than the
        // placeholder resource.
        waitUntil("the new photo", () -> avatar.getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable);
        assertNotEquals(placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
