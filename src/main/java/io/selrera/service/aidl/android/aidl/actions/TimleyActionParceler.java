/*
 * Carries a timely action's five fields across a Parcel. parcelSettings wraps the
 * TimelyActionConfig in ParcelHolder, whose writeToParcel emits one field parcel per getter.
 * unparcelSettings reads a holder via CREATOR, whose Parcel constructor reads the same parcels and
 * passes them to the TimelyActionConfig constructor. The stream is purely positional, so the write
 * and read sequences are a pair that must change together.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.TimelyAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.TimelyActionFieldParcel;
import io.selrera.settings.android.actions.TimelyActionConfig;
import io.selrera.settings.java.fields.TimelyActionField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PlainStringField;

public class TimleyActionParceler implements ActionParceler<TimelyActionConfig> {
    @Override
    public void parcelSettings(Parcel p, TimelyActionConfig settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public TimelyActionConfig unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TimelyAction.Type.TIMELY;
    }

    public static class ParcelHolder implements Parcelable {
        public final TimelyActionConfig settings;

        public ParcelHolder(TimelyActionConfig settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // Argument order follows the write order: action field, time field, first preset,
            // second preset, message. The two presets use the same parcel type and the same cast.
            // Swapping them here would not fail; it would silently exchange their values.
            this.settings = new TimelyActionConfig(
                    (TimelyActionField) ParcelHelper.read(in, TimelyActionFieldParcel.CREATOR).field,
                    (SingleStringSelectField) ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            // Zero: the written data holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new TimelyActionFieldParcel(settings.getTimelyAction()), flags);
            ParcelHelper.write(dest, new StringValueParcelable(settings.getTimeField()), flags);
            // The first preset must precede the second, matching the two identical reads in the
            // Parcel constructor, which tell them apart only by position.
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getPresetFirst()), flags);
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getPresetSecond()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getMessage()), flags);
        }

        /**
         * Android rebuilds the holder through a static field named CREATOR, and unparcelSettings
         * passes it to ParcelHelper.read.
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
