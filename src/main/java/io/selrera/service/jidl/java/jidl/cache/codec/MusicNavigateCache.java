/*
 * Lets EnumFieldCache handle a MusicNavigateField holding a NAVIGATE constant by supplying the
 * enum class and the wrapping step.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;

public class MusicNavigateCache extends EnumFieldCache<MusicNavigateField, MusicNavigateField.NAVIGATE> {

	/**
	 * newArray returns MusicNavigateCache[] rather than a base-type array, and wrapData builds a
	 * fresh MusicNavigateField for every decoded value.
	 */
	public static final EnumFieldCache.EnumCreator<MusicNavigateField, MusicNavigateField.NAVIGATE> factory = new EnumCreator<MusicNavigateField, MusicNavigateField.NAVIGATE>() {

		@Override
		protected MusicNavigateCache wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>> value) {
			return new MusicNavigateCache(new MusicNavigateField(value));
		}

		@Override
		public MusicNavigateCache[] newArray(int length) {
			return new MusicNavigateCache[length];
		}

		@Override
		protected Class<MusicNavigateField.NAVIGATE> getEnumClass() {
			return MusicNavigateField.NAVIGATE.class;
		}


	};

	/**
	 * The same object as factory, reachable under the CREATOR name as well.
	 */
	public static final EnumFieldCache.EnumCreator<MusicNavigateField, MusicNavigateField.NAVIGATE> CREATOR = factory;

	public MusicNavigateCache(MusicNavigateField field) {
		super(field);
	}

}
