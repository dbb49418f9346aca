/*
 * Carries the Briroto action select field across a parcel boundary. The enum-parcel base owns the
 * byte layout, and this class supplies only the field type, the BrirotoAction enum and a way to
 * rebuild the field from a decoded select value.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.BrirotoActionField;
import io.selrera.settings.java.fields.SelectField;

public class BrirotoActionFieldParcel extends EnumActionParcel<BrirotoActionField, BrirotoActionField.BrirotoAction> {

	/**
	 * CREATOR is public, static and final, so decoding code can reach it through the class without
	 * an instance of this parcel.
	 */
	public static final EnumActionParcel.EnumActionCreator<BrirotoActionField, BrirotoActionField.BrirotoAction> CREATOR = new EnumActionParcel.EnumActionCreator<BrirotoActionField, BrirotoActionField.BrirotoAction>() {
		@Override
		protected BrirotoActionFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<BrirotoActionField.BrirotoAction>> fieldValue) {
			// Builds a BrirotoActionField from the select value and wraps it.
			return new BrirotoActionFieldParcel(new BrirotoActionField(fieldValue));
		}

		@Override
		public BrirotoActionFieldParcel[] newArray(int size) {
			return new BrirotoActionFieldParcel[size];
		}

		// Erased type parameters leave the generic base no way to find BrirotoAction at run time,
		// so the class token is passed up from here.
		@Override
		protected Class<BrirotoActionField.BrirotoAction> getEnumClass() {
			return BrirotoActionField.BrirotoAction.class;
		}
	};

	public BrirotoActionFieldParcel(BrirotoActionField field) {
		super(field);
	}
}
