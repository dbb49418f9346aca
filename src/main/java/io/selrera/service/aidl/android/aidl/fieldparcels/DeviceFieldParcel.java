/*
 * Moves a DeviceField through an Android Parcel, storing each DeviceValue as a name string
 * followed by an address string. OptionalFieldParceler handles the rest of the field. writeItem
 * and CREATOR's readItem define only the layout of one item, and createField rewraps a decoded
 * SelectFieldValue into a new DeviceField.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.android.fields.DeviceField;
import io.selrera.settings.java.fields.SelectField;

public class DeviceFieldParcel extends OptionalFieldParceler<DeviceField, DeviceField.DeviceValue> {

    public static final OptionalFieldCreator<DeviceField, DeviceField.DeviceValue> CREATOR = new OptionalFieldCreator<DeviceField, DeviceField.DeviceValue>() {
        @Override
        protected DeviceFieldParcel createField(SelectField.SelectFieldValue<DeviceField.DeviceValue> value) {
            return new DeviceFieldParcel(new DeviceField(value));
        }

        @Override
        protected DeviceField.DeviceValue readItem(Parcel p) {
            // Reads name and then address, matching writeItem's order; swapping either side would
            // silently exchange the two values.
            return new DeviceField.DeviceValue(p.readString(), p.readString());
        }

        @Override
        public DeviceFieldParcel[] newArray(int size) {
            return new DeviceFieldParcel[size];
        }
    };

    @Override
    protected void writeItem(Parcel p, DeviceField.DeviceValue value) {
        p.writeString(value.name);
        p.writeString(value.address);
    }

    public DeviceFieldParcel(DeviceField field) {
        super(field);
    }
}
