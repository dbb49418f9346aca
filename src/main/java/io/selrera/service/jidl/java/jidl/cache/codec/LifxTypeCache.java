/*
 * Adapts EnumFieldCache to LifxTypeField, whose select value wraps one LIFX_TYPE constant.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.SelectField;

public class LifxTypeCache extends EnumFieldCache<LifxTypeField, LifxTypeField.LIFX_TYPE> {

	/**
	 * getEnumClass identifies LIFX_TYPE to the base creator. wrapData and newArray make decoding
	 * yield LifxTypeCache instances and arrays rather than the generic base type.
	 */
	public static final EnumFieldCache.EnumCreator<LifxTypeField, LifxTypeField.LIFX_TYPE> CREATOR = new EnumCreator<LifxTypeField, LifxTypeField.LIFX_TYPE>() {

		@Override
		protected LifxTypeCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<LifxTypeField.LIFX_TYPE>> value) {
			return new LifxTypeCache(new LifxTypeField(value));
		}

		@Override
		public LifxTypeCache[] newArray(int length) {
			return new LifxTypeCache[length];
		}

		@Override
		protected Class<LifxTypeField.LIFX_TYPE> getEnumClass() {
			return LifxTypeField.LIFX_TYPE.class;
		}


	};

	public LifxTypeCache(LifxTypeField field) {
		super(field);
	}

}
