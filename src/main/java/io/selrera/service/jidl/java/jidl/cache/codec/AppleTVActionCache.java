/*
 * Supplies the codec for an AppleTVActionField whose selectable value is an
 * AppleTVActionField.Action constant, by plugging three hooks into the generic EnumFieldCache
 * creator.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.settings.java.fields.SelectField;

public class AppleTVActionCache extends EnumFieldCache<AppleTVActionField, AppleTVActionField.Action> {

	/**
	 * The creator names the enum class and builds a typed array, and it wraps each decoded select
	 * value in a fresh field and cache.
	 */
	public static final EnumFieldCache.EnumCreator<AppleTVActionField, AppleTVActionField.Action> factory = new EnumCreator<AppleTVActionField, AppleTVActionField.Action>() {

		@Override
		protected AppleTVActionCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<AppleTVActionField.Action>> value) {
			return new AppleTVActionCache(new AppleTVActionField(value));
		}

		@Override
		public AppleTVActionCache[] newArray(int length) {
			return new AppleTVActionCache[length];
		}

		@Override
		protected Class<AppleTVActionField.Action> getEnumClass() {
			return AppleTVActionField.Action.class;
		}


	};

	public AppleTVActionCache(AppleTVActionField field) {
		super(field);
	}

}
