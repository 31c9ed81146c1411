/*
 * An ImageView that clips its drawing to a rectangle with 8dp rounded corners before the normal
 * image drawing runs. The path and rectangle are fields rebuilt on each onDraw from the current
 * size, so they follow resizing without a new allocation per frame.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

//圆角图片控件
public class MyYuanJiaoImage extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public MyYuanJiaoImage(Context context) {
        this(context, null);
    }

    public MyYuanJiaoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must come before super.onDraw, or the image would not be cut.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
