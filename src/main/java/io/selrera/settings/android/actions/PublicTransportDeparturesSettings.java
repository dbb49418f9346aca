/*
 * Holds a single id-and-name field for the station and exposes it as the only child of the
 * composite condition. The default constructor starts from a new field, and the other adopts the
 * caller's field.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.IdNameField;

public class PublicTransportDeparturesSettings extends CompositeCondition {

    private final IdNameField stationField;

    public PublicTransportDeparturesSettings() {
        this.stationField = new IdNameField();
    }

    public PublicTransportDeparturesSettings(IdNameField stationField) {
        this.stationField = stationField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{stationField};
    }

    public IdNameField getStationField() {
        return stationField;
    }
}
