// Part of the Google Maps stand-in (no real counterpart): the plain view of a GoogleMap, drawing its markers and info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

final class MapSurface extends FrameLayout {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private View window;
    private float downX;
    private float downY;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.surface = this;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A flat colour stands in for map tiles, which are never drawn.
        setBackgroundColor(0xFFE8E4D8);
        setWillNotDraw(false);
    }

    void refresh() {
        if (window != null) {
            requestLayout();
        }
        invalidate();
    }

    // A bitmap is drawn with its bottom centre on the position; a marker without an icon is a red dot.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            paint.setColor(Color.RED);
            paint.setAlpha((int) (marker.getAlpha() * 255));
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight(), paint);
            } else {
                canvas.drawCircle(point.x, point.y - 8 * density, 8 * density, paint);
            }
        }
    }

    private int iconWidth(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap().getWidth() : (int) (16 * density);
    }

    private int iconHeight(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap().getHeight() : (int) (16 * density);
    }

    // A tap on a marker clicks it (the topmost one); a tap elsewhere closes the info window.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: drags and pinches never move the camera, unlike the real map
        // view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            Marker hit = null;
            Projection projection = map.getProjection();
            List<Marker> markers = map.getMarkers();
            for (int i = markers.size() - 1; i >= 0 && hit == null; i--) {
                Marker marker = markers.get(i);
                Point point = projection.toScreenLocation(marker.getPosition());
                if (marker.isVisible() && Math.abs(downX - point.x) <= iconWidth(marker) / 2f
                        && downY <= point.y && downY >= point.y - iconHeight(marker)) {
                    hit = marker;
                }
            }
            if (hit != null) {
                map.clickMarker(hit);
            } else {
                map.hideInfoWindow();
            }
        }
        return true;
    }

    // The view is shown live above the marker; the whole window takes the taps, as the real one does.
    void showInfoWindow(View view, boolean framed) {
        if (window != null) {
            removeView(window);
            window = null;
        }
        if (view == null) {
            return;
        }
        FrameLayout frame = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        if (framed) {
            int padding = (int) (8 * density);
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(padding, padding, padding, padding);
        }
        // The view stays live here, while the real map draws the info window as a still image, so
        // later changes to the view show here but not there.
        frame.addView(view);
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickInfoWindow();
            }
        });
        window = frame;
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoWindowMarker;
        if (window != null && marker != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            int x = point.x - window.getMeasuredWidth() / 2;
            int y = point.y - iconHeight(marker) - window.getMeasuredHeight();
            window.layout(x, y, x + window.getMeasuredWidth(), y + window.getMeasuredHeight());
        }
    }
}
