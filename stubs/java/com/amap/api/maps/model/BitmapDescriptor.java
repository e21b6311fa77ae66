// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose map engine is native code for
// Android devices only and cannot run here: only the members this app calls.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** The picture a marker is drawn with. */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
