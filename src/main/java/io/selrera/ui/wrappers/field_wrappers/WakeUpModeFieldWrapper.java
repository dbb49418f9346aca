/*
 * Shows the two WakeUpModeField.MODE constants as a list field labelled "Once" for REGULAR and
 * "Repeat" for ADVANCED, using the createOptions helper named through EnumSelectFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.WakeUpModeField;
import io.selrera.ui.utils.Notice;

public class WakeUpModeFieldWrapper extends EnumListFieldWrapper<WakeUpModeField, WakeUpModeField.MODE> {

	public WakeUpModeFieldWrapper(WakeUpModeField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, EnumSelectFieldWrapper.createOptions(WakeUpModeField.MODE.class, new Function<WakeUpModeField.MODE, String>() {
			@Override
			public String apply(WakeUpModeField.MODE input) {
				return getLabel(input);
			}

			private String getLabel(WakeUpModeField.MODE input) {
				switch (input) {
					case REGULAR:
						return "Once";
					case ADVANCED:
						return "Repeat";
				}

				// Only a constant without a case reaches this line.
				throw new RuntimeException();
			}
		}));
	}
}
