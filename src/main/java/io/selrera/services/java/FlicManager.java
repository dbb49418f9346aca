/*
 * Keeps a table of button states keyed by name and passes device events from a subclass on to
 * listeners. Subclasses supply the device operations (startConnecting, stopConnecting,
 * setLatencyMode, removeButton2) and report what the device does through the final on... methods.
 * Connection-type events build a new ButtonState from the stored one, store it through saveButton,
 * and then notify scan listeners followed by the device's button listeners. Press events are first
 * dropped when timeDiff is above 15, and most of them also when activeDisconnect is set. What
 * remains goes to the device's exclusive listeners when any exist, otherwise to its regular ones.
 */
package io.selrera.services.java;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FlicManager extends io.selrera.core.java.services.FlicManager {
    private static final Logger logger = LoggerFactory.getLogger(FlicManager.class);

    /**
     * Known buttons keyed by ButtonState.name; saveButton adds and replaces entries and
     * removeButton deletes them.
     */
    protected final Map<String, ButtonState> buttons = new HashMap<>();
    /**
     * Scan listeners keyed by their getId(), so registering a second listener with the same id
     * replaces the first.
     */
    protected final Map<String, ScanListener> managerListeners = new HashMap<>();
    // Listeners per device id; when exclusive ones are registered they get the press events instead of the regular ones
    protected final Map<String, Map<String, ManagerListener>> buttonListeners = new HashMap<>();
    protected final Map<String, Map<String, ManagerListener>> exclusiveButtonListeners = new HashMap<>();

    @Override
    public Collection<ButtonState> getButtons() {
        // Returns a new list, so later additions to or removals from the map do not show up in it.
        return new ArrayList<>(buttons.values());
    }

    @Override
    public ButtonState getButtonState(String deviceId) {
        // Null when no button is stored under this id.
        return buttons.get(deviceId);
    }

    public enum Notification {
        BUTTON_CLICK_INACTIVATED_ERROR, BUTTON_DOUBLE_CLICK_EXECUTED, BUTTON_DOUBLE_CLICK_INACTIVATED_ERROR, BUTTON_HOLD_EXECUTED, BUTTON_HOLD_INACTIVATED_ERROR, BUTTON_CLICK_EXECUTED;
    }

    /**
     * Every state change passes through here. A name not yet stored triggers onButtonDiscovered. A
     * stored state that is not equal is replaced and triggers onButtonChanged. An equal state is
     * neither stored nor reported.
     */
    protected void saveButton(ButtonState button) {
        logger.debug("saveButton: "+button.name);
        if (!buttons.containsKey(button.name)) {
            buttons.put(button.name, button);

            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonDiscovered(button);
            }
        } else if (!button.equals(buttons.get(button.name))) {
            buttons.put(button.name, button);

            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonChanged(button);
            }
        }
    }

    /**
     * Device-side cleanup, called by removeButton after the entry has left the map and before scan
     * listeners hear of the removal.
     */
    protected abstract void removeButton2(String deviceId);

    @Override
    public void addButton(String deviceId, boolean activeDisconnect, LatencyMode latencyMode, int autoDisconnectTime) {
        // A device that is already known is left untouched, and its activeDisconnect, latency mode and
        // autoDisconnectTime are not updated here.
        if (!buttons.containsKey(deviceId)) {
            ButtonState b = new ButtonState(deviceId, activeDisconnect, latencyMode, autoDisconnectTime);
            saveButton(b);
            setLatencyMode(deviceId, latencyMode, autoDisconnectTime);
            // With activeDisconnect set, the device is kept from connecting. setActiveDisconnect and
            // setLatencyModeAndAutoConnect apply the same rule.
            if (activeDisconnect) {
                stopConnecting(deviceId);
            }
        }
    }

    /**
     * Pushed by addButton for each new device, and by updateButton only when the mode or
     * autoDisconnectTime changes; setActiveDisconnect never calls it.
     */
    protected abstract void setLatencyMode(String deviceId, LatencyMode latencyMode, int autoDisconnectTime);

    @Override
    public void removeButton(String deviceId) {
        // Unknown ids are ignored without logging. The old state is read before removal so that
        // listeners receive the button as it was stored.
        if (buttons.containsKey(deviceId)) {
            ButtonState button = buttons.get(deviceId);
            buttons.remove(deviceId);
            removeButton2(deviceId);
            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonRemoved(button);
            }
        }
    }

    /**
     * Called by connectButton, and by setActiveDisconnect and updateButton when activeDisconnect
     * is switched off.
     */
    protected abstract void startConnecting(String deviceId);

    /**
     * Called by disconnectButton, by addButton for a new device with activeDisconnect set, and by
     * setActiveDisconnect and updateButton when the flag is switched on.
     */
    protected abstract void stopConnecting(String deviceId);

    /**
     * Marks the stored button connected but not paired, keeping uuid, verified, color and the
     * settings, and takes nameNumber from the event. Events for ids not in buttons are logged and
     * dropped without notifying anyone.
     */
    protected final void onButtonConnected(String deviceId, Integer nameNumber) {
        logger.info("onButtonConnected: "+deviceId +" "+nameNumber);
        if (buttons.containsKey(deviceId)) {
            ButtonState oldState = buttons.get(deviceId);
            ButtonState b = new ButtonState(oldState.name, oldState.uuid, true, false, oldState.verified, nameNumber, oldState.color, oldState.spu, oldState.serialNumber, oldState.activeDisconnect, oldState.latencyMode, oldState.autoDisconnectTime);
            saveButton(b);
            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonConnected(deviceId);
            }
            if (buttonListeners.containsKey(deviceId)) {
                // Iterates a copy so that a listener may add or remove listeners for this device
                // inside its callback without a ConcurrentModificationException.
                for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                    listener.onButtonConnected(deviceId);
                }
            }
        } else {
            logger.error("onButtonConnected: unknown button "+deviceId);
        }
    }
    /**
     * Replaces uuid, color, spu, serialNumber and nameNumber with the reported values and sets
     * connected, paired and verified, keeping only the name and the activeDisconnect, latency mode
     * and autoDisconnectTime settings.
     */
    protected final void onButtonReady(String deviceId, String uuid, Integer nameNumber, Color color, SPU spu, String serialNumber) {
        logger.info("onButtonReady: "+deviceId);
        if (buttons.containsKey(deviceId)) {
            ButtonState oldState = buttons.get(deviceId);
            ButtonState b = new ButtonState(oldState.name, uuid, true, true, true, nameNumber, color, spu, serialNumber, oldState.activeDisconnect, oldState.latencyMode, oldState.autoDisconnectTime);
            saveButton(b);
            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonReady(deviceId);
            }
            if (buttonListeners.containsKey(deviceId)) {
                for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                    listener.onButtonReady(deviceId, uuid);
                }
            }
        } else {
            logger.error("onButtonReady: unknown button "+deviceId);
        }
    }
    protected final void onButtonConnectionFailed(String deviceId, Integer nameNumber, int reason) {
        logger.info("onButtonConnectionFailed: "+deviceId);
        if (buttons.containsKey(deviceId)) {
            ButtonState oldState = buttons.get(deviceId);
            // Clears connected and paired but keeps verified. The reason argument goes to listeners
            // only.
            ButtonState b = new ButtonState(oldState.name, oldState.uuid, false, false, oldState.verified, nameNumber, oldState.color, oldState.spu, oldState.serialNumber, oldState.activeDisconnect, oldState.latencyMode, oldState.autoDisconnectTime);
            saveButton(b);
            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonConnectionFailed(deviceId, reason);
            }
            if (buttonListeners.get(deviceId) != null) {
                for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                    listener.onButtonConnectionFailed(deviceId, reason);
                }
            }
        } else {
            logger.error("onButtonConnectionFailed: unknown button "+deviceId);
        }
    }
    /**
     * Makes the same state change as a failed connection, but listeners get onButtonDisconnected instead
     * of onButtonConnectionFailed.
     */
    protected final void onButtonDisconnect(String deviceId, Integer nameNumber, int reason) {
        logger.info("onButtonDisconnect: "+deviceId);
        if (buttons.containsKey(deviceId)) {
            ButtonState oldState = buttons.get(deviceId);
            ButtonState b = new ButtonState(oldState.name, oldState.uuid, false, false, oldState.verified, nameNumber, oldState.color, oldState.spu, oldState.serialNumber, oldState.activeDisconnect, oldState.latencyMode, oldState.autoDisconnectTime);
            saveButton(b);
            for (ScanListener listener : managerListeners.values()) {
                listener.onButtonDisconnected(deviceId, reason);
            }
            if (buttonListeners.get(deviceId) != null) {
                for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                    listener.onButtonDisconnected(deviceId, reason);
                }
            }
        } else {
            logger.error("onButtonDisconnect: unknown button "+deviceId);
        }
    }
    /**
     * The timeDiff check runs before the lookup. For example, 15 passes and 16 is dropped, and a
     * late event for an unknown id is logged as a big time diff rather than as unknown.
     */
    protected final void onButtonUpOrDown(String deviceId, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown, int halfPressCounter) {
        logger.info("onButtonUpOrDown: "+deviceId);
        if (timeDiff<=15) {
            if (buttons.containsKey(deviceId)) {
                // When exclusive listeners are present they take the event and the regular ones
                // get nothing. Up/down events are passed on even with activeDisconnect set, unlike the
                // click and hold paths below.
                if (exclusiveButtonListeners.get(deviceId)!=null&&!exclusiveButtonListeners.get(deviceId).isEmpty()) {
                    for (ManagerListener listener : new ArrayList<>(exclusiveButtonListeners.get(deviceId).values())) {
                        listener.onButtonUpOrDown(deviceId, wasQueued, timeDiff, isUp, isDown);
                    }
                } else if (buttonListeners.get(deviceId)!=null) {
                    for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                        listener.onButtonUpOrDown(deviceId, wasQueued, timeDiff, isUp, isDown);
                    }
                }
            } else {
                logger.error("onButtonUpOrDown: unknown button: "+deviceId);
            }
        } else {
            logger.info("onButtonUpOrDown: big time diff, ignoring"+deviceId);
        }
    }
    /**
     * Same timeDiff filter and listener routing as onButtonUpOrDown, but it returns early for a
     * button with activeDisconnect set, so neither exclusive nor regular listeners see the event.
     */
    protected final void onButtonClickOrHold(String deviceId, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold, int halfPressCounter) {
        logger.info("onButtonClickOrHold: "+deviceId);
        if (timeDiff<=15) {
            if (buttons.containsKey(deviceId)) {
                // While activeDisconnect is set, click and hold events for this device are dropped.
                if (buttons.get(deviceId).activeDisconnect) {
                    logger.info("onButtonClickOrHold: actively disconnected, ignoring "+deviceId);
                    return;
                }
                if (exclusiveButtonListeners.get(deviceId)!=null&&!exclusiveButtonListeners.get(deviceId).isEmpty()) {
                    for (ManagerListener listener : new ArrayList<>(exclusiveButtonListeners.get(deviceId).values())) {
                        listener.onButtonClickOrHold(deviceId, wasQueued, timeDiff, isClick, isHold);
                    }
                } else if (buttonListeners.get(deviceId)!=null) {
                    for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                        listener.onButtonClickOrHold(deviceId, wasQueued, timeDiff, isClick, isHold);
                    }
                }
            } else {
                logger.error("onButtonClickOrHold: unknown button: "+deviceId);
            }
        } else {
            logger.info("onButtonClickOrHold: big time diff, ignoring "+deviceId);
        }
    }
    /**
     * Same steps as onButtonClickOrHold: drop when timeDiff exceeds 15, log unknown ids, drop when
     * activeDisconnect is set, then call exclusive listeners if any exist, else the regular ones.
     */
    protected final void onButtonSingleOrDoubleClick(String deviceId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, int halfPressCounter) {
        logger.info("onButtonSingleOrDoubleClick: "+deviceId);
        if (timeDiff<=15) {
            if (buttons.containsKey(deviceId)) {
                if (buttons.get(deviceId).activeDisconnect) {
                    logger.info("onButtonSingleOrDoubleClick: actively disconnected, ignoring "+deviceId);
                    return;
                }
                if (exclusiveButtonListeners.get(deviceId)!=null&&!exclusiveButtonListeners.get(deviceId).isEmpty()) {
                    for (ManagerListener listener : new ArrayList<>(exclusiveButtonListeners.get(deviceId).values())) {
                        listener.onButtonSingleOrDoubleClick(deviceId, wasQueued, timeDiff, isSingleClick, isDoubleClick);
                    }
                } else if (buttonListeners.get(deviceId)!=null) {
                    for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                        listener.onButtonSingleOrDoubleClick(deviceId, wasQueued, timeDiff, isSingleClick, isDoubleClick);
                    }
                }
            } else {
                logger.error("onButtonSingleOrDoubleClick: unknown button: "+deviceId);
            }
        } else {
            logger.info("onButtonSingleOrDoubleClick: big time diff, ignoring"+deviceId);
        }
    }
    /**
     * Same filters and routing as onButtonSingleOrDoubleClick, also carrying the hold flag.
     */
    protected final void onButtonSingleOrDoubleClickOrHold(String deviceId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold, int halfPressCounter) {
        logger.info("onButtonSingleOrDoubleClickOrHold: "+deviceId);
        if (timeDiff<=15) {
            if (buttons.containsKey(deviceId)) {
                if (buttons.get(deviceId).activeDisconnect) {
                    logger.info("onButtonSingleOrDoubleClickOrHold: actively disconnected, ignoring "+deviceId);
                    return;
                }
                if (exclusiveButtonListeners.get(deviceId)!=null&&!exclusiveButtonListeners.get(deviceId).isEmpty()) {
                    for (ManagerListener listener : new ArrayList<>(exclusiveButtonListeners.get(deviceId).values())) {
                        listener.onButtonSingleOrDoubleClickOrHold(deviceId, wasQueued, timeDiff, isSingleClick, isDoubleClick, isHold);
                    }
                } else if (buttonListeners.get(deviceId)!=null) {
                    for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                        listener.onButtonSingleOrDoubleClickOrHold(deviceId, wasQueued, timeDiff, isSingleClick, isDoubleClick, isHold);
                    }
                }
            } else {
                logger.error("onButtonSingleOrDoubleClickOrHold: unknown button: "+deviceId);
            }
        } else {
            logger.info("onButtonSingleOrDoubleClickOrHold: big time diff, ignoring"+deviceId);
        }
    }

    /**
     * Goes straight to the device's regular listeners: no buttons lookup, no timeDiff or
     * activeDisconnect filter, and exclusive listeners are not called. An id with listeners but no
     * stored button still gets the reading.
     */
    protected final void onReadRemoteRssi(String deviceId, int rssi, int status) {
        if (buttonListeners.get(deviceId)!=null) {
            for (ManagerListener listener : new ArrayList<>(buttonListeners.get(deviceId).values())) {
                listener.onReadRemoteRssi(deviceId, rssi, status);
            }
        }

    }

    @Override
    public void addScanListener(ScanListener listener) {
        managerListeners.put(listener.getId(), listener);
    }

    @Override
    public void removeScanListener(String listenerId) {
        managerListeners.remove(listenerId);
    }

    @Override
    public void addButtonListener(String deviceId, ManagerListener listener) {
        // The per-device map is created on first use and kept after its last listener is removed.
        // A listener whose id is already present for this device replaces the earlier one.
        Map<String, ManagerListener> listeners = buttonListeners.get(deviceId);
        if (listeners == null) {
            listeners = new HashMap<>();
            buttonListeners.put(deviceId, listeners);
        }
        listeners.put(listener.getId(), listener);
    }

    @Override
    public void addExclusiveButtonListener(String deviceId, ManagerListener listener) {
        // While any listener added here remains, it takes the press events away from this device's
        // regular listeners. Connection, ready, failure and RSSI events still go only to the
        // regular map.
        Map<String, ManagerListener> listeners = exclusiveButtonListeners.get(deviceId);
        if (listeners == null) {
            listeners = new HashMap<>();
            exclusiveButtonListeners.put(deviceId, listeners);
        }
        listeners.put(listener.getId(), listener);
    }

    @Override
    public void verifyButton(String deviceId) {
        for (Map<String, ManagerListener> listeners : buttonListeners.values()) {
            listeners.remove(deviceId);
        }
    }

    @Override
    public void removeButtonListener(String deviceId, String listenerId) {
        // An unknown device or listener id is a no-op, and a map left empty stays in place.
        Map<String, ManagerListener> listeners = buttonListeners.get(deviceId);
        if (listeners != null) {
            listeners.remove(listenerId);
        }
    }

    @Override
    public void removeExclusiveButtonListener(String deviceId, String listenerId) {
        Map<String, ManagerListener> listeners = exclusiveButtonListeners.get(deviceId);
        if (listeners != null) {
            listeners.remove(listenerId);
        }
    }

    @Override
    public void connectButton(String deviceId) {
        logger.debug("connectButton: deviceId"+deviceId);
        ButtonState b = buttons.get(deviceId);
        // Only checks that the device is known; the stored state, including activeDisconnect, is
        // left as it is.
        if (b!=null) {
            startConnecting(deviceId);
        } else {
            logger.error("connectButton: unknown button: "+deviceId);
        }
    }

    @Override
    public void disconnectButton(String deviceId) {
        logger.debug("disconnectButton: deviceId:"+deviceId);
        ButtonState b = buttons.get(deviceId);
        // Stops connecting without setting activeDisconnect, so the stored state is unchanged and
        // click and hold events that still arrive are forwarded.
        if (b!=null) {
            stopConnecting(deviceId);
        } else {
            logger.error("disconnectButton: unknown button: "+deviceId);
        }
    }

    @Override
    public void setActiveDisconnect(String deviceId, boolean enabled) {
        logger.debug("setActiveDisconnect: deviceId:"+deviceId+", activeDisconnect:"+enabled);
        ButtonState b = buttons.get(deviceId);
        if (b!=null) {
            // No-op when the flag already has the requested value. Otherwise the new state is
            // saved before the device call, so scan listeners get onButtonChanged first. For
            // example, turning the flag on for a button stored with false saves true and then
            // calls stopConnecting.
            if (b.activeDisconnect!=enabled) {
                saveButton(new ButtonState(b.name, b.uuid, b.connected, b.paired, b.verified, b.batteryLevel, b.color, b.spu, b.serialNumber, enabled, b.latencyMode, b.autoDisconnectTime));
                if (enabled) {
                    stopConnecting(deviceId);
                } else {
                    startConnecting(deviceId);
                }
            }
        } else {
            logger.error("setActiveDisconnect: unknown button: "+deviceId);
        }
    }

    @Override
    public void updateButton(String deviceId,boolean enabled, LatencyMode latencyMode, int autoDisconnectTime) {
        ButtonState b = buttons.get(deviceId);
        if (b!=null) {
            // Every test here and below compares against b, the state read before saving, so the
            // old values decide. Example: stored activeDisconnect false, called with true and
            // unchanged latency settings, so a new state is saved, stopConnecting runs and
            // setLatencyMode is skipped.
            if (b.activeDisconnect!=enabled||b.latencyMode!=latencyMode||b.autoDisconnectTime!=autoDisconnectTime) {
                ButtonState newButtonState = new ButtonState(b.name, b.uuid, b.connected, b.paired, b.verified, b.batteryLevel, b.color, b.spu, b.serialNumber, enabled, latencyMode, autoDisconnectTime);
                saveButton(newButtonState);
            }
            if (b.activeDisconnect!=enabled) {
                if (enabled) {
                    stopConnecting(deviceId);
                } else {
                    startConnecting(deviceId);
                }
            }
            // Latency is pushed only when the mode or autoDisconnectTime changed, so a change to activeDisconnect
            // alone skips it.
            if (b.latencyMode!=latencyMode||b.autoDisconnectTime!=autoDisconnectTime) {
                setLatencyMode(deviceId, latencyMode, autoDisconnectTime);
            }
        } else {
            logger.error("setLatencyModeAndActiveDisconnect: unknown button: "+deviceId);
        }
    }

}
