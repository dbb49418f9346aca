/*
 * Turns the buzzer sound select field into a parcel using the enum-parcel base, with BUZZER_SOUND
 * as its enum. Unlike most of its neighbours, this field type is imported from the java settings
 * package. The creator rebuilds the field from a decoded select value and wraps it.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.java.fields.BuzzerSoundField;
import io.selrera.settings.java.fields.SelectField;

public class BuzzerSoundFieldParcel extends EnumActionParcel<BuzzerSoundField, BuzzerSoundField.BUZZER_SOUND> {

	public static final EnumActionParcel.EnumActionCreator<BuzzerSoundField, BuzzerSoundField.BUZZER_SOUND> CREATOR = new EnumActionParcel.EnumActionCreator<BuzzerSoundField, BuzzerSoundField.BUZZER_SOUND>() {

		@Override
		protected BuzzerSoundFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<BuzzerSoundField.BUZZER_SOUND>> fieldValue) {
			return new BuzzerSoundFieldParcel(new BuzzerSoundField(fieldValue));
		}

		@Override
		public BuzzerSoundFieldParcel[] newArray(int size) {
			return new BuzzerSoundFieldParcel[size];
		}

		// The BUZZER_SOUND class token is supplied here, because the erased generic base has no
		// run-time handle on the enum.
		@Override
		protected Class<BuzzerSoundField.BUZZER_SOUND> getEnumClass() {
			return BuzzerSoundField.BUZZER_SOUND.class;
		}
		
	};

	public BuzzerSoundFieldParcel(BuzzerSoundField field) {
		super(field);
	}
}
