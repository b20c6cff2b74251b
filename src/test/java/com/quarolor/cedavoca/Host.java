package com.quarolor.cedavoca;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** Base of the app's tests, the host's part: the stand-in servers, the main looper and the launch extras. */
public abstract class Host {

    /** Before the application starts, since it fetches its key from the key server at once. */
    @BeforeClass
    public static void startServers() {
        StubServers.ensureStarted();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for up to 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting on the main looper");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The extras the calling app passes to the launcher. */
    public static Intent launchIntent(Class<? extends Activity> activity, int userId, int userType) {
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("user_id", userId).putExtra("user_type", userType)
                .putExtra("student_name", "Mina Kim").putExtra("center_name", "Seoul Center")
                .putExtra("user_name", "mina");
    }

    /** The application, once its key and request info are fetched in the background. */
    public static VocaApplication signedInApp() {
        final VocaApplication app = (VocaApplication) RuntimeEnvironment.getApplication();
        idleUntil(() -> app.getRequestInfo() != null && app.getAppKey() != null);
        return app;
    }
}
