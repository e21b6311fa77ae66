package com.google.android.gms.common.data;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for play-services-base's BitmapTeleporter, whose constructor the library keeps
 * package-private: it holds what the app's parcel creator read (the bitmap's file descriptor).
 */
public final class BitmapTeleporter {

    public final int versionCode;
    public final ParcelFileDescriptor descriptor;
    public final int type;

    public BitmapTeleporter(int versionCode, ParcelFileDescriptor descriptor, int type) {
        this.versionCode = versionCode;
        this.descriptor = descriptor;
        this.type = type;
    }
}
