/*
 * Binds a PlainStringField to StringFieldCodec, which writes and reads the single string value.
 * This creator only wraps a decoded ValueFieldValue into a PlainStringField and this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.ValueField;

public class SettingsFieldsParcel extends StringFieldCodec<PlainStringField> {
    /**
     * Same instance as CREATOR below; both names reach one creator.
     */
    public static final StringFieldCreator<PlainStringField> factory = new StringFieldCreator<PlainStringField>() {
        @Override
        protected NullableFieldCodec wrapData(ValueField.ValueFieldValue data) {
            return createParceler(data);
        }

        @Override
        public SettingsFieldsParcel[] newArray(int size) {
            return new SettingsFieldsParcel[size];
        }

        // The parameterised argument type narrows the raw ValueFieldValue passed by wrapData to a
        // String-boxing value.
        protected SettingsFieldsParcel createParceler(ValueField.ValueFieldValue<Equatable.ValueBox<String>> data) {
            return new SettingsFieldsParcel(new PlainStringField(data));
        }
    };
    public static final StringFieldCreator<PlainStringField> CREATOR = factory;

    public SettingsFieldsParcel(PlainStringField field) {
        super(field);
    }
}
