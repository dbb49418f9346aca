/*
 * Encodes a BooleanField as a single boolean. writeField writes the state's flag, and the creator
 * reads one boolean and builds a new BooleanField and FieldParcel from it. It extends
 * ParcelableValue directly, so the creator builds the whole codec inside newValue.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BooleanField;

public class FieldParcel extends ParcelableValue<BooleanField, BooleanField.BooleanState> {
    public static final ParcelableValueCreator<BooleanField, BooleanField.BooleanState> factory = new ParcelableValueCreator<BooleanField, BooleanField.BooleanState>() {
        @Override
        public FieldParcel[] newArray(int size) {
            return new FieldParcel[size];
        }

        @Override
        protected FieldParcel newValue(Parcel parcel) {
            return createFieldParcel(parcel);
        }

        protected FieldParcel createFieldParcel(Parcel parcel) {
            return new FieldParcel(new BooleanField(parcel.readBoolean()));
        }
    };
    public static final ParcelableValueCreator<BooleanField, BooleanField.BooleanState> CREATOR = factory;

    public FieldParcel(BooleanField field) {
        super(field);
    }

    @Override
    protected void writeField(BooleanField data, Parcel parcel) {
        parcel.writeBoolean(data.getValue().value);
    }
}
