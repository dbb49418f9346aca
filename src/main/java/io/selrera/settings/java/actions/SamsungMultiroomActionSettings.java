/*
 * Pairs a Samsung multiroom action choice with a single string option, exposing both through
 * getters and getChildren.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * Holds an action choice and one string option. isValid is not overridden, so the
 * CompositeCondition implementation applies.
 */
public class SamsungMultiroomActionSettings extends CompositeCondition {
    private final SamsungMultiroomActionField samsungAction;
    private final SingleStringSelectField samsungOption;

    public SamsungMultiroomActionField getSamsungAction() {
        return samsungAction;
    }

    public SingleStringSelectField getSamsungOption() {
        return samsungOption;
    }

    public SamsungMultiroomActionSettings() {
        this.samsungAction = new SamsungMultiroomActionField();
        this.samsungOption = new SingleStringSelectField();
    }

    /**
     * Arguments are stored as given, with no fallback for null, so getChildren can return null
     * entries.
     */
    public SamsungMultiroomActionSettings(SamsungMultiroomActionField samsungAction, SingleStringSelectField samsungOption) {
        this.samsungAction = samsungAction;
        this.samsungOption = samsungOption;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Action comes before option, matching the constructor's parameter order.
        return new Bindable<?>[]{samsungAction, samsungOption};
    }

}
