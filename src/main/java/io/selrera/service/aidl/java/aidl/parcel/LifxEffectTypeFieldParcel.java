/*
 * Ties LifxEffectTypeField, whose selected value wraps a LIFX_EFFECT_TYPE constant, to the
 * inherited enum parcelling classes. The creator reports the enum class and turns a
 * SelectFieldValue into a new field and parcel. Reading and writing are inherited.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.LifxEffectTypeField.LIFX_EFFECT_TYPE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class LifxEffectTypeFieldParcel extends EnumActionParcel<LifxEffectTypeField, LifxEffectTypeField.LIFX_EFFECT_TYPE> {

    public static final EnumActionCreator<LifxEffectTypeField, LIFX_EFFECT_TYPE> CREATOR = new EnumActionCreator<LifxEffectTypeField, LIFX_EFFECT_TYPE>() {
        @Override
        protected Class<LIFX_EFFECT_TYPE> getEnumClass() {
            // This Class object is what carries the enum type at runtime, since the generic
            // parameter is erased.
            return LIFX_EFFECT_TYPE.class;
        }

        protected LifxEffectTypeFieldParcel newParcel(SelectFieldValue<ScalarValue<LIFX_EFFECT_TYPE>> value) {
            // A fresh LifxEffectTypeField is built around the value and wrapped, so each read
            // yields its own field instance.
            return new LifxEffectTypeFieldParcel(new LifxEffectTypeField(value));
        }

        @Override
        protected OptionalFieldParceler<LifxEffectTypeField, ScalarValue<LIFX_EFFECT_TYPE>> createField(SelectFieldValue<ScalarValue<LIFX_EFFECT_TYPE>> value) {
            return newParcel(value);
        }

        @Override
        public LifxEffectTypeFieldParcel[] newArray(int size) {
            return new LifxEffectTypeFieldParcel[size];
        }
    };

    public LifxEffectTypeFieldParcel(LifxEffectTypeField field) {
        super(field);
    }

}
