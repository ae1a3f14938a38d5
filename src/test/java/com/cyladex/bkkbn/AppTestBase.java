package com.cyladex.bkkbn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in backend on 127.0.0.1, with the app's permissions
 * granted, and offers the few steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    /** The dashboard of the last login, to run its lifecycle. */
    protected ActivityController<DashboardActivity2> dashboardController;
    protected Application app;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        ConstantValue.BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Public folders lie inside external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The task caches live in static fields that outlast a test.
        ConstantValue.saveTaskChanged(null, app);
        ConstantValue.saveTaskServer(null, app);
        ConstantValue.TYPE_KEGIATAN = null;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; network answers arrive on it. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets answers still under way arrive, for about a second. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks that every shown text under the view is laid out whole: wide and high enough for its
     * lines, broken only between words. Needs real text measuring (GraphicsMode NATIVE).
     */
    protected static void assertTextsShowWhole(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertTextsShowWhole(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            Layout layout = textView.getLayout();
            assertTrue(text + " has no room", textView.getWidth() > 0 && layout.getHeight()
                    <= textView.getHeight() - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom());
            for (int line = 0; line < layout.getLineCount() - 1; line++) {
                assertTrue(text + " breaks inside a word", text.charAt(layout.getLineEnd(line) - 1) == ' ');
            }
        }
    }

    /** The map of the map fragment that the given fragment manager holds, once ready. */
    protected static GoogleMap map(FragmentManager fragments) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    protected void denyLocation() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Answers the activity's last location request with the approximate location alone. */
    protected void grantOnlyApproximateLocation(Activity asker) {
        ShadowActivity.PermissionsRequest asked = shadowOf(asker).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        asker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for a toast holding the given text and returns its whole text. */
    protected static String waitForToast(String part) {
        waitUntil("a toast with " + part, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(part));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
    }

    /** The row at a position of a list, once laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a SlideView's handle from its start to the end, as a finger would. */
    protected static void slide(View slideView) {
        float y = slideView.getHeight() / 2f;
        int width = slideView.getWidth();
        long t = SystemClock.uptimeMillis();
        slideView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        slideView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width / 2f, y, 0));
        slideView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, width, y, 0));
        slideView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, width, y, 0));
    }

    /** Presses the positive button of the newest alert dialog. */
    protected static void confirm() {
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished child screen's result back to the screen that started it. */
    protected static void returnResult(Activity child, Activity parent, Intent startIntent) {
        waitUntil("the screen to finish", child::isFinishing);
        shadowOf(parent).receiveResult(startIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Logs in through the login screen and returns the dashboard it opens. */
    protected Activity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsernameInput, user);
        type(login, R.id.edPasswordInput, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity2.class.getName(), intent.getComponent().getClassName());
        dashboardController = Robolectric.buildActivity(DashboardActivity2.class, intent).setup();
        return dashboardController.get();
    }

    /** Asks the backend directly, to check what the app stored there. */
    protected JsonObject backend(String method, String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            JsonObject json = new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
            assertNotNull(json);
            return json;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
