/*
 * Connects SwitchField and its SWITCH_MODE enum to EnumFieldCache. getEnumClass names the enum,
 * and wrapData passes each decoded selection to createParceler to build a SwitchField inside this
 * codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.SwitchField.SWITCH_MODE;

public class SwitchFieldParcel extends EnumFieldCache<SwitchField, SWITCH_MODE> {
    /**
     * CREATOR below aliases this instance, so both fields refer to the same creator.
     */
    public static final EnumCreator<SwitchField, SWITCH_MODE> factory = new EnumCreator<SwitchField, SWITCH_MODE>() {
        protected SwitchFieldParcel createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<SWITCH_MODE>> data) {
            return new SwitchFieldParcel(new SwitchField(data));
        }

        @Override
        protected Class<SWITCH_MODE> getEnumClass() {
            return SWITCH_MODE.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SWITCH_MODE>> data) {
            return createParceler(data);
        }

        @Override
        public SwitchFieldParcel[] newArray(int size) {
            return new SwitchFieldParcel[size];
        }
    };
    public static final EnumCreator<SwitchField, SWITCH_MODE> CREATOR = factory;

    public SwitchFieldParcel(SwitchField field) {
        super(field);
    }
}
