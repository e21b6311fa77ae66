// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose map engine is native code for
// Android devices only and cannot run here: only the members this app calls.
package com.amap.api.maps.model;

/** Where the map looks: its centre, zoom level, tilt and bearing in degrees. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
