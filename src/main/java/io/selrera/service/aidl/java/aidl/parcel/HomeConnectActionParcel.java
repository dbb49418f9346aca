/*
 * Binds the action field and its ACTION_MODE enum to the generic enum-action parcel. The CREATOR
 * supplies the enum class and wraps the select-field state handed to createField in a new field
 * and parcel, so the receiving side gets a HomeConnectActionParcel back.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.HomeConnectActionField;

/**
 * Parcel for HomeConnectActionField: the selected appliance action, sent as its ordinal.
 */
public class HomeConnectActionParcel extends EnumActionParcel<HomeConnectActionField, HomeConnectActionField.ACTION_MODE> {

    public HomeConnectActionParcel(HomeConnectActionField field) {
        super(field);
    }

    public static final EnumActionCreator<HomeConnectActionField, HomeConnectActionField.ACTION_MODE> CREATOR = new EnumActionCreator<HomeConnectActionField, HomeConnectActionField.ACTION_MODE>() {
        @Override
        protected HomeConnectActionParcel createField(SelectField.SelectFieldValue<ScalarValue<HomeConnectActionField.ACTION_MODE>> state) {
            return new HomeConnectActionParcel(new HomeConnectActionField(state));
        }

        @Override
        public HomeConnectActionParcel[] newArray(int size) {
            return new HomeConnectActionParcel[size];
        }

        @Override
        protected Class<HomeConnectActionField.ACTION_MODE> getEnumClass() {
            return HomeConnectActionField.ACTION_MODE.class;
        }
    };
}
