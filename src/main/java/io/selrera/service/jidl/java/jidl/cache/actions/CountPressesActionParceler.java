/*
 * Converts count-presses action settings to and from an RPC Parcel. The outer parceler wraps the
 * settings in CountPressesSettingsParcel when writing and returns its settings after reading. The
 * wrapper carries one string-valued field, written and read through SettingsFieldsParcel. Any
 * field added later must be appended at the same position in both the write and the read.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.CountPressesAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.CountPressesActionSettings;

public class CountPressesActionParceler implements ActionParceler<CountPressesActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        // Associates this parceler with the count-presses action kind.
        return CountPressesAction.Type.COUNT_PRESSES;
    }

    @Override
    public void parcelSettings(Parcel out, CountPressesActionSettings settings) {
        out.writeTypedObject(new CountPressesSettingsParcel(settings));
    }

    @Override
    public CountPressesActionSettings unparcelSettings(Parcel in) {
        return in.readTypedObject(CountPressesSettingsParcel.CREATOR).settings;
    }

    public static class CountPressesSettingsParcel implements Parcelable {

        /**
         * readTypedObject uses this creator; createFromParcel decodes through the Parcel
         * constructor.
         */
        public static final Creator<CountPressesSettingsParcel> CREATOR = new Creator<CountPressesSettingsParcel>() {
            @Override
            public CountPressesSettingsParcel createFromParcel(Parcel source) {
                return new CountPressesSettingsParcel(source);
            }

            @Override
            public CountPressesSettingsParcel[] newArray(int size) {
                return new CountPressesSettingsParcel[size];
            }
        };

        public final CountPressesActionSettings settings;

        public CountPressesSettingsParcel(CountPressesActionSettings settings) {
            this.settings = settings;
        }

        protected CountPressesSettingsParcel(Parcel in) {
            // There is a single read here, so it must match the single write of the string value
            // below.
            this.settings = new CountPressesActionSettings(
                    in.readTypedObject(SettingsFieldsParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The value from getStringValue is the only thing written for these settings.
            dest.writeTypedObject(new SettingsFieldsParcel(settings.getStringValue()));
        }
    }
}
