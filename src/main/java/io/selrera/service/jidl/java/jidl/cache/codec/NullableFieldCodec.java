/*
 * Base for caching ValueField settings whose value may be absent. writeField emits format number 1
 * and a presence boolean, and adds the subclass's encoding only when the value is non-null. The
 * nested creator reads the same sequence and passes the result to wrapData. An absent value is
 * stored as 1, false and is restored through the no-argument ValueFieldValue constructor.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.ValueField;

public abstract class NullableFieldCodec<F extends ValueField<F, T>, T extends Equatable<T>> extends FieldCodec<F, ValueField.ValueFieldValue<T>> {
	public NullableFieldCodec(final F f) {
		super(f);
	}

	@Override
	protected void writeField(final F f, final Parcel p) {
		p.writeInt(1); //Cache format
		if (f.getValue().value == null)
			p.writeBoolean(false);
		else {
			p.writeBoolean(true);
			writeValue(p, f.getValue().value);
		}
	}

	protected abstract void writeValue(final Parcel p, final T v);

	public static abstract class NullableFieldCreator<F extends ValueField<F, T>, T extends Equatable<T>> extends FieldCreator<F, ValueField.ValueFieldValue<T>> {

		@Override
		protected FieldCodec newValue(final Parcel p) {
			return readField(p);
		}

		protected final NullableFieldCodec<F, T> readField(final Parcel p) {
			// The value is ignored on read, but it must be consumed so that the presence flag
			// after it is read from the right position.
			p.readInt(); //Cache format
			if (!p.readBoolean())
				return wrapData(new ValueField.ValueFieldValue<T>());
			else
				return wrapData(new ValueField.ValueFieldValue<T>(readValue(p)));
		}

		protected abstract T readValue(final Parcel p);

		protected abstract NullableFieldCodec<F, T> wrapData(final ValueField.ValueFieldValue<T> data);
	}
}
