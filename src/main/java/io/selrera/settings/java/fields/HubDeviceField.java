/*
 * Holds an observable multi-selection of hub devices, each identified by a hub id and a device id,
 * either of which may be null. The converter passed to GenericMultiSelectField writes each device
 * as an object with hub_id and id. It reads JSON nulls back as null, so null ids survive a round
 * trip.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class HubDeviceField extends GenericMultiSelectField<HubDeviceField, HubDeviceField.HubDeviceValue> {
	public static class HubDeviceValue extends Equatable.HashedBase<HubDeviceValue> {
		public String hubId;
		public String id;

		public HubDeviceValue(String hubId, String id) {
			this.hubId = hubId;
			this.id = id;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			// Equality also requires the state checked by HashedBase's equals, while matches below
			// compares only the two ids.
			if (!super.equals(o)) return false;

			HubDeviceValue that = (HubDeviceValue) o;

			if (hubId != null ? !hubId.equals(that.hubId) : that.hubId != null) return false;
			return id != null ? id.equals(that.id) : that.id == null;
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (hubId != null ? hubId.hashCode() : 0);
			result = 31 * result + (id != null ? id.hashCode() : 0);
			return result;
		}

		@Override
		public boolean matches(HubDeviceValue that) {
			if (that == null) return false;
			boolean hubEquals = hubId == null && that.hubId == null || hubId != null && hubId.equals(that.hubId);
			boolean idEquals = id == null && that.id == null || id != null && id.equals(that.id);
			return hubEquals && idEquals;
		}

		@Override
		public int computeHash() {
			// Adds the two hashes, so swapping hubId and id gives the same value; for hubId null
			// and id "x" the result is just the hash of "x".
			return (hubId == null ? 0 : hubId.hashCode()) + (id == null ? 0 : id.hashCode());
		}
	}

	public HubDeviceField(MultiSelectFieldValue<HubDeviceValue> value) {
		super(value, new Converter<JsonElement, HubDeviceValue>() {
			@Override
			public JsonElement toJson(HubDeviceValue object) {
				JsonObject result = new JsonObject();
				result.addProperty("hub_id", object.hubId);
				result.addProperty("id", object.id);
				return result;
			}

			@Override
			public HubDeviceValue fromJson(JsonElement elem) {
				JsonObject obj = elem.getAsJsonObject();
				// Both keys must be present: get returns null for an absent key, and isJsonNull
				// would then throw.
				JsonElement hubIdElement = obj.get("hub_id");
				String hubId = hubIdElement.isJsonNull() ? null : hubIdElement.getAsString();
				JsonElement idElement = obj.get("id");
				String id = idElement.isJsonNull() ? null : idElement.getAsString();
				return new HubDeviceValue(hubId, id);
			}
		});
	}

	public HubDeviceField() {
		this(new MultiSelectFieldValue<HubDeviceValue>());
	}
}
