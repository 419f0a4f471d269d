/*
 * Draws a round progress ring. onLayout fits a centred square into the view, inset by the halo
 * radius and track width, and onDraw strokes an arc from 12 o'clock whose sweep is progress out of
 * maxProgress, shaded by an eight-color sweep gradient. setProgress only stores the target in
 * progress1. A Handler on the creating thread's looper then moves progress one unit every 10 ms
 * toward it and invalidates after each step, so the ring animates instead of jumping. Unless it is
 * given an exact size, measuring yields only the padding.
 */
package dolphin.tools.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import dolphin.tools.R;
import dolphin.tools.util.ColorUtil;
import dolphin.tools.util.DensityUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DoughnutProgressBar extends View {

    /**
     * 当前进度
     */
    private int progress = 0;
    /**
     * 即将达到的进度
     */
    private int progress1 = 0;
    /**
     * 总进度，默认100
     */
    private int maxProgress;
    /**
     * 当前进度条宽度
     */
    private int barWidth;
    /**
     * 当前进度条高度
     */
    private int barHeight;
    /**
     * 进度条背景色
     */
    private Integer barBgColor;
    /**
     * 进度条边框色
     */
    private Integer barBgBorderColor;
    /**
     * 进度条填充颜色1
     */
    private Integer fillColor;
    /**
     * 进度条填充颜色2
     */
    private Integer fillShadeColor;
    /**
     * 进度条外框宽度
     */
    private int trackWidth;
    /**
     * Ring bounds in this view's own coordinates, rebuilt on each layout; the stroke is centred on
     * this rect's edge.
     */
    private RectF rect = new RectF();
    /**
     * 光晕边缘大小
     */
    private int haloRadius;
    /**
     * Milliseconds between animation steps; at one unit per step, going from 0 to 100 takes at
     * least a second.
     */
    private final int ANIM_INTERVAL = 10;

    public DoughnutProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the ProgressBar attributes, defaulting to an 18 dp track, a 5 dp halo and a
        // maximum of 100; the finally block recycles the array even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        try {
            trackWidth = ta.getDimensionPixelSize(R.styleable.ProgressBar_trackWidth, DensityUtil.dip2px(getContext(), 18f));
            haloRadius = ta.getDimensionPixelSize(R.styleable.ProgressBar_haloRadius, DensityUtil.dip2px(getContext(), 5f));
            maxProgress = ta.getInt(R.styleable.ProgressBar_maxProgress, 100);
        } finally {
            ta.recycle();
        }
    }

    /**
     * 绘制渐变前景条，即进度条
     *
     * @param canvas
     */
    private void drawBarFill(Canvas canvas, RectF out, int progress) {

        // A new Paint is made on every draw; the round cap gives the arc rounded ends.
        Paint paint_fill = new Paint();
        // 指定抗锯齿属性
        paint_fill.setAntiAlias(true);
        // 线宽
        paint_fill.setStrokeWidth(trackWidth);
        // 空心
        paint_fill.setStyle(Paint.Style.STROKE);
        //设置类型为圆型
        paint_fill.setStrokeCap(Paint.Cap.ROUND);

        //设置光晕
        if (progress == 100) {
            // The glow is a full 360 degree ring drawn under the fill, and only when the passed
            // progress is exactly 100, whatever maxProgress is; the shadow is then cleared so the
            // gradient arc drawn next gets none.
            paint_fill.setShadowLayer(haloRadius, 0, 0, Color.rgb(226, 255, 132));
            canvas.drawArc(out, -90, 360, false, paint_fill);
            paint_fill.clearShadowLayer();
        }

        //渐变色
        int COLOR_HINT_01 = Color.rgb(208, 140, 154);
        int COLOR_HINT_02 = Color.rgb(251, 164, 76);
        int COLOR_HINT_03 = Color.rgb(140, 192, 145);
        int COLOR_HINT_04 = Color.rgb(33, 206, 234);
        int COLOR_HINT_05 = Color.rgb(150, 174, 201);
        int COLOR_HINT_06 = Color.rgb(255, 139, 167);
        int COLOR_HINT_07 = Color.rgb(214, 126, 203);
        int COLOR_HINT_08 = Color.rgb(141, 119, 253);
        // The first color is repeated at the end so the gradient meets itself without a seam where
        // the sweep wraps around.
        int[] colors = {COLOR_HINT_01, COLOR_HINT_02, COLOR_HINT_03, COLOR_HINT_04, COLOR_HINT_05,
                COLOR_HINT_06, COLOR_HINT_07, COLOR_HINT_08, COLOR_HINT_01};

        // Null positions spread the nine colors evenly around the ring's centre; the sweep begins
        // at 3 o'clock while the arc begins at 12, so the arc starts three quarters of the way
        // through the color sequence.
        SweepGradient sweepGradient = new SweepGradient(out.left + out.width() / 2, out.top + out.height() / 2, colors, null);
        paint_fill.setShader(sweepGradient);
        // Integer math: progress 25 of 100 gives 25 * 360 / 100 = 90 degrees; a maxProgress of 0
        // throws ArithmeticException.
        canvas.drawArc(out, -90, progress * 360 / maxProgress, false, paint_fill);
    }

    /**
     * 确定控件高度
     *
     * @param heightMeasureSpec
     * @return
     */
    private int measureHeight(int heightMeasureSpec) {
        // Exact specs are taken as given; otherwise the size is only the padding, capped by the
        // limit under AT_MOST, e.g. AT_MOST 300 with 8 px top and bottom padding gives 16.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            result = 0;
            result += getPaddingTop() + getPaddingBottom();
            result = mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
        }

        return result;
    }

    /**
     * 确定控件宽度
     *
     * @param widthMeasureSpec
     * @return
     */
    private int measureWidth(int widthMeasureSpec) {
        // Same rule as measureHeight, using left and right padding.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            result = 0;
            result += getPaddingLeft() + getPaddingRight();
            result = mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
        }

        return result;
    }

    /**
     * 刷新UI
     */
    private synchronized void refreshProgress() {
        // Only one tick chain runs: if a step is already queued, that chain picks up the new
        // target instead of a second chain starting and doubling the speed.
        if (!handler.hasMessages(0))
            handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Progress steps one unit at a time towards the target, up or down.
            if (progress != progress1) {
                // Example: progress 10 with a target of 7 takes three ticks, 9, 8, 7, then the
                // chain stops without rescheduling.
                progress += progress < progress1 ? 1 : -1;
                invalidate();
                handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
            }
            return false;
        }
    });


    public Integer getBarBgBorderColor() {
        // Fills in a default on first read and keeps it; the other color getters follow the same
        // pattern.
        if (null == barBgBorderColor) {
            barBgBorderColor = Color.argb(180, 255, 255, 255);
        }
        return barBgBorderColor;
    }

    public Integer getBarBgColor() {
        if (null == barBgColor) {
            barBgColor = Color.rgb(49, 49, 49);
        }
        return barBgColor;
    }

    public int getFillColor() {
        if (null == fillColor) {
            fillColor = Color.rgb(0xfc, 0x2a, 0x97);
        }
        return fillColor;
    }

    public int getFillColor2() {
        // Returns a shade derived from the base fill color through ColorUtil.offset with -50,
        // computed anew on each call.
        fillColor = getFillColor();
        return ColorUtil.offset(fillColor, -50);
    }

    public Integer getFillShadeColor() {
        if (null == fillShadeColor) {
            // Derived once from getFillColor2 with a further -50 offset and then cached, so a
            // later setFillColor leaves it unchanged.
            fillShadeColor = ColorUtil.offset(getFillColor2(), -50);
        }
        return fillShadeColor;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws the animated value, not the target held in progress1.
        drawBarFill(canvas, rect, progress);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The ring uses the shorter side, so a 300 by 200 view gets a 200 px square centred
        // horizontally.
        if (getWidth() < getHeight()) {
            barWidth = getWidth();
            barHeight = barWidth;
        } else {
            barHeight = getHeight();
            barWidth = barHeight;
        }

        // Inset by halo plus track width so the stroke and glow stay inside the view. The rect
        // is in local coordinates, as drawing uses them.
        rect.left = (getWidth() - barWidth) / 2 + haloRadius + trackWidth;
        rect.top = (getHeight() - barHeight) / 2 + haloRadius + trackWidth;
        // With an 18 px track and a 5 px halo, that 200 px square becomes a rect from (73, 23) to
        // (227, 177).
        rect.right = rect.left + barWidth - (haloRadius + trackWidth) * 2;
        rect.bottom = rect.top + barHeight - (haloRadius + trackWidth) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec that is not exact yields just the padding, so the ring only has room when its
        // size is set exactly.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setBarBgBorderColor(Integer barBgBorderColor) {
        this.barBgBorderColor = barBgBorderColor;
    }

    public void setBarBgColor(Integer barBgColor) {
        this.barBgColor = barBgColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillShadeColor(int fillShadeColor) {
        this.fillShadeColor = fillShadeColor;
    }

    public void setMaxProgress(int maxProgress) {
        // Not followed by invalidate, so the new maximum shows at the next redraw; the animation
        // still steps in raw units.
        this.maxProgress = maxProgress;
    }

    public synchronized void setProgress(int progress) {
        // The target is not clamped to the range 0 to maxProgress.
        this.progress1 = progress;
        refreshProgress();
    }
}
