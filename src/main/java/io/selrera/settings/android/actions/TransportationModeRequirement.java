/*
 * Pairs a free-text label with a transportation mode selection. Both fields appear as children,
 * label first, and the getters return those same instances. Validity and permissions come from the
 * inherited condition, so neither field is checked here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TransportationModeField;

public class TransportationModeRequirement extends CompositeCondition {
    private final PlainStringField labelField;
    private final TransportationModeField transportationModeField;

    /**
     * Leaves both fields at their own defaults, with no preset label or mode.
     */
    public TransportationModeRequirement() {
        this.labelField = new PlainStringField();
        this.transportationModeField = new TransportationModeField();
    }

    public TransportationModeRequirement(PlainStringField labelField, TransportationModeField transportationModeField) {
        this.labelField = labelField;
        this.transportationModeField = transportationModeField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            labelField,
            transportationModeField,
        };
    }

    public PlainStringField getLabelField() {
        return labelField;
    }

    public TransportationModeField getTransportationModeField() {
        return transportationModeField;
    }
}
