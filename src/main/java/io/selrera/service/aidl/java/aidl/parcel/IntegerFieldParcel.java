/*
 * Carries an IntegerField whose value type is ScalarValue<Integer>, encoding each item as one
 * plain int. writeItem writes item.value, and readItem, through readInteger, reads one int and
 * boxes it again, so the two stay in step. createField wraps the SelectFieldValue it is given in a
 * new IntegerField and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.IntegerField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class IntegerFieldParcel extends OptionalFieldParceler<IntegerField, ScalarValue<Integer>> {

    public static final OptionalFieldCreator<IntegerField, ScalarValue<Integer>> CREATOR = new OptionalFieldCreator<IntegerField, ScalarValue<Integer>>() {

        protected IntegerFieldParcel newIntegerParcel(SelectFieldValue<ScalarValue<Integer>> value) {
            return new IntegerFieldParcel(new IntegerField(value));
        }

        @Override
        protected OptionalFieldParceler<IntegerField, ScalarValue<Integer>> createField(SelectFieldValue<ScalarValue<Integer>> value) {
            return newIntegerParcel(value);
        }

        @Override
        protected ScalarValue<Integer> readItem(Parcel in) {
            return readInteger(in);
        }

        @Override
        public IntegerFieldParcel[] newArray(int size) {
            return new IntegerFieldParcel[size];
        }

        // Reads exactly one int per item, the same width writeItem writes, so later data in the
        // parcel stays aligned.
        protected ScalarValue<Integer> readInteger(Parcel in) {
            return new ScalarValue<>(in.readInt());
        }

    };

    public IntegerFieldParcel(IntegerField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, ScalarValue<Integer> item) {
        out.writeInt(item.value);
    }
}
