/*
 * Passes a BridgeSceneField through NullableValueFieldCodec, encoding its BridgeSceneValue as two
 * strings: the bridge id followed by the scene id.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.SelectField;

public class TextPairCache extends NullableValueFieldCodec<BridgeSceneField, BridgeSceneField.BridgeSceneValue> {

	public static final NullableValueFieldCreator<BridgeSceneField, BridgeSceneField.BridgeSceneValue> factory = new NullableValueFieldCreator<BridgeSceneField, BridgeSceneField.BridgeSceneValue>() {

		@Override
		protected TextPairCache wrapData(SelectField.SelectFieldValue<BridgeSceneField.BridgeSceneValue> value) {
			return new TextPairCache(new BridgeSceneField(value));
		}

		@Override
		public ParcelableValue<BridgeSceneField, SelectField.SelectFieldValue<BridgeSceneField.BridgeSceneValue>>[] newArray(int length) {
			return new TextPairCache[length];
		}

		@Override
		protected BridgeSceneField.BridgeSceneValue readValue(Parcel parcel) {
			// Java evaluates arguments left to right, so the first readString takes what
			// writeValue wrote first, the bridge id, and the second takes the scene id.
			return new BridgeSceneField.BridgeSceneValue(parcel.readString(), parcel.readString());
		}

	};

	public TextPairCache(BridgeSceneField field) {
		super(field);
	}

	@Override
	protected void writeValue(Parcel data, BridgeSceneField.BridgeSceneValue value) {
		// The order of these writes defines the wire format that readValue reads back.
		data.writeString(value.bridgeId);
		data.writeString(value.sceneId);
	}


}
