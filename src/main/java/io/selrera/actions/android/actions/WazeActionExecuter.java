package io.selrera.actions.android.actions;

import android.content.Intent;
import android.net.Uri;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.ValueField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WazeActionExecuter implements ActionExecuter<WazeAction, WazeActionExecuter.WazeExecuterState> {

    private static final Logger logger = LoggerFactory.getLogger(WazeActionExecuter.class);

    public static class WazeExecuterState {}

    @Override
    public WazeExecuterState newState(WazeAction action) {
        return new WazeExecuterState();
    }

    @Override
    public WazeExecuterState execute(WazeAction action, WazeExecuterState state, Executor.Environment environment) {
        try {
            String address = (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getEnabledFlag().getValue()).value).value;
            // Runs of whitespace shrink to one space, the text is percent-encoded, and encoded
            // spaces become plus signs, so "10  Main St" turns into 10+Main+St.
            address = Uri.encode(address.replaceAll("\\s+", " ")).replace("%20", "+");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + address));
            // Starting an activity from the application context rather than from an activity needs
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Android.getInstance().getApplication().startActivity(intent);
        } catch (Exception e) {
            logger.error("Waze error", e);
            Notify.getInstance().showNotification("Waze", "Couldn't start the Waze app");
        }
        return state;
    }

    @Override
    public void terminate(WazeExecuterState state) {

    }

    @Override
    public WazeExecuterState update(WazeAction action, WazeExecuterState state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WazeAction.Type.WAZE;
    }
}
