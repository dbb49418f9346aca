/*
 * Plugs an enum-valued action select field into EnumFieldCache. The only field-specific parts are
 * the enum class that getEnumClass returns and the field type that createParceler builds around a
 * decoded SelectFieldValue.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosActionField;

public class SonosActionFieldParceler extends EnumFieldCache<SonosActionField, SonosActionField.SONOS_ACTION> {
    public static final EnumCreator<SonosActionField, SonosActionField.SONOS_ACTION> factory = new EnumCreator<SonosActionField, SonosActionField.SONOS_ACTION>() {
        // Builds the field from the decoded selection first, then the codec around it, the same
        // nesting the constructor below takes.
        protected SonosActionFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<SonosActionField.SONOS_ACTION>> data) {
            return new SonosActionFieldParceler(new SonosActionField(data));
        }

        @Override
        protected Class<SonosActionField.SONOS_ACTION> getEnumClass() {
            return SonosActionField.SONOS_ACTION.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SonosActionField.SONOS_ACTION>> data) {
            return createParceler(data);
        }

        @Override
        public SonosActionFieldParceler[] newArray(int size) {
            return new SonosActionFieldParceler[size];
        }
    };

    public SonosActionFieldParceler(SonosActionField field) {
        super(field);
    }
}
