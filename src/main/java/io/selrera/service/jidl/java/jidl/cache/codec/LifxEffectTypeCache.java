/*
 * Provides the EnumFieldCache codec for a LifxEffectTypeField, whose chosen value is a
 * LIFX_EFFECT_TYPE constant.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.SelectField;

public class LifxEffectTypeCache extends EnumFieldCache<LifxEffectTypeField, LifxEffectTypeField.LIFX_EFFECT_TYPE> {

	/**
	 * Each hook is tied to this field type: wrapData turns a SelectFieldValue of a scalar
	 * LIFX_EFFECT_TYPE into a new field wrapped in this cache, newArray returns a correctly typed
	 * array, and getEnumClass gives the enum class.
	 */
	public static final EnumFieldCache.EnumCreator<LifxEffectTypeField, LifxEffectTypeField.LIFX_EFFECT_TYPE> CREATOR = new EnumCreator<LifxEffectTypeField, LifxEffectTypeField.LIFX_EFFECT_TYPE>() {

		@Override
		protected LifxEffectTypeCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<LifxEffectTypeField.LIFX_EFFECT_TYPE>> value) {
			return new LifxEffectTypeCache(new LifxEffectTypeField(value));
		}

		@Override
		public LifxEffectTypeCache[] newArray(int length) {
			return new LifxEffectTypeCache[length];
		}

		@Override
		protected Class<LifxEffectTypeField.LIFX_EFFECT_TYPE> getEnumClass() {
			return LifxEffectTypeField.LIFX_EFFECT_TYPE.class;
		}


	};

	public LifxEffectTypeCache(LifxEffectTypeField field) {
		super(field);
	}

}
