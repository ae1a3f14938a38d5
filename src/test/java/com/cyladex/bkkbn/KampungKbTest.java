/*
 * Robolectric tests for the Kampung KB tab (tab 6) and its detail screen. kampungTab logs in and
 * waits for the four villages, and openVillage opens one and waits for its photo grid. village and
 * photosOnBackend read the backend with the token the app saved, so the tests can check what the
 * app's saves and uploads changed. One test points the static BASE_URL at a socket that holds the
 * request back, so the tab can be left before the reply arrives.
 */
package com.cyladex.bkkbn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.DetailKampungkb;
import com.cyladex.bkkbn.adapter.AdapterKampungkb;
import com.cyladex.bkkbn.custom.CustomGridItemBtnAdd;
import com.cyladex.bkkbn.custom.CustomListItemKampungKb;
import com.cyladex.bkkbn.fragment.FragmentKampungkb;
import com.cyladex.bkkbn.model.ModelLocation;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KampungKbTest extends AppTestBase {

    private DashboardActivity2 kampungTab() {
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        dashboard.BtnClick(6);
        // Both the list and its adapter can still be null before the tab inflates, so each is
        // checked before the count of 4.
        waitUntil("the villages", () -> list(dashboard) != null && list(dashboard).getAdapter() != null
                && list(dashboard).getAdapter().getItemCount() == 4);
        return dashboard;
    }

    private static RecyclerView list(Activity dashboard) {
        return dashboard.findViewById(R.id.list_kampung);
    }

    /**
     * The click on the row opens DetailKampungkb. More than one grid item shows that photos have
     * loaded beside the add cell.
     */
    private DetailKampungkb openVillage(DashboardActivity2 dashboard, int position) {
        row(list(dashboard), position).performClick();
        DetailKampungkb detail = next(dashboard, DetailKampungkb.class);
        waitUntil("the photos", () -> grid(detail).getAdapter().getItemCount() > 1);
        return detail;
    }

    private static RecyclerView grid(DetailKampungkb detail) {
        return detail.findViewById(R.id.rvFotoKampungkb);
    }

    /**
     * Looks up the location with the given id in the backend's list, and returns null when none
     * matches.
     */
    private JsonObject village(int id) {
        String token = SharedPreferenceManager.getString(app, ConstantValue.TOKEN_ID);
        for (JsonElement l : backend("GET", "location/listlocation", token, null).getAsJsonArray("data")) {
            if (l.getAsJsonObject().get("id").getAsInt() == id) return l.getAsJsonObject();
        }
        return null;
    }

    /**
     * Counts the images the backend holds for the location.
     */
    private int photosOnBackend(int id) {
        String token = SharedPreferenceManager.getString(app, ConstantValue.TOKEN_ID);
        return backend("GET", "locations/" + id + "/images", token, null).getAsJsonArray("data").size();
    }

    @Test
    public void theVillagesAreListedAndMarkedOnTheMap() {
        DashboardActivity2 dashboard = kampungTab();
        assertEquals("Kampung KB Sukamaju", text(row(list(dashboard), 0), R.id.namaKampungkb));
        assertEquals("Desa Sukamaju, Kec. Cibinong, Kab. Bogor", text(row(list(dashboard), 0), R.id.lokasiKampungkb));
        assertEquals("Ahmad Suryadi", text(row(list(dashboard), 0), R.id.personKampungkb));
        // A row reused for a village without details keeps no chief name of the one before.
        CustomListItemKampungKb reused = new CustomListItemKampungKb(dashboard);
        reused.setContent(((AdapterKampungkb) list(dashboard).getAdapter()).getKampungKbArrayList().get(0));
        // A village parsed from JSON with only a name must leave the chief field empty.
        reused.setContent(new com.google.gson.Gson().fromJson("{\"name\":\"Kampung KB Baru\"}", ModelLocation.class));
        assertEquals("", text(reused, R.id.personKampungkb));

        // The map comes from the tab fragment's child fragment manager. Marker titles are compared
        // in list order.
        FragmentKampungkb tab = (FragmentKampungkb) dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
        GoogleMap map = map(tab.getChildFragmentManager());
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) titles.add(marker.getTitle());
        assertEquals("[Kampung KB Sukamaju, Kampung KB Cikaret, Kampung KB Bojong Baru, Kampung KB Tarikolot]", titles.toString());
        // The camera bounds must match these corners to within 1e-9.
        assertEquals(-6.5134, map.camera.bounds.southwest.latitude, 1e-9);
        assertEquals(106.7958, map.camera.bounds.southwest.longitude, 1e-9);
        assertEquals(-6.4817, map.camera.bounds.northeast.latitude, 1e-9);
        assertEquals(106.8802, map.camera.bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void leavingTheTabBeforeTheListComesClosesItsDialogAndDropsTheReply() throws Exception {
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        settle();
        // Port 0 takes any free port. The socket accepts the tab's call but does not answer it,
        // and the 15000 ms timeout stops accept from blocking for ever.
        try (ServerSocket held = new ServerSocket(0)) {
            held.setSoTimeout(15000);
            // BASE_URL is swapped before the tab opens, and restored once the held call has been
            // accepted so that later calls reach the test server.
            ConstantValue.BASE_URL = "http://127.0.0.1:" + held.getLocalPort() + "/api/";
            dashboard.BtnClick(6);
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket call = held.accept()) {
                ConstantValue.BASE_URL = server.baseUrl();
                // Leaving for tab 3 while the reply is pending must close the loading dialog.
                dashboard.BtnClick(3);
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());

                // The list comes, empty, after the tab has gone.
                BufferedReader request = new BufferedReader(new InputStreamReader(call.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                call.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 11\r\n"
                        + "Connection: close\r\n\r\n{\"data\":[]}").getBytes("UTF-8"));
            }
            // Lets the late, empty reply be handled after the tab has gone. The test passes if
            // nothing throws.
            settle();
        }
    }

    @Test
    public void aVillageShowsItsDetailsAndPhotos() {
        DetailKampungkb detail = openVillage(kampungTab(), 0);
        android.view.View root = detail.getWindow().getDecorView();
        assertEquals("Kampung KB Sukamaju", text(root, R.id.tvNamaKampungkb));
        assertEquals("Desa Sukamaju, Kec. Cibinong, Kab. Bogor", text(root, R.id.tvAlamatKampungkb));
        assertEquals("Ahmad Suryadi", text(root, R.id.etChiefName));
        assertEquals("412", text(root, R.id.etKk));
        assertEquals("1530", text(root, R.id.etPopulation));
        assertEquals("288", text(root, R.id.etKbParticipants));
        assertEquals("12", text(root, R.id.etMaleKbParticipants));
        assertEquals("96", text(root, R.id.etMKJP));
        assertEquals("3", text(root, R.id.etBKB));
        assertEquals("2", text(root, R.id.etBKR));
        assertEquals("1", text(root, R.id.etBKL));
        assertEquals("1", text(root, R.id.etPIKRM));
        // Two photos plus the add cell make 3 items, with the add cell last at position 2.
        assertEquals(3, grid(detail).getAdapter().getItemCount());
        assertTrue(row(grid(detail), 2) instanceof CustomGridItemBtnAdd);
    }

    @Test
    public void editTheFiguresAndTheListFollowsOnReturn() {
        DashboardActivity2 dashboard = kampungTab();
        // Row 1 is the village with id 2, which the backend checks below read.
        DetailKampungkb detail = openVillage(dashboard, 1);
        type(detail, R.id.etChiefName, "Siti Aminah");
        type(detail, R.id.etKk, "500");
        detail.findViewById(R.id.btnSimpanKampungkb).performClick();

        // The saved figures are read from detail.data on the backend. The screen must keep showing
        // the new value.
        waitUntil("the saved figures", () -> village(2).getAsJsonObject("detail").getAsJsonObject("data").get("kk").getAsString().equals("500"));
        assertEquals("Siti Aminah", village(2).getAsJsonObject("detail").getAsJsonObject("data").get("chief_name").getAsString());
        assertEquals("500", text(detail.getWindow().getDecorView(), R.id.etKk));

        // Leaving for tab 0 and coming back makes the list load again, and row 1 must then show
        // the new chief.
        dashboard.BtnClick(0);
        dashboard.BtnClick(6);
        waitUntil("the new chief in the list", () -> list(dashboard).getAdapter() != null
                && list(dashboard).getAdapter().getItemCount() == 4
                && text(row(list(dashboard), 1), R.id.personKampungkb).equals("Siti Aminah"));
    }

    @Test
    public void addAPhotoThenDeleteOne() throws Exception {
        DetailKampungkb detail = openVillage(kampungTab(), 0);
        // The add cell starts a GET_CONTENT pick, which is answered with a 16 by 16 PNG. The grid
        // must grow to 4 items and the backend must hold 3 photos.
        row(grid(detail), 2).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "kampung.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the new photo", () -> grid(detail).getAdapter().getItemCount() == 4);
        assertEquals(3, photosOnBackend(1));

        // Tapping a photo asks for confirmation. Once confirmed, both the grid and the backend
        // drop by one.
        row(grid(detail), 0).performClick();
        confirm();
        waitUntil("the photo gone", () -> grid(detail).getAdapter().getItemCount() == 3);
        assertEquals(2, photosOnBackend(1));
    }

    @Test
    public void theFilterHandsItsStatusToTheTab() {
        DashboardActivity2 dashboard = kampungTab();
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((CheckBox) popup.findViewById(R.id.kampungkbCheckBoxDataAnda)).setChecked(true);
        popup.findViewById(R.id.btnKampungkbOke).performClick();

        waitForToast("Status : 2");
    }
}
