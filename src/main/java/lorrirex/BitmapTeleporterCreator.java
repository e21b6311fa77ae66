/*
 * Rebuilds a BitmapTeleporter from a Parcel written in the SafeParcel layout. createFromParcel
 * reads the object header to learn where the object ends, then reads field by field up to that
 * point. It builds the teleporter from the version, file descriptor and type it found. Fields
 * absent from the parcel keep their defaults of 0 and null.
 */
package lorrirex;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.data.BitmapTeleporter;

public final class BitmapTeleporterCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      // Typed as BitmapTeleporter[] so callers can cast the returned array to that element type.
      return new BitmapTeleporter[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      ParcelFileDescriptor descriptor = null;
      int versionCode = 0;
      int type = 0;

      // Reading stops at the end position taken from the header, so the loop consumes only this
      // object's bytes.
      while (parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         // Ids 1, 2 and 3 fill version, descriptor and type; any other id is skipped.
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  SafeParcelReader.skipUnknownField(parcel, header);
               } else {
                  type = SafeParcelReader.readInt(parcel, header);
               }
            } else {
               descriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            }
         } else {
            versionCode = SafeParcelReader.readInt(parcel, header);
         }
      }

      // Checks that reading finished exactly at the header's end before the object is built.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new BitmapTeleporter(versionCode, descriptor, type);
   }
}
