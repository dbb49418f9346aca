/*
 * Caches a RecordingItemsField as a typed list of recording items. Unlike the nullable codecs
 * here, nothing comes before the list: no format number and no presence flag. The Parcel
 * constructor decodes the list straight into a new field, and writeField emits it. Each item is a
 * string followed by three ints, so the read side and the write side must keep the same field
 * order.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.settings.java.fields.RecordingItemsField;

public class ListFieldCodec extends FieldCodec<RecordingItemsField, RecordingItemsField.RecordingItemsValue> {
	public static final FieldCreator<RecordingItemsField, RecordingItemsField.RecordingItemsValue> CREATOR = new FieldCreator<RecordingItemsField, RecordingItemsField.RecordingItemsValue>() {

		@Override
		protected FieldCodec<RecordingItemsField, RecordingItemsField.RecordingItemsValue> newValue(final Parcel p) {
			// All decoding is done by the Parcel constructor, so the creator only forwards the
			// parcel.
			return new ListFieldCodec(p);
		}

		@Override
		public FieldCodec<RecordingItemsField, RecordingItemsField.RecordingItemsValue>[] newArray(final int i) {
			return new ListFieldCodec[i];
		}
	};

	public ListFieldCodec(final Parcel p) {
		super(new RecordingItemsField(new RecordingItemsField.RecordingItemsValue(p.createTypedArrayList(new Parcelable.Creator<RecordingItemsField.RecordingItemsValue.RecordingItem>() {
			@Override
			public RecordingItemsField.RecordingItemsValue.RecordingItem createFromParcel(final Parcel p) {
				// Arguments are read in writeField's order (recordingId, multiplier,
				// repeatDelayMs, delayMs), so the RecordingItem constructor must take them in that
				// same order.
				return new RecordingItemsField.RecordingItemsValue.RecordingItem(p.readString(), p.readInt(), p.readInt(), p.readInt());
			}

			@Override
			public RecordingItemsField.RecordingItemsValue.RecordingItem[] newArray(final int i) {
				return new RecordingItemsField.RecordingItemsValue.RecordingItem[i];
			}
		}))));
	}

	public ListFieldCodec(final RecordingItemsField f) {
		super(f);
	}

	@Override
	protected void writeField(final RecordingItemsField f, final Parcel p) {
		p.writeTypedList(f.getValue().items, new Parcelable.Parceler<RecordingItemsField.RecordingItemsValue.RecordingItem>() {

			@Override
			public void writeToParcel(final RecordingItemsField.RecordingItemsValue.RecordingItem item, final Parcel p) {
				p.writeString(item.recordingId);
				p.writeInt(item.multiplier);
				p.writeInt(item.repeatDelayMs);
				p.writeInt(item.delayMs);
			}
		});
	}
}
