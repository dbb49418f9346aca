/*
 * Represents one button known to a ButtonManager. It keeps the button's connection, session,
 * identity, battery-log and mode state in package-visible fields, and forwards connect,
 * disconnect, RSSI, verification, packet and timing requests to the manager. Events reach
 * application code through listenerProxy, which copies the listener list under its lock and calls
 * each listener, posting to the manager's main handler when there is one. Button-mode requests are
 * counted per mode, and each change recomputes the effective mode, telling the manager only when
 * it differs. Connect, disconnect, the mode calls, readRemoteRssi, verify and the color, purposes
 * and serial getters throw once the button is forgotten.
 */
package io.selrera.poiclib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import java.util.ArrayList;

public class FlicButton {

    private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(FlicButton.class);

    int packetCounter;
    boolean paired;
    boolean forgotten;
    boolean isVerified;
    boolean connecting;
    boolean connectedAndInitialized;
    boolean pendingConnect;
    boolean busy;
    boolean hidEnabled;
    boolean firmwareUpdating;
    boolean hidVisible;
    boolean disconnectRequested;

    String address;
    String name;
    int pressCounter;
    int mtu = 100;

    FlicButton.TransferState transferState;
    int retryCount;

    volatile int gattState;
    long lastUpdateTime;
    long lastActivityTime;

    boolean clockSynced;
    FutureHandle cryptoSession;
    byte[] sessionKey;
    byte[] sessionNonce;
    byte[] randomToken;
    byte[] clientRandom;
    int sequenceNumber;
    long timestamp;

    String verifiedId;
    String serialNumber;
    String color;

    String curveKey;
    String curveKeySignature;
    String purposes;

    BluetoothScanner.ManagedDevice device;
    BluetoothGattCharacteristic readCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattDescriptor clientConfigDescriptor;

    boolean progressFromAll;
    ProgressCallback progressCallback;
    int progressValue;
    int batteryLogRequestIndex;

    // Mode last passed to the manager; falls back to mode when no mode is requested.
    int currentButtonMode;
    // Outstanding requests per button mode.
    int[] buttonModeCounts = new int[5];

    /**
     * Mode applied by updateButtonMode when every buttonModeCounts entry is zero; changing it
     * notifies the manager only the next time updateButtonMode runs.
     */
    int mode;

    Runnable timeoutTask;
    long timeoutMillis;
    int pressCounterDiff, savedConnectionState;
    int bootCounter;
    int lastValues;
    boolean hasNotified;
    String connectionParameters;

    int lastBatteryLogIndex;
    long lastBatteryLogTimestamp;
    short[] batteryLog;

    Intent pendingIntent;
    ButtonIntentCallback intentCallback;

    static public int STATE_DISCONNECTED = 0;
    static public int STATE_CONNECTING = 1;
    static public int STATE_CONNECTED = 2;

    static class TransferState {
        byte[] data;
        int pos;
        int count;
        int numEntries;
        long startMillis;
    }

    ButtonManager manager;

    private FlicButton() {
    }

    /**
     * Name and address are copied from the device once here; getName refetches the name while it
     * is null, whereas getAddress always reads the device.
     */
    FlicButton(ButtonManager buttonManager, BluetoothScanner.ManagedDevice device) {
        this.manager = buttonManager;
        this.device = device;
        this.address = device.getAddress();
        this.name = device.getName();
    }

    /**
     * Averages up to the 8 most recent non-zero history entries.
     * @return the converted average, or null if no entries are available
     */
    public Integer getAverageBatteryLevel() {
        // Without a log there is nothing to average, so the result is null rather than a zero
        // level.
        if (batteryLog == null)
            return null;
        int count = 0;
        int sum = 0;
        // Walks from the last entry backwards; the first zero ends the walk, so only the unbroken
        // run of non-zero entries at the end counts, capped at 8.
        for (int i = batteryLog.length - 1; i >= 0; --i) {
            if (batteryLog[i] != 0) {
                // Each entry is scaled as entry*3+1100 before averaging; a log ending {0, 50, 60}
                // adds 1280 and 1250, stops at the 0, and passes 2530/2 = 1265 to
                // ByteUtils.batteryPercent, with integer division truncating.
                sum += batteryLog[i] * 3 + 1100;
                ++count;
            }
            if (count == 8 || batteryLog[i] == 0)
                break;
        }
        // A log whose last entry is 0 contributes no samples and yields null.
        if (count == 0)
            return null;
        return ByteUtils.batteryPercent(sum / count);
    }

