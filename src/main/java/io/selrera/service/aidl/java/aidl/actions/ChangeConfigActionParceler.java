/*
 * Converts change-config action settings to and from a Parcel for the CHANGE_CONFIG kind. Settings
 * are wrapped in ChangeConfigActionHolder. That holder writes two fields, a multi-select set and a
 * string, and reads them back in the same order to rebuild the settings. The parceler methods only
 * wrap or unwrap the holder, so the holder defines the parcel layout.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.ChangeConfigAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;

public class ChangeConfigActionParceler implements ActionParceler<ChangeConfigActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return ChangeConfigAction.Type.CHANGE_CONFIG;
    }

    @Override
    public void parcelSettings(Parcel out, ChangeConfigActionSettings settings, int flags) {
        ParcelHelper.write(out, new ChangeConfigActionHolder(settings), flags);
    }

    @Override
    public ChangeConfigActionSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, ChangeConfigActionHolder.CREATOR).changeConfigAction;
    }

    /**
     * Parcelable carrier for the settings, needed because ParcelHelper reads and writes Parcelable
     * objects through a CREATOR.
     */
    public static class ChangeConfigActionHolder implements Parcelable {
        public final ChangeConfigActionSettings changeConfigAction;

        public ChangeConfigActionHolder(ChangeConfigActionSettings changeConfigAction) {
            this.changeConfigAction = changeConfigAction;
        }

        /**
         * Reads the multi-select field first and the string second, mirroring writeToParcel.
         * Reversing them would make each reader consume the other field's data.
         */
        protected ChangeConfigActionHolder(Parcel in) {
            changeConfigAction = new ChangeConfigActionSettings(ParcelHelper.read(in, GenericMultiSelectParcelable.CREATOR).field,
                    ParcelHelper.read(in, StringValueParcelable.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The flics field's selected set is written as a marker, a count and then each item,
            // so an empty selection still occupies two integers.
            ParcelHelper.write(out, new GenericMultiSelectParcelable(changeConfigAction.getFlicsField()), flags);
            ParcelHelper.write(out, new StringValueParcelable(changeConfigAction.getConfigField()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator invoked by unparcelSettings to rebuild the holder.
         */
        public static final Creator<ChangeConfigActionHolder> CREATOR = new Creator<ChangeConfigActionHolder>() {
            @Override
            public ChangeConfigActionHolder createFromParcel(Parcel in) {
                return new ChangeConfigActionHolder(in);
            }

            @Override
            public ChangeConfigActionHolder[] newArray(int size) {
                return new ChangeConfigActionHolder[size];
            }
        };
    }
}
