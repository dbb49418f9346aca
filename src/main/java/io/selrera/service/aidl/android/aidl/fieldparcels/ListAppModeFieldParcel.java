/*
 * Carries a ListAppModeField across a Parcel. Reading and writing of its selected LIST_APP_MODE
 * value is inherited from EnumActionParcel. This subclass only supplies three things: how to wrap
 * a decoded SelectFieldValue into a field, the array factory, and the enum's Class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.ListAppModeField;
import io.selrera.settings.java.fields.SelectField;

public class ListAppModeFieldParcel extends EnumActionParcel<ListAppModeField, ListAppModeField.LIST_APP_MODE> {
    public static final EnumActionParcel.EnumActionCreator<ListAppModeField, ListAppModeField.LIST_APP_MODE> CREATOR = new EnumActionParcel.EnumActionCreator<ListAppModeField, ListAppModeField.LIST_APP_MODE>() {
        @Override
        protected ListAppModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<ListAppModeField.LIST_APP_MODE>> value) {
            return new ListAppModeFieldParcel(new ListAppModeField(value));
        }

        @Override
        public ListAppModeFieldParcel[] newArray(int size) {
            return new ListAppModeFieldParcel[size];
        }

        @Override
        protected Class<ListAppModeField.LIST_APP_MODE> getEnumClass() {
            return ListAppModeField.LIST_APP_MODE.class;
        }
    };

    public ListAppModeFieldParcel(ListAppModeField field) {
        super(field);
    }
}
