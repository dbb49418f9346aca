package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BridgeLightField2;
import io.selrera.settings.java.fields.GenericMultiSelectField;

/**
 * Codec for a BridgeLightField2. Despite the name, it uses MultiSelectFieldCodec, so it carries a
 * multi-select value made of pairs of bridge id and light id.
 */
public class TextPairSelectCache extends MultiSelectFieldCodec<BridgeLightField2, BridgeLightField2.BridgeLightValue> {

	public static final MultiSelectFieldCreator<BridgeLightField2, BridgeLightField2.BridgeLightValue> factory = new MultiSelectFieldCreator<BridgeLightField2, BridgeLightField2.BridgeLightValue>() {

		@Override
		protected TextPairSelectCache wrapData(GenericMultiSelectField.MultiSelectFieldValue<BridgeLightField2.BridgeLightValue> value) {
			return new TextPairSelectCache(new BridgeLightField2(value));
		}

		@Override
		public ParcelableValue<BridgeLightField2, GenericMultiSelectField.MultiSelectFieldValue<BridgeLightField2.BridgeLightValue>>[] newArray(int length) {
			return new TextPairSelectCache[length];
		}

		@Override
		protected BridgeLightField2.BridgeLightValue readItem(Parcel parcel) {
			return new BridgeLightField2.BridgeLightValue(parcel.readString(), parcel.readString());
		}

	};

	public TextPairSelectCache(BridgeLightField2 field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel data, BridgeLightField2.BridgeLightValue value) {
		data.writeString(value.bridgeId);
		data.writeString(value.lightId);
	}


}
