/*
 * Shows the SDK splash screen on a white background in immersive full screen, then starts
 * MainActivity and finishes itself so that back never returns to the splash.
 */
package yang.cong.zzwl.che.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class SplashActivity extends SFOnlineSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Applies the same flag set as MainActivity.makeFullScreen, once, after the superclass
     * onCreate.
     */
    public void makeFullScreen() { //实现全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //隐藏底部虚拟操作按钮
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void onSplashStop() {
        Log.d("debugInfo", "闪屏结束-->onSplashStop");
        // Called when the splash ends; finish() removes this activity from the back stack.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
