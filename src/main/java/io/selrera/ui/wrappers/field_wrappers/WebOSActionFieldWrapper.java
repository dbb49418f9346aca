/*
 * Shows the five WebOSActionField.Action constants as a list field with short English labels:
 * NAVIGATE "Navigate", CHANNEL "Channel", LAUNCH_APP "App", SET_INPUT "Input" and TURN_OFF "Off".
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.WebOSActionField;
import io.selrera.ui.utils.Notice;

public class WebOSActionFieldWrapper extends EnumListFieldWrapper<WebOSActionField, WebOSActionField.Action> {

	public WebOSActionFieldWrapper(WebOSActionField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, createOptions(WebOSActionField.Action.class, new Function<WebOSActionField.Action, String>() {
			@Override
			public String apply(WebOSActionField.Action input) {
				return getLabel(input);
			}

			private String getLabel(WebOSActionField.Action input) {
				switch (input) {
					case NAVIGATE:
						return "Navigate";
					case CHANNEL:
						return "Channel";
					case LAUNCH_APP:
						return "App";
					case SET_INPUT:
						return "Input";
					case TURN_OFF:
						return "Off";
				}

				// Reached only by an Action constant missing from the switch, so each new action
				// needs its own label above.
				throw new RuntimeException();
			}
		}));
	}
}
