/*
 * Lets the camera switch mode select field be written to and rebuilt from a parcel by the
 * enum-parcel base, with CAMERA_SWITCH_MODE as its enum. The creator goes from a decoded select
 * value to a new field, and from that field to a new instance of this class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.java.fields.SelectField;

public class CameraSwitchModeFieldParcel extends EnumActionParcel<CameraSwitchModeField, CameraSwitchModeField.CAMERA_SWITCH_MODE> {

	public static final EnumActionParcel.EnumActionCreator<CameraSwitchModeField, CameraSwitchModeField.CAMERA_SWITCH_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<CameraSwitchModeField, CameraSwitchModeField.CAMERA_SWITCH_MODE>() {

		@Override
		protected CameraSwitchModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<CameraSwitchModeField.CAMERA_SWITCH_MODE>> fieldValue) {
			return new CameraSwitchModeFieldParcel(new CameraSwitchModeField(fieldValue));
		}

		// Returns an array of the requested size whose entries all start out null.
		@Override
		public CameraSwitchModeFieldParcel[] newArray(int size) {
			return new CameraSwitchModeFieldParcel[size];
		}

		// This class token stands in for the enum type, which erasure removes from the generic
		// base at run time.
		@Override
		protected Class<CameraSwitchModeField.CAMERA_SWITCH_MODE> getEnumClass() {
			return CameraSwitchModeField.CAMERA_SWITCH_MODE.class;
		}
		
	};

	public CameraSwitchModeFieldParcel(CameraSwitchModeField field) {
		super(field);
	}
}
