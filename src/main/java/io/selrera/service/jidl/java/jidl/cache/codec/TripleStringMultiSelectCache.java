/*
 * Encodes a LocationGroupIdField's multi-select value through MultiSelectFieldCodec, writing each
 * LocationGroupIdValue item as three strings in a fixed order: location id, group id, then id. The
 * creator is published only under the CREATOR name.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.LocationGroupIdField;

public class TripleStringMultiSelectCache extends MultiSelectFieldCodec<LocationGroupIdField, LocationGroupIdField.LocationGroupIdValue> {

	public static final MultiSelectFieldCreator<LocationGroupIdField, LocationGroupIdField.LocationGroupIdValue> CREATOR = new MultiSelectFieldCreator<LocationGroupIdField, LocationGroupIdField.LocationGroupIdValue>() {

		@Override
		protected TripleStringMultiSelectCache wrapData(GenericMultiSelectField.MultiSelectFieldValue<LocationGroupIdField.LocationGroupIdValue> value) {
			return new TripleStringMultiSelectCache(new LocationGroupIdField(value));
		}

		@Override
		public ParcelableValue<LocationGroupIdField, GenericMultiSelectField.MultiSelectFieldValue<LocationGroupIdField.LocationGroupIdValue>>[] newArray(int length) {
			return new TripleStringMultiSelectCache[length];
		}

		@Override
		protected LocationGroupIdField.LocationGroupIdValue readItem(Parcel parcel) {
			// The three readString calls run left to right, so they receive the location id, the
			// group id and the id in the order writeItem wrote them.
			return new LocationGroupIdField.LocationGroupIdValue(parcel.readString(), parcel.readString(), parcel.readString());
		}

	};

	public TripleStringMultiSelectCache(LocationGroupIdField field) {
		super(field);
	}

	@Override
	protected void writeItem(Parcel data, LocationGroupIdField.LocationGroupIdValue value) {
		// An item's reads and writes must agree in count and order, or readItem returns values
		// taken from the wrong slots.
		data.writeString(value.locationId);
		data.writeString(value.groupId);
		data.writeString(value.id);
	}


}
