/*
 * Draws a racetrack-shaped progress track: two oval ends joined by straight top and bottom strips,
 * in a box whose height is 0.4 of its width. onLayout fits that box into the view, centred and
 * inset by the halo radius. Each onDraw splits the box into four segment rects, paints the
 * background track in one color, then overlays gradient fill pieces that run clockwise from the
 * left middle point. progress is rescaled to 0..100 before drawing, and a handler steps it one
 * unit every 10 ms toward the target in progress1.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import dolphin.tools.R;
import dolphin.tools.util.ColorUtil;
import dolphin.tools.util.DensityUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TrackProgressBar extends View {
    /**
     * Height-to-width ratio of the track box, and also each end oval's share of the box width.
     */
    private final double RATE = 0.4;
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
     * Track box in view coordinates after the halo inset; onDraw derives all four segments from
     * it.
     */
    private RectF rect = new RectF();
    /**
     * 光晕边缘大小
     */
    private int haloRadius;
    private final int ANIM_INTERVAL = 10;

    public TrackProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads track width, halo radius and maximum, defaulting to 18 dp, 5 dp and 100, and
        // recycles the array even when a read throws.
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
     * 绘制背景条
     *
     * @param canvas
     */
    private void drawBarBg(Canvas canvas, RectF[] segment) {
        // When the glow is set, it applies to every background piece drawn with this paint, arcs
        // and strips alike.
        Paint paint = new Paint();
        // 指定抗锯齿属性
        paint.setAntiAlias(true);
        //设置光晕
        if (progress == maxProgress) {
            // Glow only when progress has reached maxProgress.
            paint.setShadowLayer(haloRadius, 0, 0, Color.rgb(229, 255, 147));
        }
        // 线宽
        paint.setStrokeWidth(trackWidth);
        //空心
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getBarBgColor()); // 背景灰色
        // Left end: from 6 o'clock clockwise through 9 to 12 o'clock, stroked on segment 0's oval.
        canvas.drawArc(segment[0], 90, 180, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The straight parts are solid strips trackWidth tall, filled rather than stroked, so they
        // line up with the arc strokes.
        canvas.drawRect(segment[1], paint);// 中间一部分
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getBarBgColor()); // 背景灰色
        // Right end: from 12 o'clock clockwise through 3 to 6.
        canvas.drawArc(segment[2], -90, 180, false, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(segment[3], paint);// 中间一部分

    }

    /**
     * 绘制渐变前景条，即进度条
     *
     * @param canvas
     */
    private void drawBarFill(Canvas canvas, RectF[] segment, int progress) {

        // One paint is shared by all five pieces; each helper resets style, cap and shader itself,
        // so settings from the previous piece do not carry over.
        Paint paint_fill = new Paint();
        // 指定抗锯齿属性
        paint_fill.setAntiAlias(true);
        // 线宽
        float width = trackWidth;
        paint_fill.setStrokeWidth(width);
        //渐变色
        int COLOR_HINT_01 = Color.rgb(248, 163, 150);
        int COLOR_HINT_02 = Color.rgb(41, 226, 128);
        int COLOR_HINT_03 = Color.rgb(189, 210, 89);
        int COLOR_HINT_04 = Color.rgb(161, 227, 71);

        // Fixed share of the 0 to 100 range per segment: 0-10 upper left quarter, 10-40 top edge,
        // 40-60 right half-circle, 60-90 bottom edge, 90-100 lower left quarter. The caller passes
        // progress already scaled to this range from maxProgress.
        if (progress > 0) {
            double e = 1;
            if (progress < 10) {
                e = progress / 10D;
            }
            drawBarFill1(canvas, paint_fill, segment[0], width, COLOR_HINT_01, COLOR_HINT_02, e);
        }
        // Thresholds are strict, so at exactly 10 only the first piece shows, in full; at 25 the
        // first piece is full and the top strip gets e = 15 / 30 = 0.5.
        if (progress > 10) {
            double e = 1;
            if (progress < 40) {
                e = (progress - 10) / 30D;
            }
            drawBarFill2(canvas, paint_fill, segment[1], width, COLOR_HINT_01, COLOR_HINT_03, e);
        }
        if (progress > 40) {
            double e = 1;
            if (progress < 60) {
                e = (progress - 40) / 20D;
            }
            drawBarFill3(canvas, paint_fill, segment[2], width, COLOR_HINT_03, COLOR_HINT_04, e);
        }
        if (progress > 60) {
            double e = 1;
            if (progress < 90) {
                e = (progress - 60) / 30D;
            }
            drawBarFill4(canvas, paint_fill, segment[3], width, COLOR_HINT_04, COLOR_HINT_02, e);
        }
        // The last quarter reuses segment 0's oval, closing the loop where the first piece began.
        if (progress > 90) {
            double e = 1;
            if (progress < 100) {
                e = (progress - 90) / 10D;
            }
            drawBarFill5(canvas, paint_fill, segment[0], width, COLOR_HINT_01, COLOR_HINT_02, e);
        }
    }

    private void drawBarFill1(Canvas canvas, Paint paint, RectF out, float width, int color_hint_01, int color_hint_02, double e) {
        paint.setStyle(Paint.Style.STROKE);
        //设置类型为圆型
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Vertical gradient starting one track width plus a third of the oval height below its top
        // and ending one track width above its bottom; colors clamp outside that band.
        LinearGradient linearGradient = new LinearGradient(0f, out.top + width + out.height() / 3, 0f, out.bottom - width, color_hint_01, color_hint_02, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // Sweeps from 9 o'clock up toward 12 by e of the quarter; e = 0.5 gives 45 degrees.
        canvas.drawArc(out, -180, (float) (90 * e), false, paint);
    }

    private void drawBarFill2(Canvas canvas, Paint paint, RectF out, float width, int color_hint_01, int color_hint_02, double e) {
        float offset = (width / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.BUTT);
        // Works on a copy so the shared segment rect is not changed; widening by half a track on
        // each side puts the centre of each rounded end on the point where the strip meets an arc.
        RectF rectf = new RectF(out);
        rectf.left -= offset;
        rectf.right += offset;
        // The gradient spans the middle half of the widened strip, so each end quarter is a flat
        // color.
        LinearGradient linearGradient = new LinearGradient(rectf.left + rectf.width() / 4, 0f, rectf.right - rectf.width() / 4, 0f, color_hint_01, color_hint_02, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // At e = 0 this leaves a dot one track wide; at e = 1 the full widened width. Example: a
        // strip from 112 to 388 with an 18 px track widens to 103 to 397, and e = 0.5 gives right
        // = 103 + (294 - 18) * 0.5 + 18 = 259.
        rectf.right = (float) (rectf.left + (rectf.width() - offset * 2) * e) + offset * 2;
        canvas.drawRoundRect(rectf, offset, offset, paint);
    }

    private void drawBarFill3(Canvas canvas, Paint paint, RectF out, float width, int color_hint_03, int color_hint_04, double e) {
        paint.setStyle(Paint.Style.STROKE);
        //设置类型为圆型
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Vertical gradient over the oval's full height.
        LinearGradient linearGradient = new LinearGradient(0f, out.top, 0f, out.bottom, color_hint_03, color_hint_04, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // Sweeps clockwise from 12 o'clock through 3 toward 6.
        canvas.drawArc(out, -90, (float) (180 * e), false, paint);
    }

    private void drawBarFill4(Canvas canvas, Paint paint, RectF out, float width, int color_hint_03, int color_hint_04, double e) {

        float offset = (width / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.BUTT);
        RectF rectF = new RectF(out);
        rectF.left -= offset;
        rectF.right += offset;
        // The gradient runs right to left, so its first color sits at the right end, where this
        // piece begins.
        LinearGradient linearGradient = new LinearGradient(rectF.right - rectF.width() / 4, 0f, rectF.left + rectF.width() / 4, 0f, color_hint_03, color_hint_04, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // Grows leftward from the right end, with width() read before left changes: e = 0.5 on a
        // 294 px widened strip starting at 103 moves the left edge to 250.
        rectF.left = (float) (rectF.left + rectF.width() * (1 - e));
        canvas.drawRoundRect(rectF, offset, offset, paint);
    }

    private void drawBarFill5(Canvas canvas, Paint paint, RectF out, float width, int color_hint_01, int color_hint_02, double e) {

        paint.setStyle(Paint.Style.STROKE);
        //设置类型为圆型
        paint.setStrokeCap(Paint.Cap.ROUND);
        LinearGradient linearGradient = new LinearGradient(0f, out.top + width + out.height() / 3, 0f, out.bottom - width, color_hint_01, color_hint_02, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // Sweeps from 6 o'clock clockwise toward 9, ending where the first piece started.
        canvas.drawArc(out, 90, (float) (90 * e), false, paint);
    }

    /**
     * 确定控件高度
     *
     * @param heightMeasureSpec
     * @return
     */
    private int measureHeight(int heightMeasureSpec) {
        // Exact specs pass through; others shrink to the padding, capped by the limit under
        // AT_MOST.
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
        // Skips scheduling while a step is queued, so repeated setProgress calls share one tick
        // chain.
        if (!handler.hasMessages(0))
            handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
    }

    /**
     * Bound to the looper of the thread that builds the view, since it is created during field
     * initialization.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progress != progress1) {
                // Example: progress 30 with a target of 33 draws 31, 32 and 33 over three ticks,
                // then stops.
                progress += progress < progress1 ? 1 : -1;
                invalidate();
                handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
            }
            return false;
        }
    });


    public Integer getBarBgBorderColor() {
        if (null == barBgBorderColor) {
            barBgBorderColor = Color.argb(180, 255, 255, 255);
        }
        return barBgBorderColor;
    }

    public Integer getBarBgColor() {
        if (null == barBgColor) {
            barBgColor = Color.rgb(0xf3, 0xf3, 0xf3);
        }
        return barBgColor;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public int getBarWidth() {
        return barWidth;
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

    public RectF getRect() {
        // Returns the live field, so a caller that changes it alters later draws until the next
        // layout resets it.
        return rect;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF[] rectfs = new RectF[4];
        rectfs[0] = new RectF();
        // Segment 0 is the left end's oval, inset by half a track so the stroke, which is centred
        // on the oval's outline, stays within rect; trackWidth / 2 is integer division.
        rectfs[0].left = rect.left + trackWidth / 2;
        rectfs[0].right = (float) (rectfs[0].left + rect.width() * RATE);
        rectfs[0].top = rect.top + trackWidth / 2;
        rectfs[0].bottom = rect.bottom - trackWidth / 2;
        rectfs[2] = new RectF();
        rectfs[2].right = rect.right - trackWidth / 2;
        rectfs[2].left = (float) (rectfs[2].right - rect.width() * RATE);
        rectfs[2].top = rectfs[0].top;
        rectfs[2].bottom = rectfs[0].bottom;
        rectfs[1] = new RectF();
        // Strips run between the centre lines of the two ovals. Example: a 500 by 200 view with a
        // 5 px halo and an 18 px track gives rect 5..495, ovals 14..210 and 290..486, and strips
        // 112..388, with the top strip from y 5 to 23 centred on the ovals' top edge at 14.
        rectfs[1].left = rectfs[0].right - rectfs[0].width() / 2;
        rectfs[1].right = rectfs[2].left + rectfs[2].width() / 2;
        rectfs[1].top = rect.top;
        rectfs[1].bottom = rectfs[1].top + trackWidth;
        rectfs[3] = new RectF();
        rectfs[3].left = rectfs[1].left;
        rectfs[3].right = rectfs[1].right;
        // The bottom strip sits against rect's bottom, mirroring the top strip.
        rectfs[3].top = rect.bottom - trackWidth;
        rectfs[3].bottom = rectfs[3].top + trackWidth;
        drawBarBg(canvas, rectfs);
        // Rescaled to 0..100 through a long so a large progress cannot overflow; progress 3 of 12
        // gives 25, and a maxProgress of 0 throws ArithmeticException.
        drawBarFill(canvas, rectfs, (int) (progress * 100L / maxProgress));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Fits the largest box whose height is 0.4 of its width: a 600 by 200 view is too wide and
        // gets 500 by 200, while a 400 by 300 view gets 400 by 160.
        if (getWidth() <= (getHeight() / RATE)) {
            barWidth = getWidth();
            barHeight = (int) (barWidth * RATE);
        } else {
            barHeight = getHeight();
            barWidth = (int) (barHeight / RATE);
        }

        // Uses local coordinates, centred within the view.
        rect.left = (getWidth() - barWidth) / 2 + haloRadius;
        rect.top = (getHeight() - barHeight) / 2 + haloRadius;
        // The halo inset on every side leaves room for the glow drawn around the track.
        rect.right = rect.left + barWidth - haloRadius * 2;
        rect.bottom = rect.top + barHeight - haloRadius * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec that is not exact yields only the padding, so the track needs an exact size to
        // show.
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
        // Applies from the next draw and is not clamped; the handler still steps in raw units, so
        // with a larger maximum each step covers a smaller part of the track.
        this.maxProgress = maxProgress;
    }

    /**
     * Only sets the target; the handler steps progress one unit every 10 ms towards it, up or down.
     */
    public synchronized void setProgress(int progress) {
        this.progress1 = progress;
        refreshProgress();
    }
}
