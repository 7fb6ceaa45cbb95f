// Stand-in for AMap's Marker: a marker kept in its map's list, carrying an app object; remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object object;
    private boolean visible = true;

    /**
     * Takes position, title and icon from the options but drops the anchor, which AMap's Marker
     * keeps and draws by.
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        owner.remove(this);
    }
}
