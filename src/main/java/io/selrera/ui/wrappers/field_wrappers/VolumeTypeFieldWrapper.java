/*
 * Offers the three VOLUME_TYPE constants as a list field, with SYSTEM, RINGTONE and MEDIA each
 * labelled by a localized string from the application's resources.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.VolumeTypeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class VolumeTypeFieldWrapper extends EnumListFieldWrapper<VolumeTypeField, VolumeTypeField.VOLUME_TYPE> {

	public VolumeTypeFieldWrapper(VolumeTypeField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, createOptions(VolumeTypeField.VOLUME_TYPE.class, new Function<VolumeTypeField.VOLUME_TYPE, String>() {
			@Override
			public String apply(VolumeTypeField.VOLUME_TYPE volumeType) {
				return getLabel(volumeType);
			}

			private String getLabel(VolumeTypeField.VOLUME_TYPE input) {
				switch (input)
				{
					case SYSTEM:
						// Resources are looked up through the application held by the Android
						// singleton.
						return Android.getInstance().getApplication().getResources().getString(R.string.setting_volume_control_system);
					case RINGTONE:
						return Android.getInstance().getApplication().getResources().getString(R.string.setting_volume_control_ringtone);
					case MEDIA:
						return Android.getInstance().getApplication().getResources().getString(R.string.setting_volume_control_media);
				}

				// Only a constant missing from the switch reaches this, so a new volume type needs
				// its own case above.
				throw new RuntimeException();
			}
		}));
	}
}
