/*
 * Wraps a LightColorModeField, whose select value is a COLOR_MODE constant, so that the
 * EnumFieldCache machinery can encode it.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SelectField;

public class LightColorModeCache extends EnumFieldCache<LightColorModeField, LightColorModeField.COLOR_MODE> {

	/**
	 * The creator adds only the type-specific parts: the COLOR_MODE class, a typed array, and the
	 * step that wraps a decoded value in a new field and cache.
	 */
	public static final EnumFieldCache.EnumCreator<LightColorModeField, LightColorModeField.COLOR_MODE> factory = new EnumCreator<LightColorModeField, LightColorModeField.COLOR_MODE>() {

		@Override
		protected LightColorModeCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>> value) {
			return new LightColorModeCache(new LightColorModeField(value));
		}

		@Override
		public LightColorModeCache[] newArray(int length) {
			return new LightColorModeCache[length];
		}

		@Override
		protected Class<LightColorModeField.COLOR_MODE> getEnumClass() {
			return LightColorModeField.COLOR_MODE.class;
		}


	};
	/**
	 * CREATOR and factory point at one shared creator object.
	 */
	public static final EnumFieldCache.EnumCreator<LightColorModeField, LightColorModeField.COLOR_MODE> CREATOR = factory;

	public LightColorModeCache(LightColorModeField field) {
		super(field);
	}

}
