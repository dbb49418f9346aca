/*
 * Connects an enum-valued type select field to EnumFieldCache. The creator names the field's enum
 * through getEnumClass. Through wrapData and createParceler, it wraps a decoded SelectFieldValue
 * in a new field and codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SlackTypeField;

public class SlackTypeFieldParceler extends EnumFieldCache<SlackTypeField, SlackTypeField.SLACK_TYPE> {
    public static final EnumCreator<SlackTypeField, SlackTypeField.SLACK_TYPE> factory = new EnumCreator<SlackTypeField, SlackTypeField.SLACK_TYPE>() {
        // Returns the concrete codec class, which wrapData passes on under its raw
        // NullableValueFieldCodec return type.
        protected SlackTypeFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<SlackTypeField.SLACK_TYPE>> data) {
            return new SlackTypeFieldParceler(new SlackTypeField(data));
        }

        @Override
        protected Class<SlackTypeField.SLACK_TYPE> getEnumClass() {
            return SlackTypeField.SLACK_TYPE.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SlackTypeField.SLACK_TYPE>> data) {
            return createParceler(data);
        }

        @Override
        public SlackTypeFieldParceler[] newArray(int size) {
            return new SlackTypeFieldParceler[size];
        }
    };

    public SlackTypeFieldParceler(SlackTypeField field) {
        super(field);
    }
}
