/*
 * Offers the LIST_APP_MODE values of a ListAppModeField as a list choice, labelling USER, SYSTEM
 * and ALL with localized strings from the application.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.android.fields.ListAppModeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class ListAppModeFieldWrapper extends EnumListFieldWrapper<ListAppModeField, ListAppModeField.LIST_APP_MODE> {
    public ListAppModeFieldWrapper(ListAppModeField listAppModeField, String title, Notice notice) {
        super(listAppModeField, title, notice, createOptions(ListAppModeField.LIST_APP_MODE.class, new Function<ListAppModeField.LIST_APP_MODE, String>() {
            @Override
            public String apply(ListAppModeField.LIST_APP_MODE input) {
                switch (input) {
                    case USER:
                        return Android.getInstance().getApplication().getString(R.string.field_list_app_mode_user);
                    case SYSTEM:
                        return Android.getInstance().getApplication().getString(R.string.field_list_app_mode_system);
                    case ALL:
                        return Android.getInstance().getApplication().getString(R.string.field_list_app_mode_all);
                }
                // A constant without a case here gets a null label instead of causing an error.
                return null;
            }
        }));
    }
}
