/*
 * Presents the two WAKE_UP_ACTIVATE constants as a list field: createOptions receives the enum
 * class and a function that labels each constant with fixed English text, TIME as "At time" and IN
 * as "In".
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.ActivateTypeField;
import io.selrera.ui.utils.Notice;

public class ActivateTypeFieldWrapper extends EnumListFieldWrapper<ActivateTypeField, ActivateTypeField.WAKE_UP_ACTIVATE> {

	public ActivateTypeFieldWrapper(ActivateTypeField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, createOptions(ActivateTypeField.WAKE_UP_ACTIVATE.class, new Function<ActivateTypeField.WAKE_UP_ACTIVATE, String>() {
			@Override
			public String apply(ActivateTypeField.WAKE_UP_ACTIVATE input) {
				return getLabel(input);
			}

			private String getLabel(ActivateTypeField.WAKE_UP_ACTIVATE input) {
				switch (input) {
					case TIME:
						return "At time";
					case IN:
						return "In";
				}

				// Only a constant the switch does not name gets here, so a new WAKE_UP_ACTIVATE
				// value needs its own case above.
				throw new RuntimeException();
			}
		}));
	}
}
