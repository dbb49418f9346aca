package com.google.android.tv.support.remote.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.support.remote.discovery.DeviceEntry;

import java.util.Map;

/**
 * A remote control connection to one receiver. {@link #create} picks the transport from the
 * entry's URI: Bluetooth for "bt", TCP otherwise. Events reach the ReceiverStub on the handler
 * given there.
 */
public abstract class Receiver {
    protected final Context mContext;
    private final DeviceEntry deviceEntry;

    protected Receiver(Context context, DeviceEntry deviceEntry) {
        this.mContext = context;
        this.deviceEntry = deviceEntry;
    }

    /**
     * Creates the receiver for the entry and starts connecting to it.
     */
    public static Receiver create(Context context, DeviceEntry entry, ReceiverStub callback, Handler handler) {
        if ("bt".equals(entry.getUri().getScheme())) {
            return new BluetoothRemoteControl(context, entry, callback, handler);
        }
        return new TcpRemoteControl(context, entry, callback, handler);
    }

    public DeviceEntry getDeviceEntry() {
        return deviceEntry;
    }

    public abstract boolean isConnected();

    public abstract void disconnect();

    /** Sends a key event: the key code and its KeyEvent action. */
    public abstract void sendKeyEvent(int keyCode, int action);

    /** True while voice input is being recorded and sent. */
    public abstract boolean isInputActive();

    /** Asks the receiver to start voice input. */
    public abstract void startVoice();

    /** Asks the receiver to stop voice input. */
    public abstract void stopVoice();

    public abstract void sendPacket29();

    /** Hands over the pairing code the user read from the receiver's screen. */
    public abstract void setSessionData(String sessionData);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + deviceEntry.getUri() + "}";
    }

    /**
     * Thrown when a command is given before the receiver has accepted the configuration.
     */
    public static class NotConfiguredException extends Exception {
        public NotConfiguredException() {
            super("Receiver is not configured");
        }
    }

    /**
     * Events of a receiver, called on the handler given to {@link #create}.
     */
    public interface ReceiverStub {
        /** The receiver asks for pairing; answer with setSessionData(code). */
        void onPairingRequired(Receiver receiver);

        /** Connecting has started. */
        void onStarted(Receiver receiver);

        void onConnected(Receiver receiver);

        /** Connecting failed. */
        void onError(Receiver receiver);

        void onDisconnected(Receiver receiver);

        /** The receiver accepted the configuration; commands can be sent. */
        void onConfigured(Receiver receiver);

        /** The receiver refused the configuration with this code. */
        void onCode(Receiver receiver, int code);

        void onException(Receiver receiver, Exception exception);

        void onStatusCode(Receiver receiver, int status);

        void onData(Receiver receiver, String type, Map<String, String> headers, byte[] data);

        void onExtras(Receiver receiver, int type, Bundle extras);

        void onCompletions(Receiver receiver, CompletionInfo[] completions);

        void onToggle(Receiver receiver, boolean enabled);

        /** Text input ended on the receiver. */
        void onReady(Receiver receiver);

        /** Text input started on the receiver. */
        void onEditorInfo(Receiver receiver, EditorInfo info, boolean restarting, ExtractedText text);

        /** Voice input started. */
        void onSynced(Receiver receiver);

        /** Voice input stopped. */
        void onStopped(Receiver receiver);

        void onLevel(Receiver receiver, int level);
    }
}
