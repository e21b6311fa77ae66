// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose map engine is native code for
// Android devices only and cannot run here: only the members this app calls.
package com.amap.api.maps.model;

/** A marker on the map; its info window is drawn by the map's InfoWindowAdapter. */
public final class Marker {

    /** What the map does when a marker's info window is shown or hidden, or the marker is removed. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        void removeMarker(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    boolean infoWindowShown;

    /** A copy of the options as they are now. */
    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    /** Takes the marker off the map. */
    public void remove() {
        host.removeMarker(this);
    }

    /**
     * This is true only after setInfoWindowShown(true), which the Host must call; in the SDK,
     * showing the marker's info window itself makes this true.
     */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setInfoWindowShown(boolean shown) {
        infoWindowShown = shown;
    }
}
