/*
 * Offers AppleTVActionField.Action values as an enum list, each shown with a fixed English label
 * that the switch below supplies to createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.ui.utils.Notice;

public class AppleTvActionFieldWrapper extends EnumListFieldWrapper<AppleTVActionField, AppleTVActionField.Action> {
	public AppleTvActionFieldWrapper(AppleTVActionField field, String name, Notice notice) {
		super(field, name, notice,
				createOptions(AppleTVActionField.Action.class, new Function<AppleTVActionField.Action, String>() {
					@Override
					public String apply(AppleTVActionField.Action action) {
						switch (action) {

							case TOGGLE:
								return "Play/Pause";
							case NEXT:
								return "Next";
							case PREVIOUS:
								return "Previous";
							case SEEK:
								return "Seek";
						}
						// Reached only for an Action constant with no case above, so a new
						// constant needs its own label here.
						throw new RuntimeException();
					}
				})
		);
	}
}
