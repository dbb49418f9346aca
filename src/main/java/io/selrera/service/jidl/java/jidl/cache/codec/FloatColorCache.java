/*
 * Carries a ColorField through a Parcel as four floats followed by a boolean. writeField produces
 * that sequence, and the creator's readCache consumes it in the same order.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.ColorField;

public class FloatColorCache extends ParcelableValue<ColorField, ColorField.ColorState> {

	public static final ParcelableValue.ParcelableValueCreator<ColorField, ColorField.ColorState> factory = new ParcelableValueCreator<ColorField, ColorField.ColorState>() {

		@Override
		protected ParcelableValue<ColorField, ColorField.ColorState> newValue(Parcel parcel) {
			return readCache(parcel);
		}

		// Java evaluates these arguments left to right, so they take the values in the order
		// writeField wrote them: hue first and the white flag last.
		protected FloatColorCache readCache(Parcel parcel) {
			return new FloatColorCache(new ColorField(new ColorField.ColorState(
				parcel.readFloat(),
				parcel.readFloat(),
				parcel.readFloat(),
				parcel.readFloat(),
				parcel.readBoolean()
			)));
		}

		@Override
		public FloatColorCache[] newArray(int length) {
			return new FloatColorCache[length];
		}

	};
	/**
	 * A second name for the same creator instance.
	 */
	public static final ParcelableValue.ParcelableValueCreator<ColorField, ColorField.ColorState> CREATOR = factory;

	public FloatColorCache(ColorField field) {
		super(field);
	}

	/**
	 * Reordering these writes without changing readCache would shift every value into the wrong
	 * component.
	 */
	@Override
	protected void writeField(ColorField field, Parcel data) {
		data.writeFloat(field.getValue().hue);
		data.writeFloat(field.getValue().saturation);
		data.writeFloat(field.getValue().brightness);
		data.writeFloat(field.getValue().kelvin);
		data.writeBoolean(field.getValue().white);
	}

}