    public String getName() {
        // Lazily fills the name from the device if the constructor got null; a result that is
        // still null is fetched again on the next call.
        if (name != null)
            return name;
        return name = device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getVerifiedId() {
        // An id stored while isVerified is false is not exposed.
        if (!isVerified)
            return null;
        return verifiedId;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /** @return the connection state of this button as reported by the manager. This can be
     * FlicButton.STATE_CONNECTING, FlicButton.STATE_CONNECTED or
     * FlicButton.STATE_DISCONNECTED */
    public int getConnectionState() {
        // Asks the manager each time instead of reading gattState or the connecting flags held on
        // this object.
        return manager.getConnectionState(this);
    }

    public int getPressCounter() {
        return pressCounter;
    }

    /**
     * Guarded by its own monitor; every access in this class synchronizes on it, and dispatch
     * iterates over copies.
     */
    final ArrayList<ButtonListener> listeners = new ArrayList<ButtonListener>();

    /** Clears all listeners and sets the listener to the parameter passed. */
    public void setListener(ButtonListener buttonListener) {
        // Clear and add happen under one lock, so a dispatch snapshot never sees the empty list in
        // between; passing null just removes every listener.
        synchronized (listeners) {
            listeners.clear();
            if (buttonListener != null)
                listeners.add(buttonListener);
        }
    }

    /** Adds a listener to the listener set. */
    public void addListener(ButtonListener buttonListener) {
        // Null is ignored; a listener added twice is stored twice and receives each event twice.
        if (buttonListener != null) {
            synchronized (listeners) {
                listeners.add(buttonListener);
            }
        }
    }

    /** Removes a listener from the listener set. */
    public void removeListener(ButtonListener buttonListener) {
        synchronized (listeners) {
            // ArrayList.remove drops only the first occurrence of an equal listener.
            listeners.remove(buttonListener);
        }
    }

    public void connect() {
        // Throws before the manager sees the request if the button was forgotten.
        ensureNotForgotten();
        manager.connectDevice(this);
    }

    public void disconnect() {
        ensureNotForgotten();
        manager.disconnectDevice(this);
    }

    /**
     * Wraps one listener call so dispatchEvent can apply the same event to each registered
     * listener.
     */
    private static abstract class EventDispatcher {
        abstract void dispatch(ButtonListener listener);
    }

    /**
     * Fans each ButtonListener call out to the listeners registered on this button; each method
     * captures its arguments in an EventDispatcher for dispatchEvent.
     */
    volatile ButtonListener listenerProxy = new ButtonListener() {
        private void dispatchEvent(final EventDispatcher dispatcher) {
            // With a main handler the calls run later on that handler's thread; without one they
            // run synchronously on the caller's thread.
            if (manager.mainHandler != null) {
                manager.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ButtonListener> listenersCopy;
                        synchronized (listeners) {
                            // The copy is taken when the posted task runs, not when the event is
                            // raised, so a listener registered in between still receives it, and
                            // listeners may add or remove listeners inside a callback without
                            // disturbing this loop.
                            listenersCopy = new ArrayList<ButtonListener>(listeners);
                        }
                        for (ButtonListener listener : listenersCopy)
                            dispatcher.dispatch(listener);
                    }
                });
            } else {
                ArrayList<ButtonListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<ButtonListener>(listeners);
                }
                for (ButtonListener listener : listenersCopy)
                    dispatcher.dispatch(listener);
            }
        }

        @Override
        public void onConnected(final FlicButton button) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onConnected(button);
                }
            });
        }

        @Override
        public void onDisconnected(final FlicButton button) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onDisconnected(button);
                }
            });
        }

        @Override
        public void onBatteryLevel(final FlicButton button, final int scanId, final boolean isLowBattery) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onBatteryLevel(button, scanId, isLowBattery);
                }
            });
        }

        @Override
        public void onConnectionStatus(final FlicButton button, final int result) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onConnectionStatus(button, result);
                }
            });
        }

        @Override
        public void onRssiChanged(final FlicButton button, final int newRssi) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onRssiChanged(button, newRssi);
                }
            });
        }

        @Override
        public void onButtonEvent(final FlicButton button, final boolean wasQueued, final int timeDiff, final boolean clickType, final boolean wasRemoteButtonConnected) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onButtonEvent(button, wasQueued, timeDiff, clickType, wasRemoteButtonConnected);
                }
            });
        }

        @Override
        public void onButtonDown(final FlicButton button, final boolean wasQueued, final int timeDiff, final boolean scanWizard, final boolean clickPending) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onButtonDown(button, wasQueued, timeDiff, scanWizard, clickPending);
                }
            });
        }

        @Override
        public void onButtonUp(final FlicButton button, final boolean wasQueued, final int timeDiff, final boolean scanWizard, final boolean clickPending) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onButtonUp(button, wasQueued, timeDiff, scanWizard, clickPending);
                }
            });
        }

        @Override
        public void onButtonEventExtended(final FlicButton button, final boolean wasQueued, final int timeDiff, final boolean clickType, final boolean wasRemoteButtonConnected, final boolean wasQueuedLast) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onButtonEventExtended(button, wasQueued, timeDiff, clickType, wasRemoteButtonConnected, wasQueuedLast);
                }
            });
        }

        @Override
        public void onReady(final FlicButton button) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onReady(button);
                }
            });
        }

        @Override
        public void onForgotten(final FlicButton button) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onForgotten(button);
                }
            });
        }

        @Override
        public void onError(final FlicButton button, final int errorCode) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onError(button, errorCode);
                }
            });
        }

        @Override
        public void onRemoteRssiRead(final FlicButton button, final int rssi, final int status) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onRemoteRssiRead(button, rssi, status);
                }
            });

        }

        @Override
        public void onBootCounterChanged(final FlicButton button, final int oldBootCounter, final int newBootCounter) {
            dispatchEvent(new EventDispatcher() {
                @Override
                void dispatch(ButtonListener listener) {
                    listener.onBootCounterChanged(button, oldBootCounter, newBootCounter);
                }
            });
        }
    };

    public interface ProgressCallback {
        void onSuccess();
        void onFailure(int errorCode);
        void onProgress(int completion100);
    }

    public interface ButtonIntentCallback {
        void onIntent(Intent intent);
        void onDone();
    }

    void notifyPairing(int nameNumber, boolean didAddressVerification) {
        // Forwards both values unchanged to the manager's handleDisconnectReason.
        manager.handleDisconnectReason(this, nameNumber, didAddressVerification);
    }

    void updateButtonMode() {
        // The highest index with a non-zero count wins: counts {1,0,2,0,0} select mode 2 even
        // though mode 0 is also requested.
        for (int i = 4; i >= 0; --i) {
            if (buttonModeCounts[i] != 0) {
                // The manager is told only on a change, so acquiring an already effective mode
                // again sends no timing update.
                if (i != currentButtonMode) {
                    currentButtonMode = i;
                    manager.sendTimingUpdate(this, i);
                }
                return;
            }
        }
        // No requests remain, so the default mode returns, again notifying only on a change.
        if (mode != currentButtonMode) {
            currentButtonMode = mode;
            manager.sendTimingUpdate(this, mode);
        }
    }

    /** Increments the number of outstanding requests using this button mode by 1.
     * The button uses the highest requested mode, or its default mode when no mode is requested.
     *
     * @param flicButtonMode a mode between 0 and 4
     */
    public void acquireButtonMode(int flicButtonMode) {
        // The range is checked before the forgotten check, so a bad mode throws
        // IllegalArgumentException even on a forgotten button.
        if (flicButtonMode < 0 || flicButtonMode > 4)
            throw new IllegalArgumentException("flicButtonMode is out of range: " + flicButtonMode);

        ensureNotForgotten();

        synchronized (this) {
            // Counting lets independent callers share a mode; it stays effective until each
            // acquire is matched by a release.
            buttonModeCounts[flicButtonMode]++;
        }
        updateButtonMode();
    }

    /** Decrements the number of outstanding requests using this button mode by 1. */
    public void releaseButtonMode(int flicButtonMode) {
        if (flicButtonMode < 0 || flicButtonMode > 4)
            throw new IllegalArgumentException("flicButtonMode is out of range: " + flicButtonMode);

        ensureNotForgotten();

        // Releasing more often than acquiring throws instead of letting the count go negative.
        if (buttonModeCounts[flicButtonMode] == 0)
            throw new IllegalArgumentException("no outstanding requests for this button mode: " + flicButtonMode);
        synchronized (this) {
            buttonModeCounts[flicButtonMode]--;
        }
        updateButtonMode();
    }

    /**
     * Asks the manager to refresh the RSSI of this button.
     * @return true if the request could be started.
     */
    public boolean readRemoteRssi() {
        ensureNotForgotten();
        return manager.readRssi(this);
    }

    /**
     * Hands a verification request for this button to the manager.
     *
     * @param verifyToken a 32 byte token.
     * @param verifyCallback A callback to be called when the verification has finished.
     */
    public void verify(byte[] verifyToken, ButtonIntentCallback verifyCallback) {
        // Null and any length other than 32 are rejected before the forgotten check and before
        // anything reaches the manager.
        if (verifyToken == null || verifyToken.length != 32)
            throw new IllegalArgumentException("token must be 32 bytes long");

        ensureNotForgotten();

        // The callback goes to the manager together with the token; this method does not store it
        // on the button.
        manager.sendSyncData(this, verifyToken, verifyCallback);
    }

    public Intent processPacket(byte[] decryptedData) {
        // No forgotten check here; the manager builds the Intent from bytes that are already
        // decrypted.
        return manager.buildDeviceIntent(this, decryptedData);
    }

    /**
     * Parses the three characters following a leading 'F' or 'f' in the name as a number.
     * @return the number, or null if the name is too short or does not start with 'F' or 'f'
     */
    public Integer parseNameNumber() {
        String name = getName();
        // Needs the letter plus three following characters.
        if (name == null || name.length() < 4)
            return null;

        // Characters 1 to 3 are read as decimal digits by their offset from '0': "F123" gives 3 +
        // 2*10 + 1*100 = 123, and characters after index 3 are ignored.
        if (name.charAt(0) == 'F' || name.charAt(0) == 'f')
            return name.charAt(3) - '0' +
                   (name.charAt(2) - '0') * 10 +
                   (name.charAt(1) - '0') * 100;
        return null;
    }

    public String getColor() {
        ensureNotForgotten();
        return color;
    }

    public String getPurposes() {
        ensureNotForgotten();
        return purposes;
    }

    public String getSerialNumber() {
        ensureNotForgotten();
        return serialNumber;
    }

    @Override
    public String toString() {
        // Checked first, so a forgotten button is printed without touching the device or the name.
        if (forgotten)
            return "FlicButton{forgotten}";
        return "FlicButton{" + device.getAddress() + ", " + getName() + "}";
    }

    void ensureNotForgotten() {
        // An unchecked exception, so callers need no throws clause; this class only reads the
        // flag.
        if (forgotten)
            throw new RuntimeException("This button has been forgotten");
    }
}
