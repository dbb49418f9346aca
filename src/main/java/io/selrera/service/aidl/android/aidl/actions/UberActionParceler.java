/*
 * Carries an Uber action's settings, two location fields and a boolean, across a Parcel.
 * parcelSettings wraps the ConditionalAction in ParcelHolder and writes it. unparcelSettings reads
 * a holder through CREATOR and returns a new ConditionalAction, built from the three parcels read
 * in the order they were written.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.UberAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.LocationFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.android.actions.ConditionalAction;
import io.selrera.settings.android.fields.LocationField;
import io.selrera.settings.java.fields.BooleanField;

public class UberActionParceler implements ActionParceler<ConditionalAction> {
    @Override
    public void parcelSettings(Parcel p, ConditionalAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public ConditionalAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UberAction.Type.UBER;
    }

    public static class ParcelHolder implements Parcelable {
        public final ConditionalAction settings;

        public ParcelHolder(ConditionalAction settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // The primary location is read before the secondary, then the flag. Both locations
            // share a parcel type and a cast, so reversing them in either method would pass
            // unnoticed and swap the two places.
            this.settings = new ConditionalAction(
                    (LocationField) ParcelHelper.read(in, LocationFieldParcel.CREATOR).field,
                    (LocationField) ParcelHelper.read(in, LocationFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.read(in, BooleanFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here defines the stream layout that the Parcel constructor reads back:
            // primary, secondary, then condition flag.
            ParcelHelper.write(dest, new LocationFieldParcel(settings.getPrimaryField()), flags);
            ParcelHelper.write(dest, new LocationFieldParcel(settings.getSecondaryField()), flags);
            ParcelHelper.write(dest, new BooleanFieldParcel(settings.getConditionFlag()), flags);
        }

        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
            // Each call builds a new holder that consumes three field parcels from the current
            // read position.
            @Override
            public ParcelHolder createFromParcel(Parcel in) {
                return new ParcelHolder(in);
            }

            @Override
            public ParcelHolder[] newArray(int size) {
                return new ParcelHolder[size];
            }
        };
    }
}
