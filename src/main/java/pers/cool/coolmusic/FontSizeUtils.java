/*
 * Picks a text size in sp from the shorter screen side, dividing it by a fixed step and never
 * returning less than 10.
 */
package pers.cool.coolmusic;

//按屏幕大小给出合适的字号（sp）
public class FontSizeUtils {

    //按屏幕短边像素：1080px 得 14
    public static int adjustFontSize(int w, int h) {
        return Math.max(10, Math.min(w, h) / 75);
    }

    //按屏幕短边 dp：360dp 得 13
    public static int getFontSize(int w, int h, float density) {
        return Math.max(10, (int) (Math.min(w, h) / density) / 27);
    }
}
