/*
 * Sends a DurationField's value as five optional ints followed by a flag byte, and rebuilds it by
 * reading the same slots in order. writeField emits minutes, seconds, milliSeconds, hours and
 * days, then useHour; the creator passes the five values it reads, in read order, as the first
 * five constructor arguments. Reader and writer must consume the same number of bytes and ints in
 * the same order, or every later slot is misread.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.DurationField;
import io.selrera.settings.java.fields.DurationField.DurationFieldValue;

public class OptionalIntegersParcel extends FieldParcel<DurationField, DurationFieldValue> {

    public static final FieldCreator<DurationField, DurationFieldValue> CREATOR = new FieldCreator<DurationField, DurationFieldValue>() {

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readIntegers(in);
        }

        @Override
        public OptionalIntegersParcel[] newArray(int size) {
            return new OptionalIntegersParcel[size];
        }

        protected OptionalIntegersParcel readIntegers(Parcel in) {
            // A presence byte of 1 reads an int; any other byte gives null and consumes no int.
            Integer hmsec = in.readByte() == 1 ? in.readInt() : null;
            Integer mmsec = in.readByte() == 1 ? in.readInt() : null;
            Integer smsec = in.readByte() == 1 ? in.readInt() : null;
            Integer msec = in.readByte() == 1 ? in.readInt() : null;
            Integer usec = in.readByte() == 1 ? in.readInt() : null;
            // The flag is one bare byte with no presence prefix; 1 means true and anything else
            // false.
            Boolean useHours = in.readByte() == 1;
            DurationFieldValue value = new DurationFieldValue(hmsec, mmsec, smsec, msec, usec, useHours);
            DurationField field = new DurationField(value);
            return new OptionalIntegersParcel(field);
        }
    };

    public OptionalIntegersParcel(DurationField field) {
        super(field);
    }

    // Each value is preceded by a presence byte; the int follows only when the value is set.
    @Override
    protected void writeField(DurationField field, Parcel out, int flags) {
        out.writeByte((byte) (field.getValue().minutes == null ? 0 : 1));
        if (field.getValue().minutes != null)
            out.writeInt(field.getValue().minutes);
        out.writeByte((byte) (field.getValue().seconds == null ? 0 : 1));
        if (field.getValue().seconds != null)
            out.writeInt(field.getValue().seconds);
        out.writeByte((byte) (field.getValue().milliSeconds == null ? 0 : 1));
        if (field.getValue().milliSeconds != null)
            out.writeInt(field.getValue().milliSeconds);
        out.writeByte((byte) (field.getValue().hours == null ? 0 : 1));
        if (field.getValue().hours != null)
            out.writeInt(field.getValue().hours);
        out.writeByte((byte) (field.getValue().days == null ? 0 : 1));
        if (field.getValue().days != null)
            out.writeInt(field.getValue().days);
        // The flag is written last as a plain 0 or 1. Example: with only minutes set to 5 and
        // useHour true, the output is byte 1, int 5, four 0 bytes, then byte 1.
        out.writeByte((byte) (field.getValue().useHour ? 1 : 0));
    }
}
