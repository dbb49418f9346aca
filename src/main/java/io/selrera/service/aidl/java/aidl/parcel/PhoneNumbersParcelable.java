/*
 * Moves a PhoneNumbersField, which holds a list of string pairs, across a Parcel, directly on
 * FieldParcel rather than a select-field base. writeField and CREATOR's createParcelable are a
 * matched pair that both use an int count and then two strings per pair in list order, so a change
 * to one side needs the same change on the other.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.PhoneNumbersField;

public class PhoneNumbersParcelable extends FieldParcel<PhoneNumbersField, PhoneNumbersField.PhoneNumbersValue> {

    public static final FieldCreator<PhoneNumbersField, PhoneNumbersField.PhoneNumbersValue> CREATOR = new FieldCreator() {

        @Override
        protected PhoneNumbersParcelable parseField(Parcel in) {
            return createParcelable(in);
        }

        protected PhoneNumbersParcelable createParcelable(Parcel in) {
            // For two pairs the parcel holds the int 2 and then four strings. A count of 0 yields
            // an empty list, and a negative count makes the ArrayList constructor throw
            // IllegalArgumentException.
            int count = in.readInt();
            List<Pair2<String, String>> phoneNumberList = new ArrayList<Pair2<String, String>>(count);
            for (int i = 0; i < count; i++) {
                // Because arguments are evaluated left to right, the first string read becomes the
                // pair's first element, matching getFirst on the write side.
                phoneNumberList.add(new Pair2<String, String>(in.readString(), in.readString()));
            }
            return new PhoneNumbersParcelable(new PhoneNumbersField(new PhoneNumbersField.PhoneNumbersValue(phoneNumberList)));
        }

        @Override
        public PhoneNumbersParcelable[] newArray(int size) {
            return new PhoneNumbersParcelable[size];
        }
    };

    public PhoneNumbersParcelable(PhoneNumbersField phoneNumbersField) {
        super(phoneNumbersField);
    }

    // Written as a count followed by the two strings of each pair.
    @Override
    protected void writeField(PhoneNumbersField field, Parcel dest, int flags) {
        dest.writeInt(field.getValue().phoneNumbers.size());
        for (Pair2<String, String> item : field.getValue().phoneNumbers) {
            dest.writeString(item.getFirst());
            dest.writeString(item.getSecond());
        }
    }
}
