/*
 * Bitmap helpers: getPicture downloads and decodes an image over HTTP, doBlur softens a bitmap
 * with repeated box blurs, and removeYuanjiao masks a bitmap to rounded corners. doBlur and
 * removeYuanjiao return null for a null bitmap, and getPicture returns null when the download or
 * the decoding fails.
 */
package pers.cool.coolmusic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//图片工具：下载、模糊、圆角
public class PicUtils {

    //下载并解码图片，失败返回 null
    public static Bitmap getPicture(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 5 seconds to connect and 10 seconds for data.
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(10 * 1000);
            InputStream in = con.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    //盒式模糊（横向、纵向各两遍），canReuseInBitmap 为真时直接改原图
    public Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        // When reuse is off or the input is immutable, the work is done on a mutable ARGB_8888
        // copy, and the input is left unchanged.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Half the requested radius, capped by the larger side and at least 1: radius 20 on a
        // 100×80 bitmap gives 10, and radius 0 gives 1.
        int r = Math.max(1, Math.min(radius, Math.max(w, h)) / 2);
        // Each pass blurs rows and then columns; repeating the pass gives a smoother result than a
        // single box.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, w, h, r, 1, w);
            // Swapping len and lines and the two steps makes the same routine walk columns, each a
            // line of h pixels spaced w apart.
            boxBlur(pix, h, w, r, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    //沿一个方向的滑动窗口平均：len 为行长，step 为行内步长，lineStep 为行间步长
    private static void boxBlur(int[] pix, int len, int lines, int r, int step, int lineStep) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                // The line is copied first because pix is overwritten as the window slides.
                line[i] = pix[base + i * step];
            }
            int[] sum = new int[4];
            // The window starts centred on pixel 0; clamp repeats the edge pixel for positions
            // outside the line.
            for (int i = -r; i <= r; i++) {
                add(sum, line[clamp(i, len)], 1);
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                // Each output is the channel sums divided by the window size n, e.g. n = 21 for r
                // = 10. Then the leftmost pixel leaves the window and the next one enters.
                pix[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, line[clamp(i - r, len)], -1);
                add(sum, line[clamp(i + r + 1, len)], 1);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }

    private static void add(int[] sum, int c, int sign) {
        // Channels are summed in ARGB order; the unsigned shift keeps alpha non-negative.
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * (c >> 16 & 0xff);
        sum[2] += sign * (c >> 8 & 0xff);
        sum[3] += sign * (c & 0xff);
    }

    //生成圆角副本
    public static Bitmap removeYuanjiao(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as the mask. SRC_IN then keeps bitmap pixels only
        // where the mask is, which leaves the corners transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
