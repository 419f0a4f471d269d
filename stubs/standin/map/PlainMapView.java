package standin.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain map that the map stand-ins show (the Baidu map and the AMap 3dmap views, whose native
 * engines and tiles cannot be had here): no tiles, a plain ground with each marker's icon placed around
 * the camera's target by its distance in degrees at the camera's zoom (web-map scale: the whole world
 * is 256 px times 2 to the zoom wide).
 */
public class PlainMapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Marker> markers = new ArrayList<>();
    private double targetLatitude, targetLongitude;
    private float zoom;

    public PlainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void moveCamera(double latitude, double longitude, float zoom) {
        targetLatitude = latitude;
        targetLongitude = longitude;
        this.zoom = zoom;
        invalidate();
    }

    public void addMarker(double latitude, double longitude, int iconResId) {
        markers.add(new Marker(latitude, longitude, iconResId));
        invalidate();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360 * getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            int x = (int) (getWidth() / 2f + (marker.longitude - targetLongitude) * pixelsPerDegree);
            int y = (int) (getHeight() / 2f - (marker.latitude - targetLatitude) * pixelsPerDegree);
            Drawable icon = marker.iconResId != 0 ? getContext().getDrawable(marker.iconResId) : null;
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 12, paint);
            }
        }
    }

    public static class Marker {
        public final double latitude, longitude;
        public final int iconResId;

        Marker(double latitude, double longitude, int iconResId) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.iconResId = iconResId;
        }
    }
}
