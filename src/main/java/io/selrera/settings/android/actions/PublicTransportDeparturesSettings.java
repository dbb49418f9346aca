package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.IdNameField;

/**
 * Holds a single id/name field, returned as the only child. Validity is left to the
 * CompositeCondition base.
 */
public class PublicTransportDeparturesSettings extends CompositeCondition {

    private final IdNameField idNameField;

    public PublicTransportDeparturesSettings() {
        this.idNameField = new IdNameField();
    }

    public PublicTransportDeparturesSettings(IdNameField idNameField) {
        this.idNameField = idNameField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{idNameField};
    }

    public IdNameField getStationField() {
        return idNameField;
    }
}
