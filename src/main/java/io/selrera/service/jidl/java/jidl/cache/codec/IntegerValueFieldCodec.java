/*
 * Caches an IntegerField through the nullable select-value layout of NullableValueFieldCodec, and
 * supplies only how a present value is read and written, as a single int. The shared CREATOR
 * decodes the data and wraps a fresh IntegerField, while the constructor wraps an existing field
 * for writing. A stored 7 appears as format 1, true, 7, and an empty field as 1, false.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.IntegerField;
import io.selrera.settings.java.fields.SelectField;

public class IntegerValueFieldCodec extends NullableValueFieldCodec<IntegerField, Equatable.ScalarValue<Integer>> {
	public static final NullableValueFieldCreator<IntegerField, Equatable.ScalarValue<Integer>> CREATOR = new NullableValueFieldCreator<IntegerField, Equatable.ScalarValue<Integer>>() {
		@Override
		protected NullableValueFieldCodec<IntegerField, Equatable.ScalarValue<Integer>> wrapData(final SelectField.SelectFieldValue<Equatable.ScalarValue<Integer>> data) {
			return wrapIntegerField(data);
		}

		protected IntegerValueFieldCodec wrapIntegerField(final SelectField.SelectFieldValue<Equatable.ScalarValue<Integer>> data) {
			return new IntegerValueFieldCodec(new IntegerField(data));
		}

		@Override
		public IntegerValueFieldCodec[] newArray(final int i) {
			return new IntegerValueFieldCodec[i];
		}

		@Override
		protected Equatable.ScalarValue<Integer> readValue(Parcel p) {
			return readScalarValue(p);
		}

		protected Equatable.ScalarValue<Integer> readScalarValue(final Parcel p) {
			// Reads the one int that writeValue wrote and wraps it in ScalarValue, so that it fits
			// the select-field value type.
			return new Equatable.ScalarValue<Integer>(Integer.valueOf(p.readInt()));
		}
	};

	public IntegerValueFieldCodec(final IntegerField f) {
		super(f);
	}

	@Override
	protected void writeValue(final Parcel p, final Equatable.ScalarValue<Integer> v) {
		p.writeInt(v.value.intValue());
	}
}
