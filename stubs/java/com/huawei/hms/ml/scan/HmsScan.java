// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan), not served by any registry here: only the
// members this app calls.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/** One code found: its text. Parcelable so that results can go into an Intent. */
public class HmsScan extends HmsScanBase implements Parcelable {

    /**
     * Only the text is held and parcelled; the kit's HmsScan also reports the scan type and corner
     * points.
     */
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    /** The code's text as read. */
    public String getOriginalValue() {
        return originalValue;
    }

    /** The text to show the user: for a plain text code, the text itself. */
    public String getShowResult() {
        return originalValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel source) {
            return new HmsScan(source.readString());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
