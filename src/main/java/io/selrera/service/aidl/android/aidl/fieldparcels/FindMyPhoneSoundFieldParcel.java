/*
 * Wraps the find-my-phone sound select field for parceling, with FIND_MY_PHONE_SOUND as its enum.
 * The field type is imported from the java settings package. Reading goes through the creator,
 * which builds a new field from the decoded select value and wraps it in this class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;
import io.selrera.settings.java.fields.SelectField;

public class FindMyPhoneSoundFieldParcel extends EnumActionParcel<FindMyPhoneSoundField, FindMyPhoneSoundField.FIND_MY_PHONE_SOUND> {

	public static final EnumActionParcel.EnumActionCreator<FindMyPhoneSoundField, FindMyPhoneSoundField.FIND_MY_PHONE_SOUND> CREATOR = new EnumActionParcel.EnumActionCreator<FindMyPhoneSoundField, FindMyPhoneSoundField.FIND_MY_PHONE_SOUND>() {
		@Override
		protected FindMyPhoneSoundFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<FindMyPhoneSoundField.FIND_MY_PHONE_SOUND>> fieldValue) {
			return new FindMyPhoneSoundFieldParcel(new FindMyPhoneSoundField(fieldValue));
		}

		// Returns a typed array of the given length with every slot null.
		@Override
		public FindMyPhoneSoundFieldParcel[] newArray(int size) {
			return new FindMyPhoneSoundFieldParcel[size];
		}

		// Type parameters are erased, so the base needs the FIND_MY_PHONE_SOUND class token passed
		// up from here.
		@Override
		protected Class<FindMyPhoneSoundField.FIND_MY_PHONE_SOUND> getEnumClass() {
			return FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.class;
		}
	};

	public FindMyPhoneSoundFieldParcel(FindMyPhoneSoundField field) {
		super(field);
	}
}
