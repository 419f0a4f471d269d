/*
 * Draws a circular progress ring: a full ring in one colour with an arc on top whose sweep is the
 * progress percentage, starting at the top and running clockwise. setProgress draws the arc in
 * blue and setFailed draws it in red. Both store the value and call invalidate so onDraw repaints.
 */
package com.oblator.smartTws.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblator.smartTws.R;

public class ProgressOtaView extends View {
    private Paint paint_bg;
    private Paint paint_progress;
    private int progress = 0;

    public ProgressOtaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        paint_bg.setStyle(Paint.Style.STROKE);
        paint_bg.setColor(getResources().getColor(R.color.text_eee));


        paint_progress = new Paint();
        paint_progress.setAntiAlias(true);
        paint_progress.setStyle(Paint.Style.STROKE);
        paint_progress.setColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();

        //宽度
        int width = getWidth();

        int value = 20;// 圆环的宽度

        int cx = width / 2;// 圆心., 圆心x坐标

        int cy = height / 2;// 圆心, 圆心y坐标

        // The radius depends only on the width. The 20 px stroke is centred on the path, so half
        // of it (10) lies outside the radius; subtracting 10 keeps the ring inside the view. For
        // example, a width of 200 gives radius 90 and an outer edge at 100.
        int redius = width / 2 - 10;// 使用10来预留一定的空白

        paint_bg.setStrokeWidth(value);
        paint_progress.setStrokeWidth(value);

        RectF oval = new RectF();

        oval.left = cx - redius;
        oval.top = cy - redius;
        oval.right = cx + redius;
        oval.bottom = cy + redius;

        canvas.drawArc(oval, -90, 360, false, paint_bg);//startAngle, sweepAngle 都转换成float
        // An angle of -90 degrees is the top of the circle. A progress of 25 gives a 90 degree
        // sweep, and 100 closes the ring.
        canvas.drawArc(oval, -90, 360 * (progress / 100f), false, paint_progress);//0-- 360 ,

    }

    public void setFailed(int progress) {
        this.progress = progress;
        paint_progress.setColor(getResources().getColor(R.color.red));
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        paint_progress.setColor(getResources().getColor(R.color.blue));
        invalidate();
    }
}
