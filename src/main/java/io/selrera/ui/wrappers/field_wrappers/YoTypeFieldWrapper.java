/*
 * Offers YoTypeField types as an enum list, with labels read from the application's string
 * resources.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.YoTypeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class YoTypeFieldWrapper extends EnumListFieldWrapper<YoTypeField, YoTypeField.TYPE> {
	public YoTypeFieldWrapper(YoTypeField field, String name, Notice notice) {
		super(field, name, notice, createOptions(YoTypeField.TYPE.class, new Function<YoTypeField.TYPE, String>() {
			@Override
			public String apply(YoTypeField.TYPE sdf) {
				switch (sdf) {
					case REGULAR:
						return Android.getInstance().getApplication().getResources().getString(R.string.field_yo_type_regular);
					case LINK:
						return Android.getInstance().getApplication().getResources().getString(R.string.field_yo_type_link);
					case LOCATION:
						return Android.getInstance().getApplication().getResources().getString(R.string.field_yo_type_location);
				}
				// Thrown only for a TYPE constant that has no case above, so adding a constant
				// means adding its label here too.
				throw new RuntimeException();
			}
		}));
	}
}
