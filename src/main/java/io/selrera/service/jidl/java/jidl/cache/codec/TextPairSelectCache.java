/*
 * Serializes each selected light as two consecutive strings through the MultiSelectFieldCodec
 * hooks. writeItem emits the bridge id and then the light id, and the creator's readItem consumes
 * them in that order to rebuild a BridgeLightValue. wrapData then wraps the decoded multi-select
 * value in a new HueLightField and cache.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField;

/**
 * Codec for a HueLightField. Despite the name, it uses MultiSelectFieldCodec, so it carries a
 * multi-select value made of pairs of bridge id and light id.
 */
public class TextPairSelectCache extends MultiSelectFieldCodec<HueLightField, HueLightField.BridgeLightValue> {

	public static final MultiSelectFieldCreator<HueLightField, HueLightField.BridgeLightValue> factory = new MultiSelectFieldCreator<HueLightField, HueLightField.BridgeLightValue>() {

		@Override
		protected TextPairSelectCache wrapData(GenericMultiSelectField.MultiSelectFieldValue<HueLightField.BridgeLightValue> value) {
			return new TextPairSelectCache(new HueLightField(value));
		}

		@Override
		public ParcelableValue<HueLightField, GenericMultiSelectField.MultiSelectFieldValue<HueLightField.BridgeLightValue>>[] newArray(int length) {
			return new TextPairSelectCache[length];
		}

		@Override
		protected HueLightField.BridgeLightValue readItem(Parcel parcel) {
			return new HueLightField.BridgeLightValue(parcel.readString(), parcel.readString());
		}

	};

	public TextPairSelectCache(HueLightField field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel data, HueLightField.BridgeLightValue value) {
		// Keep these two writes in step with readItem, where left-to-right argument evaluation
		// gives the first string read to the first constructor parameter.
		data.writeString(value.bridgeId);
		data.writeString(value.lightId);
	}


}
