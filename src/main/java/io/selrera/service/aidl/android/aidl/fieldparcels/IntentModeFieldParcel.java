/*
 * Lets the intent mode select field travel through a parcel using the enum-parcel base, with
 * INTENT_MODE as its enum. The creator turns a decoded select value into a fresh field and wraps
 * it with the constructor below.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.settings.java.fields.SelectField;

public class IntentModeFieldParcel extends EnumActionParcel<IntentModeField, IntentModeField.INTENT_MODE> {

	public static final EnumActionParcel.EnumActionCreator<IntentModeField, IntentModeField.INTENT_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<IntentModeField, IntentModeField.INTENT_MODE>() {
		@Override
		protected IntentModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<IntentModeField.INTENT_MODE>> fieldValue) {
			return new IntentModeFieldParcel(new IntentModeField(fieldValue));
		}

		@Override
		public IntentModeFieldParcel[] newArray(int size) {
			return new IntentModeFieldParcel[size];
		}

		// Erased type parameters give the base creator no handle on INTENT_MODE, so it is supplied
		// here.
		@Override
		protected Class<IntentModeField.INTENT_MODE> getEnumClass() {
			return IntentModeField.INTENT_MODE.class;
		}
	};

	public IntentModeFieldParcel(IntentModeField field) {
		super(field);
	}
}
