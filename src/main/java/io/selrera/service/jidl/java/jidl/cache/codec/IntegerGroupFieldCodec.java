/*
 * Caches a MultiIntegerField through the nullable-value layout of NullableFieldCodec; the only
 * type-specific part is the payload, which is one int. CREATOR rebuilds a field from a decoded
 * value, and writeValue produces the matching int, so a present value 42 travels as format 1,
 * true, 42.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.ValueField;

public class IntegerGroupFieldCodec extends NullableFieldCodec<MultiIntegerField, Equatable.ValueBox<Integer>> {
	public static final NullableFieldCreator<MultiIntegerField, Equatable.ValueBox<Integer>> CREATOR = new NullableFieldCreator<MultiIntegerField, Equatable.ValueBox<Integer>>() {

		@Override
		protected NullableFieldCodec<MultiIntegerField, Equatable.ValueBox<Integer>> wrapData(final ValueField.ValueFieldValue<Equatable.ValueBox<Integer>> data) {
			return new IntegerGroupFieldCodec(new MultiIntegerField(data));
		}

		@Override
		public FieldCodec<MultiIntegerField, ValueField.ValueFieldValue<Equatable.ValueBox<Integer>>>[] newArray(final int i) {
			return new IntegerGroupFieldCodec[i];
		}

		@Override
		protected Equatable.ValueBox<Integer> readValue(final Parcel p) {
			return readBox(p);
		}

		protected Equatable.ValueBox<Integer> readBox(final Parcel p) {
			// Must consume exactly the one int that writeValue emits, because reading more or
			// fewer would shift every later field in the same parcel.
			return new Equatable.ValueBox<Integer>(Integer.valueOf(p.readInt()));
		}
	};

	public IntegerGroupFieldCodec(final MultiIntegerField f) {
		super(f);
	}

	@Override
	protected void writeValue(final Parcel p, final Equatable.ValueBox<Integer> v) {
		p.writeInt(v.value.intValue());
	}
}
