/*
 * Ties an enum-valued type select field to EnumFieldCache. The creator gives the enum class and
 * builds a field plus codec from each decoded SelectFieldValue.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TelldusTypeField;
import io.selrera.settings.java.fields.TelldusTypeField.TelldusType;

public class TelldusTypeFieldParceler extends EnumFieldCache<TelldusTypeField, TelldusTypeField.TelldusType> {
    /**
     * The only creator instance for this codec, held in CREATOR directly rather than through a
     * factory alias.
     */
    public static final EnumCreator<TelldusTypeField, TelldusType> CREATOR = new EnumCreator<TelldusTypeField, TelldusTypeField.TelldusType>() {
        protected TelldusTypeFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<TelldusTypeField.TelldusType>> data) {
            return new TelldusTypeFieldParceler(new TelldusTypeField(data));
        }

        @Override
        protected Class<TelldusType> getEnumClass() {
            return TelldusType.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<TelldusTypeField.TelldusType>> data) {
            // Forwards to createParceler, whose return type is the concrete codec rather than the
            // raw base type.
            return createParceler(data);
        }

        @Override
        public TelldusTypeFieldParceler[] newArray(int size) {
            return new TelldusTypeFieldParceler[size];
        }
    };

    public TelldusTypeFieldParceler(TelldusTypeField field) {
        super(field);
    }
}
