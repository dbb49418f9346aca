/*
 * Makes the Briroto repeat action select field parcelable through the enum-parcel base, using
 * RepeatAction as its enum. Writing is left entirely to the base class. Reading goes through the
 * creator, which rebuilds the field from the decoded select value.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.BrirotoRepeatActionField;
import io.selrera.settings.java.fields.SelectField;

public class BrirotoRepeatActionFieldParcel extends EnumActionParcel<BrirotoRepeatActionField, BrirotoRepeatActionField.RepeatAction> {

	/**
	 * The creator is an anonymous subclass whose three overrides fill in the field-specific parts
	 * that the generic base cannot work out for itself.
	 */
	public static final EnumActionParcel.EnumActionCreator<BrirotoRepeatActionField, BrirotoRepeatActionField.RepeatAction> CREATOR = new EnumActionParcel.EnumActionCreator<BrirotoRepeatActionField, BrirotoRepeatActionField.RepeatAction>() {

		@Override
		protected BrirotoRepeatActionFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<BrirotoRepeatActionField.RepeatAction>> fieldValue) {
			// Wraps the select value in a BrirotoRepeatActionField, then in this parcel.
			return new BrirotoRepeatActionFieldParcel(new BrirotoRepeatActionField(fieldValue));
		}

		@Override
		public BrirotoRepeatActionFieldParcel[] newArray(int size) {
			return new BrirotoRepeatActionFieldParcel[size];
		}

		// Since type parameters are erased, the RepeatAction class token must be given to the base
		// explicitly.
		@Override
		protected Class<BrirotoRepeatActionField.RepeatAction> getEnumClass() {
			return BrirotoRepeatActionField.RepeatAction.class;
		}
	};

	public BrirotoRepeatActionFieldParcel(BrirotoRepeatActionField field) {
		super(field);
	}
}
