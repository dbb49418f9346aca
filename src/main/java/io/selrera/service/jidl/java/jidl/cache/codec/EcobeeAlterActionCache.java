/*
 * Carries an EcobeeAlterActionField over a Parcel, encoding its
 * EcobeeAlterActionField.EcobeeAlterAction value as an ordinal through EnumFieldCache. The
 * anonymous CREATOR decodes by indexing the constants of the class that getEnumClass returns. It
 * then wraps the result in a new EcobeeAlterActionField and EcobeeAlterActionCache, while newArray
 * and createArray supply arrays of this cache type.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EcobeeAlterActionField;
import io.selrera.settings.java.fields.SelectField;

public class EcobeeAlterActionCache extends EnumFieldCache<EcobeeAlterActionField, EcobeeAlterActionField.EcobeeAlterAction> {
    public static final EnumCreator<EcobeeAlterActionField, EcobeeAlterActionField.EcobeeAlterAction> CREATOR = new EnumCreator<EcobeeAlterActionField, EcobeeAlterActionField.EcobeeAlterAction>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public EcobeeAlterActionCache[] newArray(int size) {
            return createArray(size);
        }

        // Builds the field from the received value and passes it to the constructor, which hands
        // it on to EnumFieldCache.
        protected EcobeeAlterActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeAlterActionField.EcobeeAlterAction>> value) {
            return new EcobeeAlterActionCache(new EcobeeAlterActionField(value));
        }

        @Override
        protected Class<EcobeeAlterActionField.EcobeeAlterAction> getEnumClass() {
            return EcobeeAlterActionField.EcobeeAlterAction.class;
        }

        public EcobeeAlterActionCache[] createArray(int size) {
            return new EcobeeAlterActionCache[size];
        }
    };

    public EcobeeAlterActionCache(EcobeeAlterActionField field) {
        super(field);
    }
}
