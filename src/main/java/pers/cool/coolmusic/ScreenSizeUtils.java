/*
 * Reads width, height and density from the context's display metrics, and looks up the system
 * status bar height by its resource name.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.content.res.Resources;

//屏幕尺寸工具（像素）
public class ScreenSizeUtils {

    public static int getScreenWidthpx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightpx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    //系统状态栏高度，取不到时为0
    public static int getStatusHeightpx(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which leads to 0 here.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
