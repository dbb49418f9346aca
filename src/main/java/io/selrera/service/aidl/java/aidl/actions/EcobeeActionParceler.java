/*
 * Converts Ecobee thermostat action settings to and from a Parcel for the ECOBEE kind. The
 * parceler wraps an EcobeeThermostatAction in EcobeeActionHolder. The holder writes seven fields
 * in a fixed order and reads them back in that order to build a new instance. Most fields have
 * their own parcel type, and the hold hours value uses the nullable integer parcel. The thermostat
 * itself goes last as a string.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.EcobeeAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.EcobeeActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.EcobeeAlterActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.EcobeeClimateParcel;
import io.selrera.service.aidl.java.aidl.parcel.EcobeeFanModeParcel;
import io.selrera.service.aidl.java.aidl.parcel.EcobeeHoldModeParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.EcobeeThermostatAction;

public class EcobeeActionParceler implements ActionParceler<EcobeeThermostatAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return EcobeeAction.Type.ECOBEE;
    }

    @Override
    public void parcelSettings(Parcel out, EcobeeThermostatAction settings, int flags) {
        ParcelHelper.write(out, new EcobeeActionHolder(settings), flags);
    }

    @Override
    public EcobeeThermostatAction unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, EcobeeActionHolder.CREATOR).ecobeeAction;
    }

    /**
     * Parcelable holder carrying the thermostat action through ParcelHelper.
     */
    public static class EcobeeActionHolder implements Parcelable {
        public final EcobeeThermostatAction ecobeeAction;

        public EcobeeActionHolder(EcobeeThermostatAction ecobeeAction) {
            this.ecobeeAction = ecobeeAction;
        }

        protected EcobeeActionHolder(Parcel in) {
            // The reads follow writeToParcel's order: action, alter action, fan mode, climate,
            // hold mode, hold hours, thermostat string. The results go positionally into the
            // constructor, so its parameter order must match as well. A mismatch between two
            // differently typed parcels would feed one reader the wrong bytes, and every field
            // after it would shift too.
            ecobeeAction = new EcobeeThermostatAction(ParcelHelper.read(in, EcobeeActionParcel.CREATOR).field,
                    ParcelHelper.read(in, EcobeeAlterActionParcel.CREATOR).field,
                    ParcelHelper.read(in, EcobeeFanModeParcel.CREATOR).field,
                    ParcelHelper.read(in, EcobeeClimateParcel.CREATOR).field,
                    ParcelHelper.read(in, EcobeeHoldModeParcel.CREATOR).field,
                    ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, StringValueParcelable.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelHelper.write(out, new EcobeeActionParcel(ecobeeAction.getEcobeeAction()), flags);
            ParcelHelper.write(out, new EcobeeAlterActionParcel(ecobeeAction.getAlterAction()), flags);
            ParcelHelper.write(out, new EcobeeFanModeParcel(ecobeeAction.getFanMode()), flags);
            ParcelHelper.write(out, new EcobeeClimateParcel(ecobeeAction.getClimate()), flags);
            ParcelHelper.write(out, new EcobeeHoldModeParcel(ecobeeAction.getHoldMode()), flags);
            // Hold hours may be unset, so it goes through the nullable integer parcel rather than
            // a plain integer one.
            ParcelHelper.write(out, new NullableIntegerFieldParcel(ecobeeAction.getHoldHours()), flags);
            ParcelHelper.write(out, new StringValueParcelable(ecobeeAction.getThermostat()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator used by unparcelSettings to rebuild the holder.
         */
        public static final Creator<EcobeeActionHolder> CREATOR = new Creator<EcobeeActionHolder>() {
            @Override
            public EcobeeActionHolder createFromParcel(Parcel in) {
                return new EcobeeActionHolder(in);
            }

            @Override
            public EcobeeActionHolder[] newArray(int size) {
                return new EcobeeActionHolder[size];
            }
        };
    }
}
