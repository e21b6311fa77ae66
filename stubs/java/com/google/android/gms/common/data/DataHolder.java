package com.google.android.gms.common.data;

import android.database.CursorWindow;
import android.os.Bundle;

/**
 * Stand-in for play-services-base's DataHolder, whose constructor the library keeps package-private:
 * only the members this app's parcel creator calls, and what a caller reads back.
 */
public final class DataHolder {

    private final int versionCode;
    private final String[] columns;
    private final CursorWindow[] windows;
    private final int statusCode;
    private final Bundle metadata;
    private int count;

    public DataHolder(int versionCode, String[] columns, CursorWindow[] windows, int statusCode, Bundle metadata) {
        this.versionCode = versionCode;
        this.columns = columns;
        this.windows = windows;
        this.statusCode = statusCode;
        this.metadata = metadata;
    }

    /**
     * Counts the rows of all windows once the holder is read.
     */
    public void validateContents() {
        // Here the row counts of the windows are simply added; the library's DataHolder also uses
        // each window's start position, so overlapping windows are not counted twice.
        count = 0;
        if (windows != null) {
            for (CursorWindow window : windows) {
                count += window.getNumRows();
            }
        }
    }

    public int getCount() {
        return count;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Bundle getMetadata() {
        return metadata;
    }
}
