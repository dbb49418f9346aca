/*
 * Shows the two WAKE_UP constants as a list field, labelling SNOOZE as "Snooze" and DISMISS as
 * "Dismiss" through createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.WakeUpTypeField;
import io.selrera.ui.utils.Notice;

public class WakeUpTypeFieldWrapper extends EnumListFieldWrapper<WakeUpTypeField, WakeUpTypeField.WAKE_UP> {

	public WakeUpTypeFieldWrapper(WakeUpTypeField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, createOptions(WakeUpTypeField.WAKE_UP.class, new Function<WakeUpTypeField.WAKE_UP, String>() {
			@Override
			public String apply(WakeUpTypeField.WAKE_UP input) {
				return getLabel(input);
			}

			private String getLabel(WakeUpTypeField.WAKE_UP input) {
				switch (input) {
					case SNOOZE:
						return "Snooze";
					case DISMISS:
						return "Dismiss";
				}

				// Reached only by a constant the switch does not name, so a new WAKE_UP value
				// needs its own case.
				throw new RuntimeException();
			}
		}));
	}
}
