/*
 * Sends an InputListField's strings as a count followed by that many strings. writeField writes
 * the size and then each entry in iteration order. readStringList in the CREATOR reads the count,
 * reads that many strings into a new list in the same order, and wraps the list in a new state,
 * field and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.InputListField;

import java.util.ArrayList;
import java.util.List;

public class StringListFieldParcel extends FieldParcel<InputListField, InputListField.InputListState> {

    public StringListFieldParcel(InputListField field) {
        super(field);
    }

    public static final FieldCreator<InputListField, InputListField.InputListState> CREATOR = new FieldCreator<InputListField, InputListField.InputListState>() {
        protected StringListFieldParcel readStringList(Parcel in) {
            int count = in.readInt();
            // The count presizes the list. A count of 0 gives an empty list, and a negative count
            // makes the ArrayList constructor throw IllegalArgumentException.
            List<String> inputList = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                inputList.add(in.readString());
            }
            return new StringListFieldParcel(new InputListField(new InputListField.InputListState(inputList)));
        }

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readStringList(in);
        }

        @Override
        public StringListFieldParcel[] newArray(int size) {
            return new StringListFieldParcel[size];
        }
    };

    @Override
    protected void writeField(InputListField field, Parcel out, int flags) {
        // The size has to come first because the reader has no other way to know where the list
        // ends; three inputs give int 3 followed by three strings.
        out.writeInt(field.getValue().inputs.size());
        for (String input : field.getValue().inputs) {
            out.writeString(input);
        }
    }
}
