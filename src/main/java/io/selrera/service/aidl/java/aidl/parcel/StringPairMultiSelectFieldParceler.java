/*
 * Parcels a hub-device multi-select field whose items are pairs of strings. It supplies only the
 * item encoding and the concrete creator. The count, the marker and the set handling come from
 * MultiSelectFieldParceler. Each item is written as its hub id followed by its id, and is read
 * back in that same order.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.HubDeviceField.HubDeviceValue;

public class StringPairMultiSelectFieldParceler extends MultiSelectFieldParceler<HubDeviceField, HubDeviceValue> {

    public StringPairMultiSelectFieldParceler(HubDeviceField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, HubDeviceValue item) {
        // hubId is written before id. readPair depends on this order.
        out.writeString(item.hubId);
        out.writeString(item.id);
    }

    /**
     * Creator that rebuilds a hub-device field from the parcel layout defined by the base class.
     */
    public static final MultiSelectFieldCreator<HubDeviceField, HubDeviceValue> CREATOR = new MultiSelectFieldCreator<HubDeviceField, HubDeviceValue>() {

        @Override
        protected StringPairMultiSelectFieldParceler createField(MultiSelectFieldValue<HubDeviceValue> value) {
            return new StringPairMultiSelectFieldParceler(new HubDeviceField(value));
        }

        @Override
        protected HubDeviceValue readItem(Parcel in) {
            return readPair(in);
        }

        protected HubDeviceValue readPair(Parcel in) {
            // Java evaluates arguments left to right, so the first readString, the hub id, becomes
            // the first constructor argument and the second becomes the id.
            return new HubDeviceValue(in.readString(), in.readString());
        }

        @Override
        public FieldParcel<HubDeviceField, MultiSelectFieldValue<HubDeviceValue>>[] newArray(int size) {
            // Returns an array of the concrete type, which the declared FieldParcel array return
            // type accepts.
            return new StringPairMultiSelectFieldParceler[size];
        }
    };
}
