/*
 * Parcel codec for an EcobeeActionField holding an EcobeeActionField.EcobeeAction; the value
 * crosses as its ordinal int, written and read by EnumFieldCache. Its CREATOR fills in the enum
 * class used to turn an ordinal back into a constant, a factory that builds a new field and cache
 * from a SelectFieldValue, and typed array creation.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.settings.java.fields.SelectField;

public class EcobeeActionCache extends EnumFieldCache<EcobeeActionField, EcobeeActionField.EcobeeAction> {
    public static final EnumCreator<EcobeeActionField, EcobeeActionField.EcobeeAction> CREATOR = new EnumCreator<EcobeeActionField, EcobeeActionField.EcobeeAction>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public EcobeeActionCache[] newArray(int size) {
            return createArray(size);
        }

        protected EcobeeActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeActionField.EcobeeAction>> value) {
            return new EcobeeActionCache(new EcobeeActionField(value));
        }

        @Override
        protected Class<EcobeeActionField.EcobeeAction> getEnumClass() {
            // Adding or reordering EcobeeAction constants changes which constant each ordinal maps
            // to on the reading side.
            return EcobeeActionField.EcobeeAction.class;
        }

        public EcobeeActionCache[] createArray(int size) {
            return new EcobeeActionCache[size];
        }
    };

    public EcobeeActionCache(EcobeeActionField field) {
        super(field);
    }
}
