/*
 * Starts turn-by-turn navigation in Google Maps from the action's destination text and travel
 * mode. execute unwraps the mode and address, encodes the address and appends a mode parameter. It
 * then sends a google.navigation view intent pinned to the Maps package. The state holds nothing,
 * and each call returns it unchanged.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;
import android.net.Uri;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TransportationModeField;
import io.selrera.settings.java.fields.ValueField;

public class NavigateActionExecuter implements ActionExecuter<NavigateAction, NavigateActionExecuter.NavigateState> {
    static public class NavigateState {}

    @Override
    public NavigateState newState(NavigateAction action) {
        return new NavigateState();
    }

    @Override
    public NavigateState execute(NavigateAction action, NavigateState state, Executor.Environment environment) {
        // Both values are unwrapped from select and value field wrappers, and each cast expects
        // exactly those wrapper types.
        TransportationModeField.TRANSPORTATION_MODE mode = (TransportationModeField.TRANSPORTATION_MODE)(((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getService().getTransportationModeField().getValue()).value).value);
        String arg = ((String)(((Equatable.ValueBox)(((ValueField.ValueFieldValue)action.getService().getLabelField().getValue()).value)).value));
        // Runs of whitespace become '+' and other reserved characters are percent-encoded, so the
        // address fits in the URI. For example, "10  Main
        // St" becomes "10+Main+St".
        arg = Uri.encode(arg.replaceAll("\\s+", " ")).replace("%20", "+");

        // Any mode other than the four below leaves m empty, so no mode parameter is added to the
        // URI.
        String m = "";
        // Example: address "10 Main St" with BICYCLE gives m = "&mode=b" and the URI
        // "google.navigation:q=10+Main+St&mode=b".
        if (mode == TransportationModeField.TRANSPORTATION_MODE.DRIVE) {
            m = "&mode=d";
        } else if (mode == TransportationModeField.TRANSPORTATION_MODE.PUBLIC_TRANSPORTATION) {
            m = "&mode=transit";
        } else if (mode == TransportationModeField.TRANSPORTATION_MODE.BICYCLE) {
            m = "&mode=b";
        } else if (mode == TransportationModeField.TRANSPORTATION_MODE.WALK) {
            m = "&mode=w";
        }

        Uri directionsIntentUri = Uri.parse("google.navigation:q=" + arg + m);
        Intent directionsIntent = new Intent(Intent.ACTION_VIEW, directionsIntentUri);
        // NEW_TASK is needed because the start comes from the application context.
        directionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning the package means only Google Maps can receive the intent; if Maps is not
        // installed, startActivity throws ActivityNotFoundException and the catch below swallows
        // it.
        directionsIntent.setPackage("com.google.android.apps.maps");
        directionsIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        directionsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        directionsIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        try {
            Android.getInstance().getApplication().startActivity(directionsIntent);
        } catch (Exception e) {}

        return state;
    }

    @Override
    public NavigateState update(NavigateAction action, NavigateState state) {
        return state;
    }

    @Override
    public void terminate(NavigateState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return NavigateAction.Type.NAVIGATE;
    }
}
