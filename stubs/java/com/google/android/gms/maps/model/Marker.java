// Stand-in for Google Maps' Marker: its state, kept in its map's marker list (getIcon is not in the real API).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> owner;
    private final Runnable changed;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float alpha;
    private boolean visible;

    // Made by GoogleMap.addMarker: owner is the map's marker list, changed redraws the map.
    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable changed) {
        this.id = id;
        this.owner = owner;
        this.changed = changed;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        alpha = options.getAlpha();
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
