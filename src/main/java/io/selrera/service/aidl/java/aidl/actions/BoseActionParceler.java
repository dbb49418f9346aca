/*
 * Converts Bose action settings to and from a Parcel for the BOSE action kind. The parceler wraps
 * settings in BoseActionHolder, which writes six fields in a fixed order and rebuilds the settings
 * by reading the same six in the same order. The speaker field and the preset field use different
 * parcel types: a plain integer parcel for the preset and a nullable integer parcel for the
 * volume. Because of that, each writer and its matching reader must stay paired when fields are
 * added or reordered.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.BoseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BoseActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.IntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.settings.java.actions.BoseActionSettings;

public class BoseActionParceler implements ActionParceler<BoseActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return BoseAction.Type.BOSE;
    }

    @Override
    public void parcelSettings(Parcel out, BoseActionSettings settings, int flags) {
        ParcelHelper.write(out, new BoseActionHolder(settings), flags);
    }

    @Override
    public BoseActionSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, BoseActionHolder.CREATOR).boseAction;
    }

    /**
     * Parcelable wrapper around the settings. It exists only to carry them through ParcelHelper's
     * write and read.
     */
    public static class BoseActionHolder implements Parcelable {
        public final BoseActionSettings boseAction;

        public BoseActionHolder(BoseActionSettings boseAction) {
            this.boseAction = boseAction;
        }

        /**
         * Arguments are read in writeToParcel's order: action, speaker string, navigate, volume
         * action, preset integer, nullable volume. The constructor receives them positionally, so
         * the read order also has to match the BoseActionSettings parameter order.
         */
        protected BoseActionHolder(Parcel in) {
            boseAction = new BoseActionSettings(ParcelHelper.read(in, BoseActionParcel.CREATOR).field,
                    ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    ParcelHelper.read(in, MusicNavigateFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, VolumeActionFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, IntegerFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelHelper.write(out, new BoseActionParcel(boseAction.getActionField()), flags);
            ParcelHelper.write(out, new StringValueParcelable(boseAction.getBoseSpeakerField()), flags);
            ParcelHelper.write(out, new MusicNavigateFieldParcel(boseAction.getNavigateField()), flags);
            ParcelHelper.write(out, new VolumeActionFieldParcel(boseAction.getVolumeActionField()), flags);
            // The preset goes through IntegerFieldParcel, while the volume on the next line uses
            // the nullable variant. Changing either writer requires the same change to the reader
            // at the same position.
            ParcelHelper.write(out, new IntegerFieldParcel(boseAction.getBosePresetField()), flags);
            ParcelHelper.write(out, new NullableIntegerFieldParcel(boseAction.getVolumeField()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator used by unparcelSettings to turn parcel bytes back into a holder.
         */
        public static final Creator<BoseActionHolder> CREATOR = new Creator<BoseActionHolder>() {
            @Override
            public BoseActionHolder createFromParcel(Parcel in) {
                return new BoseActionHolder(in);
            }

            @Override
            public BoseActionHolder[] newArray(int size) {
                return new BoseActionHolder[size];
            }
        };
    }
}
