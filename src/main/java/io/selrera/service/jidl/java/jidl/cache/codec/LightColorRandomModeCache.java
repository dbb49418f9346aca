/*
 * Gives LightColorRandomModeField, whose selectable value is a RANDOM_MODE constant, its
 * EnumFieldCache codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.LightColorRandomModeField;
import io.selrera.settings.java.fields.SelectField;

public class LightColorRandomModeCache extends EnumFieldCache<LightColorRandomModeField, LightColorRandomModeField.RANDOM_MODE> {

	/**
	 * wrapData turns a decoded SelectFieldValue back into a usable field: it builds a new
	 * LightColorRandomModeField around the value and wraps that in this cache. getEnumClass hands
	 * the base the RANDOM_MODE class.
	 */
	public static final EnumFieldCache.EnumCreator<LightColorRandomModeField, LightColorRandomModeField.RANDOM_MODE> factory = new EnumCreator<LightColorRandomModeField, LightColorRandomModeField.RANDOM_MODE>() {

		@Override
		protected LightColorRandomModeCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorRandomModeField.RANDOM_MODE>> value) {
			return new LightColorRandomModeCache(new LightColorRandomModeField(value));
		}

		@Override
		public LightColorRandomModeCache[] newArray(int length) {
			return new LightColorRandomModeCache[length];
		}

		@Override
		protected Class<LightColorRandomModeField.RANDOM_MODE> getEnumClass() {
			return LightColorRandomModeField.RANDOM_MODE.class;
		}


	};

	/**
	 * An alias for the creator above, so either name yields the same instance.
	 */
	public static final EnumFieldCache.EnumCreator<LightColorRandomModeField, LightColorRandomModeField.RANDOM_MODE> CREATOR = factory;

	public LightColorRandomModeCache(LightColorRandomModeField field) {
		super(field);
	}

}
