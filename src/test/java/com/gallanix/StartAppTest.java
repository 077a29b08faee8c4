/*
 * Launches the app from its splash screen and follows the splash to whichever activity it starts.
 * It renders that activity's window into a PNG and asserts the image is not blank. A local
 * BackendServer starts only when api.base.url is unset, and finally stops it and clears the
 * property.
 */
package com.gallanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

/** Starts the app as its launcher does, against -Dapi.base.url or a stand-in of its own, and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {
    @Test
    public void startsAndSavesAScreenshot() throws Exception {
        // Port 0 is passed to the local server; the port it actually uses is read back from
        // own.port().
        BackendServer own = System.getProperty("api.base.url") == null ? BackendServer.start(0, Paths.get("stubs/server/seed.json")) : null;
        if (own != null) System.setProperty("api.base.url", "http://localhost:" + own.port() + "/");
        // Clears Firebase instances another test may have left, then starts Firebase through its
        // init provider the way a device launch does.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.gallanix.progressreport124.firebaseinitprovider");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Three seconds of looper time lets the splash delay pass, so the splash starts the
            // next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class comes from the started intent, so the test follows whichever screen the
            // splash chose.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing into real pixels relies on the NATIVE graphics mode set on the class.
            root.draw(new Canvas(shot));
            // The shot system property picks the output file.
            try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/screen.png"))) {
                assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            boolean drawn = false; // not blank: some pixel differs from the corner's
            // Checks every fourth pixel in each direction; one that differs from the top-left
            // pixel counts as drawn.
            for (int y = 0; y < shot.getHeight() && !drawn; y += 4)
                for (int x = 0; x < shot.getWidth() && !drawn; x += 4) drawn = shot.getPixel(x, y) != shot.getPixel(0, 0);
            assertTrue(drawn);
        } finally {
            // Clearing the property keeps later tests in the same run from using a server that is
            // now stopped.
            if (own != null) { own.stop(); System.clearProperty("api.base.url"); }
        }
    }
}
