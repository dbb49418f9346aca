/*
 * Provides the NullableValueFieldCodec encoding for a BridgeMacSceneField: its BridgeIdSceneValue
 * goes over the wire as a bridge id string followed by a scene id string.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.SelectField;

public class TextPairValueCache extends NullableValueFieldCodec<BridgeMacSceneField, BridgeMacSceneField.BridgeIdSceneValue> {

	public static final NullableValueFieldCreator<BridgeMacSceneField, BridgeMacSceneField.BridgeIdSceneValue> factory = new NullableValueFieldCreator<BridgeMacSceneField, BridgeMacSceneField.BridgeIdSceneValue>() {

		@Override
		protected TextPairValueCache wrapData(SelectField.SelectFieldValue<BridgeMacSceneField.BridgeIdSceneValue> value) {
			return new TextPairValueCache(new BridgeMacSceneField(value));
		}

		@Override
		public ParcelableValue<BridgeMacSceneField, SelectField.SelectFieldValue<BridgeMacSceneField.BridgeIdSceneValue>>[] newArray(int length) {
			return new TextPairValueCache[length];
		}

		@Override
		protected BridgeMacSceneField.BridgeIdSceneValue readValue(Parcel parcel) {
			// Rebuilds the value from two strings read in the order writeValue emits them.
			// Left-to-right evaluation of the constructor arguments keeps the first string read as
			// the bridge id.
			return new BridgeMacSceneField.BridgeIdSceneValue(parcel.readString(), parcel.readString());
		}

	};

	public TextPairValueCache(BridgeMacSceneField field) {
		super(field);
	}

	@Override
	protected void writeValue(Parcel data, BridgeMacSceneField.BridgeIdSceneValue value) {
		// Reordering these lines changes the wire format, and readValue would then assign the ids
		// to the wrong members.
		data.writeString(value.bridgeId);
		data.writeString(value.sceneId);
	}


}
