/*
 * Builds the enum-list options for a LIFX type field, labelling lights and scenes from string
 * resources and effects with a fixed English word.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class LifxTypeFieldWrapper extends EnumListFieldWrapper<LifxTypeField, LifxTypeField.LIFX_TYPE> {
	public LifxTypeFieldWrapper(LifxTypeField field, String headerString, Notice notice) {
		super(field, headerString, notice, createOptions(LifxTypeField.LIFX_TYPE.class, new Function<LifxTypeField.LIFX_TYPE, String>() {
			@Override
			public String apply(LifxTypeField.LIFX_TYPE lifxType) {
				switch (lifxType) {
					case LIGHT: return Android.getInstance().getApplication().getString(R.string.field_lights_light);
					case SCENE: return Android.getInstance().getApplication().getString(R.string.field_lights_scene);
					case EFFECT: return "Effect";
				}
				// Only a constant not handled above gets here, and the label function throws for
				// it.
				throw new RuntimeException();
			}
		}));
	}

}
