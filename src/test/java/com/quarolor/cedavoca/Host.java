/*
 * Static helpers shared by the app's Robolectric tests. startServers runs before any test class
 * that extends this one, and signedInApp and idleUntil step the main looper until the
 * application's background fetches finish. postTestResult and received let a test send a request
 * through the app's own HTTPLib and then see what StubServers got.
 */
package com.quarolor.cedavoca;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.HTTPLib;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
        // The deadline is 20000 ms of real time and is checked only while the condition is false,
        // so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting on the main looper");
            // Each pass moves the looper's clock 100 ms and runs whatever falls due, then sleeps
            // 20 ms so background threads can make progress; a post delayed 250 ms runs on the
            // third pass.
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

    /** A test result posted to test_updatehistories.php the way Ceda_VocaTest posts it; the server's reply. */
    public static int postTestResult(int userId, int setMasterId, int testType, String answers) throws IOException {
        // Waits until the application has its key and request info before posting.
        VocaApplication app = signedInApp();
        List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("UserID", "" + userId),
                new BasicNameValuePair("SetMasterID", "" + setMasterId), new BasicNameValuePair("TestType", "" + testType),
                new BasicNameValuePair("TimeInSec", "30"), new BasicNameValuePair("Ans", answers));
        HTTPLib http = new HTTPLib(app);
        // A failed request gives a null stream, which convertStreamToString turns into "", so
        // parseInt then throws NumberFormatException; trim drops the trailing newline the
        // conversion adds.
        return Integer.parseInt(http.convertStreamToString(http.HTTPRequest(new CIPath(app).getHTTPPath() + "test_updatehistories.php", form)).trim());
    }

    /** The requests the stand-in received for that script from that user, in order. */
    public static List<Map<String, String>> received(String script, String userField, int userId) {
        // Both sides are compared as strings, so userId 7 matches "7"; a request missing the field
        // gives null and is left out.
        return StubServers.received(script).stream().filter(request -> ("" + userId).equals(request.get(userField))).collect(Collectors.toList());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The application, once its key and request info are fetched in the background. */
    public static VocaApplication signedInApp() {
        final VocaApplication app = (VocaApplication) RuntimeEnvironment.getApplication();
        idleUntil(() -> app.getRequestInfo() != null && app.getAppKey() != null);
        return app;
    }
}
