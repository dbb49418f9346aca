/*
 * Encodes each selected switch item as its id string followed by the ordinal of its Type, using
 * the per-item hooks of MultiSelectFieldCodec. readData reads the two values back in that order
 * and rebuilds the Data item. wrapData passes the decoded selection to createParceler, which
 * builds the field inside this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;

public class WeMoSwitchMultiSelectFieldParceler extends MultiSelectFieldCodec<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data> {
    public static final MultiSelectFieldCreator<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data> CREATOR = new MultiSelectFieldCreator<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data>() {
        @Override
        protected MultiSelectFieldCodec wrapData(GenericMultiSelectField.MultiSelectFieldValue<WeMoSwitchMultiSelectField.Data> data) {
            return createParceler(data);
        }

        @Override
        public WeMoSwitchMultiSelectFieldParceler[] newArray(int size) {
            return new WeMoSwitchMultiSelectFieldParceler[size];
        }

        protected WeMoSwitchMultiSelectFieldParceler createParceler(GenericMultiSelectField.MultiSelectFieldValue<WeMoSwitchMultiSelectField.Data> data) {
            return new WeMoSwitchMultiSelectFieldParceler(new WeMoSwitchMultiSelectField(data));
        }

        @Override
        protected WeMoSwitchMultiSelectField.Data readItem(Parcel parcel) {
            return readData(parcel);
        }

        protected WeMoSwitchMultiSelectField.Data readData(Parcel parcel) {
            String id = parcel.readString();
            // Converts the stored ordinal back to a Type constant, so 0 gives the first declared
            // constant. An out-of-range ordinal throws ArrayIndexOutOfBoundsException, and
            // reordering Type's constants changes how stored ordinals decode.
            WeMoSwitchMultiSelectField.Data.Type type = WeMoSwitchMultiSelectField.Data.Type.values()[parcel.readInt()];
            return new WeMoSwitchMultiSelectField.Data(id, type);
        }
    };

    public WeMoSwitchMultiSelectFieldParceler(WeMoSwitchMultiSelectField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel parcel, WeMoSwitchMultiSelectField.Data switchMultiSelectData) {
        parcel.writeString(switchMultiSelectData.id);
        // Stores the ordinal, not the name, because readData indexes it into Type.values().
        parcel.writeInt(switchMultiSelectData.switchType.ordinal());
    }
}
