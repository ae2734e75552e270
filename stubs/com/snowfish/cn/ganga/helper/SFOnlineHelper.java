/* Stand-in for the channel login/payment SDK (served by no registry), set by the system properties
   sfonline.appId, .channelId (init) and .userId, .token (the account that logs in). It never pays. */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

public class SFOnlineHelper {
    private static final String TAG = "SFOnlineHelper";
    private static SFOnlineLoginListener loginListener;

    public static void onCreate(Activity activity, SFOnlineInitListener listener) {
        String missing = "";
        for (String name : new String[]{"sfonline.appId", "sfonline.channelId"}) {
            if (System.getProperty(name) == null) {
                missing += " " + name;
            }
        }
        if (missing.isEmpty()) {
            listener.onResponse("success", "");
        } else {
            listener.onResponse("fail", "not set:" + missing);
        }
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    public static void login(Activity activity, String customParams) {
        String userId = System.getProperty("sfonline.userId");
        String token = System.getProperty("sfonline.token");
        if (userId == null || token == null) {
            Log.d(TAG, "login open: sfonline.userId and sfonline.token not set");
            return;
        }
        loginListener.onLoginSuccess(new SFOnlineUser(System.getProperty("sfonline.appId"),
                System.getProperty("sfonline.channelId"), userId, token), customParams);
    }

    public static void logout(Activity activity, String customParams) {
        loginListener.onLogout(customParams);
    }

    public static void pay(Activity activity, int productId, String productName, int productPrice,
                           String productDesc, String extra, SFOnlinePayResultListener listener) {
        listener.onFailed("unpaid: product " + productId + " " + productName + ", price " + productPrice);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
                                   String zoneId, String zoneName) {
        Log.d(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
    }

    public static void setData(Activity activity, String key, String value) {
        Log.d(TAG, "setData " + key + " " + value);
    }

    public static void exit(Activity activity, SFOnlineExitListener listener) {
        listener.onNoExiterProvide();
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }
}
