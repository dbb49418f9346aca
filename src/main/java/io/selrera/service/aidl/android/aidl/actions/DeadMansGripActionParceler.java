/*
 * Parcels TimeSnoozeAction settings for the DEAD_MANS_GRIP action kind. parcelSettings wraps the
 * settings in a DeadMansGripActionHolder and writes it, and unparcelSettings reads a holder back
 * and returns its settings. The holder writes three field parcels: a string value, then optional
 * integers, then a nullable integer. Its parcel constructor reads them in exactly that order, so
 * any change to one side must be mirrored on the other.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.DeadMansGripAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalIntegersParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.android.actions.TimeSnoozeAction;
import io.selrera.settings.java.fields.DurationField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class DeadMansGripActionParceler implements ActionParceler<TimeSnoozeAction> {
    @Override
    public void parcelSettings(Parcel out, TimeSnoozeAction settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new DeadMansGripActionHolder(settings), parcelableFlags);
    }

    @Override
    public TimeSnoozeAction unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, DeadMansGripActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return DeadMansGripAction.Type.DEAD_MANS_GRIP;
    }

    public static class DeadMansGripActionHolder implements Parcelable {
        public final TimeSnoozeAction settings;

        public DeadMansGripActionHolder(TimeSnoozeAction settings) {
            this.settings = settings;
        }

        protected DeadMansGripActionHolder(Parcel in) {
            // Arguments are evaluated left to right, so the three parcels are consumed in write
            // order. Each field is cast to the constructor's parameter type, so getCountField()
            // must come back as a DurationField and getSnoozeValue() as a MultiIntegerField, or a
            // ClassCastException is thrown.
            settings = new TimeSnoozeAction(
                    (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field,
                    (DurationField) ParcelHelper.readParcelable(in, OptionalIntegersParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field
            );
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new StringValueParcelable(settings.getTimeValue()), flags);
            ParcelHelper.writeParcelable(dest, new OptionalIntegersParcel(settings.getCountField()), flags);
            // This is written last, so it is also read last, as the third constructor argument.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getSnoozeValue()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<DeadMansGripActionHolder> CREATOR = new Parcelable.Creator<DeadMansGripActionHolder>() {
            @Override
            public DeadMansGripActionHolder createFromParcel(Parcel in) {
                return new DeadMansGripActionHolder(in);
            }

            @Override
            public DeadMansGripActionHolder[] newArray(int size) {
                return new DeadMansGripActionHolder[size];
            }
        };
    }
}
