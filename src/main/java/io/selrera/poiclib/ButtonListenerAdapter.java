/*
 * Gives every ButtonListener method an empty body, so a subclass overrides only the events it
 * cares about and can be passed to setListener or addListener. Parameter names differ from the
 * interface in places, but arguments are matched by position.
 */
package io.selrera.poiclib;

public class ButtonListenerAdapter implements ButtonListener {
    public void onConnected(FlicButton button) {
    }

    public void onDisconnected(FlicButton button) {
    }

    public void onButtonEvent(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean wasRemoteButtonConnected) {
    }

    public void onButtonDown(FlicButton button, boolean wasQueued, int timeDiff, boolean scanWizard, boolean clickPending) {
    }

    public void onButtonUp(FlicButton button, boolean wasQueued, int timeDiff, boolean scanWizard, boolean clickPending) {
    }

    public void onButtonEventExtended(FlicButton button, boolean wasQueued, final int timeDiff, boolean isClick, boolean wasRemoteButtonConnected, boolean wasQueuedLast) {
    }

    public void onConnectionStatus(FlicButton button, int result) {
    }

    public void onRssiChanged(FlicButton button, int newRssi) {
    }

    public void onRemoteRssiRead(FlicButton button, int rssi, int status) {
    }

    public void onBootCounterChanged(FlicButton button, int oldBootCounter, int newBootCounter) {
    }

    /**
     * battery and status arrive in the positions ButtonListener calls percent and lowBattery.
     */
    public void onBatteryLevel(FlicButton button, int battery, boolean status) {
    }

    public void onReady(FlicButton button) {
    }

    public void onError(FlicButton button, int errorCode) {
    }

    public void onForgotten(FlicButton button) {
    }

}
