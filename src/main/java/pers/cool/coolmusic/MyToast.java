/*
 * Builds a Toast whose view is a white-text TextView on a rounded, coloured background: type 3
 * gives the red style and every other type gives the green one. Padding and corner radius come
 * from a 12dp size, and duration goes to setDuration unchanged.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

//自定义样式的提示：type 2 为普通提示（绿色），3 为失败提示（红色）
public class MyToast {

    // The second value is passed as 0 by every caller and is not used.
    public static Toast makeText(Context context, int unused, String text, int duration, int type) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * ScreenSizeUtils.getScreenDensity(context));
        // Vertical padding is half the horizontal, e.g. 36px and 18px at density 3.
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(pad);
        bg.setColor(type == 3 ? 0xE0D32F2F : 0xE0388E3C);
        tv.setBackground(bg);
        Toast toast = new Toast(context);
        toast.setView(tv);
        toast.setDuration(duration);
        return toast;
    }
}
