/*
 * Holds the shared write and read logic for multi-select fields, whose value is a set of items.
 * writeField emits format number 1, then the item count, then each item through the subclass's
 * writeItem. The nested creator reads the same layout, collects the items with readItem and hands
 * the set to wrapData. For example, two selected items take 1, 2, then both items' encodings.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;

import java.util.HashSet;
import java.util.Set;

public abstract class MultiSelectFieldCodec<F extends GenericMultiSelectField<F, T>, T extends Equatable.HashedBase<T>> extends FieldCodec<F, GenericMultiSelectField.MultiSelectFieldValue<T>> {
	public MultiSelectFieldCodec(final F f) {
		super(f);
	}

	@Override
	protected void writeField(final F f, final Parcel p) {
		p.writeInt(1); //Cache format
		p.writeInt(f.getValue().selected.size());
		for (final T item : f.getValue().selected)
			writeItem(p, item);
	}

	protected abstract void writeItem(final Parcel p, final T item);

	public static abstract class MultiSelectFieldCreator<F extends GenericMultiSelectField<F, T>, T extends Equatable.HashedBase<T>> extends FieldCreator<F, GenericMultiSelectField.MultiSelectFieldValue<T>> {
		@Override
		protected FieldCodec newValue(final Parcel p) {
			return readField(p);
		}

		protected final MultiSelectFieldCodec<F, T> readField(final Parcel p) {
			// The value is discarded, but it still has to be consumed so that the count after it
			// is read from the right position.
			p.readInt(); //Cache format
			final int size = p.readInt();
			// Items that compare equal collapse into one, so the rebuilt set can be smaller than
			// size.
			Set<T> set = new HashSet<T>();
			for (int i = 0; i < size; i++)
				set.add(readItem(p));
			return wrapData(new GenericMultiSelectField.MultiSelectFieldValue<T>(set));
		}

		protected abstract T readItem(final Parcel p);

		protected abstract MultiSelectFieldCodec<F, T> wrapData(final GenericMultiSelectField.MultiSelectFieldValue<T> data);
	}
}
