/*
 * Binds PhilipsHueOtherActionField, whose select value is a PHILIPS_HUE_OTHER_ACTION constant, to
 * the generic EnumFieldCache codec. The class declares no state of its own and hands the field
 * straight to the base constructor.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.settings.java.fields.SelectField;

public class PhilipsHueOtherActionCache extends EnumFieldCache<PhilipsHueOtherActionField, PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION> {

	/**
	 * The three overrides supply what the base creator cannot know generically: which enum class
	 * to use, how to allocate a typed array, and how to wrap a decoded select value.
	 */
	public static final EnumFieldCache.EnumCreator<PhilipsHueOtherActionField, PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION> factory = new EnumCreator<PhilipsHueOtherActionField, PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION>() {

		@Override
		protected PhilipsHueOtherActionCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION>> value) {
			return new PhilipsHueOtherActionCache(new PhilipsHueOtherActionField(value));
		}

		@Override
		public PhilipsHueOtherActionCache[] newArray(int length) {
			return new PhilipsHueOtherActionCache[length];
		}

		@Override
		protected Class<PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION> getEnumClass() {
			return PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION.class;
		}


	};

	public PhilipsHueOtherActionCache(PhilipsHueOtherActionField field) {
		super(field);
	}

}
