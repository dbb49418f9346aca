/*
 * Parcels the settings-free EmptyAction for its action kind: the nested SmartThingsSettingsParcel
 * writes no fields and builds a fresh EmptyAction when read. parcelSettings still writes the
 * wrapper as a typed object, so unparcelSettings can read one back with CREATOR.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.SmartThingsAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.EmptyAction;

public class SmartThingsActionParceler implements ActionParceler<EmptyAction> {


    @Override
    public void parcelSettings(Parcel p, EmptyAction settings) {
        p.writeTypedObject(new SmartThingsSettingsParcel(settings));
    }

    @Override
    public EmptyAction unparcelSettings(Parcel p) {
        SmartThingsSettingsParcel settings = p.readTypedObject(SmartThingsSettingsParcel.CREATOR);
        return settings.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SmartThingsAction.Type.SMARTTHINGS;
    }

    public static class SmartThingsSettingsParcel implements Parcelable {
        /**
         * On the reading side this holds a new EmptyAction, never the instance that was passed to
         * parcelSettings.
         */
        public final EmptyAction settings;

        public static final Creator<SmartThingsSettingsParcel> CREATOR = new Creator<SmartThingsSettingsParcel>() {
            public SmartThingsSettingsParcel readSettings(Parcel source) {
                return new SmartThingsSettingsParcel(source);
            }

            public SmartThingsSettingsParcel[] settingsArray(int len) {
                return new SmartThingsSettingsParcel[len];
            }

            @Override
            public SmartThingsSettingsParcel createFromParcel(Parcel source) {
                return readSettings(source);
            }

            @Override
            public SmartThingsSettingsParcel[] newArray(int len) {
                return settingsArray(len);
            }
        };

        public SmartThingsSettingsParcel(EmptyAction settings) {
            this.settings = settings;
        }

        protected SmartThingsSettingsParcel(Parcel p) {
            // Nothing is read from the parcel, matching writeToParcel, so a new EmptyAction is the
            // whole result.
            this.settings = new EmptyAction();
        }

        /**
         * Writes nothing because EmptyAction carries no fields; adding a field here would need a
         * matching read in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel p) {
        }
    }
}
