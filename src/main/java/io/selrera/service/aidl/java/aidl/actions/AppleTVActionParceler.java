/*
 * Converts Apple TV action settings to and from an Android Parcel for the action parceler
 * contract, keyed by the APPLE_TV kind. parcelSettings wraps the settings in a Parcelable holder
 * and passes it to ParcelHelper. unparcelSettings reads a holder back through its CREATOR and
 * unwraps the settings. The holder writes four fields, each in its own field parcelable, and its
 * Parcel constructor reads them back in the same order, because Parcel data is read sequentially
 * with no field names.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.AppleTVAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.AppleTVActionParcelable;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SeekDirectionParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.AppleTvActionSettings;

public class AppleTVActionParceler implements ActionParceler<AppleTvActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return AppleTVAction.Type.APPLE_TV;
    }

    @Override
    public void parcelSettings(Parcel out, AppleTvActionSettings settings, int flags) {
        ParcelHelper.write(out, new AppleTVActionHolder(settings), flags);
    }

    @Override
    public AppleTvActionSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, AppleTVActionHolder.CREATOR).appleTVAction;
    }

    /**
     * Parcelable wrapper that gives the settings object a writeToParcel and CREATOR pair without
     * changing the settings class itself.
     */
    public static class AppleTVActionHolder implements Parcelable {
        public final AppleTvActionSettings appleTVAction;

        public AppleTVActionHolder(AppleTvActionSettings appleTVAction) {
            this.appleTVAction = appleTVAction;
        }

        /**
         * The reads must follow writeToParcel's order exactly: action, state string, seek
         * direction, optional integer. Swapping two of them would hand one field's bytes to
         * another field's reader.
         */
        protected AppleTVActionHolder(Parcel in) {
            appleTVAction = new AppleTvActionSettings(ParcelHelper.read(in, AppleTVActionParcelable.CREATOR).field,
                    ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    ParcelHelper.read(in, SeekDirectionParcelable.CREATOR).field,
                    ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Each getter result is wrapped in the parcelable whose CREATOR the Parcel constructor
            // uses at the same position.
            ParcelHelper.write(out, new AppleTVActionParcelable(appleTVAction.getAppleTvAction()), flags);
            ParcelHelper.write(out, new StringValueParcelable(appleTVAction.getActionState()), flags);
            ParcelHelper.write(out, new SeekDirectionParcelable(appleTVAction.getSeekDirection()), flags);
            ParcelHelper.write(out, new NullableIntegerFieldParcel(appleTVAction.getOptionalValue()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator used by unparcelSettings to rebuild the holder from the parcel.
         */
        public static final Parcelable.Creator<AppleTVActionHolder> CREATOR = new Creator<AppleTVActionHolder>() {
            @Override
            public AppleTVActionHolder createFromParcel(Parcel in) {
                return new AppleTVActionHolder(in);
            }

            @Override
            public AppleTVActionHolder[] newArray(int size) {
                return new AppleTVActionHolder[size];
            }
        };
    }
}
