/*
 * Writes DataHolder and BitmapTeleporter fields in SafeParcel form with SafeParcelWriter, rewinds
 * the parcel, and reads it back through DataHolderCreator and BitmapTeleporterCreator. The
 * returned objects must carry the written values. Fields the creator does not know must be skipped
 * by their length. An object with no fields must yield an empty descriptor.
 */
package lorrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The creators read back what SafeParcelWriter wrote; unknown fields are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

    @Test
    public void dataHolderIsReadBack() {
        Bundle metadata = new Bundle();
        metadata.putString("next_page", "2");
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the position where the header's size is written later.
        // finishObjectHeader patches in the size, which tells the reader where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringArray(parcel, 1, new String[]{"name", "size"}, false);
        SafeParcelWriter.writeTypedArray(parcel, 2, new CursorWindow[0], 0, false);
        // Field 3 carries the status code 7 that getStatusCode returns below.
        SafeParcelWriter.writeInt(parcel, 3, 7);
        SafeParcelWriter.writeBundle(parcel, 4, metadata, false);
        // Field id 99 is unknown to the creator, so reading past it proves that skipping works.
        SafeParcelWriter.writeInt(parcel, 99, 5);
        SafeParcelWriter.writeInt(parcel, 1000, 1);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Reading starts from the beginning, since writing left the position at the end.
        parcel.setDataPosition(0);

        DataHolder holder = (DataHolder) new DataHolderCreator().createFromParcel(parcel);

        assertEquals(7, holder.getStatusCode());
        assertEquals("2", holder.getMetadata().getString("next_page"));
        // No cursor windows were written, so the holder has no rows.
        assertEquals(0, holder.getCount());
        // newArray only allocates the array, which must have the requested length.
        assertEquals(3, new DataHolderCreator().newArray(3).length);
    }

    @Test
    public void bitmapTeleporterIsReadBack() throws Exception {
        File file = File.createTempFile("bitmap", ".bin");
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        // A read-only descriptor on a temporary file gives field 2 a real parcelable to carry.
        SafeParcelWriter.writeParcelable(parcel, 2, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, false);
        SafeParcelWriter.writeInt(parcel, 3, 2);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);

        BitmapTeleporter teleporter = (BitmapTeleporter) new BitmapTeleporterCreator().createFromParcel(parcel);

        assertEquals(1, teleporter.versionCode);
        assertNotNull(teleporter.descriptor);
        assertEquals(2, teleporter.type);

        Parcel bare = Parcel.obtain();
        // The header is closed immediately with no fields in between, so the creator sees an empty
        // object.
        SafeParcelWriter.finishObjectHeader(bare, SafeParcelWriter.beginObjectHeader(bare));
        bare.setDataPosition(0);
        assertNull(((BitmapTeleporter) new BitmapTeleporterCreator().createFromParcel(bare)).descriptor);
    }
}
