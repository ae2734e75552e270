/*
 * Checks start-up, window setup and the page bridge against the stub channel SDK, which takes its
 * init settings and the account that logs in from system properties. setUp sets all four before
 * each test, and a test then clears or changes one to steer the stub: a missing channel id makes
 * init fail, and a new user id becomes the next login. Each test launches through AppStart and
 * then reads the main activity, the WebView's JavaScript interface, the latest dialog or ShadowLog
 * entries.
 */
package yang.cong.zzwl.che.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * fullScreen holds only when both bits are set, so hiding just the status bar does not count.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Before
    public void setUp() {
        System.setProperty("sfonline.appId", "app1");
        System.setProperty("sfonline.channelId", "ch1");
        // The space, &, /, = and ? are there to be form-encoded in the login URL: u 1&x becomes
        // u+1%26x and t/=? becomes t%2F%3D%3F.
        System.setProperty("sfonline.userId", "u 1&x");
        System.setProperty("sfonline.token", "t/=?");
    }

    private static ActivityController<? extends Activity> launch() throws Exception {
        return AppStart.afterSplash(AppStart.splash());
    }

    // the object that the page reaches as window.android
    private static MainActivity page(Activity main) {
        // The cast holds only because the app registers the activity itself under that name, which
        // the bridge test checks with assertSame.
        return (MainActivity) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(entry -> entry.msg.equals(msg));
    }

    private static boolean fullScreen(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & FULL_SCREEN) == FULL_SCREEN;
    }

    @Test
    public void splashShowsWhiteFullScreenThenStartsMain() throws Exception {
        Activity splash = AppStart.splash();
        View shown = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) shown.getBackground()).getColor());
        assertTrue(fullScreen(splash));
        // The splash is checked for finishing only after afterSplash, because its stop callback
        // runs only when the looper is idled there.
        assertTrue(AppStart.afterSplash(splash).get() instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainIsFullScreenWebViewBridgedToPage() throws Exception {
        Activity main = launch().get();
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebSettings settings = ((WebView) main.findViewById(R.id.webView)).getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess() && settings.getUseWideViewPort());
        assertSame(main, page(main));
    }

    @Test
    public void initFailureShowsAlert() throws Exception {
        // With the channel id gone, the stub's missing list is " sfonline.channelId", so its fail
        // message is "not set: sfonline.channelId", which the app shows after its own prefix.
        System.clearProperty("sfonline.channelId");
        launch();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("SDK初始化失败：not set: sfonline.channelId",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ImageView icon = alert.findViewById(android.R.id.icon);
        // getCreatedFromResId gives the resource a drawable was loaded from, so this shows the
        // alert icon came from R.drawable.icon.
        assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginLoadsGameWithEncodedAccount() throws Exception {
        String url = AppStart.loadedUrl(launch().get());
        // Only the scheme and the path with its query are fixed; the host is left open, and the
        // URL doubles as the failure message.
        assertTrue(url, url.startsWith("https://") && url.endsWith("/gh/login/serverlist?appId=app1&channelId=ch1&userId=u+1%26x&token=t%2F%3D%3F"));
    }

    @Test
    public void logoutLogsInAgainWithNextAccount() throws Exception {
        Activity main = launch().get();
        // The stub's login reads the property at call time, so the login after logout carries u2
        // while the token stays the encoded one from setUp.
        System.setProperty("sfonline.userId", "u2");
        SFOnlineHelper.logout(main, "Login");
        assertTrue(AppStart.loadedUrl(main).endsWith("&userId=u2&token=t%2F%3D%3F"));
    }

    @Test
    public void payFromPageIsUnpaid() throws Exception {
        page(launch().get()).jsToPay("12", "gem", "600", "1");
        // The stub never pays and reports through onFailed; with id 12, name gem and price 600 its
        // message is exactly this, and it is expected under the debugInfo tag.
        assertTrue(logged("debugInfo", "unpaid: product 12 gem, price 600"));
    }

    @Test
    public void roleDataFromPageReachesSdk() throws Exception {
        MainActivity page = page(launch().get());
        page.jsToSetBaseRoleData("r1", "hero", "3", "s1", "east");
        page.jsToSetExtRoleData("levelUp", "4");
        assertTrue(logged("SFOnlineHelper", "setRoleData r1 hero 3 s1 east"));
        assertTrue(logged("SFOnlineHelper", "setData levelUp 4"));
    }

    // lays the screen out with a soft keyboard of that height over it; answers the root view's scroll
    private static int scrollWithKeyboard(Activity main, int keyboard) {
        View root = main.findViewById(R.id.mRootView);
        // Shrinks the display below the root's laid-out height by the keyboard's height, then
        // fires the global-layout listeners directly so the app's listener runs against the new
        // size.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getRootView().getHeight() - keyboard);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        return root.getScrollY();
    }

    @Test
    public void pageTurnsOnKeyboardScrollOver100pxAndFullScreen() throws Exception {
        Activity main = launch().get();
        // Visibility is cleared first so the next check proves jsToMakeFullScreen set the flags,
        // and cleared again before layout to show that the layout handling restores them.
        main.getWindow().getDecorView().setSystemUiVisibility(0);
        page(main).jsToMakeFullScreen("true");
        assertTrue(fullScreen(main));
        main.getWindow().getDecorView().setSystemUiVisibility(0);
        assertEquals(101, scrollWithKeyboard(main, 101));
        assertTrue(fullScreen(main));
        // A 101 px keyboard scrolls by 101 but a 100 px one gives 0, so the lift starts strictly
        // above 100; with full screen off, even 150 gives 0.
        assertEquals(0, scrollWithKeyboard(main, 100));
        page(main).jsToMakeFullScreen("false");
        assertEquals(0, scrollWithKeyboard(main, 150));
    }

    @Test
    public void backKeyMovesTaskToBackAndBackPressedExitsThroughSdk() throws Exception {
        Activity main = launch().get();
        // True means the key was consumed: the task goes to the back while the activity stays
        // alive, unlike after onBackPressed below.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleIsHandedToSdk() throws Exception {
        launch().pause().stop().restart().start().resume().pause().stop().destroy();
        // Only the five callbacks the stub logs can be checked; onCreate and onStart leave no log
        // entry.
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onResume", "onDestroy"}) {
            assertTrue(call, logged("SFOnlineHelper", call));
        }
    }
}
