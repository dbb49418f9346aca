/*
 * Shows the two WEMO_TYPE constants as a list field labelled "Switch" for SWITCH and "Light" for
 * LIGHT, built through createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.WeMoTypeField;
import io.selrera.ui.utils.Notice;

public class WeMoTypeFieldWrapper extends EnumListFieldWrapper<WeMoTypeField, WeMoTypeField.WEMO_TYPE> {

	public WeMoTypeFieldWrapper(WeMoTypeField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, createOptions(WeMoTypeField.WEMO_TYPE.class, new Function<WeMoTypeField.WEMO_TYPE, String>() {
			@Override
			public String apply(WeMoTypeField.WEMO_TYPE input) {
				return getLabel(input);
			}

			private String getLabel(WeMoTypeField.WEMO_TYPE input) {
				switch (input) {
					case SWITCH:
						return "Switch";
					case LIGHT:
						return "Light";
				}

				// Only a constant absent from the switch reaches this, so a new WEMO_TYPE value
				// needs a case above.
				throw new RuntimeException();
			}
		}));
	}
}
