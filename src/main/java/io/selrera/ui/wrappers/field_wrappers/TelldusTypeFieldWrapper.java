/*
 * Presents the TelldusType enum as select options by passing its class and a labelling function to
 * createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.TelldusTypeField;
import io.selrera.ui.utils.Notice;

public class TelldusTypeFieldWrapper extends EnumListFieldWrapper<TelldusTypeField, TelldusTypeField.TelldusType> {

	public TelldusTypeFieldWrapper(TelldusTypeField field, String fieldSet, Notice notice) {
		super(field, fieldSet, notice, createOptions(TelldusTypeField.TelldusType.class, new Function<TelldusTypeField.TelldusType, String>() {
			@Override
			public String apply(TelldusTypeField.TelldusType input) {
				return typeName(input);
			}

			public String typeName(TelldusTypeField.TelldusType input) {
				// Only DIMMER and SWITCH have labels; any other constant throws a
				// RuntimeException, so a new constant in the enum needs a case here.
				switch (input) {
					case DIMMER:
						return "Dimmer";
					case SWITCH:
						return "Switch";
					default:
						throw new RuntimeException();
				}
			}
		}));
	}
}
