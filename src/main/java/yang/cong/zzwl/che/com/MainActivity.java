/*
 * Hosts a full-screen WebView game page and connects it to the SFOnlineHelper SDK. onCreate
 * configures the WebView, exposes this activity to page scripts as "android", installs a layout
 * listener and starts SDK initialisation. Only a "success" init response registers the login
 * listener and calls login, and a successful login loads gameUrl with the user's encoded identity
 * appended as query parameters. Login failure and logout both call login again, so the user is
 * prompted until a login succeeds. The page drives payment, role data and the keyboard-scroll flag
 * through the jsTo methods, and every lifecycle callback is forwarded to the SDK.
 */
package yang.cong.zzwl.che.com;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends Activity {

    private WebView webView;
    private ConstraintLayout mRootView;
    /**
     * Set from page JavaScript by jsToMakeFullScreen and read by judgePos; only while it is true
     * does an open soft keyboard scroll the root view.
     */
    private boolean isNeedScroll = false;
    /**
     * Base page address; onLoginSuccess appends its own query string starting with "?", so this
     * value carries no query string of its own.
     */
    private String gameUrl = "https://203.0.113.27:8000/gh/login/serverlist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("debugInfo", "重新执行MainActivity--onCreate");
        // requestWindowFeature must run before setContentView or the framework throws, and the
        // fullscreen flag hides the status bar from the first frame.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setFocusable(true);

        // 启用js和本地存储
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true) ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
           webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // 设置view适配
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Makes this activity's @JavascriptInterface methods callable from page scripts, for
        // example android.jsToPay(...).
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        // 布局变化时保持全屏，并在软键盘弹出时调整滚动位置
        mRootView = findViewById(R.id.mRootView);
        // Runs on every layout pass, including when the soft keyboard opens or closes, so
        // immersive flags that the system may clear are re-applied and the scroll offset is
        // recomputed each time.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                makeFullScreen();
                judgePos();
            }
        });
        // Initialisation answers asynchronously; the WebView stays empty until the SDK reports
        // success and a login completes.
        initSDK();
    }

    private void doLoginListener() {
        Log.d("debugInfo", "doLoginListener");
        SFOnlineHelper.setLoginListener(this, new SFOnlineLoginListener() {

            @Override
            public void onLoginSuccess(SFOnlineUser user, Object customParams) {
                Log.d("debugInfo", "登陆成功");
                String baseUrl=gameUrl;
                try {
                    // Each field is URL-encoded as UTF-8, so characters such as & or = in a token
                    // cannot split the query string.
                    baseUrl = gameUrl + "?appId=" + URLEncoder.encode(user.getProductCode(),"UTF-8") + "&channelId=" + URLEncoder.encode(user.getChannelId(),"UTF-8") + "&userId=" + URLEncoder.encode(user.getChannelUserId(),"UTF-8") + "&token=" + URLEncoder.encode(user.getToken(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by Java, so this branch is not expected to run.
                    throw new RuntimeException("Unsupported encoding type.");
                }
                Log.d("debugInfo", gameUrl);
                webView.loadUrl(baseUrl);
            }

            @Override
            public void onLoginFailed(String reason, Object customParams) {
                Log.d("debugInfo", "登陆失败");
                // Calling login again reopens the SDK login, keeping the user at the login prompt
                // rather than on an empty page.
                login();
            }

            @Override
            public void onLogout(Object customParams) {
                Log.d("debugInfo", "登出回调");
                login();
            }
        });
    }

    private void initSDK() {
        SFOnlineHelper.onCreate(this, new SFOnlineInitListener() {
            @Override
            public void onResponse(String result, String msg) {
                // Results other than "success" or "fail" are ignored, which leaves the activity
                // without a login listener and without a login call.
                if (result.equalsIgnoreCase("success")) {
                    Log.d("debugInfo", "SDK初始化成功");
                    doLoginListener();
                    login();
                } else if (result.equalsIgnoreCase("fail")) {
                    showAlert("SDK初始化失败：" + msg);
                }
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // The same description string is passed to both the SDK login and logout calls.
        String cpRoleDesc = "Login";
        SFOnlineHelper.login(this, cpRoleDesc);
    }

    /**
     * 注销
     */
    private void logout() {
        String cpRoleDesc = "Login";
        SFOnlineHelper.logout(this, cpRoleDesc);
    }

    /*
       下面是WebView的JS交互函数
     */

    @JavascriptInterface
    public void jsToPay(String productId, String productName, String productPrice, String productCount) {
        // Bridge methods run on the WebView's JavaScript thread, not the UI thread;
        // Integer.valueOf throws NumberFormatException for a non-integer id or price such as
        // "6.00", while productCount stays a string.
        int paramsProductId = Integer.valueOf(productId);
        int paramsProductPrice = Integer.valueOf(productPrice);
        // The result callbacks only log; the page is never told the order number or whether the
        // payment succeeded.
        SFOnlineHelper.pay(this, paramsProductId, productName,
                paramsProductPrice, productCount, "", new SFOnlinePayResultListener() {
                    @Override
                    public void onOderNo(String orderNo) {
                        Log.d("debugInfo", "订单号：" + orderNo);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        Log.d("debugInfo", msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.d("debugInfo", msg);
                    }
                });
    }

    @JavascriptInterface
    public void jsToSetBaseRoleData(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        // Forwards the page's role fields to the SDK unchanged, all as strings.
        SFOnlineHelper.setRoleData(this, roleId, roleName, roleLevel, serverId,
                serverName);
    }

    @JavascriptInterface
    public void jsToSetExtRoleData(String eventType, String eventData) {
        SFOnlineHelper.setData(this, eventType, eventData);
    }

    @JavascriptInterface
    public void jsToMakeFullScreen(String flag) {
        // Only the exact string "true" sets the flag; any other value, such as "TRUE", clears it.
        if (flag.equals("true")) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }

        // Bridge calls arrive off the UI thread, so the window change is posted to it; the new
        // scroll flag itself takes effect at the next layout pass in judgePos.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeFullScreen();
            }
        });
    }


    /*

        show系列
     */

    public void showAlert(String content) {
        // Shown when SDK initialisation fails; the OK button has no listener, so pressing it only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setIcon(R.drawable.icon);
        builder.setMessage(content);
        builder.setPositiveButton("确定", null);
        builder.show();
    }


    /*下面是Android的生命周期函数*/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super consumes the back key, so the task is moved to the
        // background instead of the activity being finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出SDK
     */
    @Override
    public void onBackPressed() {
        // Finishes only when the SDK offers no exit dialog of its own or reports a confirmed exit;
        // onSDKExit(false) keeps the activity open.
        SFOnlineHelper.exit(this, new SFOnlineExitListener() {
            @Override
            public void onNoExiterProvide() {
                finish();
            }

            @Override
            public void onSDKExit(boolean result) {
                if (result) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each lifecycle callback calls super first and then the matching SFOnlineHelper method.
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SFOnlineHelper.onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SFOnlineHelper.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SFOnlineHelper.onStop(this);
    }

    public void judgePos() {
        Rect r = new Rect();//存放控件的坐标信息
        mRootView.getWindowVisibleDisplayFrame(r);//获取当前界面可视部分
        // The keyboard height is the root view's full height minus the bottom of the visible
        // frame; for example 1920 - 1200 = 720 scrolls the content up 720 px, while a gap of 100
        // or less resets the scroll to 0.
        int keyHeight = mRootView.getRootView().getHeight() - r.bottom;
        if (keyHeight > 100 && isNeedScroll) {
            mRootView.scrollTo(0, keyHeight);
        } else {
            mRootView.scrollTo(0, 0);
        }
    }

    public void makeFullScreen() { //实现全屏
        // IMMERSIVE_STICKY lets a swipe show the bars only briefly; because other events can still
        // clear these flags, this is called again from the layout listener and from
        // jsToMakeFullScreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //隐藏底部虚拟操作按钮
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
}
