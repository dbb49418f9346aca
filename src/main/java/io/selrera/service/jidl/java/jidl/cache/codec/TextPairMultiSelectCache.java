/*
 * Encodes a BridgeGroupField, whose multi-select value holds BridgeGroupValue items, through
 * MultiSelectFieldCodec. This class only defines how one item is written and read: a bridge id
 * string, then a group id string.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BridgeGroupField;
import io.selrera.settings.java.fields.GenericMultiSelectField;

public class TextPairMultiSelectCache extends MultiSelectFieldCodec<BridgeGroupField, BridgeGroupField.BridgeGroupValue> {

	public static final MultiSelectFieldCreator<BridgeGroupField, BridgeGroupField.BridgeGroupValue> factory = new MultiSelectFieldCreator<BridgeGroupField, BridgeGroupField.BridgeGroupValue>() {

		@Override
		protected TextPairMultiSelectCache wrapData(GenericMultiSelectField.MultiSelectFieldValue<BridgeGroupField.BridgeGroupValue> value) {
			return new TextPairMultiSelectCache(new BridgeGroupField(value));
		}

		@Override
		public ParcelableValue<BridgeGroupField, GenericMultiSelectField.MultiSelectFieldValue<BridgeGroupField.BridgeGroupValue>>[] newArray(int length) {
			return new TextPairMultiSelectCache[length];
		}

		@Override
		protected BridgeGroupField.BridgeGroupValue readItem(Parcel parcel) {
			// readItem and writeItem each handle one item. The two readString calls run left to
			// right, matching the bridgeId-then-groupId order that writeItem uses.
			return new BridgeGroupField.BridgeGroupValue(parcel.readString(), parcel.readString());
		}

	};

	public TextPairMultiSelectCache(BridgeGroupField field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel data, BridgeGroupField.BridgeGroupValue value) {
		// Changing the order or number of these writes breaks decoding unless readItem changes
		// with it.
		data.writeString(value.bridgeId);
		data.writeString(value.groupId);
	}


}
