package lorrirex;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

public final class DataHolderCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new DataHolder[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Fields left out of the parcel stay 0 or null, so the constructor below can receive null
      // columns, windows or metadata.
      int end = a9.a_2.E(parcel);
      int versionCode = 0;
      String[] columns = null;
      Bundle metadata = null;
      CursorWindow[] windows = null;
      int statusCode = 0;

      while (parcel.dataPosition() < end) {
         int header = a9.a_2.y(parcel);
         int fieldId = a9.a_2.u(header);
         // Id 1000 carries the version; ids 1 to 4 are columns, windows, status and metadata, and
         // every other id goes to D.
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  if (fieldId != 4) {
                     if (fieldId != 1000) {
                        a9.a_2.D(parcel, header);
                     } else {
                        versionCode = a9.a_2.A(parcel, header);
                     }
                  } else {
                     metadata = a9.a_2.f(parcel, header);
                  }
               } else {
                  statusCode = a9.a_2.A(parcel, header);
               }
            } else {
               windows = a9.a_2.r(parcel, header, CursorWindow.CREATOR);
            }
         } else {
            columns = a9.a_2.p(parcel, header);
         }
      }

      a9.a_2.t(parcel, end);
      DataHolder holder = new DataHolder(versionCode, columns, windows, statusCode, metadata);
      // k runs on every decoded holder before it is returned.
      holder.k();
      return holder;
   }
}
