/*
 * Looks up departures for the station chosen in the settings and shows them as a notification.
 * execute reads the station id and name, then fetches the provider executer registered for
 * TrafiklabProvider.Type.TRAFIKLAB. It asks that executer for departures with a callback and
 * returns the unchanged state without waiting for a result. On success, the callback builds an
 * inbox-style notification with one line per departure and posts it under a fixed id. On failure
 * it does nothing, so no notification appears. update returns its state and terminate does
 * nothing.
 */
package io.selrera.actions.android.actions;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import io.selrera.actions.android.R;
import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.actions.java.providers.TrafiklabProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import java.util.List;

public class PublicTransportDeparturesActionExecuter implements ActionExecuter<PublicTransportDeparturesAction, PublicTransportDeparturesActionExecuter.PublicTransportDeparturesState> {

    @Override
    public PublicTransportDeparturesState newState(PublicTransportDeparturesAction PublicTransportDeparturesAction) {
        return new PublicTransportDeparturesState();
    }

    public static class PublicTransportDeparturesState {}

    /**
     * A fixed id, so each new result replaces the previous departures notification instead of
     * adding another.
     */
    private static final int SL_DEPARTURE_ACTION_ID = 134232;

    @Override
    public PublicTransportDeparturesState execute(PublicTransportDeparturesAction action, PublicTransportDeparturesState publicTransportDeparturesState, Executor.Environment environment) {

        // The id is sent to the provider, while the name is used only in the notification text.
        final String stationId = action.getSettings().getStationField().getValue().value.id;
        final String stationName = action.getSettings().getStationField().getValue().value.name;

        // The cast requires the registered provider executer to be a TrafiklabProviderExecuter;
        // any other type throws ClassCastException here.
        TrafiklabProviderExecuter trafiklabProviderExecuter = (TrafiklabProviderExecuter) Executor.getInstance().getProviderExecuter(TrafiklabProvider.Type.TRAFIKLAB);
        // Captured before the call so the callback can read strings and the notification service
        // from it.
        final Application application = Android.getInstance().getApplication();

        // Nothing here waits for the callback; the notification is posted whenever onDepartures
        // runs.
        trafiklabProviderExecuter.getDepartures("YOUR_TRAFIKLAB_API_KEY", stationId, new TrafiklabProviderExecuter.DeparturesCallback() {
            @Override
            public void onDepartures(List<TrafiklabProvider.Line> departures) {
                NotificationCompat.Builder builder = Android.getInstance().getWorkerCallback().setSmallIcon(R.drawable.action_sl_departures_icon_small)
                        .setContentTitle("SL")
                        .setContentText(application.getString(R.string.action_public_transport_departures_info) + stationName);
                // Shows one line per departure in the form agency - number mot lineName, e.g.
                // agency A, number 4 and line name B give A - 4 mot B. An empty list posts a
                // notification with only its titles.
                NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
                bigTextStyle.setBigContentTitle(application.getString(R.string.action_public_transport_departures_info) + stationName);
                for(TrafiklabProvider.Line line : departures) {
                    String lineDescription = line.agency + " - " + line.number;
                    bigTextStyle.addLine(lineDescription + " mot " + line.lineName);
                }
                builder.setStyle(bigTextStyle);
                NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(SL_DEPARTURE_ACTION_ID, builder.build());
            }

            @Override
            public void onFailure() {
            }
        });

        return publicTransportDeparturesState;
    }

    @Override
    public PublicTransportDeparturesState update(PublicTransportDeparturesAction publicTransportDeparturesAction, PublicTransportDeparturesState publicTransportDeparturesState) {
        return publicTransportDeparturesState;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PublicTransportDeparturesAction.Type.PUBLIC_TRANSPORT_STATION_DEPARTURES;
    }

    @Override
    public void terminate(PublicTransportDeparturesState publicTransportDeparturesState) {
    }

}
