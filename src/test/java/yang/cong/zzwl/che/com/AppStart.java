/*
 * Plays the launcher under Robolectric. The package's launch intent picks the first activity, the
 * main looper's clock is run forward so that activity's delayed hand-off fires, and the activity
 * it asked for is then started from that intent. AppTest reuses these helpers, and afterSplash
 * needs the activity that splash returned. The test itself asserts nothing and only prints.
 */
package yang.cong.zzwl.che.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

// The app's start: does the launcher's part, then prints the log and what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static Activity splash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no launcher activity in the manifest, the intent is null and start fails on it.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
    }

    // lets the splash run to its end and starts the activity it asked for, with that intent
    static ActivityController<? extends Activity> afterSplash(Activity splash) throws Exception {
        // Runs every main-looper task due within 10 s, delayed ones included. Without this,
        // nothing has asked for a next activity yet and the intent below is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return start(shadowOf(splash).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Needs an explicit intent, since an implicit one has no component; a class that is not an
        // Activity makes asSubclass throw.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String loadedUrl(Activity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity shown = afterSplash(splash()).get();
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert != null) {
            System.out.println("alert: " + ((TextView) alert.findViewById(android.R.id.message)).getText());
        } else {
            System.out.println("page: " + loadedUrl(shown));
        }
    }
}
