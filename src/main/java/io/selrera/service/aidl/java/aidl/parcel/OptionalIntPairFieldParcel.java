/*
 * Sends a TimeOfDayField whose hour and minute may each be null, encoding each value as a presence
 * byte optionally followed by an int. writeField emits hour then minute. readOptionalIntPair in
 * the CREATOR reads them back in that order and rebuilds the state, field and parcel in one
 * expression.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.TimeOfDayField;

public class OptionalIntPairFieldParcel extends FieldParcel<TimeOfDayField, TimeOfDayField.TimeOfDayState> {

    public static final FieldCreator<TimeOfDayField, TimeOfDayField.TimeOfDayState> CREATOR = new FieldCreator<TimeOfDayField, TimeOfDayField.TimeOfDayState>() {
        protected OptionalIntPairFieldParcel readOptionalIntPair(Parcel in) {
            // For hour 7 and minute unset, the stream is byte 1, int 7, byte 0, which decodes to
            // (7, null). The two ternaries test presence in opposite ways, but both treat 0 as
            // absent. Left-to-right evaluation makes the hour's bytes get consumed before the
            // minute's.
            return new OptionalIntPairFieldParcel(new TimeOfDayField(new TimeOfDayField.TimeOfDayState(in.readByte() == 0 ? null : in.readInt(), in.readByte() != 0 ? in.readInt() : null)));
        }

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readOptionalIntPair(in);
        }

        @Override
        public OptionalIntPairFieldParcel[] newArray(int size) {
            return new OptionalIntPairFieldParcel[size];
        }
    };

    public OptionalIntPairFieldParcel(TimeOfDayField field) {
        super(field);
    }

    // Each value is preceded by a presence byte: 0 for null, 1 when an int follows.
    @Override
    protected void writeField(TimeOfDayField field, Parcel out, int flags) {
        if (field.getValue().hour == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeInt(field.getValue().hour);
        }
        if (field.getValue().minute == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeInt(field.getValue().minute);
        }
    }
}
