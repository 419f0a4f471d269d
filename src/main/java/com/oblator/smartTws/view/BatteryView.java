/*
 * Draws a battery icon from its own size: a gray outline, a gray cap on the right, and a fill
 * whose width follows power. setPower clamps the value and redraws.
 */
package com.oblator.smartTws.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge: an outline with a cap, filled in proportion to the power (0..100); red at 20 and
 * below, green above.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power = 0;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        // Values outside 0..100 are clamped, so 130 is drawn full and -5 empty.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is an eighth of the height but never under 1 px, so a very short view still
        // shows an outline.
        float stroke = Math.max(1f, getHeight() / 8f);
        float cap = getWidth() / 10f;
        float body = getWidth() - cap;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        // The outline is inset by half the stroke, so the whole stroke stays inside the view and
        // left of the cap.
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, getHeight() - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // The cap is drawn filled in gray over the middle third of the height, before the color
        // changes for the level.
        canvas.drawRect(body, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
        paint.setColor(power <= 20 ? Color.RED : Color.rgb(0x2E, 0xB8, 0x5C));
        float inner = body - 2 * stroke;
        // For example, at 100×40 px the stroke is 5, the cap 10, the body 90 and the inner width
        // 80. At power 50 the fill runs from x 5 to 45.
        canvas.drawRect(stroke, stroke, stroke + inner * power / 100f, getHeight() - stroke, paint);
    }
}
