/*
 * Supplies display names for the intent-mode enum, so the base enum list wrapper can show
 * BROADCAST, ACTIVITY and SERVICE as labelled choices.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.ui.utils.Notice;

public class IntentModeFieldWrapper extends EnumListFieldWrapper<IntentModeField, IntentModeField.INTENT_MODE> {

	public IntentModeFieldWrapper(IntentModeField field, String label, Notice notice) {
		super(field, label, notice, createOptions(IntentModeField.INTENT_MODE.class, new Function<IntentModeField.INTENT_MODE, String>() {
			@Override
			public String apply(IntentModeField.INTENT_MODE input) {
				switch (input) {
					case BROADCAST:
						return "Broadcast";
					case ACTIVITY:
						return "Activity";
					case SERVICE:
						return "Service";
				}
				// Reached only by a constant the switch does not name, so a mode added without a
				// label makes option creation throw in the constructor.
				throw new RuntimeException();
			}
		}));
	}
}
