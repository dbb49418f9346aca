/*
 * Binds the activate-type field and its WAKE_UP_ACTIVATE enum to the generic enum-action parcel.
 * The CREATOR names the enum class and wraps the select-field state handed to createField in a new
 * field and parcel, so the receiving side gets this concrete type back.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ActivateTypeField;

/**
 * Parcel for ActivateTypeField: how the wake-up action activates, sent as its ordinal.
 */
public class WakeUpActivateFieldParcel extends EnumActionParcel<ActivateTypeField, ActivateTypeField.WAKE_UP_ACTIVATE> {

    public WakeUpActivateFieldParcel(ActivateTypeField field) {
        super(field);
    }

    public static final EnumActionCreator<ActivateTypeField, ActivateTypeField.WAKE_UP_ACTIVATE> CREATOR = new EnumActionCreator<ActivateTypeField, ActivateTypeField.WAKE_UP_ACTIVATE>() {
        @Override
        protected WakeUpActivateFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<ActivateTypeField.WAKE_UP_ACTIVATE>> state) {
            return new WakeUpActivateFieldParcel(new ActivateTypeField(state));
        }

        @Override
        public WakeUpActivateFieldParcel[] newArray(int size) {
            return new WakeUpActivateFieldParcel[size];
        }

        @Override
        protected Class<ActivateTypeField.WAKE_UP_ACTIVATE> getEnumClass() {
            return ActivateTypeField.WAKE_UP_ACTIVATE.class;
        }
    };
}
