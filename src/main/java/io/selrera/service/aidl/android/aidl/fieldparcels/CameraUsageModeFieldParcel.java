/*
 * Makes the camera usage mode select field parcelable with CAMERA_USAGE_MODE as its enum. The
 * shared enum-parcel base handles the encoding. Its creator rebuilds a field from the decoded
 * select value, and the constructor below wraps that field.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.settings.java.fields.SelectField;

public class CameraUsageModeFieldParcel extends EnumActionParcel<CameraUsageModeField, CameraUsageModeField.CAMERA_USAGE_MODE> {

	public static final EnumActionParcel.EnumActionCreator<CameraUsageModeField, CameraUsageModeField.CAMERA_USAGE_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<CameraUsageModeField, CameraUsageModeField.CAMERA_USAGE_MODE>() {

		// Each call builds a new field and a new wrapper from the given value, so no instances are
		// shared between decoded parcels.
		@Override
		protected CameraUsageModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<CameraUsageModeField.CAMERA_USAGE_MODE>> fieldValue) {
			return new CameraUsageModeFieldParcel(new CameraUsageModeField(fieldValue));
		}

		@Override
		public CameraUsageModeFieldParcel[] newArray(int size) {
			return new CameraUsageModeFieldParcel[size];
		}

		// Erasure leaves the generic base without the enum type, so CAMERA_USAGE_MODE is named
		// here.
		@Override
		protected Class<CameraUsageModeField.CAMERA_USAGE_MODE> getEnumClass() {
			return CameraUsageModeField.CAMERA_USAGE_MODE.class;
		}

	};

	public CameraUsageModeFieldParcel(CameraUsageModeField field) {
		super(field);
	}
}
