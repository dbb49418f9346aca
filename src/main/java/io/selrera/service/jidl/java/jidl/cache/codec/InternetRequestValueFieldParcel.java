/*
 * Binds a TextStringField to the shared string codec. StringFieldCodec writes and reads the single
 * string, and this creator only turns the decoded ValueFieldValue into a TextStringField wrapped
 * in this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.settings.java.fields.ValueField;

public class InternetRequestValueFieldParcel extends StringFieldCodec<TextStringField> {
    public static final StringFieldCreator<TextStringField> CREATOR = new StringFieldCreator<TextStringField>() {
        @Override
        protected NullableFieldCodec wrapData(ValueField.ValueFieldValue data) {
            return createParceler(data);
        }

        @Override
        public InternetRequestValueFieldParcel[] newArray(int size) {
            return new InternetRequestValueFieldParcel[size];
        }

        protected InternetRequestValueFieldParcel createParceler(ValueField.ValueFieldValue<Equatable.ValueBox<String>> data) {
            return new InternetRequestValueFieldParcel(new TextStringField(data));
        }
    };

    public InternetRequestValueFieldParcel(TextStringField field) {
        super(field);
    }
}
