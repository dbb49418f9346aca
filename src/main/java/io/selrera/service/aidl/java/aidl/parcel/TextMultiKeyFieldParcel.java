/*
 * Carries a TextMultiKeyField as a count followed by triples of a string, a VALUE_TYPE constant
 * and a string. writeField stores each enum by its ordinal, and readKeyValueList in the CREATOR
 * reverses that by indexing VALUE_TYPE.values(). Both sides must therefore declare the enum
 * constants in the same order.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.java.tuples.Triple;
import io.selrera.settings.java.fields.TextMultiKeyField;

import java.util.ArrayList;
import java.util.List;

public class TextMultiKeyFieldParcel extends FieldParcel<TextMultiKeyField, TextMultiKeyField.Data> {

    public TextMultiKeyFieldParcel(TextMultiKeyField field) {
        super(field);
    }

    public static final FieldCreator<TextMultiKeyField, TextMultiKeyField.Data> CREATOR = new FieldCreator<TextMultiKeyField, TextMultiKeyField.Data>() {
        protected TextMultiKeyFieldParcel readKeyValueList(Parcel in) {
            int count = in.readInt();
            // This list starts at default capacity and grows as items are added; a count of 0 or
            // less leaves the loop unrun and the list empty.
            List<Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String>> inputList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Reads in write order: first string, ordinal, then second string. An ordinal
                // outside the enum's range throws ArrayIndexOutOfBoundsException, for example 3
                // for an enum with three constants.
                inputList.add(new Triple<>(in.readString(),  TextMultiKeyField.Data.VALUE_TYPE.values()[in.readInt()], in.readString()));
            }
            return new TextMultiKeyFieldParcel(new TextMultiKeyField(new TextMultiKeyField.Data(inputList)));
        }

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readKeyValueList(in);
        }

        @Override
        public TextMultiKeyFieldParcel[] newArray(int size) {
            return new TextMultiKeyFieldParcel[size];
        }
    };

    @Override
    protected void writeField(TextMultiKeyField field, Parcel out, int flags) {
        out.writeInt(field.getValue().inputs.size());
        for (Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String> input : field.getValue().inputs) {
            out.writeString(input.first);
            // ordinal() is called on the second element directly, so a null type throws
            // NullPointerException here.
            out.writeInt(input.second.ordinal());
            out.writeString(input.third);
        }
    }
}
