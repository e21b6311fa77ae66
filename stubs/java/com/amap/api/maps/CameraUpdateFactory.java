// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose map engine is native code for
// Android devices only and cannot run here: only the members this app calls.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
