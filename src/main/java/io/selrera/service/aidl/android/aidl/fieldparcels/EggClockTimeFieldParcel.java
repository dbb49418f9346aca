/*
 * Carries the egg clock time select field across a parcel boundary, using EGG_CLOCK_TIME as its
 * enum. The field type comes from the java settings package. The enum-parcel base does the
 * encoding, and the creator rebuilds the field from the decoded select value.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.java.fields.EggClockTimeField;
import io.selrera.settings.java.fields.SelectField;

public class EggClockTimeFieldParcel extends EnumActionParcel<EggClockTimeField, EggClockTimeField.EGG_CLOCK_TIME> {

	public static final EnumActionParcel.EnumActionCreator<EggClockTimeField, EggClockTimeField.EGG_CLOCK_TIME> CREATOR = new EnumActionParcel.EnumActionCreator<EggClockTimeField, EggClockTimeField.EGG_CLOCK_TIME>() {

		@Override
		protected EggClockTimeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<EggClockTimeField.EGG_CLOCK_TIME>> fieldValue) {
			return new EggClockTimeFieldParcel(new EggClockTimeField(fieldValue));
		}

		@Override
		public EggClockTimeFieldParcel[] newArray(int size) {
			return new EggClockTimeFieldParcel[size];
		}

		// The generic creator cannot recover EGG_CLOCK_TIME from erased type parameters, so its
		// class token is returned here.
		@Override
		protected Class<EggClockTimeField.EGG_CLOCK_TIME> getEnumClass() {
			return EggClockTimeField.EGG_CLOCK_TIME.class;
		}
	};

	public EggClockTimeFieldParcel(EggClockTimeField field) {
		super(field);
	}
}
