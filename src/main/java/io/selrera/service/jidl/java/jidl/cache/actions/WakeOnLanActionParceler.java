/*
 * Converts WakeOnLanActionSettings to and from a Parcel. The MAC address and broadcast address are
 * both plain string fields sent through the same SettingsFieldsParcel codec. Only their order
 * tells them apart, so the write order in writeToParcel and the read order in the constructor must
 * match.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.WakeOnLanAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.WakeOnLanActionSettings;
import io.selrera.settings.java.fields.PlainStringField;

public class WakeOnLanActionParceler implements ActionParceler<WakeOnLanActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, WakeOnLanActionSettings settings) {
        parcel.writeTypedObject(new WakeOnLanActionSettingsParcel(settings));
    }

    @Override
    public WakeOnLanActionSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(WakeOnLanActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeOnLanAction.Type.WAKE_ON_LAN;
    }

    public static class WakeOnLanActionSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<WakeOnLanActionSettingsParcel> CREATOR = new Parcelable.Creator<WakeOnLanActionSettingsParcel>() {
            @Override
            public WakeOnLanActionSettingsParcel[] newArray(int size) {
                return new WakeOnLanActionSettingsParcel[size];
            }

            @Override
            public WakeOnLanActionSettingsParcel createFromParcel(Parcel parcel) {
                return new WakeOnLanActionSettingsParcel(parcel);
            }
        };
        public final WakeOnLanActionSettings settings;

        public WakeOnLanActionSettingsParcel(WakeOnLanActionSettings settings) {
            this.settings = settings;
        }

        protected WakeOnLanActionSettingsParcel(Parcel parcel) {
            // Both reads use the same creator, and left-to-right argument evaluation makes the
            // first entry read the first constructor argument. Swapping the two writes would pass
            // both casts but exchange the MAC and broadcast addresses.
            settings = new WakeOnLanActionSettings((PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).settingsField, (PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).settingsField);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // MAC address first, broadcast address second.
            parcel.writeTypedObject(new SettingsFieldsParcel(settings.getMacAddressField()));
            parcel.writeTypedObject(new SettingsFieldsParcel(settings.getBroadcastAddressField()));
        }
    }
}
