/*
 * Wraps a single app intent field as a composite condition. The field is its only child and is
 * also reachable through a getter, while validity and permissions come from the inherited
 * condition.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.AppIntentField;

public class AppSelectRequirement extends CompositeCondition {
    private final AppIntentField appField;

    public AppSelectRequirement() {
        this.appField = new AppIntentField();
    }

    public AppSelectRequirement(AppIntentField appField) {
        this.appField = appField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            appField,
        };
    }

    public AppIntentField getAppField() {
        return appField;
    }
}
