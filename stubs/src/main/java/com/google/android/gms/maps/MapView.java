/*
 * Stand-in for Google Play services' MapView (com.google.android.gms.maps).
 * Why: the Maps part of Play services is not served in the API the app calls, and its map
 * renderer (tiles, network, GL) cannot run here. This MapView is a plain View that owns one
 * GoogleMap: getMap() returns it and getMapAsync hands it over at once. The lifecycle calls are
 * accepted and do nothing. onDraw draws what the map holds, plainly, so a screenshot shows it:
 * polylines as lines in their colour and width, markers as dots with their title (and snippet
 * when the info window is shown), all scaled to fit the view. There is no base map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.rgb(0xE9, 0xEE, 0xE2));

        List<Polyline> lines = map.getPolylines();
        List<Marker> marks = map.getMarkers();
        List<LatLng> all = new ArrayList<LatLng>();
        for (Polyline p : lines) {
            all.addAll(p.getPoints());
        }
        for (Marker m : marks) {
            all.add(m.getPosition());
        }
        if (all.isEmpty() || w <= 0 || h <= 0) {
            return;
        }

        // Fit: x = longitude * cos(mid latitude), y = latitude, scaled into the padded view.
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (LatLng ll : all) {
            minLat = Math.min(minLat, ll.latitude);
            maxLat = Math.max(maxLat, ll.latitude);
            minLng = Math.min(minLng, ll.longitude);
            maxLng = Math.max(maxLng, ll.longitude);
        }
        final double k = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        final double pad = 32 * density;
        double spanX = (maxLng - minLng) * k;
        double spanY = maxLat - minLat;
        double scale;
        if (spanX <= 0 && spanY <= 0) {
            scale = 1;
        } else {
            double sx = spanX > 0 ? (w - 2 * pad) / spanX : Double.MAX_VALUE;
            double sy = spanY > 0 ? (h - 2 * pad) / spanY : Double.MAX_VALUE;
            scale = Math.min(sx, sy);
        }
        final double cx = (minLng + maxLng) / 2 * k;
        final double cy = (minLat + maxLat) / 2;
        final double s = scale;
        final float halfW = w / 2f;
        final float halfH = h / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline p : lines) {
            List<LatLng> pts = p.getPoints();
            if (pts.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < pts.size(); i++) {
                float x = (float) (halfW + (pts.get(i).longitude * k - cx) * s);
                float y = (float) (halfH - (pts.get(i).latitude - cy) * s);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(p.getColor());
            paint.setStrokeWidth(Math.max(1f, p.getWidth()));
            canvas.drawPath(path, paint);
        }

        float r = 6 * density;
        paint.setTextSize(12 * density);
        for (Marker m : marks) {
            LatLng ll = m.getPosition();
            float x = (float) (halfW + (ll.longitude * k - cx) * s);
            float y = (float) (halfH - (ll.latitude - cy) * s);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xD2, 0x3F, 0x31));
            canvas.drawCircle(x, y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, r, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            if (m.getTitle() != null) {
                canvas.drawText(m.getTitle(), x + r + 3 * density, y + 4 * density, paint);
            }
            if (m.isInfoWindowShown() && m.getSnippet() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(m.getSnippet(), x + r + 3 * density, y + 18 * density, paint);
            }
        }
    }
}
