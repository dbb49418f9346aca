/*
 * Offers the four TRANSPORTATION_MODE constants as a select field, labelling each through
 * createOptions with a localized string read from the application's resources.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.TransportationModeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class TransportationModeFieldWrapper extends EnumSelectFieldWrapper<TransportationModeField, TransportationModeField.TRANSPORTATION_MODE> {

	public TransportationModeFieldWrapper(TransportationModeField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, createOptions(TransportationModeField.TRANSPORTATION_MODE.class, new Function<TransportationModeField.TRANSPORTATION_MODE, String>() {
			@Override
			public String apply(TransportationModeField.TRANSPORTATION_MODE input) {
				return getLabel(input);
			}

			private String getLabel(TransportationModeField.TRANSPORTATION_MODE mode) {
				switch (mode) {
					case DRIVE:
						// Labels come from the application held by the Android singleton, so that
						// singleton must already hold an application when labels are produced.
						return Android.getInstance().getApplication().getString(R.string.setting_navigate_drive);
					case PUBLIC_TRANSPORTATION:
						return Android.getInstance().getApplication().getString(R.string.setting_navigate_public_transportation);
					case BICYCLE:
						return Android.getInstance().getApplication().getString(R.string.setting_navigate_bicycle);
					case WALK:
						return Android.getInstance().getApplication().getString(R.string.setting_navigate_walk);
				}
				// Reached only by a constant without a case, such as one added to the enum, so
				// every new mode needs a label here.
				throw new RuntimeException();
			}
		}));
	}
}
