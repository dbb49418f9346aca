/*
 * Parcels a WebOSActionField whose select value holds a scalar Action constant. EnumActionParcel
 * does the encoding. The CREATOR turns each decoded select value into a new field and parcel,
 * sizes typed arrays, and names the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.WebOSActionField;

public class WebOSActionFieldParcel extends EnumActionParcel<WebOSActionField, WebOSActionField.Action> {

    public WebOSActionFieldParcel(WebOSActionField field) {
        super(field);
    }

    public static final EnumActionCreator<WebOSActionField, WebOSActionField.Action> CREATOR = new EnumActionCreator<WebOSActionField, WebOSActionField.Action>() {
        @Override
        protected WebOSActionFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<WebOSActionField.Action>> state) {
            return new WebOSActionFieldParcel(new WebOSActionField(state));
        }

        @Override
        public WebOSActionFieldParcel[] newArray(int size) {
            return new WebOSActionFieldParcel[size];
        }

        @Override
        protected Class<WebOSActionField.Action> getEnumClass() {
            // Provides the Action Class object at run time, because the generic type argument is
            // erased and cannot supply it.
            return WebOSActionField.Action.class;
        }
    };
}
