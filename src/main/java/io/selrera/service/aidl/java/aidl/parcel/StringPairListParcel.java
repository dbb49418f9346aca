/*
 * Carries an EmailAddressesField's list of string pairs across a Parcel as a count followed by
 * each pair's two strings. The creator reads the count, then that many pairs in the same order,
 * and wraps them in a new field and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.EmailAddressesField.EmailAddressesFieldValue;

public class StringPairListParcel extends FieldParcel<EmailAddressesField,EmailAddressesFieldValue> {

    public static final FieldCreator<EmailAddressesField,EmailAddressesFieldValue> CREATOR = new FieldCreator<EmailAddressesField,EmailAddressesFieldValue>() {

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readStringPairs(in);
        }

        @Override
        public StringPairListParcel[] newArray(int size) {
            return new StringPairListParcel[size];
        }

        protected StringPairListParcel readStringPairs(Parcel in) {
            // A negative count makes the ArrayList constructor throw IllegalArgumentException.
            int len = in.readInt();
            List<Pair2<String, String>> pairs = new ArrayList<>(len);
            // Java evaluates the Pair2 arguments left to right, so the first string read becomes
            // the first element.
            for (int i = 0; i < len; i++)
                pairs.add(new Pair2<>(in.readString(), in.readString()));
            return new StringPairListParcel(new EmailAddressesField(new EmailAddressesFieldValue(pairs)));
        }
    };

    public StringPairListParcel(EmailAddressesField listField) {
        super(listField);
    }

    @Override
    protected void writeField(EmailAddressesField field, Parcel out, int flags) {
        // Example: two pairs write int 2 and then four strings, first and second of each pair in
        // turn.
        out.writeInt(field.getValue().emails.size());
        for (Pair2<String, String> pair : field.getValue().emails) {
            out.writeString(pair.getFirst());
            out.writeString(pair.getSecond());
        }
    }
}
