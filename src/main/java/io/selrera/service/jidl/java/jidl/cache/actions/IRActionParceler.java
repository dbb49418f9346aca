/*
 * Converts a ConfigAction to and from a Parcel for the action kind returned by getType. Its
 * primary and secondary fields are written as a PlainStringField through SettingsFieldsParcel,
 * then a RecordingItemsField through ListFieldCodec. The parcel constructor reads them in the same
 * order. Unlike the other wrappers in these parcelers, this parcel constructor is public, so it
 * can also be called directly.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.IRAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ListFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.ConfigAction;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.RecordingItemsField;

public class IRActionParceler implements ActionParceler<ConfigAction> {
    @Override
    public void parcelSettings(Parcel parcel, ConfigAction settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public ConfigAction unparcelSettings(Parcel parcel) {
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return IRAction.Type.IR;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final ConfigAction settings) {
            this.settings = settings;
        }

        /**
         * Reads primary first and secondary second, matching writeToParcel. Each field is cast, so
         * a codec that returns another field type throws ClassCastException.
         */
        public Wrapper(Parcel parcel) {
            this.settings = new ConfigAction((PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).field,
                    (RecordingItemsField) parcel.readTypedObject(ListFieldCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Reads the fields directly rather than through getters, so the parcel holds whatever
            // primary and secondary reference at the moment this runs.
            parcel.writeTypedObject(new SettingsFieldsParcel(this.settings.primary));
            parcel.writeTypedObject(new ListFieldCodec(this.settings.secondary));
        }

        public final ConfigAction settings;

        /**
         * Creator passed to readTypedObject in unparcelSettings; newArray gives an array of nulls
         * sized as requested.
         */
        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel parcel) {
                return createWrapper(parcel);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return createWrapperArray(size);
            }

            public Wrapper createWrapper(Parcel parcel) {
                return new Wrapper(parcel);
            }

            public Wrapper[] createWrapperArray(int size) {
                return new Wrapper[size];
            }
        };
    }
}
