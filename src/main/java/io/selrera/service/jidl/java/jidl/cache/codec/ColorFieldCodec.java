/*
 * Connects the IKEATradlosColorField setting to the enum-based cache codec in EnumFieldCache. The
 * shared CREATOR names Color as the enum class and turns each decoded select value back into a
 * ColorFieldCodec that wraps a new field. The public constructor wraps a field that already
 * exists, so it can be written.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.settings.java.fields.SelectField;

public class ColorFieldCodec extends EnumFieldCache<IKEATradlosColorField, IKEATradlosColorField.Color> {
	public static final EnumCreator<IKEATradlosColorField, IKEATradlosColorField.Color> CREATOR = new EnumCreator<IKEATradlosColorField, IKEATradlosColorField.Color>() {
		@Override
		protected Class<IKEATradlosColorField.Color> getEnumClass() {
			return IKEATradlosColorField.Color.class;
		}

		@Override
		protected NullableValueFieldCodec<IKEATradlosColorField, Equatable.ScalarValue<IKEATradlosColorField.Color>> wrapData(final SelectField.SelectFieldValue<Equatable.ScalarValue<IKEATradlosColorField.Color>> data) {
			// Delegates to the helper so that the helper can declare the concrete ColorFieldCodec
			// type while this override keeps the wider return type the creator expects.
			return wrapColorField(data);
		}

		protected ColorFieldCodec wrapColorField(final SelectField.SelectFieldValue<Equatable.ScalarValue<IKEATradlosColorField.Color>> data) {
			return new ColorFieldCodec(new IKEATradlosColorField(data));
		}

		@Override
		public ColorFieldCodec[] newArray(final int i) {
			return new ColorFieldCodec[i];
		}
	};

	public ColorFieldCodec(final IKEATradlosColorField f) {
		super(f);
	}
}
