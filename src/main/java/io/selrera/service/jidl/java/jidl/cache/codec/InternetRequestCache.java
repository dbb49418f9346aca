/*
 * Encodes an InternetRequestField, whose select value holds an InternetRequestField.Mode constant,
 * by supplying the enum-specific hooks that EnumFieldCache needs.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.SelectField;

public class InternetRequestCache extends EnumFieldCache<InternetRequestField, InternetRequestField.Mode> {

	/**
	 * Published only as CREATOR. wrapData rebuilds the field and cache from a decoded select
	 * value, and getEnumClass tells the base which enum to work with.
	 */
	public static final EnumFieldCache.EnumCreator<InternetRequestField, InternetRequestField.Mode> CREATOR = new EnumCreator<InternetRequestField, InternetRequestField.Mode>() {

		@Override
		protected InternetRequestCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<InternetRequestField.Mode>> value) {
			return new InternetRequestCache(new InternetRequestField(value));
		}

		@Override
		public InternetRequestCache[] newArray(int length) {
			return new InternetRequestCache[length];
		}

		@Override
		protected Class<InternetRequestField.Mode> getEnumClass() {
			return InternetRequestField.Mode.class;
		}


	};

	public InternetRequestCache(InternetRequestField field) {
		super(field);
	}

}
