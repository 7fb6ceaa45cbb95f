// Stand-in for AMap's MapView (the map is a renderer): a plain FrameLayout holding an AMap that draws each marker as a dot; lifecycle calls are accepted.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] start = System.getProperty(AMapLocationClient.PROPERTY, AMapLocationClient.DEFAULT).split(",");
        LatLng target;
        try {
            target = new LatLng(Double.parseDouble(start[0].trim()), Double.parseDouble(start[1].trim()));
        } catch (RuntimeException e) {
            target = new LatLng(0, 0);
        }
        map = new AMap(this, target);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
        paint.setColor(Color.rgb(0x05, 0x7d, 0xff));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls here do nothing, whereas AMap's MapView needs them to create, pause and free
     * its map renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng center = map.getCameraPosition().target;
        // Linear scale with no Mercator projection, unlike AMap: at zoom 15, 256·2^15/360 ≈ 23302
        // px per degree.
        double pxPerDegree = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMapScreenMarkers()) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - center.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - center.latitude) * pxPerDegree);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
