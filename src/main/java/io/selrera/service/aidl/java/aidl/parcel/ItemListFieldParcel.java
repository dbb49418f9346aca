/*
 * Moves a RecordingItemsField through a Parcel by turning each RecordingItem into a RangeParcel
 * and writing them as one typed list. parseField reads that list back and copies each entry's
 * label, minValue, maxValue and step into a new RecordingItem, keeping the order. It then wraps
 * the items in a RecordingItemsValue, a RecordingItemsField and a fresh parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import io.selrera.settings.java.fields.RecordingItemsField;
import io.selrera.settings.java.fields.RecordingItemsField.RecordingItemsValue;
import io.selrera.settings.java.fields.RecordingItemsField.RecordingItemsValue.RecordingItem;

public class ItemListFieldParcel extends FieldParcel<RecordingItemsField, RecordingItemsValue> {

    public static final FieldCreator<RecordingItemsField, RecordingItemsValue> CREATOR = new FieldCreator() {
        @Override
        protected FieldParcel<RecordingItemsField, RecordingItemsValue> parseField(Parcel in) {
            // Must use RangeParcel.CREATOR because writeField wrote RangeParcel objects with
            // writeTypedList.
            List<RangeParcel> rangeParcels = in.createTypedArrayList(RangeParcel.CREATOR);
            List<RecordingItem> recordingItems = new ArrayList<>();
            for (RangeParcel r : rangeParcels) {
                recordingItems.add(new RecordingItem(r.label, r.minValue, r.maxValue, r.step));
            }
            final RecordingItemsField recordingItemsField = new RecordingItemsField(new RecordingItemsValue(recordingItems));
            return new ItemListFieldParcel(recordingItemsField);
        }

        public ItemListFieldParcel[] newArray(int size) {
            return new ItemListFieldParcel[size];
        }
    };

    public ItemListFieldParcel(RecordingItemsField field) {
        super(field);
    }

    @Override
    protected void writeField(RecordingItemsField field, Parcel out, int flags) {
        // This list is never null, so an empty field is written with a count of zero and read back
        // as an empty list.
        List<RangeParcel> rangeParcels = new ArrayList<>();
        for (RecordingItem recordingItem : field.getValue().items) {
            rangeParcels.add(new RangeParcel(recordingItem));
        }
        out.writeTypedList(rangeParcels);
    }

}
