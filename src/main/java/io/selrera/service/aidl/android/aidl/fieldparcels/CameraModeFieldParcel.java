/*
 * Parcels the camera mode select field through the enum-parcel base, using CAMERA_MODE as its enum
 * type. When the parcel is read, the creator takes the decoded select value, builds a fresh field
 * from it and wraps that field in this class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.java.fields.SelectField;

public class CameraModeFieldParcel extends EnumActionParcel<CameraModeField, CameraModeField.CAMERA_MODE> {

	public static final EnumActionParcel.EnumActionCreator<CameraModeField, CameraModeField.CAMERA_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<CameraModeField, CameraModeField.CAMERA_MODE>() {

		@Override
		protected CameraModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<CameraModeField.CAMERA_MODE>> fieldValue) {
			return new CameraModeFieldParcel(new CameraModeField(fieldValue));
		}

		@Override
		public CameraModeFieldParcel[] newArray(int size) {
			return new CameraModeFieldParcel[size];
		}

		// The base creator cannot discover CAMERA_MODE from erased type parameters, so the class
		// token is handed over here.
		@Override
		protected Class<CameraModeField.CAMERA_MODE> getEnumClass() {
			return CameraModeField.CAMERA_MODE.class;
		}
		
	};

	public CameraModeFieldParcel(CameraModeField field) {
		super(field);
	}
}
