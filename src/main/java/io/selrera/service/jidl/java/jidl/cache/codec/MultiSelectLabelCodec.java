/*
 * Caches a HubDeviceField, a multi-select set of hub devices, by filling in the item hooks of
 * MultiSelectFieldCodec. Each device is written and read as two strings, hubId then id, so a
 * selection of two devices becomes format 1, count 2, and four strings. The CREATOR builds a new
 * HubDeviceField around the decoded set.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.HubDeviceField;

public class MultiSelectLabelCodec extends MultiSelectFieldCodec<HubDeviceField, HubDeviceField.HubDeviceValue> {
	public static final MultiSelectFieldCreator<HubDeviceField, HubDeviceField.HubDeviceValue> CREATOR = new MultiSelectFieldCreator<HubDeviceField, HubDeviceField.HubDeviceValue>() {

		@Override
		protected MultiSelectFieldCodec<HubDeviceField, HubDeviceField.HubDeviceValue> wrapData(final GenericMultiSelectField.MultiSelectFieldValue<HubDeviceField.HubDeviceValue> data) {
			return wrapHubDeviceCodec(data);
		}

		protected MultiSelectLabelCodec wrapHubDeviceCodec(final GenericMultiSelectField.MultiSelectFieldValue<HubDeviceField.HubDeviceValue> data) {
			return new MultiSelectLabelCodec(new HubDeviceField(data));
		}

		@Override
		public FieldCodec<HubDeviceField, GenericMultiSelectField.MultiSelectFieldValue<HubDeviceField.HubDeviceValue>>[] newArray(final int i) {
			return new MultiSelectLabelCodec[i];
		}

		@Override
		protected HubDeviceField.HubDeviceValue readItem(final Parcel p) {
			return readHubDeviceValue(p);
		}

		protected HubDeviceField.HubDeviceValue readHubDeviceValue(final Parcel p) {
			// Reads hubId first and id second, to match writeItem; the HubDeviceValue constructor
			// must take them in that order.
			return new HubDeviceField.HubDeviceValue(p.readString(), p.readString());
		}
	};

	public MultiSelectLabelCodec(final HubDeviceField f) {
		super(f);
	}

	@Override
	protected void writeItem(final Parcel p, final HubDeviceField.HubDeviceValue item) {
		p.writeString(item.hubId);
		p.writeString(item.id);
	}
}
