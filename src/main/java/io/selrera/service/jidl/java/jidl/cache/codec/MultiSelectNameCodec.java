/*
 * Caches a HubLightField, a multi-select set of hub lights, by filling in the item hooks of
 * MultiSelectFieldCodec. Each light is written and read as two strings, hubId then lightId, so
 * three selected lights become format 1, count 3, and six strings. The CREATOR builds a new
 * HubLightField around the decoded set.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.HubLightField;

public class MultiSelectNameCodec extends MultiSelectFieldCodec<HubLightField, HubLightField.HubLightValue> {
	public static final MultiSelectFieldCreator<HubLightField, HubLightField.HubLightValue> CREATOR = new MultiSelectFieldCreator<HubLightField, HubLightField.HubLightValue>() {

		@Override
		protected MultiSelectFieldCodec<HubLightField, HubLightField.HubLightValue> wrapData(final GenericMultiSelectField.MultiSelectFieldValue<HubLightField.HubLightValue> data) {
			return wrapHubLightCodec(data);
		}

		protected MultiSelectNameCodec wrapHubLightCodec(final GenericMultiSelectField.MultiSelectFieldValue<HubLightField.HubLightValue> data) {
			return new MultiSelectNameCodec(new HubLightField(data));
		}

		@Override
		public FieldCodec<HubLightField, GenericMultiSelectField.MultiSelectFieldValue<HubLightField.HubLightValue>>[] newArray(final int i) {
			return new MultiSelectNameCodec[i];
		}

		@Override
		protected HubLightField.HubLightValue readItem(final Parcel p) {
			return readHubLightValue(p);
		}

		protected HubLightField.HubLightValue readHubLightValue(final Parcel p) {
			// Reads hubId first and lightId second, to match writeItem; the HubLightValue
			// constructor must take them in that order.
			return new HubLightField.HubLightValue(p.readString(), p.readString());
		}
	};

	public MultiSelectNameCodec(final HubLightField f) {
		super(f);
	}

	@Override
	protected void writeItem(final Parcel p, final HubLightField.HubLightValue item) {
		p.writeString(item.hubId);
		p.writeString(item.lightId);
	}
}
