/*
 * Encodes a BridgeField, whose select value is a BridgeValue, on top of NullableValueFieldCodec.
 * Only the value's contents, a single bridge id string, are written and read here.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.SelectField;

public class SingleStringCache extends NullableValueFieldCodec<BridgeField, BridgeField.BridgeValue> {

	public static final NullableValueFieldCreator<BridgeField, BridgeField.BridgeValue> factory = new NullableValueFieldCreator<BridgeField, BridgeField.BridgeValue>() {

		@Override
		protected SingleStringCache wrapData(SelectField.SelectFieldValue<BridgeField.BridgeValue> value) {
			return new SingleStringCache(new BridgeField(value));
		}

		@Override
		public ParcelableValue<BridgeField, SelectField.SelectFieldValue<BridgeField.BridgeValue>>[] newArray(int length) {
			return new SingleStringCache[length];
		}

		@Override
		protected BridgeField.BridgeValue readValue(Parcel parcel) {
			// Reads exactly the one string that writeValue writes, so adding a member to the wire
			// format means changing both methods together.
			return new BridgeField.BridgeValue(parcel.readString());
		}

	};

	public SingleStringCache(BridgeField field) {
		super(field);
	}

	@Override
	protected void writeValue(Parcel data, BridgeField.BridgeValue value) {
		data.writeString(value.bridgeId);
	}


}
