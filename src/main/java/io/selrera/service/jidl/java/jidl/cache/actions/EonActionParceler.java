/*
 * Converts Eon action settings to and from an RPC Parcel. parcelSettings wraps the settings in
 * EonSettingsParcel, and unparcelSettings reads it back and returns the settings. The wrapper
 * writes six fields in a fixed order and reads them in that same order. Two of the fields use the
 * same LifxLanFieldParcel codec, so their relative position is the only thing that keeps them
 * apart.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.EonAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.EonDimmerActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.EonTypeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.EonActionSettings;

public class EonActionParceler implements ActionParceler<EonActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        // Identifies the Eon action kind this parceler handles.
        return EonAction.Type.EON;
    }

    @Override
    public void parcelSettings(Parcel out, EonActionSettings settings) {
        out.writeTypedObject(new EonSettingsParcel(settings));
    }

    @Override
    public EonActionSettings unparcelSettings(Parcel in) {
        return in.readTypedObject(EonSettingsParcel.CREATOR).settings;
    }

    public static class EonSettingsParcel implements Parcelable {

        public static final Creator<EonSettingsParcel> CREATOR = new Creator<EonSettingsParcel>() {
            @Override
            public EonSettingsParcel createFromParcel(Parcel source) {
                return new EonSettingsParcel(source);
            }

            @Override
            public EonSettingsParcel[] newArray(int size) {
                return new EonSettingsParcel[size];
            }
        };

        public final EonActionSettings settings;

        /**
         * The reads run left to right: type, switch target, switch field, dimmer target, dimmer
         * action, dim level. The second and fourth reads are both LifxLanFieldParcel, so swapping
         * the switch and dimmer targets would parse without error but exchange the two values.
         */
        protected EonSettingsParcel(Parcel in) {
            this.settings = new EonActionSettings(
                    in.readTypedObject(EonTypeCache.CREATOR).field,
                    in.readTypedObject(LifxLanFieldParcel.CREATOR).field,
                    in.readTypedObject(SwitchFieldParcel.CREATOR).field,
                    in.readTypedObject(LifxLanFieldParcel.CREATOR).field,
                    in.readTypedObject(EonDimmerActionCache.CREATOR).field,
                    in.readTypedObject(IntegerGroupFieldCodec.CREATOR).field
            );
        }

        /**
         * Wraps existing settings for writing; the Parcel constructor above is the path used for
         * reading.
         */
        public EonSettingsParcel(EonActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The write order must mirror the Parcel constructor exactly, including where the two
            // target fields sit.
            dest.writeTypedObject(new EonTypeCache(settings.getEonType()));
            // The switch target is written second and the dimmer target fourth, both through the
            // same codec type.
            dest.writeTypedObject(new LifxLanFieldParcel(settings.getSwitchTarget()));
            dest.writeTypedObject(new SwitchFieldParcel(settings.getSwitchField()));
            dest.writeTypedObject(new LifxLanFieldParcel(settings.getDimmerTarget()));
            dest.writeTypedObject(new EonDimmerActionCache(settings.getDimmerAction()));
            dest.writeTypedObject(new IntegerGroupFieldCodec(settings.getDimLevelField()));
        }
    }
}
