/*
 * Carries a BooleanField across a Parcel as a single byte. writeField stores the state as 1 or 0,
 * and the CREATOR rebuilds a new field and parcel from that byte, so both sides must agree on this
 * one-byte layout.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BooleanField;

public class BooleanFieldParcel extends FieldParcel<BooleanField, BooleanField.BooleanState> {

    public BooleanFieldParcel(BooleanField field) {
        super(field);
    }

    public static final FieldCreator<BooleanField, BooleanField.BooleanState> CREATOR = new FieldCreator<BooleanField, BooleanField.BooleanState>() {
        protected BooleanFieldParcel readBoolean(Parcel in) {
            // Only a byte equal to 1 reads as true; 0 or any other byte value gives false.
            return new BooleanFieldParcel(new BooleanField(in.readByte() == 1));
        }

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readBoolean(in);
        }

        @Override
        public BooleanFieldParcel[] newArray(int size) {
            return new BooleanFieldParcel[size];
        }
    };

    @Override
    protected void writeField(BooleanField field, Parcel out, int flags) {
        out.writeByte((byte)(field.getValue().value ? 1 : 0));
    }
}
