/*
 * Stores the settings of an unsupported action as two plain string entries: the type name, then
 * the settings JSON as text. Writing wraps each string in ValueBox, ValueFieldValue and
 * PlainStringField so that SettingsFieldsParcel can carry it. Reading unwraps both strings and
 * parses the second one back into a JSON tree with Gson.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import com.google.gson.JsonParser;

import io.selrera.actions.java.actions.UnsupportedAction;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.UnsupportedActionSettings;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.ValueField;

public class UnsupportedActionParceler implements ActionParceler<UnsupportedActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, UnsupportedActionSettings settings) {
        parcel.writeTypedObject(new UnsupportedActionSettingsParcel(settings));
    }

    @Override
    public UnsupportedActionSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(UnsupportedActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UnsupportedAction.Type.UNSUPPORTED;
    }

    public static class UnsupportedActionSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<UnsupportedActionSettingsParcel> CREATOR = new Parcelable.Creator<UnsupportedActionSettingsParcel>() {
            @Override
            public UnsupportedActionSettingsParcel[] newArray(int size) {
                return new UnsupportedActionSettingsParcel[size];
            }

            @Override
            public UnsupportedActionSettingsParcel createFromParcel(Parcel parcel) {
                return new UnsupportedActionSettingsParcel(parcel);
            }
        };
        public final UnsupportedActionSettings settings;

        public UnsupportedActionSettingsParcel(UnsupportedActionSettings settings) {
            this.settings = settings;
        }

        protected UnsupportedActionSettingsParcel(Parcel parcel) {
            // Arguments are evaluated left to right, so the first string read is the type and the
            // second is the JSON text. getValue().value.value unwraps the field value, then the
            // box, to reach the string.
            settings = new UnsupportedActionSettings(
                    ((PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).settingsField).getValue().value.value,
                    new JsonParser().parse(
                            ((PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).settingsField).getValue().value.value
                    )
            );
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // The type name goes first, matching the first read in the constructor.
            parcel.writeTypedObject(new SettingsFieldsParcel(new PlainStringField(new ValueField.ValueFieldValue<Equatable.ValueBox<String>>(new Equatable.ValueBox<String>(settings.getType())))));
            // Gson's JsonElement.toString produces compact JSON, so an object parsed from {"a": 1}
            // is stored as {"a":1} and parses back to an equal tree.
            parcel.writeTypedObject(new SettingsFieldsParcel(new PlainStringField(new ValueField.ValueFieldValue<Equatable.ValueBox<String>>(new Equatable.ValueBox<String>(
                    settings.getSettingsJson().toString()
            )))));
        }
    }
}
