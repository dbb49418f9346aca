/*
 * Converts EggClockSettings to and from a Parcel through an EggClockActionHolder. parcelSettings
 * wraps the settings in the holder and writes it, and unparcelSettings reads a holder back with
 * its CREATOR and returns its settings. The holder's writeToParcel and its parcel constructor must
 * agree on field order for the round trip to work.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.EggClockAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.EggClockTimeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalIntegersParcel;
import io.selrera.settings.android.actions.EggClockSettings;
import io.selrera.settings.java.fields.DurationField;
import io.selrera.settings.java.fields.EggClockTimeField;

/**
 * Parcels EggClockSettings settings for the EGG_CLOCK kind: the time field, then a count field.
 */
public class EggClockActionParceler implements ActionParceler<EggClockSettings> {
    @Override
    public void parcelSettings(Parcel out, EggClockSettings settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new EggClockActionHolder(settings), parcelableFlags);
    }

    @Override
    public EggClockSettings unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, EggClockActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return EggClockAction.Type.EGG_CLOCK;
    }

    public static class EggClockActionHolder implements Parcelable {
        public final EggClockSettings settings;

        public EggClockActionHolder(EggClockSettings settings) {
            this.settings = settings;
        }

        protected EggClockActionHolder(Parcel in) {
            // The EggClockTimeFieldParcel is read before the OptionalIntegersParcel because
            // arguments are evaluated left to right, which matches writeToParcel. The second field
            // is cast to DurationField, so getCountField() must round-trip as one or a
            // ClassCastException is thrown.
            settings = new EggClockSettings((EggClockTimeField) ParcelHelper.readParcelable(in, EggClockTimeFieldParcel.CREATOR).field, (DurationField) ParcelHelper.readParcelable(in, OptionalIntegersParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new EggClockTimeFieldParcel(settings.getEggClockTime()), flags);
            // This is written second. Adding a field after it requires a matching read appended in
            // the parcel constructor.
            ParcelHelper.writeParcelable(dest, new OptionalIntegersParcel(settings.getCountField()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<EggClockActionHolder> CREATOR = new Parcelable.Creator<EggClockActionHolder>() {
            @Override
            public EggClockActionHolder createFromParcel(Parcel in) {
                return new EggClockActionHolder(in);
            }

            @Override
            public EggClockActionHolder[] newArray(int size) {
                return new EggClockActionHolder[size];
            }
        };
    }
}
