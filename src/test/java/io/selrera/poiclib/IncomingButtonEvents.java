package io.selrera.poiclib;

/** For tests outside poiclib: reports a decoded button event as the GATT callback does, through the button's listener proxy. */
public final class IncomingButtonEvents {
    private IncomingButtonEvents() {
    }

    /** A live (not queued) button-down event. */
    public static void reportButtonDown(FlicButton button) {
        button.listenerProxy.onButtonEvent(button, false, 0, false, true);
    }
}
