/*
 * Carries a wake-up action's settings across a Parcel. parcelSettings wraps the WakeUpSettings in
 * ParcelHolder and writes it through ParcelHelper. unparcelSettings reads a holder back with
 * CREATOR and returns the new settings built in the Parcel constructor. writeToParcel and that
 * constructor form one format: the getters' order on the write side fixes each field's slot, and
 * the constructor must consume the slots in the same sequence.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.WakeUpAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalIntPairFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.WakeUpActivateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.WakeUpTypeFieldParcel;
import io.selrera.settings.android.actions.WakeUpSettings;
import io.selrera.settings.java.fields.ActivateTypeField;
import io.selrera.settings.java.fields.WakeUpTypeField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.TimeOfDayField;
import io.selrera.settings.java.fields.MultiIntegerField;

/**
 * Parcels WakeUpSettings settings for the WAKE_UP type as seven positional field parcels.
 */
public class WakeUpActionParceler implements ActionParceler<WakeUpSettings> {
    @Override
    public void parcelSettings(Parcel p, WakeUpSettings settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public WakeUpSettings unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeUpAction.Type.WAKE_UP;
    }

    public static class ParcelHolder implements Parcelable {
        public final WakeUpSettings settings;

        public ParcelHolder(WakeUpSettings settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // Slot order: alarm time, primary value, secondary value, time field, activate type,
            // wake-up type, snooze value. Slots two, three and seven all use
            // NullableIntegerFieldParcel with a MultiIntegerField cast. Moving any of them would
            // pass the type checks and silently hand one value to another field.
            this.settings = new WakeUpSettings(
                    (TimeOfDayField) ParcelHelper.read(in, OptionalIntPairFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (SingleStringSelectField) ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    (ActivateTypeField) ParcelHelper.read(in, WakeUpActivateFieldParcel.CREATOR).field,
                    (WakeUpTypeField) ParcelHelper.read(in, WakeUpTypeFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new OptionalIntPairFieldParcel(settings.getAlarmField()), flags);
            // Primary and secondary share a parcel type, so their relative order here is the only
            // thing telling them apart on read.
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getPrimaryValue()), flags);
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getSecondaryValue()), flags);
            ParcelHelper.write(dest, new StringValueParcelable(settings.getTimeField()), flags);
            ParcelHelper.write(dest, new WakeUpActivateFieldParcel(settings.getActivateType()), flags);
            ParcelHelper.write(dest, new WakeUpTypeFieldParcel(settings.getWakeUpType()), flags);
            // Snooze is written last and read as the final constructor argument. A field added to
            // the format needs the same slot in both methods.
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getSnoozeValue()), flags);
        }

        /**
         * Android finds this static field by name to rebuild the holder, and unparcelSettings
         * passes it straight to ParcelHelper.read.
         */
        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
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
