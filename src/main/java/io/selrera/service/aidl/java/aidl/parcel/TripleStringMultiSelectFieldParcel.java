/*
 * Parcels a LocationGroupIdField whose multi-select value holds LocationGroupIdValue triples of
 * strings. writeItem writes locationId, groupId and id in that order. The creator's readItem uses
 * readLocationGroupIdValue to read three strings back in the same order, and createField wraps the
 * assembled MultiSelectFieldValue in a new field and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.settings.java.fields.LocationGroupIdField.LocationGroupIdValue;

public class TripleStringMultiSelectFieldParcel extends MultiSelectFieldParceler<LocationGroupIdField, LocationGroupIdValue> {

    public static final MultiSelectFieldCreator<LocationGroupIdField, LocationGroupIdValue> CREATOR = new MultiSelectFieldCreator<LocationGroupIdField, LocationGroupIdValue>() {

        protected TripleStringMultiSelectFieldParcel newParcel(MultiSelectFieldValue<LocationGroupIdValue> value) {
            return new TripleStringMultiSelectFieldParcel(new LocationGroupIdField(value));
        }

        @Override
        protected LocationGroupIdValue readItem(Parcel in) {
            return readLocationGroupIdValue(in);
        }

        @Override
        protected MultiSelectFieldParceler<LocationGroupIdField, LocationGroupIdValue> createField(MultiSelectFieldValue<LocationGroupIdValue> value) {
            return newParcel(value);
        }

        @Override
        public FieldParcel<LocationGroupIdField, MultiSelectFieldValue<LocationGroupIdValue>>[] newArray(int size) {
            return new TripleStringMultiSelectFieldParcel[size];
        }

        protected LocationGroupIdValue readLocationGroupIdValue(Parcel in) {
            // Left-to-right argument evaluation maps the first, second and third strings read to
            // the first, second and third constructor arguments, matching the write order.
            return new LocationGroupIdValue(in.readString(), in.readString(), in.readString());
        }

    };

    public TripleStringMultiSelectFieldParcel(LocationGroupIdField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, LocationGroupIdValue item) {
        // Each item takes exactly three strings, and only their position identifies them, so the
        // reader must change whenever this order or count changes.
        out.writeString(item.locationId);
        out.writeString(item.groupId);
        out.writeString(item.id);
    }
}
