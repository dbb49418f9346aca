/*
 * Moves a multi-select list of switch entries through a Parcel. writeItem writes each item as an
 * id string followed by the ordinal of its Data.Type, and the CREATOR's readItem reads it back;
 * createField then wraps the decoded multi-select value in a new field and parcel. Because the
 * format uses ordinals, both sides must share the same order of Type constants.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;

public class WeMoSwitchMultiSelectFieldParcel extends MultiSelectFieldParceler<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data> {

    public WeMoSwitchMultiSelectFieldParcel(WeMoSwitchMultiSelectField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, WeMoSwitchMultiSelectField.Data state) {
        out.writeString(state.id);
        // Storing the ordinal means that reordering or inserting Type constants changes which
        // constant a stored number maps to.
        out.writeInt(state.switchType.ordinal());
    }

    public static final MultiSelectFieldCreator<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data> CREATOR = new MultiSelectFieldCreator<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data>() {
        @Override
        protected WeMoSwitchMultiSelectFieldParcel createField(GenericMultiSelectField.MultiSelectFieldValue<WeMoSwitchMultiSelectField.Data> state) {
            return new WeMoSwitchMultiSelectFieldParcel(new WeMoSwitchMultiSelectField(state));
        }

        @Override
        public WeMoSwitchMultiSelectFieldParcel[] newArray(int size) {
            return new WeMoSwitchMultiSelectFieldParcel[size];
        }

        @Override
        protected WeMoSwitchMultiSelectField.Data readItem(Parcel in) {
            // The string is read before the int, matching writeItem; an int outside 0 to
            // values().length - 1 throws ArrayIndexOutOfBoundsException.
            return new WeMoSwitchMultiSelectField.Data(in.readString(), WeMoSwitchMultiSelectField.Data.Type.values()[in.readInt()]);
        }
    };
}
