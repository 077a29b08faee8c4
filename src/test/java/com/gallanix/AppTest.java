/*
 * Gives every test class a freshly seeded backend reached over real HTTP. The app is pointed at it
 * through the api.base.url system property, which ServiceGenerator reads. Setup starts the server
 * and resets Firebase before each test; teardown stops the server and clears the property; reseed
 * swaps in an edited seed mid-test. Because Retrofit callbacks are posted to the main looper,
 * tests call await to pump that looper while network threads run. signIn drives the real login
 * screen to reach a signed-in home activity.
 */
package com.gallanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gallanix.progressreport124.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the app's tests: a fresh backend stand-in over real HTTP, and the app's way in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static final String INSTITUTE = "institute@example.com", INSTITUTE_PASS = "institute123";
    protected static final String STUDENT = "student@example.com", STUDENT_PASS = "student123";
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 is passed and port() is read back, so the base URL always names the port actually
        // in use.
        server = BackendServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("api.base.url", "http://localhost:" + server.port() + "/");
        // Firebase instances are cleared and then re-created through its init provider, so state
        // from the previous test does not carry over.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.gallanix.progressreport124.firebaseinitprovider");
    }

    /** Restarts the stand-in from a copy of the seed with one text replaced. */
    protected void reseed(String from, String to) throws Exception {
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        // replace changes every occurrence of from, and the stored seed file itself is left
        // untouched.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace(from, to));
        server = BackendServer.start(0, seed);
        // The restarted server may be on a new port, so the property is updated; only services
        // created after this see it.
        System.setProperty("api.base.url", "http://localhost:" + server.port() + "/");
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("api.base.url");
    }

    /** Runs the main looper until cond holds: responses arrive on OkHttp's threads and are posted to it. */
    protected static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass runs what has been posted so far, then sleeps 10 ms so network threads can
            // deliver more, failing after 15 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The next activity that a started, waiting for it. */
    protected static Intent awaitStarted(Activity a) {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it saw, because captured locals must
        // be effectively final.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through LoginActivity and opens the home screen it starts. */
    protected static <T extends Activity> T signIn(String email, String pass, Class<T> home) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editemail)).setText(email);
        ((EditText) login.findViewById(R.id.editpassword)).setText(pass);
        login.findViewById(R.id.txtlogin).performClick();
        Intent next = awaitStarted(login);
        assertEquals(home.getName(), next.getComponent().getClassName());
        return launch(home, next);
    }
}
