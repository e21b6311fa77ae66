// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose map engine is native code for
// Android devices only and cannot run here: only the members this app calls.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A move of the map's camera. */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
