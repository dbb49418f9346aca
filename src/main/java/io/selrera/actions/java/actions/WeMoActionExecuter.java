/*
 * Turns a WeMo action's settings into on, off or toggle commands for selected WeMo switches or
 * bridge lights, sent through the WeMo provider executer. execute reads the device type and switch
 * mode, resolves each selected entry against the provider's cached data, and sends the target
 * state to every entry that resolves. Entries that no longer resolve raise a single re-scan
 * notification. Each send is repeated once by a task scheduled with a 2000 delay. That task is
 * kept in executionFuture, so a later execute call or toggle reply cancels a pending repeat first.
 * Toggle asks the devices for their current state and sends its inverse.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import io.selrera.actions.java.providers.WeMoProvider;
import io.selrera.actions.java.providers.WeMoProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.BridgeLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;
import io.selrera.settings.java.fields.WeMoTypeField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public class WeMoActionExecuter implements ActionExecuter<WeMoAction, WeMoActionExecuter.WeMoState> {

    /**
     * Per-action state: newState creates it with running false, and execute and update hand it
     * back unchanged.
     */
    public static class WeMoState {
        public boolean running;

        public WeMoState(boolean running) {
            this.running = running;
        }
    }

    @Override
    public WeMoState newState(WeMoAction parent) {
        return new WeMoState(false);
    }

    /**
     * Pending repeat task. It is held on the executer rather than in WeMoState, so it is shared by
     * every execute call on this instance and reassigned inside the state callbacks as well.
     */
    private Future executionFuture;

    @Override
    public WeMoState execute(WeMoAction wb, WeMoState wdState, final Executor.Environment environment) {
        // Cancels a repeat still pending from an earlier call; passing false lets a repeat that is
        // already running finish.
        if (executionFuture != null) {
            executionFuture.cancel(false);
        }
        // The cast assumes the executer registry returns a WeMoProviderExecuter for the WEMO
        // provider type.
        final WeMoProviderExecuter executer = (WeMoProviderExecuter) Executor.getInstance().getProviderExecuter(WeMoProvider.Type.WEMO);

        // SWITCH takes the switch branch below; any other type value takes the bridge-light
        // branch.
        WeMoTypeField.WEMO_TYPE type = (WeMoTypeField.WEMO_TYPE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) wb.getService().getWeMoTypeField().getValue()).value).value;

        // A one-element array lets the anonymous Runnable set the flag, so the re-scan notice
        // appears at most once per execute call, even when several entries fail to resolve.
        final boolean[] notified = new boolean[]{false};
        final Runnable notifyRescan = new Runnable() {
            @Override
            public void run() {
                if (!notified[0]) {
                    notified[0] = true;
                    Notify.getInstance().showNotification("WeMo", "Please re-scan WeMo devices");
                }
            }
        };

        // ON targets true and OFF targets false. TOGGLE sets toggle instead, so the target comes
        // from the devices' reported state.
        SwitchField.SWITCH_MODE mode = (SwitchField.SWITCH_MODE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) wb.getService().getSwitchField().getValue()).value).value;
        final boolean newState;
        final boolean toggle;
        switch (mode) {
            case ON:
                newState = true;
                toggle = false;
                break;
            case OFF:
                newState = false;
                toggle = false;
                break;
            case TOGGLE:
                newState = false; //ignored
                toggle = true;
                break;
            // A mode outside the three cases aborts execute with an exception before any device is
            // contacted.
            default:
                throw new RuntimeException("Unknown mode");
        }

        if (type == WeMoTypeField.WEMO_TYPE.SWITCH) {
            // Each selected entry holds an id and says whether it names a plain switch or a light
            // switch.
            Set<WeMoSwitchMultiSelectField.Data> values = ((GenericMultiSelectField.MultiSelectFieldValue) wb.getService().getWeMoSwitchField().getValue()).selected;

            final ArrayList<WeMoProvider.Switch> switches = new ArrayList<>();
            for (WeMoSwitchMultiSelectField.Data d : values) {
                final WeMoProvider.Switch s;

                // Plain switches resolve by id in the switches map. Light switches resolve in
                // lightSwitches and are rewrapped as a Switch from their id, name, ip and port, so
                // both kinds go through setSwitchState.
                if (d.switchType == WeMoSwitchMultiSelectField.Data.Type.SWITCH) {
                    s = executer.getProvider().getData().switches.get(d.id);
                } else {
                    WeMoProvider.LightSwitch ls = executer.getProvider().getData().lightSwitches.get(d.id);
                    s = ls == null ? null : new WeMoProvider.Switch(ls.id, ls.name, ls.ip, ls.port);
                }

                // An entry missing from the cached data is skipped and reported through the
                // once-only re-scan notice.
                if (s == null) {
                    notifyRescan.run();
                } else {
                    switches.add(s);
                }
            }

            // When nothing resolved, for example with two stale selections, the user sees the
            // re-scan notice and then this one, and no command is sent.
            if (switches.isEmpty()) {
                Notify.getInstance().showNotification("WeMo", "Could not find selected switch");
            } else if (toggle) {
                // One state is reported for the whole list and every switch gets its inverse. With
                // state true, all switches are turned off, even ones that were already off.
                executer.getSwitchState(switches, new WeMoProviderExecuter.GetSwitchStateCallback() {
                    @Override
                    public void onState(final boolean state) {
                        // Cancels again, because another call may have scheduled a repeat between
                        // execute's own cancel and this reply.
                        if (executionFuture != null) {
                            executionFuture.cancel(false);
                        }
                        setStateOnSwitches(switches, !state, executer);
                        // Schedules one repeat of the same command with a 2000 delay; the task
                        // cancels the current future, then re-sends !state to the same list.
                        executionFuture = Threads.getInstance().schedule(new Runnable() {
                            @Override
                            public void run() {
                                executionFuture.cancel(false);
                                setStateOnSwitches(switches, !state, executer);
                            }
                        }, 2000L);
                    }

                    @Override
                    public void onError(Error error) {
                        Notify.getInstance().showNotification("WeMo", "Unexpected response from switch");
                    }
                });
            } else {
                // Fixed on/off path: sends now, then schedules the same single repeat as the
                // toggle path.
                if (executionFuture != null) {
                    executionFuture.cancel(false);
                }
                setStateOnSwitches(switches, newState, executer);
                executionFuture = Threads.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        executionFuture.cancel(false);
                        setStateOnSwitches(switches, newState, executer);
                    }
                }, 2000L);
            }
        } else {
            // Each selected entry names a bridge id and a light id within that bridge.
            Set<BridgeLightField.BridgeLightState> values = ((GenericMultiSelectField.MultiSelectFieldValue) wb.getService().getWeMoLightField().getValue()).selected;

            final ArrayList<Pair2<WeMoProvider.Bridge, WeMoProvider.Light>> lights = new ArrayList<>();
            for (BridgeLightField.BridgeLightState d : values) {
                // A missing bridge skips the entry and fires the re-scan notice. Otherwise the
                // bridge's lights are scanned linearly for a matching id, and no match also fires
                // the notice.
                WeMoProvider.Bridge bridge = executer.getProvider().getData().bridges.get(d.bridgeId);
                if (bridge == null) {
                    notifyRescan.run();
                    continue;
                }
                boolean found = false;
                Iterator iterator = bridge.lights.values().iterator();
                while (iterator.hasNext()) {
                    WeMoProvider.Light l = (WeMoProvider.Light) iterator.next();
                    if (l.id.equals(d.lightId)) {
                        lights.add(new Pair2<>(bridge, l));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    notifyRescan.run();
                }
            }
            // Brightness is read as an Integer and passed with every light command, off commands
            // included.
            final Integer brightness = (Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) wb.getService().getBrightnessField().getValue()).value).value;

            if (lights.isEmpty()) {
                Notify.getInstance().showNotification("WeMo", "Could not find selected light");
            } else if (toggle) {
                // Same toggle scheme as for switches: one reported state, its inverse sent to each
                // light, then one repeat.
                executer.getLightState(lights, new WeMoProviderExecuter.GetLightStateCallback() {
                    @Override
                    public void onState(final boolean state) {
                        if (executionFuture != null) {
                            executionFuture.cancel(false);
                        }
                        setStateOnLights(lights, !state, brightness, executer);
                        executionFuture = Threads.getInstance().schedule(new Runnable() {
                            @Override
                            public void run() {
                                executionFuture.cancel(false);
                                setStateOnLights(lights, !state, brightness, executer);
                            }
                        }, 2000L);
                    }

                    @Override
                    public void onError(Error error) {
                        Notify.getInstance().showNotification("WeMo", "Unexpected response from light");
                    }
                });
            } else {
                if (executionFuture != null) {
                    executionFuture.cancel(false);
                }
                setStateOnLights(lights, newState, brightness, executer);
                executionFuture = Threads.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        executionFuture.cancel(false);
                        setStateOnLights(lights, newState, brightness, executer);
                    }
                }, 2000L);
            }
        }

        // The state comes back unchanged; device work is left to the provider executer and the
        // scheduled repeat.
        return wdState;
    }

    /**
     * Sends newState to each switch separately. Success is ignored; only NETWORK_ERROR and
     * HTTP_ERROR raise a notification, and other error values pass through the switch silently.
     */
    private void setStateOnSwitches(List<WeMoProvider.Switch> switches, boolean newState, WeMoProviderExecuter executer) {
        for (WeMoProvider.Switch s : switches) {
            executer.setSwitchState(s, newState, new WeMoProviderExecuter.SetSwitchStateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("WeMo", "Unable to connect switch");
                            break;
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("WeMo", "Unexpected response from switch");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Light counterpart of setStateOnSwitches: each pair supplies the bridge and the light, and
     * errors are reported as bridge errors.
     */
    private void setStateOnLights(List<Pair2<WeMoProvider.Bridge, WeMoProvider.Light>> lights, boolean newState, Integer brightness, WeMoProviderExecuter executer) {
        for (Pair2<WeMoProvider.Bridge, WeMoProvider.Light> l : lights) {
            executer.setLightState(l.getFirst(), l.getSecond(), newState, brightness, new WeMoProviderExecuter.SetLightStateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("WeMo", "Unable to connect bridge");
                            break;
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("WeMo", "Unexpected response from bridge");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WeMoAction.Type.WEMO;
    }

    /**
     * Settings changes leave the state as it is; the same object is returned.
     */
    @Override
    public WeMoState update(WeMoAction wb, WeMoState wmState) {
        return wmState;
    }

    @Override
    public void terminate(WeMoState wmState) {
        // Do nothing
    }

}
