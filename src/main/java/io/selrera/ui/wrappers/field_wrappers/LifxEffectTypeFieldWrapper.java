/*
 * Builds the enum-list options for a LIFX effect type field, giving each effect a fixed English
 * label.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.ui.utils.Notice;

public class LifxEffectTypeFieldWrapper extends EnumListFieldWrapper<LifxEffectTypeField, LifxEffectTypeField.LIFX_EFFECT_TYPE> {
	public LifxEffectTypeFieldWrapper(LifxEffectTypeField field, String headerString, Notice notice) {
		super(field, headerString, notice, createOptions(LifxEffectTypeField.LIFX_EFFECT_TYPE.class, new Function<LifxEffectTypeField.LIFX_EFFECT_TYPE, String>() {
			@Override
			public String apply(LifxEffectTypeField.LIFX_EFFECT_TYPE lifxEffectType) {
				switch (lifxEffectType) {
					case BREATHE: return "Breathe";
					case PULSE: return "Pulse";
					case STROBE: return "Strobe";
				}
				// Reached only for a constant not named in the switch, which makes the label
				// function throw.
				throw new RuntimeException();
			}
		}));
	}

}
