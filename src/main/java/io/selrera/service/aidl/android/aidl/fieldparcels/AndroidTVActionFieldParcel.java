/*
 * Lets the TV action select field travel as a parcel: the shared enum-parcel base does the
 * encoding, and this class only binds the field type to its Action enum. When a parcel is read
 * back, the creator builds a new field from the decoded select value and wraps it with the
 * constructor below.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.settings.java.fields.SelectField;

public class AndroidTVActionFieldParcel extends EnumActionParcel<AndroidTVActionField, AndroidTVActionField.Action> {

	public static final EnumActionParcel.EnumActionCreator<AndroidTVActionField, AndroidTVActionField.Action> CREATOR = new EnumActionParcel.EnumActionCreator<AndroidTVActionField, AndroidTVActionField.Action>() {
		@Override
		protected AndroidTVActionFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<AndroidTVActionField.Action>> fieldValue) {
			return new AndroidTVActionFieldParcel(new AndroidTVActionField(fieldValue));
		}

		@Override
		public AndroidTVActionFieldParcel[] newArray(int size) {
			return new AndroidTVActionFieldParcel[size];
		}

		// Generic type parameters are erased at run time, so the base creator cannot name the
		// Action enum on its own and gets the class token from here.
		@Override
		protected Class<AndroidTVActionField.Action> getEnumClass() {
			return AndroidTVActionField.Action.class;
		}
	};

	public AndroidTVActionFieldParcel(AndroidTVActionField field) {
		super(field);
	}
}
