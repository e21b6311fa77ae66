package lorrirex;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

public final class BitmapTeleporterCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new BitmapTeleporter[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Fields are read until end; any field the parcel leaves out keeps the zero or null default
      // set below.
      int end = a9.a_2.E(parcel);
      ParcelFileDescriptor descriptor = null;
      int versionCode = 0;
      int type = 0;

      while (parcel.dataPosition() < end) {
         int header = a9.a_2.y(parcel);
         int fieldId = a9.a_2.u(header);
         // Ids 1, 2 and 3 fill version, descriptor and type; any other id goes to D.
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  a9.a_2.D(parcel, header);
               } else {
                  type = a9.a_2.A(parcel, header);
               }
            } else {
               descriptor = a9.a_2.n(parcel, header, ParcelFileDescriptor.CREATOR);
            }
         } else {
            versionCode = a9.a_2.A(parcel, header);
         }
      }

      a9.a_2.t(parcel, end);
      return new BitmapTeleporter(versionCode, descriptor, type);
   }
}
