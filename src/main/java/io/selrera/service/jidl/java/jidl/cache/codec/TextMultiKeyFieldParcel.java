/*
 * Encodes a TextMultiKeyField's inputs, each a key, a value type and a value, as a counted
 * sequence. readTextMultiKeyField reads that sequence back in the same order into Triples, then
 * rebuilds the field's Data from them. The write and read sides must change together, since
 * nothing in the stream marks where an input ends.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.java.tuples.Triple;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.TextMultiKeyField;

import java.util.ArrayList;
import java.util.List;

public class TextMultiKeyFieldParcel extends ParcelableValue<TextMultiKeyField, TextMultiKeyField.Data> {
    public static final ParcelableValueCreator<TextMultiKeyField, TextMultiKeyField.Data> CREATOR = new ParcelableValueCreator<TextMultiKeyField, TextMultiKeyField.Data>() {
        @Override
        public TextMultiKeyFieldParcel[] newArray(int size) {
            return new TextMultiKeyFieldParcel[size];
        }

        @Override
        protected TextMultiKeyFieldParcel newValue(Parcel parcel) {
            return readTextMultiKeyField(parcel);
        }

        protected TextMultiKeyFieldParcel readTextMultiKeyField(Parcel parcel) {
            // Count written first by writeField; a zero count yields an empty input list.
            int size = parcel.readInt();
            List<Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String>> inputs = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String key = parcel.readString();
                // Maps the stored ordinal back to a constant, so 1 gives the second declared
                // constant. An ordinal outside the enum's range throws
                // ArrayIndexOutOfBoundsException, and reordering the constants changes what stored
                // ordinals decode to.
                TextMultiKeyField.Data.VALUE_TYPE type = TextMultiKeyField.Data.VALUE_TYPE.values()[parcel.readInt()];
                String value = parcel.readString();
                inputs.add(new Triple(key, type, value));
            }
            return new TextMultiKeyFieldParcel(new TextMultiKeyField(new TextMultiKeyField.Data(inputs)));
        }
    };

    public TextMultiKeyFieldParcel(TextMultiKeyField field) {
        super(field);
    }

    // Count first, then key, value type ordinal and value for each input.
    @Override
    protected void writeField(TextMultiKeyField data, Parcel parcel) {
        parcel.writeInt(data.getValue().inputs.size());
        for (Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String> input : data.getValue().inputs) {
            parcel.writeString(input.first);
            parcel.writeInt(input.second.ordinal());
            parcel.writeString(input.third);
        }
    }
}
