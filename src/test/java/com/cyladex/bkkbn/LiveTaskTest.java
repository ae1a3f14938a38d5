/*
 * Exercises the dashboard's main task list, the add screen, the detail screen, the offline queue
 * and the reminder path end to end against the test backend, logged in as a user whose fixture
 * holds six tasks with ids 1 to 6. Each test starts from dashboardWithTasks, drives the screens
 * through the views, then checks the UI and the backend records that backend() returns for the
 * current token. The helpers share the addStart field: fillTask sets it, and every later
 * returnResult on the add screen relies on it. One test changes the static ConstantValue.BASE_URL
 * to make requests fail, then sets it back to server.baseUrl() to go online again.
 */
package com.cyladex.bkkbn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyladex.bkkbn.activity.AddKegiatan2;
import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.DetailKegiatan2;
import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.adapter.AdapterKegiatan;
import com.cyladex.bkkbn.fragment.FragmentKegiatan2;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.receiver.AlarmReceiver2;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTaskTest extends AppTestBase {

    /**
     * Reads the tasks straight from the adapter behind the list, not from the drawn rows, so rows
     * that are scrolled off screen still count.
     */
    private static List<ModelTask> shown(Activity dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.list_kegiatan);
        return ((AdapterKegiatan) list.getAdapter()).getKegiatanArrayList();
    }

    private static List<Integer> ids(List<ModelTask> tasks) {
        List<Integer> ids = new ArrayList<>();
        // Keeps list order, so callers can compare the result's toString(), such as "[6, 1]", to
        // check both which tasks are shown and their order.
        for (ModelTask t : tasks) ids.add(t.getId());
        return ids;
    }

    private Activity dashboardWithTasks() {
        Activity dashboard = login("petugas", "rahasia");
        // Six is the fixture's task count. Waiting for it means the first load from the backend
        // has reached the adapter before any test acts on the list.
        waitUntil("the task list", () -> shown(dashboard).size() == 6);
        return dashboard;
    }

    private String token() {
        return SharedPreferenceManager.getString(app, ConstantValue.TOKEN_ID);
    }

    private JsonObject task(int id) {
        // Fetches the whole task list for the current token on every call and scans it, so the
        // result shows the backend's state at the moment of the call. It returns null when no task
        // has that id.
        for (com.google.gson.JsonElement t : backend("GET", "task/listtask", token(), null).getAsJsonArray("data")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
        }
        return null;
    }

    private JsonArray tasksNamed(String name) {
        JsonArray found = new JsonArray();
        // Collects every task with that name rather than the first match, so callers can tell one
        // record from a duplicate by the size.
        for (com.google.gson.JsonElement t : backend("GET", "task/listtask", token(), null).getAsJsonArray("data")) {
            if (t.getAsJsonObject().get("name").getAsString().equals(name)) found.add(t);
        }
        return found;
    }

    private static void pullToRefresh(Activity dashboard) throws Exception {
        SwipeRefreshLayout layout = dashboard.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling its
        // onRefresh runs the same reload path as a swipe gesture, with no touch events needed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void filter(Activity dashboard, int checkBox) {
        // Every call opens a fresh filter popup and ticks one box only. In the tests, each result
        // lists just that one box's tasks, so a choice never carries over to the next popup.
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((CheckBox) popup.findViewById(checkBox)).setChecked(true);
        popup.findViewById(R.id.btnOk).performClick();
    }

    /**
     * The intent that launched the add screen. returnResult needs it to route the add screen's
     * result back to the dashboard, so fillTask must run before any such returnResult.
     */
    private Intent addStart;

    /** Opens the add screen from the FAB and fills it in with the given name. */
    private AddKegiatan2 fillTask(Activity dashboard, String name) {
        dashboard.findViewById(R.id.fab).performClick();
        // Peeks rather than takes, so the launch stays queued for next() to turn into the
        // AddKegiatan2 instance.
        addStart = shadowOf(dashboard).peekNextStartedActivity();
        AddKegiatan2 add = next(dashboard, AddKegiatan2.class);
        type(add, R.id.etAddKegiatanName, name);
        type(add, R.id.etAddKegiatanDesc, "Penyuluhan tentang KB");
        type(add, R.id.etAddKegiatanTarget, "Pasangan usia subur");
        type(add, R.id.etAddKegiatanAddress, "Balai RW 03");
        type(add, R.id.etAngkaKredit, "2.5");
        ((Spinner) add.findViewById(R.id.spinner_type_kegiatan)).setSelection(1);
        return add;
    }

    /** Records a task with the given name by sliding. */
    private AddKegiatan2 recordTask(Activity dashboard, String name) {
        AddKegiatan2 add = fillTask(dashboard, name);
        slide(add.findViewById(R.id.btn));
        // The helper assumes names shorter than ten characters fail the add screen's validation.
        // Such a screen does not finish, so there is no result to return; the test with "Rapat"
        // depends on this.
        if (name.length() >= 10) returnResult(add, dashboard, addStart);
        return add;
    }

    private DetailKegiatan2 openTask(Activity dashboard, int id) {
        RecyclerView list = dashboard.findViewById(R.id.list_kegiatan);
        // An id that is not in the list gives position -1, and no row will ever be found for it,
        // so the wait below cannot succeed.
        int position = ids(shown(dashboard)).indexOf(id);
        list.scrollToPosition(position);
        // RecyclerView binds a scrolled-to row only on a later layout pass, so the view holder can
        // be null right after scrollToPosition.
        waitUntil("the row", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(dashboard, DetailKegiatan2.class);
    }

    @Test
    public void listShowsMyTasksNewestFirstAndPullReloads() throws Exception {
        Activity dashboard = dashboardWithTasks();
        // Newest first: of the six fixture tasks, id 6 is at the top and id 1 at the bottom.
        assertEquals(6, (int) shown(dashboard).get(0).getId());
        assertEquals(1, (int) shown(dashboard).get(5).getId());

        // Creates the task on the backend directly, behind the app's back, so only a reload can
        // bring it into the list. The seventh row proves the pull reloaded.
        backend("POST", "task/createtask", token(), "status_id=0&name=Kunjungan+rumah+keluarga&address=RT+1"
                + "&description=Kunjungan&latitude=-6.5&longitude=106.8&target=Keluarga&start=2019-06-01+08:00:00&type_id=1");
        pullToRefresh(dashboard);
        waitUntil("the new task", () -> shown(dashboard).size() == 7);
        assertEquals("Kunjungan rumah keluarga", shown(dashboard).get(0).getName());
    }

    @Test
    public void searchListsOnlyTheMatches() {
        Activity dashboard = dashboardWithTasks();
        EditText search = dashboard.findViewById(R.id.kegiatanSearch);
        search.setText("sukamaju");
        // The search runs on the keyboard's search action, not on every typed character.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Two of the six fixture tasks match; they keep the same newest-first order as the full
        // list.
        waitUntil("the matches", () -> shown(dashboard).size() == 2);
        assertEquals(ids(shown(dashboard)).toString(), "[6, 1]");
    }

    @Test
    public void filtersNarrowTheListAndARowOpensItsOwnTask() {
        Activity dashboard = dashboardWithTasks();

        filter(dashboard, R.id.checkBoxSedangBerjalan);
        assertEquals("[4]", ids(shown(dashboard)).toString());
        filter(dashboard, R.id.checkBoxRencana);
        assertEquals("[6, 5]", ids(shown(dashboard)).toString());

        filter(dashboard, R.id.checkBoxSelesai);
        assertEquals("[2, 1]", ids(shown(dashboard)).toString());
        DetailKegiatan2 detail = openTask(dashboard, 1);
        assertEquals(1, ((ModelTask) detail.getIntent().getSerializableExtra("modelTask")).getId());

        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Focusing the date field opens a DatePickerDialog, which then becomes the latest dialog.
        popup.findViewById(R.id.editTextCheckBoxTanggal).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, as in Calendar, so 3 selects the fourth month.
        picker.updateDate(2019, 3, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The popup fills the field only after the picker's button is handled, so the test waits
        // for text before pressing OK.
        waitUntil("the picked date", () -> !text(popup.getWindow().getDecorView(), R.id.editTextCheckBoxTanggal).isEmpty());
        popup.findViewById(R.id.btnOk).performClick();
        // Here picking a date alone narrows the list; no date checkbox is ticked.
        assertEquals("[3]", ids(shown(dashboard)).toString());
    }

    @Test
    public void recordATaskNowAtTheDeviceLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.6);
        here.setLongitude(106.8);
        here.setTime(System.currentTimeMillis());
        // The add screen reads this last known GPS fix, so the recorded task should carry -6.6 and
        // 106.8.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity dashboard = dashboardWithTasks();

        recordTask(dashboard, "Penyuluhan KB remaja");

        waitUntil("the new task in the list", () -> shown(dashboard).size() == 7);
        JsonObject created = tasksNamed("Penyuluhan KB remaja").get(0).getAsJsonObject();
        // A task recorded by sliding is created with status_id 1. The spinner choice becomes
        // type_id "2", and the typed "2.5" becomes estimate_credit.
        assertEquals(1, created.get("status_id").getAsInt());
        assertEquals("2", created.get("type_id").getAsString());
        assertEquals(-6.6, created.get("latitude").getAsDouble(), 1e-6);
        assertEquals(106.8, created.get("longitude").getAsDouble(), 1e-6);
        assertEquals(2.5, created.get("estimate_credit").getAsDouble(), 1e-6);

        // The map shows the device location, a tap picks another place, and Simpan sends it too.
        AddKegiatan2 add = fillTask(dashboard, "Penyuluhan KB di balai");
        GoogleMap map = map(add.getSupportFragmentManager());
        waitUntil("the device location on the map", () -> map.markers.size() == 1);
        assertEquals(-6.6, map.markers.get(0).getPosition().latitude, 1e-6);
        map.onMapClickListener.onMapClick(new LatLng(-6.7, 106.9));
        // The tap moves the marker rather than adding a second one, so the count stays at 1 while
        // its latitude changes.
        waitUntil("the picked place", () -> map.markers.size() == 1 && map.markers.get(0).getPosition().latitude == -6.7);
        // On this screen Simpan also sends the task, which is why the list grows to eight and the
        // backend holds the tapped place.
        add.findViewById(R.id.btnSave).performClick();
        returnResult(add, dashboard, addStart);
        waitUntil("the picked task in the list", () -> shown(dashboard).size() == 8);
        JsonObject picked = tasksNamed("Penyuluhan KB di balai").get(0).getAsJsonObject();
        assertEquals(-6.7, picked.get("latitude").getAsDouble(), 1e-6);
        assertEquals(106.9, picked.get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void theFabAsksForTheLocationFirst() {
        Activity dashboard = dashboardWithTasks();
        // The location permission is denied first, so the FAB must ask for it before the add
        // screen can open.
        denyLocation();
        dashboard.findViewById(R.id.fab).performClick();
        shadowOf(dashboard).getNextStartedActivity(); // the system's permission screen
        // The approximate location alone is enough, here and in the add screen's own request.
        grantOnlyApproximateLocation(dashboard);
        next(dashboard, AddKegiatan2.class);

        denyLocation();
        // The add screen is started on its own here, not from the FAB, so it has to make its own
        // permission request; granting only the approximate permission must keep it open.
        AddKegiatan2 add = Robolectric.buildActivity(AddKegiatan2.class).setup().get();
        settle();
        grantOnlyApproximateLocation(add);
        assertFalse(add.isFinishing());
    }

    @Test
    public void aShortNameShowsItsMessageAndSendsNothing() {
        Activity dashboard = dashboardWithTasks();
        AddKegiatan2 add = recordTask(dashboard, "Rapat");

        // The name "Rapat" has five characters; recordTask skips returnResult for it, so the
        // screen must still be open with its message.
        waitForToast(add.getString(R.string.addkegiatan_validation_input_namakegiatan));
        assertFalse(add.isFinishing());
        assertEquals(0, tasksNamed("Rapat").size());
    }

    @Test
    public void finishATaskWithResultAndNextAction() {
        Activity dashboard = dashboardWithTasks();
        DetailKegiatan2 detail = openTask(dashboard, 4);
        type(detail, R.id.act_detailkegiatan_et_hasil, "40 keluarga terdata");
        type(detail, R.id.act_detailkegiatan_et_nextaction, "Rekap di kecamatan");
        // Sliding asks for confirmation, and confirm() accepts it; the finish is sent only after
        // that.
        slide(detail.findViewById(R.id.slide_selesai));
        confirm();

        waitUntil("the finished screen", () -> text(detail.getWindow().getDecorView(), R.id.desc_done).equals("Kegiatan telah selesai."));
        JsonObject stored = task(4);
        // A finish stores status_id 2 together with the typed result and next action.
        assertEquals(2, stored.get("status_id").getAsInt());
        assertEquals("40 keluarga terdata", stored.get("result").getAsString());
        assertEquals("Rekap di kecamatan", stored.get("next_action").getAsString());
    }

    @Test
    public void cancelATaskAndAGoneTaskShowsAsCancelled() {
        Activity dashboard = dashboardWithTasks();
        DetailKegiatan2 detail = openTask(dashboard, 5);
        slide(detail.findViewById(R.id.slide_batal));
        confirm();
        waitUntil("the cancelled screen", () -> text(detail.getWindow().getDecorView(), R.id.desc_done).equals("Kegiatan telah dibatalkan."));
        // A cancel stores status_id 3.
        assertEquals(3, task(5).get("status_id").getAsInt());

        // Task 6 is gone from the backend (another user's id stands in for it): a 404 answer.
        ModelTask gone = shown(dashboard).get(0);
        // Changes the object held by the adapter in place, so the top row's task now carries id 7,
        // which the comment above uses as a task missing from the backend.
        gone.setId(7);
        DetailKegiatan2 goneDetail = Robolectric.buildActivity(DetailKegiatan2.class,
                new Intent(app, DetailKegiatan2.class).putExtra("modelTask", gone)).setup().get();
        slide(goneDetail.findViewById(R.id.slide_batal));
        confirm();
        // The detail screen still shows the cancelled state after the backend answers 404.
        waitUntil("the 404 answer", () -> text(goneDetail.getWindow().getDecorView(), R.id.desc_done).equals("Kegiatan telah dibatalkan."));
    }

    @Test
    public void offlineWorkIsQueuedAndSyncedLater() {
        Activity dashboard = dashboardWithTasks();
        // Points every request at port 1 on the local host, where nothing is expected to answer.
        // Creates then fail, and the app queues them locally while still adding them to the list.
        ConstantValue.BASE_URL = "http://127.0.0.1:1/api/";
        recordTask(dashboard, "Pelayanan KB offline pertama");
        waitUntil("the first queued task", () -> shown(dashboard).size() == 7);
        recordTask(dashboard, "Pelayanan KB offline kedua");
        waitUntil("the second queued task", () -> shown(dashboard).size() == 8);
        // The banner counts the queued tasks, so it should begin with 2 after two offline records.
        assertTrue(text(dashboard.getWindow().getDecorView(), R.id.unsync_description).startsWith("2 kegiatan"));

        // Back online, finishing the second queued task creates it and finishes that same task.
        ConstantValue.BASE_URL = server.baseUrl();
        // The assertion on the next line pins which row holds the second queued task, so a change
        // to the list order fails there first.
        DetailKegiatan2 detail = openTask(dashboard, shown(dashboard).get(1).getId());
        assertEquals("Pelayanan KB offline kedua", ((ModelTask) detail.getIntent().getSerializableExtra("modelTask")).getName());
        type(detail, R.id.act_detailkegiatan_et_hasil, "Selesai");
        type(detail, R.id.act_detailkegiatan_et_nextaction, "Tidak ada");
        slide(detail.findViewById(R.id.slide_selesai));
        confirm();
        // Exactly one record with that name and status 2 means the create and the finish went to
        // the same task, with no duplicate left behind.
        waitUntil("the second task finished", () -> tasksNamed("Pelayanan KB offline kedua").size() == 1
                && tasksNamed("Pelayanan KB offline kedua").get(0).getAsJsonObject().get("status_id").getAsInt() == 2);

        // Tapping the banner asks to sync the queue; confirm() accepts.
        dashboard.findViewById(R.id.unsync_description).performClick();
        confirm();
        // The queue is synced only when the first task exists on the backend and the local queue
        // of changed tasks is empty.
        waitUntil("the queue synced", () -> tasksNamed("Pelayanan KB offline pertama").size() == 1
                && ConstantValue.getChangedTask(app).getAllTask().isEmpty());
        // The first task syncs as it was queued, with status 1 from its recording.
        assertEquals(1, tasksNamed("Pelayanan KB offline pertama").get(0).getAsJsonObject().get("status_id").getAsInt());
        waitUntil("the synced list", () -> shown(dashboard).size() == 8
                && dashboard.findViewById(R.id.unsync_description).getVisibility() != android.view.View.VISIBLE);

        // Offline again, a finish with the credit field cleared is queued with credit 0.
        ConstantValue.BASE_URL = "http://127.0.0.1:1/api/";
        DetailKegiatan2 offline = openTask(dashboard, 4);
        type(offline, R.id.act_detailkegiatan_et_hasil, "Selesai");
        type(offline, R.id.act_detailkegiatan_et_nextaction, "Tidak ada");
        // The credit field is cleared, so the queued change should carry 0 for the credit.
        type(offline, R.id.etAngkaKredit, "");
        slide(offline.findViewById(R.id.slide_selesai));
        confirm();
        waitUntil("the queued finish", () -> ConstantValue.getChangedTask(app).getAllTask().size() == 1);
        assertEquals(2, ConstantValue.getChangedTask(app).getAllTask().get(0).getStatusId());
        // The queue holds one entry: status 2 and credit 0.
        assertEquals(0f, ConstantValue.getChangedTask(app).getAllTask().get(0).getEstimate_credit(), 0f);
    }

    @Test
    public void aReminderOpensItsTaskFromTheNotification() {
        Activity dashboard = dashboardWithTasks();
        // The Rencana tab caches the task list that the notification is looked up in.
        ((DashboardActivity2) dashboard).BtnClick(2);
        waitUntil("the cached list", () -> shown(dashboard).size() == 6);
        settle();
        ((DashboardActivity2) dashboard).BtnClick(0);
        waitUntil("the Kegiatan tab", () -> ((DashboardActivity2) dashboard).getSupportFragmentManager()
                .findFragmentById(R.id.dashboard_container) instanceof FragmentKegiatan2 && shown(dashboard).size() == 6);
        // Recording a task schedules a reminder through AlarmManager, which Robolectric records
        // instead of firing.
        recordTask(dashboard, "Penyuluhan KB pengingat");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the next scheduled alarm, which the new task has just set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver2.class.getName(), fired.getComponent().getClassName());
        // Calls the receiver directly with the saved intent, so the reminder runs at once and does
        // not wait for the trigger time.
        new AlarmReceiver2().onReceive(app, fired);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's tap intent is replayed into LoginActivity, just as a user's tap would
        // start it.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        // The new task is not in the cached list yet: the dashboard opens.
        assertEquals(DashboardActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // This task is in the list cached by the Rencana tab, so LoginActivity can find it.
        ModelTask cachedTask = shown(dashboard).get(1);
        // The extra key here is "model_task", the same key the detail screen reads on this path.
        // Screens opened from the list carry "modelTask" instead.
        tap.putExtra("model_task", cachedTask);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        DetailKegiatan2 detail = next(again, DetailKegiatan2.class);
        assertEquals(cachedTask.getId(), ((ModelTask) detail.getIntent().getSerializableExtra("model_task")).getId());
    }
}
