/*
 * Defines the station departures action as a BaseAction over its settings and an empty data class.
 * A single-constant enum serves as its entity kind, and a second enum has one constant,
 * SEARCH_ERROR.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PublicTransportDeparturesSettings;

public class PublicTransportDeparturesAction extends BaseAction<PublicTransportDeparturesSettings, PublicTransportDeparturesAction.PublicTransportDeparturesData> {

    public enum Type implements Manager.Entity.Kind {
        PUBLIC_TRANSPORT_STATION_DEPARTURES;
    }

    public static class PublicTransportDeparturesData {}

    public enum Notification {
        SEARCH_ERROR;
    }

    @Override
    public Manager.Entity.Kind getType() {return getDeparturesType();}

    public PublicTransportDeparturesAction(String id, PublicTransportDeparturesSettings settings, Manager.Duration duration, PublicTransportDeparturesData data) {
        super(id, settings, duration, data);
    }

    public Type getDeparturesType() { return Type.PUBLIC_TRANSPORT_STATION_DEPARTURES; }

}
