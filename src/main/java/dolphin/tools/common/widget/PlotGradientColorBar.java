/*
 * Fills a horizontal pill-shaped bar with a three-color left-to-right gradient. onLayout makes the
 * bar the full view width and trackWidth tall, capped at the view height and centred vertically,
 * and onDraw paints it into that rect.
 */
package dolphin.tools.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import dolphin.tools.R;
import dolphin.tools.util.DensityUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class PlotGradientColorBar extends View {

    private int barWidth;
    private int barHeight;
    private int trackWidth;
    /**
     * Bar bounds in view coordinates, recomputed on each layout.
     */
    private RectF rect = new RectF();
    //渐变色
    int[] colors = {Color.rgb(241, 136, 194), Color.rgb(84, 196, 241), Color.rgb(48, 223, 74)};


    /**
     * The trackWidth argument sets the bar height, capped at the view height.
     */
    public PlotGradientColorBar(Context context, int trackWidth) {
        super(context);
        this.trackWidth = trackWidth;
    }

    /**
     * Only stored; the new height applies at the next layout.
     */
    public void setTrackWidth(int trackWidth) {
        this.trackWidth = trackWidth;
    }

    public PlotGradientColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        // Defaults to 18 dp when the attribute is absent.
        trackWidth = ta.getDimensionPixelSize(R.styleable.ProgressBar_trackWidth, DensityUtil.dip2px(getContext(), 18f));
        ta.recycle();
    }

    private void drawBar(Canvas canvas, RectF out) {

        Paint paint_bar = new Paint();
        // 指定抗锯齿属性
        paint_bar.setAntiAlias(true);
        paint_bar.setStyle(Paint.Style.FILL);

        // 设置线性渐变
        LinearGradient linearGradient = new LinearGradient(out.left, out.top, out.right, out.top, colors
                , null, Shader.TileMode.CLAMP);
        // The gradient runs along the top edge only, so color varies with x alone; the three
        // colors are spread evenly and clamp beyond the ends.
        paint_bar.setShader(linearGradient);
        // A corner radius of half the height rounds each end into a semicircle.
        canvas.drawRoundRect(out, out.height() / 2, out.height() / 2, paint_bar);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBar(canvas, rect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        barWidth = getWidth();
        // Example: a 40 px tall view with an 18 px trackWidth gets an 18 px bar whose top sits at
        // (40 - 18) / 2 = 11.
        if (trackWidth < getHeight()) {
            barHeight = trackWidth;
        } else {
            barHeight = getHeight();
        }

        // Uses local coordinates, so drawing does not depend on the position in the parent.
        rect.left = 0;
        rect.top = (getHeight() - barHeight) / 2;
        rect.right = barWidth;
        rect.bottom = rect.top + barHeight;
    }
}
