/*
 * Specialises the shared multi-select parceler for the hub-light field by supplying the per-item
 * encoding. writeItem writes hubId and then lightId, and the creator's readItem reads two strings
 * in that same order to rebuild a HubLightValue. createField wraps the decoded selection in a new
 * field and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.HubLightField;

/**
 * Multi-select parcel for HubLightField. Each selected light is encoded as hubId, then lightId.
 */
public class MultiSelectParcel extends MultiSelectFieldParceler<HubLightField, HubLightField.HubLightValue> {

    public MultiSelectParcel(HubLightField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, HubLightField.HubLightValue value) {
        out.writeString(value.hubId);
        out.writeString(value.lightId);
    }

    public static final MultiSelectFieldCreator<HubLightField, HubLightField.HubLightValue> CREATOR = new MultiSelectFieldCreator<HubLightField, HubLightField.HubLightValue>() {
        @Override
        protected MultiSelectParcel createField(GenericMultiSelectField.MultiSelectFieldValue<HubLightField.HubLightValue> value) {
            return new MultiSelectParcel(new HubLightField(value));
        }

        @Override
        public MultiSelectParcel[] newArray(int size) {
            return new MultiSelectParcel[size];
        }

        @Override
        protected HubLightField.HubLightValue readItem(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes hubId and
            // the second lightId, matching writeItem.
            return new HubLightField.HubLightValue(in.readString(), in.readString());
        }
    };
}
