/*
 * Adapts EnumFieldCache to PhilipsHueTypeField, whose chosen value is one PHILIPS_HUE_TYPE
 * constant.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SelectField;

public class PhilipsHueTypeCache extends EnumFieldCache<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE> {

	/**
	 * Published as factory. wrapData makes a new PhilipsHueTypeField and PhilipsHueTypeCache for
	 * each decoded select value, and getEnumClass returns the PHILIPS_HUE_TYPE class so the base
	 * creator knows which enum it handles.
	 */
	public static final EnumFieldCache.EnumCreator<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE> factory = new EnumCreator<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE>() {

		@Override
		protected PhilipsHueTypeCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<PhilipsHueTypeField.PHILIPS_HUE_TYPE>> value) {
			return new PhilipsHueTypeCache(new PhilipsHueTypeField(value));
		}

		@Override
		public PhilipsHueTypeCache[] newArray(int length) {
			return new PhilipsHueTypeCache[length];
		}

		@Override
		protected Class<PhilipsHueTypeField.PHILIPS_HUE_TYPE> getEnumClass() {
			return PhilipsHueTypeField.PHILIPS_HUE_TYPE.class;
		}


	};

	public PhilipsHueTypeCache(PhilipsHueTypeField field) {
		super(field);
	}

}
