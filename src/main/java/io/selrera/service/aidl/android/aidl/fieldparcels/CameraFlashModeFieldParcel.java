/*
 * Lets the camera flash mode select field cross a parcel boundary, with CAMERA_FLASH_MODE as its
 * enum. The generic enum-parcel base does the reading and writing. The creator only rebuilds the
 * field from the decoded select value and wraps it in a new instance of this class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.java.fields.SelectField;

public class CameraFlashModeFieldParcel extends EnumActionParcel<CameraFlashModeField, CameraFlashModeField.CAMERA_FLASH_MODE> {

	public static final EnumActionParcel.EnumActionCreator<CameraFlashModeField, CameraFlashModeField.CAMERA_FLASH_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<CameraFlashModeField, CameraFlashModeField.CAMERA_FLASH_MODE>() {
		@Override
		protected CameraFlashModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<CameraFlashModeField.CAMERA_FLASH_MODE>> fieldValue) {
			return new CameraFlashModeFieldParcel(new CameraFlashModeField(fieldValue));
		}

		// Returns a typed array of the given length whose slots are all null.
		@Override
		public CameraFlashModeFieldParcel[] newArray(int size) {
			return new CameraFlashModeFieldParcel[size];
		}

		// Type erasure hides the enum from the generic creator, so the CAMERA_FLASH_MODE class
		// token comes from here.
		@Override
		protected Class<CameraFlashModeField.CAMERA_FLASH_MODE> getEnumClass() {
			return CameraFlashModeField.CAMERA_FLASH_MODE.class;
		}
	};

	public CameraFlashModeFieldParcel(CameraFlashModeField field) {
		super(field);
	}
}
