/*
 * Binds an enum-valued select field to the shared EnumFieldCache codec. The creator supplies two
 * things. getEnumClass gives the enum class of the field's action values. wrapData hands the
 * decoded SelectFieldValue to createParceler, which builds the field and wraps it in this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SelectField;

public class SamsungMultiroomActionFieldParceler extends EnumFieldCache<SamsungMultiroomActionField, SamsungMultiroomActionField.Action> {
    public static final EnumCreator<SamsungMultiroomActionField, SamsungMultiroomActionField.Action> factory = new EnumCreator<SamsungMultiroomActionField, SamsungMultiroomActionField.Action>() {
        // Returns the concrete codec type, while the wrapData override only promises a raw
        // NullableValueFieldCodec.
        protected SamsungMultiroomActionFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<SamsungMultiroomActionField.Action>> data) {
            return new SamsungMultiroomActionFieldParceler(new SamsungMultiroomActionField(data));
        }

        @Override
        protected Class<SamsungMultiroomActionField.Action> getEnumClass() {
            return SamsungMultiroomActionField.Action.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SamsungMultiroomActionField.Action>> data) {
            return createParceler(data);
        }

        @Override
        public SamsungMultiroomActionFieldParceler[] newArray(int size) {
            return new SamsungMultiroomActionFieldParceler[size];
        }
    };

    public SamsungMultiroomActionFieldParceler(SamsungMultiroomActionField field) {
        super(field);
    }
}
