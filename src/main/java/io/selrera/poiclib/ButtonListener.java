/*
 * Callback contract for the events of one button: connection changes, press events, signal
 * strength, battery, boot counter, readiness, errors and forgetting, each passing the FlicButton
 * concerned. FlicButton's listenerProxy implements it and forwards every call to the listeners
 * registered on that button, posting to the manager's main handler when one exists.
 */
package io.selrera.poiclib;

/** A ButtonListener receives the events of a FlicButton. */
public interface ButtonListener {
    void onConnected(FlicButton button);
    void onDisconnected(FlicButton button);
    void onButtonEvent(FlicButton button, boolean wasQueued, int timeDiff, boolean clickType, boolean wasRemoteButtonConnected);
    void onButtonDown(FlicButton button, boolean wasQueued, int timeDiff, boolean scanWizard, boolean clickPending);
    void onButtonUp(FlicButton button, boolean wasQueued, int timeDiff, boolean scanWizard, boolean clickPending);
    void onButtonEventExtended(FlicButton button, boolean wasQueued, int timeDiff, boolean clickType, boolean wasRemoteButtonConnected, boolean wasQueuedLast);

    void onConnectionStatus(FlicButton button, int result);
    void onRssiChanged(FlicButton button, int newRssi);
    void onRemoteRssiRead(FlicButton button, int rssi, int status);
    void onBootCounterChanged(FlicButton button, int oldBootCounter, int newBootCounter);
    void onBatteryLevel(FlicButton button, int percent, boolean lowBattery);
    void onReady(FlicButton button);
    void onError(FlicButton button, int errorCode);
    void onForgotten(FlicButton button);
}
