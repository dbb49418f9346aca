/*
 * Pairs a list mode with an app selection field. The no-argument constructor presets the mode to
 * USER, while the other keeps whatever mode the passed field already holds.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.AppInfoField;
import io.selrera.settings.android.fields.ListAppModeField;

public class ListAppRequirement extends CompositeCondition {
    private final ListAppModeField listAppModeField;
    private final AppInfoField appListField;

    public ListAppRequirement() {
        this.listAppModeField = new ListAppModeField();
        // The mode is replaced directly on the field's value holder, wrapped in a scalar box. This
        // happens right after the field is created, before the app field exists.
        this.listAppModeField.getValue().value = new Equatable.ScalarValue<>(ListAppModeField.LIST_APP_MODE.USER);
        this.appListField = new AppInfoField();
    }

    public ListAppRequirement(ListAppModeField listAppModeField, AppInfoField appListField) {
        this.listAppModeField = listAppModeField;
        this.appListField = appListField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            listAppModeField,
            appListField,
        };
    }

    public ListAppModeField getListAppModeField() {
        return listAppModeField;
    }

    public AppInfoField getAppListField() {
        return appListField;
    }
}
