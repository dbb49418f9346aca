/*
 * Converts LightifyActionSettings to and from a Parcel by wrapping them in the nested
 * LightifySettingsParcel. That wrapper writes six setting fields, each through its own codec, and
 * rebuilds the settings from them in the same order. parcelSettings and unparcelSettings are the
 * outer entry points, the CREATOR turns a parcel back into the wrapper, and getType tags which
 * action kind this parceler handles. Writing and reading share no state, so the fixed field order
 * is the only contract between them.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.LightifyAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.FloatColorCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LightColorModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LightColorRandomModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.LightifyActionSettings;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LightColorRandomModeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.ColorField;

public class LightifyActionParceler implements ActionParceler<LightifyActionSettings> {


    @Override
    public void parcelSettings(Parcel p, LightifyActionSettings settings) {
        // The settings travel as one typed object, so the reader must use
        // LightifySettingsParcel.CREATOR to take them back out.
        p.writeTypedObject(new LightifySettingsParcel(settings));
    }

    @Override
    public LightifyActionSettings unparcelSettings(Parcel p) {
        LightifySettingsParcel settings = p.readTypedObject(LightifySettingsParcel.CREATOR);
        // Only the wrapped settings are returned; the wrapper itself is dropped once its settings
        // are extracted.
        return settings.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LightifyAction.Type.LIGHTIFY;
    }

    public static class LightifySettingsParcel implements Parcelable {
        public final LightifyActionSettings settings;

        /**
         * Both overrides forward to the named helpers: createFromParcel runs the protected Parcel
         * constructor, and newArray allocates an empty array of the given length.
         */
        public static final Creator<LightifySettingsParcel> CREATOR = new Creator<LightifySettingsParcel>() {
            public LightifySettingsParcel readSettings(Parcel source) {
                return new LightifySettingsParcel(source);
            }

            public LightifySettingsParcel[] settingsArray(int len) {
                return new LightifySettingsParcel[len];
            }

            @Override
            public LightifySettingsParcel createFromParcel(Parcel source) {
                return readSettings(source);
            }

            @Override
            public LightifySettingsParcel[] newArray(int len) {
                return settingsArray(len);
            }
        };

        public LightifySettingsParcel(LightifyActionSettings settings) {
            this.settings = settings;
        }

        protected LightifySettingsParcel(Parcel p) {
            // Fields are read in exactly the order writeToParcel writes them, which is also the
            // settings constructor's parameter order. Each read uses the factory of the codec that
            // wrote that slot, and the cast recovers the concrete field type the constructor
            // expects.
            this.settings = new LightifyActionSettings(
                    (MultiStringSelectField) p.readTypedObject(LifxLanFieldParcel.factory).field,
                    (SwitchField) p.readTypedObject(SwitchFieldParcel.factory).field,
                    (LightColorModeField) p.readTypedObject(LightColorModeCache.factory).field,
                    (ColorField) p.readTypedObject(FloatColorCache.factory).field,
                    (LightColorRandomModeField) p.readTypedObject(LightColorRandomModeCache.factory).field,
                    (MultiIntegerField) p.readTypedObject(IntegerGroupFieldCodec.CREATOR).field
            );
        }

        @Override
        public void writeToParcel(Parcel p) {
            // Swapping or dropping any of these six writes puts the reader out of step, because it
            // reads the slots purely by position.
            p.writeTypedObject(new LifxLanFieldParcel(settings.getLightOn()));
            p.writeTypedObject(new SwitchFieldParcel(settings.getSwitchMode()));
            p.writeTypedObject(new LightColorModeCache(settings.getColorMode()));
            p.writeTypedObject(new FloatColorCache(settings.getChosenColor()));
            p.writeTypedObject(new LightColorRandomModeCache(settings.getRandomMode()));
            p.writeTypedObject(new IntegerGroupFieldCodec(settings.getRandomColor()));
        }
    }
}
