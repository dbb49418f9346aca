/*
 * Converts change-config action settings to and from an RPC Parcel. parcelSettings wraps the
 * settings in ChangeConfigSettingsParcel, and unparcelSettings reads that wrapper back and returns
 * its settings. The wrapper holds two fields, each written through its own codec. They are read
 * back in the same order they were written, so both sides must change together.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.ChangeConfigAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;

public class ChangeConfigActionParceler implements ActionParceler<ChangeConfigActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        // Reports the change-config kind so this parceler is associated with those actions.
        return ChangeConfigAction.Type.CHANGE_CONFIG;
    }

    @Override
    public void parcelSettings(Parcel out, ChangeConfigActionSettings settings) {
        out.writeTypedObject(new ChangeConfigSettingsParcel(settings));
    }

    @Override
    public ChangeConfigActionSettings unparcelSettings(Parcel in) {
        return in.readTypedObject(ChangeConfigSettingsParcel.CREATOR).settings;
    }

    public static class ChangeConfigSettingsParcel implements Parcelable {

        /**
         * Creator handed to readTypedObject in unparcelSettings; it builds instances through the
         * Parcel constructor.
         */
        public static final Creator<ChangeConfigSettingsParcel> CREATOR = new Creator<ChangeConfigSettingsParcel>() {
            @Override
            public ChangeConfigSettingsParcel createFromParcel(Parcel source) {
                return new ChangeConfigSettingsParcel(source);
            }

            @Override
            public ChangeConfigSettingsParcel[] newArray(int size) {
                return new ChangeConfigSettingsParcel[size];
            }
        };

        public final ChangeConfigActionSettings settings;

        public ChangeConfigSettingsParcel(ChangeConfigActionSettings settings) {
            this.settings = settings;
        }

        protected ChangeConfigSettingsParcel(Parcel in) {
            // The first read must decode the value written from getFlicsField and the second the
            // one from getConfigField. Left-to-right argument evaluation keeps that order.
            this.settings = new ChangeConfigActionSettings(
                    in.readTypedObject(LifxLanFieldParcel.CREATOR).field,
                    in.readTypedObject(ActionFieldParceler.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The written order is the read order: the flics field through LifxLanFieldParcel
            // first, then the config field through ActionFieldParceler.
            dest.writeTypedObject(new LifxLanFieldParcel(settings.getFlicsField()));
            dest.writeTypedObject(new ActionFieldParceler(settings.getConfigField()));
        }
    }
}
