/*
 * Offers YoModeField modes as an enum list, labeled with string resources read through the
 * application's resources.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class YoModeFieldWrapper extends EnumListFieldWrapper<YoModeField, YoModeField.MODE> {
	public YoModeFieldWrapper(YoModeField field, String name, Notice notice) {
		super(field, name, notice,
				createOptions(YoModeField.MODE.class, new Function<YoModeField.MODE, String>() {
					@Override
					public String apply(YoModeField.MODE sdf) {
						switch (sdf){
							case YO:
								return Android.getInstance().getApplication().getResources().getString(R.string.action_yo_name);
							case YO_ALL:
								return Android.getInstance().getApplication().getResources().getString(R.string.action_yo_all_name);
						}
						// Reached only for a MODE constant with no case above, so each new
						// constant needs a resource label here.
						throw new RuntimeException();
					}
				}));
	}
}
