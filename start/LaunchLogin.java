/*
 * Starts BackendServer on a free port and points the app's BASE_URL at it. It then builds
 * LoginActivity under Robolectric with native graphics, idles the main looper and draws the decor
 * view into an ARGB_8888 bitmap saved as PNG. The finally block stops the server even when
 * building or drawing throws.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.utils.ConstantValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in backend on 127.0.0.1, launches LoginActivity in the Robolectric
 * host against it and leaves a picture of the screen in target/login.png.
 * Run with: mvn -B test -Dtest=LaunchLogin -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchLogin {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Set before the activity is built, so the login screen's requests go to this server. The
        // static field keeps this value after the test ends.
        ConstantValue.BASE_URL = server.baseUrl();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the tasks posted to the main looper so the view is laid out first; a zero width
            // or height would make createBitmap throw.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/login.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("LoginActivity shown against " + server.baseUrl() + "; picture: target/login.png");
        } finally {
            server.stop();
        }
    }
}
