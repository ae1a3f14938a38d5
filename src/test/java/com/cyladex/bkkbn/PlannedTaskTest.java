/*
 * Exercises the Rencana tab (BtnClick(2)) and the draft tab (BtnClick(3)) of the dashboard against
 * the test backend. Planned tasks are made in AddKegiatan and handled in DetailKegiatan, and their
 * reminders go through AlarmReceiver. Most tests start from rencanaTab, which logs in and waits
 * for the expected row count. openPlanForm stores the form's launch intent in planStart so
 * returnResult can route the form's result back to the dashboard. Drafts live in the shared
 * preference under ConstantValue.CACHE_DRAFT; they are checked there and in the draft tab. Backend
 * state is read by name through taskNamed, and scheduled reminders are found by their alarm_type
 * extra.
 */
package com.cyladex.bkkbn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyladex.bkkbn.activity.AddBerkasToList;
import com.cyladex.bkkbn.activity.AddKegiatan;
import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.DetailKegiatan;
import com.cyladex.bkkbn.activity.DetailKegiatan2;
import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.activity.ShowImageActivity;
import com.cyladex.bkkbn.adapter.AdapterAddBerkas;
import com.cyladex.bkkbn.adapter.AdapterDetailKegiatanBerkas;
import com.cyladex.bkkbn.adapter.AdapterKegiatan;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.receiver.AlarmReceiver;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlannedTaskTest extends AppTestBase {

    /**
     * Computed once when the class loads, so every test in a run plans on the same day. The
     * backend's start and end fields are compared against this string with " 09:00:00"-style times
     * appended.
     */
    static final String IN_TWO_DAYS = day(2);

    static String day(int fromToday) {
        // Calendar carries day overflow into the next month, so adding two days near a month's end
        // still gives a real date. The US locale keeps the digits ASCII whatever the device locale
        // is.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static List<ModelTask> shown(Activity dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.list_kegiatan);
        return ((AdapterKegiatan) list.getAdapter()).getKegiatanArrayList();
    }

    static List<Integer> ids(List<ModelTask> tasks) {
        List<Integer> ids = new ArrayList<>();
        for (ModelTask t : tasks) ids.add(t.getId());
        return ids;
    }

    DashboardActivity2 rencanaTab(int expected) {
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        // Switches to the Rencana tab before waiting; the expected count is the first page that
        // this tab loads, for example 6 for the plain fixture or 20 when more tasks exist.
        dashboard.BtnClick(2);
        waitUntil("the Rencana list", () -> shown(dashboard).size() == expected);
        // Lets pending work after the first load finish, so a late callback cannot change the list
        // under the test.
        settle();
        return dashboard;
    }

    String token() {
        return SharedPreferenceManager.getString(app, ConstantValue.TOKEN_ID);
    }

    JsonObject taskNamed(String name) {
        for (JsonElement t : backend("GET", "task/listtask", token(), null).getAsJsonArray("data")) {
            if (t.getAsJsonObject().get("name").getAsString().equals(name)) return t.getAsJsonObject();
        }
        return null;
    }

    void knownLocation(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // DetailKegiatan and the plan form read this last known GPS fix. Tests that skip this call
        // see no known location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Launch intent of the most recent plan form, kept so returnResult can hand the form's result
     * back to the dashboard. It is overwritten by every openPlanForm.
     */
    Intent planStart;

    /** The Rencana tab's FAB: the task types are loaded, then the plan form opens. */
    AddKegiatan openPlanForm(Activity dashboard) {
        dashboard.findViewById(R.id.fab).performClick();
        // The form starts only after an asynchronous load, so the test waits for the launch. It
        // peeks, leaving the launch queued for next() to build the AddKegiatan.
        waitUntil("the plan form", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        planStart = shadowOf(dashboard).peekNextStartedActivity();
        return next(dashboard, AddKegiatan.class);
    }

    static void fillPlan(AddKegiatan add, String name, String date, String start, String end) {
        type(add, R.id.etAddKegiatanName, name);
        type(add, R.id.etAddKegiatanDesc, "Penyuluhan tentang KB");
        type(add, R.id.etAddKegiatanTarget, "Pasangan usia subur");
        type(add, R.id.etAddKegiatanAddress, "Balai RW 03");
        // The date and time fields get text typed straight in as yyyy-MM-dd and HH:mm, with no
        // picker, so validation and sending read exactly these strings.
        type(add, R.id.inputTanggal, date);
        type(add, R.id.etWaktuMulai, start);
        type(add, R.id.etWaktuSelesai, end);
    }

    static DetailKegiatan openTask(Activity dashboard, int id) {
        RecyclerView list = dashboard.findViewById(R.id.list_kegiatan);
        int position = ids(shown(dashboard)).indexOf(id);
        list.scrollToPosition(position);
        // RecyclerView binds a scrolled-to row only on a later layout pass. An id that is not
        // shown gives position -1, and the wait cannot succeed.
        waitUntil("the row", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(dashboard, DetailKegiatan.class);
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(Context context, String type) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Scans every recorded alarm and returns the first one whose saved intent's alarm_type
        // extra equals the given type, or null when none does.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (type.equals(intent.getStringExtra("alarm_type"))) return alarm;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRencanaTabPagesAndFiltersOnTheServer() {
        login("petugas", "rahasia");
        // Adds 20 tasks starting on days 10 to 29 of one month. With the six fixture tasks the
        // user has 26, more than the tab's first page of 20.
        for (int i = 10; i < 30; i++) {
            backend("POST", "task/createtask", token(), "status_id=0&name=Kunjungan+keluarga+ke-" + i
                    + "&address=RT+1&description=Kunjungan&latitude=-6.5&longitude=106.8&target=Keluarga"
                    + "&start=2019-06-" + i + "+08:00:00&type_id=1");
        }
        DashboardActivity2 dashboard = rencanaTab(20);
        RecyclerView list = dashboard.findViewById(R.id.list_kegiatan);
        list.scrollToPosition(19);
        // Scrolling to the last row of the first page makes the tab fetch the next page: 20 plus
        // the remaining 6 gives 26.
        waitUntil("the second page", () -> shown(dashboard).size() >= 26);
        settle();
        // The set size equals the list size only if no task was appended twice while pages loaded.
        assertEquals(26, new HashSet<>(ids(shown(dashboard))).size());
        assertEquals(26, shown(dashboard).size());

        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Checks that every text in the filter popup is drawn in full; this needs the native
        // graphics mode set on the test.
        assertTextsShowWhole(popup.getWindow().getDecorView());
        ((CheckBox) popup.findViewById(R.id.checkBoxSedangBerjalan)).setChecked(true);
        popup.findViewById(R.id.btnOk).performClick();
        waitUntil("the running tasks", () -> ids(shown(dashboard)).toString().equals("[4]"));

        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.editTextCheckBoxTanggal).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 selects the third month.
        picker.updateDate(2019, 2, 11);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The lambda needs an effectively final variable, and popup is reassigned above, so the
        // same dialog is copied here.
        Dialog dateFilter = popup;
        waitUntil("the picked date", () -> !text(dateFilter.getWindow().getDecorView(), R.id.editTextCheckBoxTanggal).isEmpty());
        ((CheckBox) popup.findViewById(R.id.checkBoxTanggal)).setChecked(true);
        popup.findViewById(R.id.btnOk).performClick();
        waitUntil("the tasks of that date", () -> ids(shown(dashboard)).toString().equals("[2]"));
        // Settles, then asserts again, so a late server answer that replaced the list would be
        // caught.
        settle();
        assertEquals("[2]", ids(shown(dashboard)).toString());

        EditText search = dashboard.findViewById(R.id.kegiatanSearch);
        search.setText("sukamaju");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search also goes to the server and returns the two matches, newest first.
        waitUntil("the matches", () -> ids(shown(dashboard)).toString().equals("[6, 1]"));

        // No match: the old rows stay under the empty picture and still open their task.
        search.setText("tidak ada");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the empty picture", () -> dashboard.findViewById(R.id.imageKegiatanNull).getVisibility() == View.VISIBLE);
        // The adapter still holds the previous matches beneath the empty picture, so row id 1 can
        // be found and opened.
        assertEquals(1, ((ModelTask) openTask(dashboard, 1).getIntent().getSerializableExtra("modelTask")).getId());
    }

    @Test
    public void planATaskAndItsStartReminderLeadsToIt() throws Exception {
        knownLocation(-6.48, 106.85);
        DashboardActivity2 dashboard = rencanaTab(6);
        AddKegiatan add = openPlanForm(dashboard);
        Intent start = planStart;
        fillPlan(add, "Penyuluhan KB terjadwal", IN_TWO_DAYS, "09:00", "10:30");
        ((Spinner) add.findViewById(R.id.spinner_type_kegiatan)).setSelection(1);
        // The map shows the device location, and a tap picks the place of the plan.
        GoogleMap map = map(add.getSupportFragmentManager());
        waitUntil("the device location on the map", () -> map.markers.size() == 1);
        // The marker starts at the fix set by knownLocation, and the tap below moves the plan's
        // place away from it.
        assertEquals(-6.48, map.markers.get(0).getPosition().latitude, 1e-6);
        map.onMapClickListener.onMapClick(new LatLng(-6.9, 107.6));
        // This button sends the plan, and returnResult passes the form's result back so the
        // dashboard reloads.
        add.findViewById(R.id.btn).performClick();
        returnResult(add, dashboard, start);

        waitUntil("the planned task in the list", () -> shown(dashboard).size() == 7);
        assertEquals("Penyuluhan KB terjadwal", shown(dashboard).get(0).getName());
        JsonObject planned = taskNamed("Penyuluhan KB terjadwal");
        // A planned task is stored with status_id 0. Its start and end join the typed date and
        // times, with seconds added.
        assertEquals(0, planned.get("status_id").getAsInt());
        assertEquals(IN_TWO_DAYS + " 09:00:00", planned.get("start").getAsString());
        assertEquals(IN_TWO_DAYS + " 10:30:00", planned.get("end").getAsString());
        assertEquals("2", planned.get("type_id").getAsString());
        assertEquals(-6.9, planned.get("latitude").getAsDouble(), 1e-6);
        assertEquals(107.6, planned.get("longitude").getAsDouble(), 1e-6);

        ShadowAlarmManager.ScheduledAlarm mulai = alarm(app, ConstantValue.ALARM_TYPE_MULAI);
        // The start reminder is set ConstantValue.INTERVAL milliseconds before the planned start.
        assertEquals(TimeUtil.stringToMillis(IN_TWO_DAYS + " 09:00:00") - ConstantValue.INTERVAL, mulai.triggerAtTime);
        // Runs the receiver directly with the alarm's saved intent rather than waiting for it to
        // fire.
        new AlarmReceiver().onReceive(app, shadowOf(mulai.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        // The notification's tap leads through LoginActivity to DetailKegiatan2, which carries the
        // planned task under "model_task".
        DetailKegiatan2 detail = next(login, DetailKegiatan2.class);
        assertEquals(planned.get("id").getAsInt(), ((ModelTask) detail.getIntent().getSerializableExtra("model_task")).getId());
    }

    @Test
    public void planningTakesTheApproximateLocationAsEnough() {
        DashboardActivity2 dashboard = rencanaTab(6);
        denyLocation();
        dashboard.findViewById(R.id.fab).performClick();
        // Takes the system permission screen's launch off the queue, so the next started activity
        // seen is the plan form.
        shadowOf(dashboard).getNextStartedActivity(); // the system's permission screen
        grantOnlyApproximateLocation(dashboard);
        waitUntil("the plan form", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        planStart = shadowOf(dashboard).peekNextStartedActivity();
        next(dashboard, AddKegiatan.class);

        // The plan form asks too when both are off.
        denyLocation();
        // Rebuilt from the FAB's own launch intent while both permissions are denied, so the form
        // must ask by itself; the approximate grant alone keeps it open.
        AddKegiatan add = Robolectric.buildActivity(AddKegiatan.class, planStart).setup().get();
        settle();
        grantOnlyApproximateLocation(add);
        assertFalse(add.isFinishing());
    }

    @Test
    public void aWrongPlanShowsItsMessageAndSendsNothing() {
        DashboardActivity2 dashboard = rencanaTab(6);
        AddKegiatan add = openPlanForm(dashboard);
        // The end time is before the start, so the time rule refuses the plan.
        fillPlan(add, "Penyuluhan KB terbalik", IN_TWO_DAYS, "11:00", "10:00");
        add.findViewById(R.id.btn).performClick();
        waitForToast(add.getString(R.string.addkegiatan_validation_input_waktu));

        // The times are fixed and the target is cleared, so the second refusal can come only from
        // the target rule.
        type(add, R.id.etWaktuSelesai, "12:00");
        type(add, R.id.etAddKegiatanTarget, "");
        add.findViewById(R.id.btn).performClick();
        waitForToast(add.getString(R.string.addkegiatan_validation_input_sasaran));
        settle();
        assertFalse(add.isFinishing());
        // Neither refused attempt reached the backend.
        assertEquals(null, taskNamed("Penyuluhan KB terbalik"));
    }

    @Test
    public void documentsAttachedToAPlanAreListedWithTheTask() {
        DashboardActivity2 dashboard = rencanaTab(6);
        AddKegiatan add = openPlanForm(dashboard);
        Intent start = planStart;
        fillPlan(add, "Penyuluhan KB dengan berkas", IN_TWO_DAYS, "09:00", "10:00");
        RecyclerView attached = add.findViewById(R.id.act_kegiatanbaru_listberkas);
        for (int i = 0; i < 2; i++) {
            add.findViewById(R.id.act_kegiatanbaru_addberkas).performClick();
            Intent pick = shadowOf(add).peekNextStartedActivity();
            AddBerkasToList documents = next(add, AddBerkasToList.class);
            RecyclerView list = documents.findViewById(R.id.rvAddBerkasToList);
            waitUntil("the documents", () -> list.getAdapter().getItemCount() > 0);
            // Row i differs on each pass, so two different documents are attached.
            row(list, i).performClick();
            // Routes the picker's result back to the form through the pick intent peeked before
            // next() took the launch.
            returnResult(documents, add, pick);
        }
        assertEquals(2, attached.getAdapter().getItemCount());

        // Removing one takes it off the list, and off a draft saved afterwards.
        row(attached, 0).performClick();
        confirm();
        assertEquals(1, attached.getAdapter().getItemCount());
        String kept = ((AdapterAddBerkas) attached.getAdapter()).getAddBerkasArrayList().get(0).getName();
        add.findViewById(R.id.btnSave).performClick();
        // Saving a draft writes the form, with its remaining documents, into CACHE_DRAFT. The kept
        // document's name must be there and the other named document must not.
        assertTrue(SharedPreferenceManager.getString(app, ConstantValue.CACHE_DRAFT).contains(kept));
        assertFalse(SharedPreferenceManager.getString(app, ConstantValue.CACHE_DRAFT).contains("Rekap Pelayanan KB.xlsx"));

        // A fresh form from the same launch intent, so the plan sent below carries only the
        // document picked at row 2.
        add = Robolectric.buildActivity(AddKegiatan.class, start).setup().get();
        fillPlan(add, "Penyuluhan KB dengan berkas", IN_TWO_DAYS, "09:00", "10:00");
        add.findViewById(R.id.act_kegiatanbaru_addberkas).performClick();
        Intent pick = shadowOf(add).peekNextStartedActivity();
        AddBerkasToList documents = next(add, AddBerkasToList.class);
        RecyclerView list = documents.findViewById(R.id.rvAddBerkasToList);
        waitUntil("the documents", () -> list.getAdapter().getItemCount() > 0);
        row(list, 2).performClick();
        returnResult(documents, add, pick);
        add.findViewById(R.id.btn).performClick();
        returnResult(add, dashboard, start);
        waitUntil("the planned task", () -> shown(dashboard).size() == 7);

        DetailKegiatan detail = openTask(dashboard, shown(dashboard).get(0).getId());
        RecyclerView berkas = detail.findViewById(R.id.act_detailkegiatan_rv_berkas);
        // The sent plan's first document is listed on its detail screen.
        assertEquals("Kalender Kegiatan.pdf", ((AdapterDetailKegiatanBerkas) berkas.getAdapter())
                .getDetailKegiatanBerkasArrayList().get(0).getName());
        row(berkas, 0).performClick();
        // The assertion pins the dialog's exact file line, spacing included.
        assertEquals("23  --  Kalender Kegiatan.pdf", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.dialog_berkas_tv_namafile));
    }

    @Test
    public void startAPlannedTaskOnSiteThenItsFinishReminder() throws Exception {
        DashboardActivity2 dashboard = rencanaTab(6);
        AddKegiatan add = openPlanForm(dashboard);
        Intent start = planStart;
        fillPlan(add, "Penyuluhan KB di lapangan", IN_TWO_DAYS, "09:00", "10:00");
        add.findViewById(R.id.btn).performClick();
        returnResult(add, dashboard, start);
        waitUntil("the planned task", () -> shown(dashboard).size() == 7);

        // Without a known location the start asks to try again. The map shows the planned place.
        DetailKegiatan noFix = openTask(dashboard, shown(dashboard).get(0).getId());
        // The planned task has not started, so its first button starts it.
        assertEquals("Mulai Kegiatan", text(noFix.getWindow().getDecorView(), R.id.btn1));
        GoogleMap map = map(noFix.getSupportFragmentManager());
        assertEquals(-7.2173704, map.markers.get(0).getPosition().latitude, 1e-6);
        // With no fix set, the start is refused with this message and the task keeps status 0.
        noFix.findViewById(R.id.btn1).performClick();
        confirm();
        waitForToast("Mohon dicoba lagi");

        knownLocation(-6.48, 106.85);
        // Opened again after the fix is set, so this detail screen sees the device location.
        DetailKegiatan detail = openTask(dashboard, shown(dashboard).get(0).getId());
        detail.findViewById(R.id.btn1).performClick();
        confirm();
        // Starting stores status_id 1 and replaces the planned place with the device fix.
        waitUntil("the started task", () -> taskNamed("Penyuluhan KB di lapangan").get("status_id").getAsInt() == 1);
        JsonObject started = taskNamed("Penyuluhan KB di lapangan");
        assertEquals(-6.48, started.get("latitude").getAsDouble(), 1e-6);
        assertEquals(106.85, started.get("longitude").getAsDouble(), 1e-6);
        waitUntil("the finish action", () -> text(detail.getWindow().getDecorView(), R.id.btn1).equals("Selesai"));
        // Recreated, as after a rotation, the screen keeps the started task.
        Bundle state = new Bundle();
        // Saves the state the way the system does before recreating an activity; setup(state)
        // hands that bundle to the new instance's onCreate.
        new Instrumentation().callActivityOnSaveInstanceState(detail, state);
        DetailKegiatan restored = Robolectric.buildActivity(DetailKegiatan.class, detail.getIntent()).setup(state).get();
        assertEquals("Selesai", text(restored.getWindow().getDecorView(), R.id.btn1));

        ShadowAlarmManager.ScheduledAlarm selesai = alarm(app, ConstantValue.ALARM_TYPE_SELESAI);
        assertNotNull(selesai);
        // The finish reminder is set ConstantValue.INTERVAL milliseconds before the planned end.
        assertEquals(TimeUtil.stringToMillis(IN_TWO_DAYS + " 10:00:00") - ConstantValue.INTERVAL, selesai.triggerAtTime);
        new AlarmReceiver().onReceive(app, shadowOf(selesai.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification's text names the task.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)
                .contains("Penyuluhan KB di lapangan"));
    }

    private File photo(String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A small solid-colour bitmap saved as JPEG in the cache directory; each call's colour
        // makes its file differ from the others.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void pickPhoto(DetailKegiatan detail, int icon, File file) {
        detail.findViewById(icon).performClick();
        // Item 1 of the photo source dialog is the choice that starts an ACTION_PICK request, as
        // checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Takes the same launch off the plain started-activity queue, so later next() calls do not
        // see it as a new screen.
        shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the file's Uri as if a picker had chosen it, completing the request just made.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void finishARunningTaskWithTwoPhotos() throws Exception {
        knownLocation(-6.48, 106.85);
        DashboardActivity2 dashboard = rencanaTab(6);
        DetailKegiatan detail = openTask(dashboard, 4);
        // Task 4 is already running (status 1), so the first button is the finish action.
        assertEquals("Selesai", text(detail.getWindow().getDecorView(), R.id.btn1));
        pickPhoto(detail, R.id.iconTambahFoto1, photo("satu.jpg", 0xFFCC0000));
        pickPhoto(detail, R.id.iconTambahFoto2, photo("dua.jpg", 0xFF0000CC));

        // Empty result and next action are refused.
        detail.findViewById(R.id.btn1).performClick();
        confirm();
        waitForToast("Please fill hasil and tindak lanjut");
        // The refused finish left the task running.
        assertEquals(1, taskNamed("Pendataan keluarga RW 05 Nanggewer").get("status_id").getAsInt());

        type(detail, R.id.act_detailkegiatan_et_hasil, "40 keluarga terdata");
        type(detail, R.id.act_detailkegiatan_et_nextaction, "Rekap di kecamatan");
        // A photo that is gone by the finish fails it, and nothing is sent.
        File gone = photo("hilang.jpg", 0xFF00CC00);
        pickPhoto(detail, R.id.iconTambahFoto2, gone);
        // The file is removed after it was picked, so reading it during the finish fails.
        assertTrue(gone.delete());
        detail.findViewById(R.id.btn1).performClick();
        confirm();
        waitForToast("Failed update task");
        // The failed finish sent nothing; the task is still running.
        assertEquals(1, taskNamed("Pendataan keluarga RW 05 Nanggewer").get("status_id").getAsInt());
        pickPhoto(detail, R.id.iconTambahFoto2, photo("dua.jpg", 0xFF0000CC));
        // The drawable is kept so the wait below can tell when the screen reloads the stored
        // photos in its place.
        android.graphics.drawable.Drawable picked = ((android.widget.ImageView) detail.findViewById(R.id.iconTambahFoto1)).getDrawable();
        detail.findViewById(R.id.btn1).performClick();
        confirm();
        waitUntil("the finished task", () -> taskNamed("Pendataan keluarga RW 05 Nanggewer").get("status_id").getAsInt() == 2);
        JsonObject finished = taskNamed("Pendataan keluarga RW 05 Nanggewer");
        assertEquals("40 keluarga terdata", finished.get("result").getAsString());
        // Both photos are stored under the task's first evidence entry.
        assertEquals(2, finished.getAsJsonObject("evidences").getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonObject("image").getAsJsonArray("data").size());

        android.widget.ImageView first = detail.findViewById(R.id.iconTambahFoto1);
        // The finish is complete only when the first photo's drawable has been replaced and the
        // button shows the finished text.
        waitUntil("the stored photos", () -> first.getDrawable() != picked
                && text(detail.getWindow().getDecorView(), R.id.btn1).equals("Kegiatan Telah Selesai"));
        first.performClick();
        ShowImageActivity shown = next(detail, ShowImageActivity.class);
        assertEquals("DetailKegiatan", shown.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void cancelAPlannedTask() {
        knownLocation(-6.48, 106.85);
        DashboardActivity2 dashboard = rencanaTab(6);
        DetailKegiatan detail = openTask(dashboard, 4);
        // The second button cancels; after confirmation the task's status_id becomes 3.
        detail.findViewById(R.id.btn2).performClick();
        confirm();
        waitUntil("the cancelled task", () -> taskNamed("Pendataan keluarga RW 05 Nanggewer").get("status_id").getAsInt() == 3);
        waitUntil("the cancelled screen", () -> text(detail.getWindow().getDecorView(), R.id.btn1).equals("Kegiatan Telah Dibatalkan"));
    }

    /** Plans from the Rencana tab's FAB and keeps the form as a draft. */
    void saveDraft(DashboardActivity2 dashboard, String name) {
        // Moves to the Rencana tab first; the wait requires the FAB to be present and visible
        // there before the plan form is opened.
        dashboard.BtnClick(2);
        waitUntil("the Rencana tab", () -> dashboard.findViewById(R.id.fab) != null
                && dashboard.findViewById(R.id.fab).getVisibility() == android.view.View.VISIBLE);
        settle();
        AddKegiatan add = openPlanForm(dashboard);
        type(add, R.id.etAddKegiatanName, name);
        type(add, R.id.etAddKegiatanAddress, "Balai RW 07");
        // Saving a draft needs only the name and address, and the form closes afterwards.
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(add.isFinishing());
    }

    static RecyclerView draftList(DashboardActivity2 dashboard) {
        // Tab 3 shows the drafts in the same list view that the other tabs use.
        dashboard.BtnClick(3);
        settle();
        return dashboard.findViewById(R.id.list_kegiatan);
    }

    static String draftName(DashboardActivity2 dashboard, int position) {
        // Switches to the draft tab on every call, then reads the name text of the row at that
        // position.
        return text(row(draftList(dashboard), position), R.id.draftNama);
    }

    @Test
    public void draftsAreKeptListedEditedAndDeleted() {
        // A draft of an earlier session (another token) stays first in the store.
        saveDraft((DashboardActivity2) login("petugas", "rahasia"), "Draft sesi sebelumnya");
        // A second login gives a new session, and the first session's draft is not listed for it,
        // though it stays in the store.
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        RecyclerView drafts = draftList(dashboard);
        assertEquals(0, drafts.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, dashboard.findViewById(R.id.imageKegiatanNull).getVisibility());

        saveDraft(dashboard, "Penyuluhan KB draft");
        assertEquals("Penyuluhan KB draft", draftName(dashboard, 0));
        assertEquals(android.view.View.GONE, dashboard.findViewById(R.id.imageKegiatanNull).getVisibility());

        row(draftList(dashboard), 0).performClick();
        AddKegiatan edit = next(dashboard, AddKegiatan.class);
        assertEquals("Balai RW 07", ((EditText) edit.findViewById(R.id.etAddKegiatanAddress)).getText().toString());
        type(edit, R.id.etAddKegiatanName, "Penyuluhan KB draft diubah");
        edit.findViewById(R.id.btnSave).performClick();
        String store = SharedPreferenceManager.getString(app, ConstantValue.CACHE_DRAFT);
        assertTrue(store, store.contains("Draft sesi sebelumnya") && store.contains("Penyuluhan KB draft diubah"));
        // The draft tab reloads on resume, so pausing and resuming shows the edited name.
        dashboardController.pause().resume();
        assertEquals("Penyuluhan KB draft diubah", draftName(dashboard, 0));

        // Deleting it while the tab stays open: the empty picture comes back when the tab resumes.
        row(draftList(dashboard), 0).performClick();
        AddKegiatan delete = next(dashboard, AddKegiatan.class);
        delete.findViewById(R.id.btnDelete).performClick();
        dashboardController.pause().resume();
        // Only the current session's draft is gone; the earlier session's entry stays in
        // CACHE_DRAFT.
        assertEquals(0, ((RecyclerView) dashboard.findViewById(R.id.list_kegiatan)).getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, dashboard.findViewById(R.id.imageKegiatanNull).getVisibility());
        assertTrue(SharedPreferenceManager.getString(app, ConstantValue.CACHE_DRAFT).contains("Draft sesi sebelumnya"));
    }

    @Test
    public void sendingADraftCreatesTheTaskAndRemovesTheDraft() {
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        saveDraft(dashboard, "Penyuluhan KB dari draft");
        row(draftList(dashboard), 0).performClick();
        AddKegiatan send = next(dashboard, AddKegiatan.class);
        // The draft held only a name and address, so the remaining fields are filled before
        // sending.
        fillPlan(send, "Penyuluhan KB dari draft", IN_TWO_DAYS, "13:00", "14:00");
        send.findViewById(R.id.btn).performClick();

        waitUntil("the task", () -> taskNamed("Penyuluhan KB dari draft") != null);
        assertEquals(0, taskNamed("Penyuluhan KB dari draft").get("status_id").getAsInt());
        // The draft is taken out of CACHE_DRAFT once the send goes through, which can happen after
        // the task exists.
        waitUntil("the draft gone", () -> !SharedPreferenceManager.getString(app, ConstantValue.CACHE_DRAFT).contains("dari draft"));
    }
}
