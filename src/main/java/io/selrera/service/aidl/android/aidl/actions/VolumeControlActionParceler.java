/*
 * Carries a volume-control action's four fields across a Parcel. parcelSettings wraps the
 * VolumeAction in ParcelHolder, whose writeToParcel writes one field parcel per field.
 * unparcelSettings reads a holder through CREATOR, whose Parcel constructor reads the same four
 * parcels in the same sequence and builds a new VolumeAction. Field identity comes only from
 * position in the stream, so the two sequences must be edited together.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.VolumeControlAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.VolumeTypeFieldParcel;
import io.selrera.settings.android.actions.VolumeAction;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.VolumeTypeField;
import io.selrera.settings.java.fields.MultiIntegerField;

public class VolumeControlActionParceler implements ActionParceler<VolumeAction> {
    @Override
    public void parcelSettings(Parcel p, VolumeAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public VolumeAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VolumeControlAction.Type.VOLUME_CONTROL;
    }

    public static class ParcelHolder implements Parcelable {
        public final VolumeAction settings;

        public ParcelHolder(VolumeAction settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // Reads action, level, type, then switch, matching writeToParcel. Each position has
            // its own parcel type, so reading a slot with the wrong creator consumes another
            // field's data.
            this.settings = new VolumeAction(
                    (VolumeActionField) ParcelHelper.read(in, VolumeActionFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (VolumeTypeField) ParcelHelper.read(in, VolumeTypeFieldParcel.CREATOR).field,
                    (SwitchField) ParcelHelper.read(in, SwitchModeParcelable.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new VolumeActionFieldParcel(settings.getVolumeAction()), flags);
            // The level is an integer field, written after the action and before the type.
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getVolumeLevel()), flags);
            ParcelHelper.write(dest, new VolumeTypeFieldParcel(settings.getVolumeType()), flags);
            ParcelHelper.write(dest, new SwitchModeParcelable(settings.getSwitchValue()), flags);
        }

        /**
         * Android rebuilds the holder through this static field, so its name must stay CREATOR.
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
