/*
 * Converts count-presses action settings to and from a Parcel for the COUNT_PRESSES kind.
 * CountPressesActionHolder writes a single optional string-select field and reads it back to build
 * the settings. The parceler methods only wrap the settings in that holder or unwrap them from it.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.CountPressesAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.java.actions.CountPressesActionSettings;

public class CountPressesActionParceler implements ActionParceler<CountPressesActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return CountPressesAction.Type.COUNT_PRESSES;
    }

    @Override
    public void parcelSettings(Parcel out, CountPressesActionSettings settings, int flags) {
        ParcelHelper.write(out, new CountPressesActionHolder(settings), flags);
    }

    @Override
    public CountPressesActionSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, CountPressesActionHolder.CREATOR).countPressesAction;
    }

    /**
     * Parcelable wrapper carrying the settings through ParcelHelper.
     */
    public static class CountPressesActionHolder implements Parcelable {
        public final CountPressesActionSettings countPressesAction;

        public CountPressesActionHolder(CountPressesActionSettings countPressesAction) {
            this.countPressesAction = countPressesAction;
        }

        protected CountPressesActionHolder(Parcel in) {
            // The only field is read with StringSelectFieldParcel, matching the writer below. An
            // unset value is written as a marker plus a zero presence byte and is rebuilt as an
            // empty selection.
            countPressesAction = new CountPressesActionSettings(ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelHelper.write(out, new StringSelectFieldParcel(countPressesAction.getPlainString()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator used by unparcelSettings to rebuild the holder.
         */
        public static final Creator<CountPressesActionHolder> CREATOR = new Creator<CountPressesActionHolder>() {
            @Override
            public CountPressesActionHolder createFromParcel(Parcel in) {
                return new CountPressesActionHolder(in);
            }

            @Override
            public CountPressesActionHolder[] newArray(int size) {
                return new CountPressesActionHolder[size];
            }
        };
    }
}
