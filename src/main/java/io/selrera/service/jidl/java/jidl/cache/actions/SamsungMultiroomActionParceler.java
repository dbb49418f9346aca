/*
 * Converts SamsungMultiroomActionSettings to and from a Parcel by way of the nested
 * SamsungMultiroomSettingsParcel, which carries two fields: the action selection and a
 * single-string option. parcelSettings writes the wrapper as a typed object, unparcelSettings
 * reads it back through CREATOR and unwraps the settings, and getType names the action kind
 * handled.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.SamsungMultiroomAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SamsungMultiroomActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SamsungMultiroomActionSettings;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class SamsungMultiroomActionParceler implements ActionParceler<SamsungMultiroomActionSettings> {


    @Override
    public void parcelSettings(Parcel p, SamsungMultiroomActionSettings settings) {
        // The reader must use SamsungMultiroomSettingsParcel.CREATOR to read this typed object
        // back.
        p.writeTypedObject(new SamsungMultiroomSettingsParcel(settings));
    }

    @Override
    public SamsungMultiroomActionSettings unparcelSettings(Parcel p) {
        SamsungMultiroomSettingsParcel settings = p.readTypedObject(SamsungMultiroomSettingsParcel.CREATOR);
        return settings.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SamsungMultiroomAction.Type.SAMSUNG_MULTIROOM;
    }

    public static class SamsungMultiroomSettingsParcel implements Parcelable {
        public final SamsungMultiroomActionSettings settings;

        /**
         * createFromParcel and newArray forward to readSettings and settingsArray, which build a
         * wrapper from the parcel or allocate an array of the requested length.
         */
        public static final Creator<SamsungMultiroomSettingsParcel> CREATOR = new Creator<SamsungMultiroomSettingsParcel>() {
            public SamsungMultiroomSettingsParcel readSettings(Parcel source) {
                return new SamsungMultiroomSettingsParcel(source);
            }

            public SamsungMultiroomSettingsParcel[] settingsArray(int len) {
                return new SamsungMultiroomSettingsParcel[len];
            }

            @Override
            public SamsungMultiroomSettingsParcel createFromParcel(Parcel source) {
                return readSettings(source);
            }

            @Override
            public SamsungMultiroomSettingsParcel[] newArray(int len) {
                return settingsArray(len);
            }
        };

        public SamsungMultiroomSettingsParcel(SamsungMultiroomActionSettings settings) {
            this.settings = settings;
        }

        protected SamsungMultiroomSettingsParcel(Parcel p) {
            // Reads the action field first and the option second, the same order writeToParcel
            // uses. Each slot is decoded by the factory of the codec that wrote it and cast to the
            // constructor's parameter type.
            this.settings = new SamsungMultiroomActionSettings(
                    (SamsungMultiroomActionField) p.readTypedObject(SamsungMultiroomActionFieldParceler.factory).field,
                    (SingleStringSelectField) p.readTypedObject(ActionFieldParceler.factory).field
            );
        }

        @Override
        public void writeToParcel(Parcel p) {
            // The order here is the wire layout; reversing it would hand each codec the other's
            // data.
            p.writeTypedObject(new SamsungMultiroomActionFieldParceler(settings.getSamsungAction()));
            p.writeTypedObject(new ActionFieldParceler(settings.getSamsungOption()));
        }
    }
}
