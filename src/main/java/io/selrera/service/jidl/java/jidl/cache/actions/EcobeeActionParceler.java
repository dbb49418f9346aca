/*
 * Converts Ecobee thermostat action settings to and from an RPC Parcel. The outer parceler writes
 * the settings as one typed EcobeeSettingsParcel and unwraps it on read. The wrapper serializes
 * seven fields: five Ecobee-specific codecs, an integer group for hold hours, and the thermostat
 * field. They are read back positionally, so the write and read order must match field for field.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.EcobeeAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.EcobeeActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.EcobeeAlterActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.EcobeeClimateCache;
import io.selrera.service.jidl.java.jidl.cache.codec.EcobeeFanModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.EcobeeHoldModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.EcobeeThermostatAction;

/**
 * Here the settings type is EcobeeThermostatAction; the ActionParceler contract uses it for both
 * parcelSettings and unparcelSettings.
 */
public class EcobeeActionParceler implements ActionParceler<EcobeeThermostatAction> {

    @Override
    public Manager.Entity.Kind getType() {
        // Reports the Ecobee action kind served by this parceler.
        return EcobeeAction.Type.ECOBEE;
    }

    @Override
    public void parcelSettings(Parcel out, EcobeeThermostatAction settings) {
        out.writeTypedObject(new EcobeeSettingsParcel(settings));
    }

    @Override
    public EcobeeThermostatAction unparcelSettings(Parcel in) {
        return in.readTypedObject(EcobeeSettingsParcel.CREATOR).settings;
    }

    public static class EcobeeSettingsParcel implements Parcelable {

        public static final Creator<EcobeeSettingsParcel> CREATOR = new Creator<EcobeeSettingsParcel>() {
            @Override
            public EcobeeSettingsParcel createFromParcel(Parcel source) {
                return new EcobeeSettingsParcel(source);
            }

            @Override
            public EcobeeSettingsParcel[] newArray(int size) {
                return new EcobeeSettingsParcel[size];
            }
        };

        public final EcobeeThermostatAction settings;

        public EcobeeSettingsParcel(EcobeeThermostatAction settings) {
            this.settings = settings;
        }

        protected EcobeeSettingsParcel(Parcel in) {
            // Left-to-right argument evaluation makes these reads follow writeToParcel: action,
            // alter action, fan mode, climate, hold mode, hold hours, thermostat. Each Ecobee
            // value has its own codec type, but the order still decides which bytes each codec
            // consumes.
            this.settings = new EcobeeThermostatAction(
                    in.readTypedObject(EcobeeActionCache.CREATOR).field,
                    in.readTypedObject(EcobeeAlterActionCache.CREATOR).field,
                    in.readTypedObject(EcobeeFanModeCache.CREATOR).field,
                    in.readTypedObject(EcobeeClimateCache.CREATOR).field,
                    in.readTypedObject(EcobeeHoldModeCache.CREATOR).field,
                    in.readTypedObject(IntegerGroupFieldCodec.CREATOR).field,
                    in.readTypedObject(ActionFieldParceler.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The write sequence must stay identical to the reads in the Parcel constructor;
            // inserting a field in the middle moves every later read.
            dest.writeTypedObject(new EcobeeActionCache(settings.getEcobeeAction()));
            dest.writeTypedObject(new EcobeeAlterActionCache(settings.getAlterAction()));
            dest.writeTypedObject(new EcobeeFanModeCache(settings.getFanMode()));
            dest.writeTypedObject(new EcobeeClimateCache(settings.getClimate()));
            dest.writeTypedObject(new EcobeeHoldModeCache(settings.getHoldMode()));
            // Hold hours go through the generic integer group codec rather than an Ecobee-specific
            // one.
            dest.writeTypedObject(new IntegerGroupFieldCodec(settings.getHoldHours()));
            dest.writeTypedObject(new ActionFieldParceler(settings.getThermostat()));
        }
    }
}
