/*
 * Decodes a DataHolder from a Parcel in the SafeParcel format. The header gives the object's end,
 * and the loop reads fields by id until that end. The collected column names, cursor windows,
 * status code, metadata bundle and version then go into the DataHolder constructor. Fields that
 * are not present keep 0 or null, and unknown ids are skipped rather than failing the read.
 */
package lorrirex;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.data.DataHolder;

public final class DataHolderCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      // Typed as DataHolder[] so callers can cast the returned array to that element type.
      return new DataHolder[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int versionCode = 0;
      String[] columns = null;
      Bundle metadata = null;
      CursorWindow[] windows = null;
      int statusCode = 0;

      // Fields may arrive in any order because each is dispatched by its id; a repeated id
      // overwrites the earlier value.
      while (parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         // Id 1000 carries the version; ids 1 to 4 are columns, windows, status and metadata, and
         // every other id is skipped.
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  if (fieldId != 4) {
                     if (fieldId != 1000) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                     } else {
                        versionCode = SafeParcelReader.readInt(parcel, header);
                     }
                  } else {
                     metadata = SafeParcelReader.createBundle(parcel, header);
                  }
               } else {
                  statusCode = SafeParcelReader.readInt(parcel, header);
               }
            } else {
               // Each CursorWindow in the array is rebuilt through its own CREATOR.
               windows = SafeParcelReader.createTypedArray(parcel, header, CursorWindow.CREATOR);
            }
         } else {
            columns = SafeParcelReader.createStringArray(parcel, header);
         }
      }

      // Checks that reading finished exactly at the header's end before the holder is built.
      SafeParcelReader.ensureAtEnd(parcel, end);
      // The constructor's argument order differs from the id order: windows come before status,
      // and metadata comes last.
      DataHolder holder = new DataHolder(versionCode, columns, windows, statusCode, metadata);
      // validateContents runs on every decoded holder before it is returned.
      holder.validateContents();
      return holder;
   }
}
