// Stand-in for Google Maps' GoogleMap: keeps markers, camera, settings and listeners; MapSurface draws them.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private int nextMarkerId;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    Marker infoWindowMarker;
    MapSurface surface;

    private final Runnable changed = new Runnable() {
        @Override
        public void run() {
            if (infoWindowMarker != null && !markers.contains(infoWindowMarker)) {
                hideInfoWindow();
            }
            if (surface != null) {
                surface.refresh();
            }
        }
    };

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // Only stored: no tiles are drawn, so the type changes nothing on screen.
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: nothing is drawn for it and no permission is checked, while the real map
        // throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers, changed);
        markers.add(marker);
        changed.run();
        return marker;
    }

    public void clear() {
        markers.clear();
        changed.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), metrics().density);
    }

    private DisplayMetrics metrics() {
        return (surface != null ? surface.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    // The map view's size once laid out, else the screen's.
    private int width() {
        // Before layout the screen size is used, so bounds can be fitted at once. The real map
        // throws IllegalStateException for a bounds update before it has a size.
        return surface != null && surface.getWidth() > 0 ? surface.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return surface != null && surface.getHeight() > 0 ? surface.getHeight() : metrics().heightPixels;
    }

    // Moves at once; the camera change listener hears of every move.
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            camera = fit(update);
        } else {
            camera = CameraPosition.fromLatLngZoom(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
        }
        changed.run();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with a single listener call, where the real map animates over time.
        moveCamera(update);
    }

    // The largest zoom at which the bounds, centred, fit inside the view less the padding.
    private CameraPosition fit(CameraUpdate update) {
        double west = Projection.x(update.bounds.southwest.longitude);
        double dx = Projection.x(update.bounds.northeast.longitude) - west;
        if (dx < 0) {
            dx += 1;
        }
        double north = Projection.y(update.bounds.northeast.latitude);
        double south = Projection.y(update.bounds.southwest.latitude);
        double base = 256 * metrics().density;
        double scale = Math.min(Math.max(1, width() - 2 * update.padding) / (dx * base),
                Math.max(1, height() - 2 * update.padding) / ((south - north) * base));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + dx / 2) * 360 - 180);
        return CameraPosition.fromLatLngZoom(center, zoom);
    }

    /** Not in the real API: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Not in the real API: what a tap on the marker does (MapSurface calls it). Unless the click listener
     * returns true, the camera centres on the marker and its info window opens.
     */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        moveCamera(new CameraUpdate(marker.getPosition(), camera.zoom, null, 0));
        showInfoWindow(marker);
        return false;
    }

    /** Not in the real API: what a tap on the open info window does (MapSurface calls it). */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    // The adapter's window, else its contents in a plain frame; nothing without either.
    private void showInfoWindow(Marker marker) {
        View window = null;
        View contents = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                contents = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter, or with both of its views null, no window opens here, while the real
        // map shows its default window with the title and snippet.
        infoWindowMarker = window != null || contents != null ? marker : null;
        if (surface != null) {
            surface.showInfoWindow(window != null ? window : contents, window == null);
        }
    }

    void hideInfoWindow() {
        infoWindowMarker = null;
        if (surface != null) {
            surface.showInfoWindow(null, false);
        }
    }
}
