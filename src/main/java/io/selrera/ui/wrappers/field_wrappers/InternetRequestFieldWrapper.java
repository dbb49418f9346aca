/*
 * Builds the enum-list options for an internet request field, labelling each request mode with a
 * string resource read through the application held by the Android singleton.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class InternetRequestFieldWrapper extends EnumListFieldWrapper<InternetRequestField, InternetRequestField.Mode> {
	public InternetRequestFieldWrapper(InternetRequestField field, String headerString, Notice notice) {
		super(field, headerString, notice, createOptions(InternetRequestField.Mode.class, new Function<InternetRequestField.Mode, String>() {
			@Override
			public String apply(InternetRequestField.Mode mode) {
				// Each of the four request modes maps to its own resource; any other mode falls
				// through to a null label.
				switch (mode) {
					case INTERNET_GET: return Android.getInstance().getApplication().getString(R.string.field_internet_request_get);
					case INTERNET_POST: return Android.getInstance().getApplication().getString(R.string.field_internet_request_post);
					case INTERNET_PUT: return Android.getInstance().getApplication().getString(R.string.field_internet_request_put);
					case INTERNET_DELETE: return Android.getInstance().getApplication().getString(R.string.field_internet_request_delete);
				}
				return null;
			}
		}));
	}

}
