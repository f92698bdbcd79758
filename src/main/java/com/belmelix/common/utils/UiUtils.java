/*
 * Provides UI helpers: a translucent status bar using flags chosen by API level, the screen size
 * captured once, dp-to-pixel conversion, long toasts and guarded dialog dismissal. The screen
 * size, dp2px and the toasts all read the static context or resources in SubscriptionUtils, so
 * those must be assigned before this class is first touched.
 */
package com.belmelix.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class UiUtils {
    /**
     * Both sizes are computed during class initialization, so a null SubscriptionUtils.context at
     * that moment makes initialization fail with an exception. They keep the size seen at first
     * use, and later display changes are not reflected.
     */
    public static final int screenWidth = getScreenWidth();
    public static final int screenHeight = getScreenHeight();

    public static void setTranslucentStatusBar(Window window) {
        //通俗的讲就是让布局全屏显示（即布局延伸到状态栏地下，状态栏将要显示的时候才进行显示，这样就达到状态栏透明的效果了）
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //SYSTEM_UI_FLAG_LAYOUT_STABLE 保持稳定，即状态栏显示出来了，布局也不会变的
            //SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 页面全屏展示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            applyImmersiveFlags(window);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            applyImmersiveFlags(window);
        } else {
            // Below Jelly Bean the layout flags are not available, so the window goes fully
            // fullscreen and the status bar is hidden instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    private static void applyImmersiveFlags(Window window) {
        //布局全屏显示，状态栏overlay
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) SubscriptionUtils.context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) SubscriptionUtils.context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int dp2px(float dp) {
        // The cast truncates toward zero: at density 2.75, 10dp gives 27.5 and returns 27.
        return (int) (SubscriptionUtils.resources.getDisplayMetrics().density * dp);
    }

    public static void showToast(String content) {
        Toast.makeText(SubscriptionUtils.context, content, Toast.LENGTH_LONG).show();
    }

    public static void dismissDialog(Dialog dialog) {
        // Only a dialog that is showing is dismissed; a null or hidden dialog is ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
