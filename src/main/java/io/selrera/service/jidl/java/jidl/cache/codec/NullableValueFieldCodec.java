/*
 * Uses the same nullable layout as NullableFieldCodec, but for SelectField settings: format number
 * 1, then a presence boolean, then the subclass-encoded value only when it is present. The nested
 * creator reverses this and passes a SelectFieldValue to wrapData. When the flag is false, it uses
 * the no-argument SelectFieldValue constructor.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.SelectField;

public abstract class NullableValueFieldCodec<F extends SelectField<F, T>, T extends Equatable.MatcherBase<T>> extends FieldCodec<F, SelectField.SelectFieldValue<T>> {
	public NullableValueFieldCodec(final F f) {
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

	public static abstract class NullableValueFieldCreator<F extends SelectField<F, T>, T extends Equatable.MatcherBase<T>> extends FieldCreator<F, SelectField.SelectFieldValue<T>> {

		@Override
		protected FieldCodec newValue(final Parcel p) {
			return readField(p);
		}

		protected final NullableValueFieldCodec<F, T> readField(final Parcel p) {
			p.readInt(); //Cache format
			// A false flag means nothing else follows for this field, so readValue must not be
			// called in that case.
			if (!p.readBoolean())
				return wrapData(new SelectField.SelectFieldValue<T>());
			else
				return wrapData(new SelectField.SelectFieldValue<T>(readValue(p)));
		}

		protected abstract T readValue(final Parcel p);

		protected abstract NullableValueFieldCodec<F, T> wrapData(final SelectField.SelectFieldValue<T> data);
	}
}
