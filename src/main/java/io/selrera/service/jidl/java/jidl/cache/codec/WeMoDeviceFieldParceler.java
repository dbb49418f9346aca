/*
 * Encodes each selected item of a BridgeLightField multi-select as two strings, bridge id then
 * light id, through the per-item hooks of MultiSelectFieldCodec. The creator reads two strings
 * back per item into a BridgeLightState. wrapData hands the decoded selection to createParceler,
 * which builds a BridgeLightField inside this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BridgeLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField;

public class WeMoDeviceFieldParceler extends MultiSelectFieldCodec<BridgeLightField, BridgeLightField.BridgeLightState> {
    public static final MultiSelectFieldCreator<BridgeLightField, BridgeLightField.BridgeLightState> CREATOR = new MultiSelectFieldCreator<BridgeLightField, BridgeLightField.BridgeLightState>() {
        @Override
        protected MultiSelectFieldCodec wrapData(GenericMultiSelectField.MultiSelectFieldValue<BridgeLightField.BridgeLightState> data) {
            return createParceler(data);
        }

        @Override
        public WeMoDeviceFieldParceler[] newArray(int size) {
            return new WeMoDeviceFieldParceler[size];
        }

        protected WeMoDeviceFieldParceler createParceler(GenericMultiSelectField.MultiSelectFieldValue<BridgeLightField.BridgeLightState> data) {
            return new WeMoDeviceFieldParceler(new BridgeLightField(data));
        }

        @Override
        protected BridgeLightField.BridgeLightState readItem(Parcel parcel) {
            return readBridgeLightState(parcel);
        }

        protected BridgeLightField.BridgeLightState readBridgeLightState(Parcel parcel) {
            // Arguments are evaluated left to right, so the first string, the bridge id that
            // writeItem writes first, goes to the first constructor parameter.
            return new BridgeLightField.BridgeLightState(parcel.readString(), parcel.readString());
        }
    };

    public WeMoDeviceFieldParceler(BridgeLightField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel parcel, BridgeLightField.BridgeLightState state) {
        parcel.writeString(state.bridgeId);
        parcel.writeString(state.lightId);
    }
}
