/*
 * Converts Flic control action settings to and from an RPC Parcel. The outer parceler writes the
 * settings as one typed FlicControlSettingsParcel and returns its settings after reading. The
 * wrapper holds two fields, a target and a switch value, each written through its own codec. They
 * are read back in the same order they were written.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.FlicControlAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.FlicSwitchCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.FlicSwitchAction;

public class FlicControlActionParceler implements ActionParceler<FlicSwitchAction> {

    @Override
    public Manager.Entity.Kind getType() {
        // Binds this parceler to the Flic control action kind, while its settings type is
        // FlicSwitchAction.
        return FlicControlAction.Type.FLIC_CONTROL;
    }

    @Override
    public void parcelSettings(Parcel out, FlicSwitchAction settings) {
        out.writeTypedObject(new FlicControlSettingsParcel(settings));
    }

    @Override
    public FlicSwitchAction unparcelSettings(Parcel in) {
        // Only the decoded FlicSwitchAction is returned; the wrapper is dropped.
        return in.readTypedObject(FlicControlSettingsParcel.CREATOR).settings;
    }

    public static class FlicControlSettingsParcel implements Parcelable {

        public static final Creator<FlicControlSettingsParcel> CREATOR = new Creator<FlicControlSettingsParcel>() {
            @Override
            public FlicControlSettingsParcel createFromParcel(Parcel source) {
                return new FlicControlSettingsParcel(source);
            }

            @Override
            public FlicControlSettingsParcel[] newArray(int size) {
                return new FlicControlSettingsParcel[size];
            }
        };

        public final FlicSwitchAction settings;

        public FlicControlSettingsParcel(FlicSwitchAction settings) {
            this.settings = settings;
        }

        protected FlicControlSettingsParcel(Parcel in) {
            // The target is read first and the switch value second, matching the writes below;
            // Java's left-to-right argument evaluation guarantees that order.
            this.settings = new FlicSwitchAction(
                    in.readTypedObject(LifxLanFieldParcel.CREATOR).field,
                    in.readTypedObject(FlicSwitchCache.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The target must be written before the switch value, or the reads in the Parcel
            // constructor would apply each codec to the wrong data.
            dest.writeTypedObject(new LifxLanFieldParcel(settings.getTarget()));
            dest.writeTypedObject(new FlicSwitchCache(settings.getFlicSwitch()));
        }
    }

}
