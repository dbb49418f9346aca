/*
 * Serves a bound-service interface through which other apps register for shared buttons, receive
 * their events and manage per-app button mappings. Each caller registers to get a random nonzero
 * client id, and a ClientRecord keyed by that id holds its registered buttons, event masks and
 * callback, while a death hook clears the record when the caller's process dies. Per button,
 * buttonClients keeps activated client ids in activation order, and the last one is the client
 * that receives events. Button-state lookups run on the Threads executor while the binder thread
 * waits on a latch, and outgoing callbacks are posted to a private HandlerThread. When no client
 * is active, events also go out as SHA-256-signed broadcasts to the apps stored in
 * AppMappingStore.
 */
package io.selrera.core.android.thirdparty;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import io.selrera.core.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.ipc.DeviceInfo;
import io.selrera.ipc.LibCallback;
import io.selrera.ipc.LibService;
import io.selrera.ipc.ResultData;
import io.selrera.poiclib.ButtonManager;
import io.selrera.poiclib.FlicButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlicBinder extends LibService.ServiceStub {
    private static final Logger logger = LoggerFactory.getLogger(FlicBinder.class);
    /**
     * Passed to toArray so that the snapshot of clients comes back as a ClientRecord array; with
     * zero length, toArray allocates an array of the right size each time.
     */
    private static final ClientRecord[] emptyClients = new ClientRecord[0];
    /**
     * Indexed by the event type number 0 to 3 that dispatchButtonEvent receives, which is also the
     * bit number tested in client masks and mapping flags.
     */
    private static final String[] actionTypeNames = new String[] { "UP_OR_DOWN", "CLICK_OR_HOLD", "SINGLE_OR_DOUBLE_CLICK", "SINGLE_OR_DOUBLE_CLICK_OR_HOLD" };
    /**
     * Indexed as [type][value]; for example type 3 with value 2 gives "HOLD", and type 0 with
     * value 1 gives "DOWN". Only type 3 has a third value.
     */
    private static final String[][] actionValueNames = new String[][] { new String[] { "UP", "DOWN" }, new String[] { "CLICK", "HOLD" }, new String[] { "SINGLE_CLICK", "DOUBLE_CLICK" }, new String[] { "SINGLE_CLICK", "DOUBLE_CLICK", "HOLD" } };

    /**
     * Must run before any call that reaches buttonDatabase, such as registerButton, applyOptions,
     * listNames, setParameter, removeButton, notifyListener or an event dispatch with no active
     * client; until then the field is null and those calls throw NullPointerException.
     */
    public void init() {
        buttonDatabase = new AppMappingStore(Android.getInstance().getApplication().getApplicationContext());
    }

    /**
     * onStarted fires once the button exists and is paired; onResult then carries either an error
     * string with a null intent, or a null error with the intent that proves the grab.
     */
    public interface GrabCallback {
        void onStarted();
        void onResult(String errorString, Intent intent);
    }

    /**
     * Picks one of two grab paths from the button's name number: numbers of 9 or more are verified
     * locally through the button's verify call, and any other number, including null, is sent to
     * the server through grabLegacyButton. A server answer of INVALID_REVISION falls back to the
     * same local verification. On success the button is recorded for the client's app before the
     * result is reported.
     */
    public void performGrab(final long clientId, final FlicManager.ButtonState buttonState, final String appId, final byte[] data, final GrabCallback callback) {
        // A missing or unpaired button is answered at once, and onStarted is never called in those
        // cases.
        if (buttonState == null) {
            callback.onResult("No such button exists", null);
        } else {
            if (!buttonState.paired) {
                callback.onResult(Android.getInstance().getApplication().getResources().getString(R.string.button_grabber_not_connected), null);
                return;
            }

            // parseNameNumber may return null, which the check below sends down the server path.
            Integer nameNumber = ButtonManager.getInstance().getButton(buttonState.name).parseNameNumber();
            final String buttonName = buttonState.name;
            final String name = buttonName;
            // Shared by both paths: it runs directly for newer buttons and as the fallback when
            // the server reports an invalid revision.
            final Runnable verifyRunnable = new Runnable() {
                @Override
                public void run() {
                    ButtonManager.getInstance().getButton(buttonName).verify(data, new FlicButton.ButtonIntentCallback() {
                        @Override
                        public void onIntent(final Intent intent) {
                            // The mapping is stored before the result is delivered, so the client
                            // already owns the button in the store when it sees success.
                            addButtonForClient(buttonName, clientId, appId);
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(null, intent);
                                }
                            });

                        }
                        @Override
                        public void onDone() {
                            // Failure here reuses the same not-connected message as the unpaired
                            // case.
                            callback.onResult(Android.getInstance().getApplication().getResources().getString(R.string.button_grabber_not_connected), null);
                        }
                    });
                }
            };

            callback.onStarted();

            // For example, a name number of 12 verifies locally, while 5 or null goes through the
            // server.
            if (nameNumber != null && nameNumber >= 9) {
                verifyRunnable.run();
            } else {
                final String uuid = buttonState.uuid;
                // The server call is posted to the UI thread, and its result is handled back on
                // the Threads executor, which is also where the fallback verification then runs.
                Threads.getInstance().postToUi(new Runnable() {
                    public void run() {
                        // The challenge is sent as uppercase hex, so 32 bytes become 64
                        // characters.
                        API.GrabLegacyButtonResponse response = API.getInstance().grabLegacyButton(uuid, bytesToHex(data));
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (response.status == API.GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_SUCCESS) {
                                    // Only the first 26 hex characters of the reply are used,
                                    // decoded to 13 bytes; the reply must hold at least 26
                                    // characters or substring throws.
                                    Intent intent = ButtonManager.getInstance().getButton(name).processPacket(hexToBytes(response.message.substring(0, 26)));
                                    addButtonForClient(name, clientId, appId);
                                    callback.onResult(null, intent);
                                } else if (response.status == API.GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_NETWORK_ERROR || response.status == API.GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_HTTP_ERROR) {
                                    callback.onResult("Could not connect to internet", null);
                                } else if (response.status == API.GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_UNAUTHENTICATED) {
                                    callback.onResult("Not logged in", null);
                                } else if (response.status == API.GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_INVALID_REVISION) {
                                    verifyRunnable.run();
                                } else {
                                    callback.onResult("Unknown error", null);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. Masking with 0xFF stops sign
     * extension: the byte 0xA5 becomes v = 165, giving 'A' and '5'. An empty array gives an empty
     * string.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads the string two characters at a time, with the first character as the high nibble; "1F"
     * gives (1 << 4) + 15 = 31. Null input returns null. Callers pass even-length strings, such as
     * the 26-character prefix used in performGrab.
     */
    public static byte[] hexToBytes(String data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length();

            byte[] out = new byte[len / 2];

            for (int i = 0; i < len; i += 2) {
                out[i / 2] = (byte) ((Character.digit(data.charAt(i), 16) << 4) +
                        Character.digit(data.charAt(i + 1), 16));
            }

            return out;
        }
    }

    /**
     * Indexed by a nibble value 0 to 15. As a static field it is initialised when the class loads,
     * so declaring it below bytesToHex does not matter.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Holds the state of one registered caller. It is an inner class so that its death callback
     * can reach the enclosing binder's maps and setFlag; registerListener links it to the caller's
     * callback binder.
     */
    class ClientRecord implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            logger.debug("Client died");
            // Cleared before any cleanup so that a grab finishing later sees a dead client and
            // drops its result instead of calling back.
            alive = false;
            synchronized (clients) {
                ClientRecord clientRecord = clients.get(id);
                // Flags are cleared while the record is still in clients, because setFlag returns
                // early for ids it cannot find there.
                for (String buttonId : clientRecord.buttonIds) {
                    setFlag(id, buttonId, false);
                }
                clients.remove(id);
                synchronized (buttonClients) {
                    // Every button's list is scanned and notified because the dead client may have
                    // been activated on any button.
                    for (String buttonId : buttonClients.keySet()) {
                        buttonClients.get(buttonId).remove(id);
                        notifyListener(buttonId);
                    }
                }
            }
        }

        /**
         * The random nonzero key under which this record sits in clients.
         */
        long id;
        String appId, appToken, appName, packageName;
        /**
         * Lowercased keys of the buttons this client has registered; nearly every notification and
         * dispatch checks this set.
         */
        HashSet<String> buttonIds;
        /**
         * Keys with a grab in progress for this client; a second grab of the same key is rejected
         * until the first reports back.
         */
        HashSet<String> grabbingButtons;
        /**
         * Per-button event mask where bit n enables event type n; dispatch skips any button with
         * no entry.
         */
        HashMap<String, Integer> buttonMasks;
        LibCallback callback;
        boolean alive = true;
    }

    /**
     * Registered clients by id. Its monitor guards the records' sets and maps and
     * buttonSubscribers, and it is re-entered freely because Java monitors are reentrant.
     */
    final HashMap<Long, ClientRecord> clients = new HashMap<>();

    /**
     * Per lowercased button key, the ids of activated clients in activation order; the last entry
     * is the most recent client, which alone receives events while the list is non-empty.
     */
    final HashMap<String, ArrayList<Long>> buttonClients = new HashMap<>();

    /**
     * Source of client ids, so that ids are hard to predict.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * Starts a dedicated looper thread; every callback to a client is posted to this handler, so
     * the callbacks run one at a time in posting order and away from the caller's thread.
     */
    public FlicBinder() {
        HandlerThread handlerThread = new HandlerThread("FlicBinder");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public long registerListener(final LibCallback callback, final String appId, final String appToken, String appName) throws RemoteException {
        if (callback == null)
            return 0;

        if (appId == null || appToken == null)
            return 0;

        // Without a supplied name, the name of the calling process's uid is used.
        if (appName == null)
            appName = Android.getInstance().getApplication().getApplicationContext().getPackageManager().getNameForUid(
                    Binder.getCallingUid());

        // Block until an empty task has run on the Threads executor
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // An interrupt is swallowed, so registration then carries on without waiting for the
        // executor task.
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        synchronized (clients) {
            long newId;
            // Redraws until the id is neither 0, the failure value, nor one already in use.
            do {
                newId = random.nextLong();
            } while (clients.containsKey(newId) || newId == 0);

            final ClientRecord clientRecord = new ClientRecord();
            clientRecord.id = newId;
            clientRecord.appId = appId;
            clientRecord.appToken = appToken;
            clientRecord.appName = appName;
            // Taken from the calling uid, not from the arguments; this is the key for
            // AppMappingStore lookups and secrets, so a caller cannot claim another package.
            clientRecord.packageName = Android.getInstance().getApplication().getApplicationContext()
                    .getPackageManager().getNameForUid(Binder.getCallingUid());
            clientRecord.callback = callback;
            clientRecord.buttonIds = new HashSet<>();
            clientRecord.buttonMasks = new HashMap<>();
            clientRecord.grabbingButtons = new HashSet<>();

            // Linked before the record is stored; if the caller's binder is already dead,
            // linkToDeath throws RemoteException and the record is never added.
            callback.asBinder().linkToDeath(clientRecord, 0);
            clients.put(newId, clientRecord);

            return newId;
        }
    }

    private Handler handler;

    @Override
    public void disconnect(long id) throws RemoteException {
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(id);
            if (clientRecord != null) {
                clientRecord.callback.asBinder().unlinkToDeath(clientRecord, 0);
                for (String buttonId : clientRecord.buttonIds) {
                    setFlag(clientRecord.id, buttonId, false);
                }
            }
            clients.remove(id);
            synchronized (buttonClients) {
                for (String buttonId : buttonClients.keySet()) {
                    // The long id boxes to Long, so this removes by value, not by index; narrowing
                    // the id to int would change the meaning.
                    buttonClients.get(buttonId).remove(id);
                    notifyListener(buttonId);
                }
            }
        }
    }

    @Override
    public void registerButton(final long clientId, String buttonId) throws RemoteException {
        final String buttonKey = buttonId.toLowerCase();
        final boolean[] found = new boolean[] { false };
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(buttonKey);
                    // Any failure is logged and leaves found false, and the latch is counted down
                    // either way so the binder thread never waits forever.
                    found[0] = buttonState != null;
                } catch (Throwable t) {
                    logger.error("listenForConnectionCallbacks", t);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                // Three outcomes: the button exists but isn't mapped to this package, it exists
                // and is mapped and gets added, or it doesn't exist.
                if (found[0] && !isButtonMappedToPackage(clientRecord.packageName, buttonKey)) {
                    logger.debug("Button " + buttonKey + " is not registered for client " + clientId);
                } else if (found[0]) {
                    clientRecord.buttonIds.add(buttonKey);
                    // Called while holding clients; notifyListener takes the same monitor again,
                    // which is allowed since monitors are reentrant.
                    notifyListener(buttonKey);
                    logger.debug("Added button to client device list: " + buttonKey + " for client " + clientId);
                } else {
                    logger.debug("Button not found: " + buttonKey);
                }
            } else {
                logger.debug("Didn't find client " + clientId);
            }
        }
    }

    /**
     * Matches the button id against the package's stored devices ignoring case; a null list or
     * null id gives false.
     */
    private boolean isButtonMappedToPackage(String packageName, String buttonId) {
        List<String> devices = buttonDatabase.getDevicesForPackage(packageName);
        if (devices == null || buttonId == null) {
            return false;
        }
        for (String device : devices) {
            if (device != null && device.equalsIgnoreCase(buttonId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void unregisterButton(long clientId, String buttonId) throws RemoteException {
        buttonId = buttonId.toLowerCase();
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                setFlag(clientId, buttonId, false);
                clientRecord.buttonIds.remove(buttonId);
                clientRecord.buttonMasks.remove(buttonId);
                synchronized (buttonClients) {
                    ArrayList<Long> list = buttonClients.get(buttonId);
                    if (list != null) {
                        list.remove(clientId);
                    }
                }
                notifyListener(buttonId);
            }
        }
    }

    @Override
    public void setEventMask(long clientId, String buttonId, int mask) throws RemoteException {
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                clientRecord.buttonMasks.put(buttonId.toLowerCase(), mask);
            }
        }
    }

    @Override
    public int getConnectionState(long clientId, String buttonId) throws RemoteException {
        FlicButton device = ButtonManager.getInstance().getButton(buttonId.toLowerCase());
        if (device == null) {
            return 0;
        } else if (device.getConnectionState() == FlicButton.STATE_CONNECTED) {
            return 2;
        } else if (device.getConnectionState() == FlicButton.STATE_CONNECTING) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getColor(long clientId, String buttonId) throws RemoteException {
        final Color[] color = new Color[] { null };
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(buttonId.toLowerCase());
                    if (buttonState != null) {
                        color[0] = buttonState.color;
                    }
                } catch (Throwable t) {
                    logger.error("getColor", t);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        return colorName(color[0] != null ? color[0] : Color.FLIC_COLOR_UNKNOWN);
    }

    /**
     * Maps each known color to its lowercase wire name; any other value falls to "unknown".
     */
    private static String colorName(Color color) {
        switch (color) {
            case FLIC_COLOR_BLACK:
                return "black";
            case FLIC_COLOR_WHITE:
                return "white";
            case FLIC_COLOR_TURQUOISE:
                return "turquoise";
            case FLIC_COLOR_YELLOW:
                return "yellow";
            case FLIC_COLOR_GREEN:
                return "green";
            case FLIC_COLOR_GITD:
                return "gitd";
            case FLIC_COLOR_UNKNOWN:
            default:
                return "unknown";
        }
    }

    @Override
    public String getName(long clientId, final String buttonId) throws RemoteException {
        final String[] name = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager.Button b = Manager.getInstance().findButton(buttonId.toLowerCase());
                    if (b != null) {
                        name[0] = b.name;
                    }
                } catch (Throwable t) {
                    logger.error("getName", t);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        return name[0];
    }

    @Override
    public boolean isConnected(long clientId, final String buttonId) {
        final boolean[] enabled = new boolean[] { false };
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    enabled[0] = FlicManager.getInstance().isConnected(buttonId);
                } catch (Throwable t) {
                    logger.error("readRemoteRSSI", t);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        return enabled[0];
    }

    /**
     * For each lowercased button key, the clients that have set the flag; only touched inside the
     * clients lock. The set changing between empty and non-empty switches the button on or off.
     */
    private final HashMap<String, HashSet<Long>> buttonSubscribers = new HashMap<>();

    @Override
    public void setFlag(long clientId, final String buttonId, boolean flag) {
        final String buttonKey = buttonId.toLowerCase();
        synchronized (clients) {
            if (clients.get(clientId) == null || !clients.get(clientId).buttonIds.contains(buttonKey)) {
                return;
            }
            HashSet<Long> subscribers = buttonSubscribers.get(buttonKey);
            if (subscribers == null) {
                subscribers = new HashSet<>();
                buttonSubscribers.put(buttonKey, subscribers);
            }
            final boolean oldEnabled = !subscribers.isEmpty();
            if (flag) {
                subscribers.add(clientId);
            } else {
                subscribers.remove(clientId);
            }
            final boolean enabled = !subscribers.isEmpty();
            if (oldEnabled != enabled) {
                // The change is applied on the executor, so the FlicManager call runs after this
                // method returns and outside the clients lock.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        FlicManager.getInstance().setEnabledA(buttonKey, enabled);
                    }
                });
            }
        }
    }

    @Override
    public void activate(long clientId, String buttonId) {
        buttonId = buttonId.toLowerCase();
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                if (!clientRecord.buttonIds.contains(buttonId)) {
                    logger.debug("Didn't find button " + buttonId + " in registered devices for client " + clientId);
                } else {
                    synchronized (buttonClients) {
                        ArrayList<Long> list = buttonClients.get(buttonId);
                        if (list == null) {
                            list = new ArrayList<>();
                            buttonClients.put(buttonId, list);
                        }
                        // Removing and re-adding moves the client to the end. For example, with
                        // [A, B], activating A gives [B, A], so A now receives the events.
                        list.remove(clientId);
                        list.add(clientId);
                        notifyListener(buttonId);
                    }
                }
            } else {
                logger.debug("Didn't find client with id " + clientId);
            }
        }
    }

    @Override
    public void deactivate(long clientId, String buttonId) throws RemoteException {
        buttonId = buttonId.toLowerCase();
        synchronized (buttonClients) {
            ArrayList<Long> list = buttonClients.get(buttonId);
            if (list != null) {
                list.remove(clientId);
                notifyListener(buttonId);
            }
        }
    }

    @Override
    public boolean applyOptions(long clientId, Bundle bundle) throws RemoteException {
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);

            if (clientRecord == null) {
                logger.debug("Client not found: " + clientId + ". Number of available clients: " + clients.size());
                return false;
            }

            String buttonId = bundle.getString("buttonId");
            String type = bundle.getString("type");
            String value = bundle.getString("value");
            boolean wasQueued = bundle.getBoolean("wasQueued", false);
            int timeDiff = bundle.getInt("timeDiff", 0);
            byte[] signature = bundle.getByteArray("signature");

            byte[] expectedSignature = createSignature(buttonId, type, value, wasQueued, timeDiff, buttonDatabase.getSecret(clientRecord.packageName, buttonId));
            return signature != null && signature.length == 32 && Arrays.equals(signature, expectedSignature);
        }
    }

    @Override
    public List<String> listNames(long clientId) throws RemoteException {
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                return buttonDatabase.getDevicesForPackage(clientRecord.packageName);
            } else {
                logger.debug("Didn't find client with id " + clientId);
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void reset(long clientId, final String buttonId) throws RemoteException {
        final boolean[] found = new boolean[] { false };
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(buttonId.toLowerCase());
                    found[0] = buttonState != null;
                } catch (Throwable t) {
                    logger.error("removeButton", t);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                if (!found[0]) {
                    logger.debug("Didn't find button " + buttonId + " in registered devices for client " + clientId);
                } else {
                    removeButton(buttonId, clientRecord.appId);
                }
            } else {
                logger.debug("Didn't find client with id " + clientId);
            }
        }
    }

    @Override
    public void setParameter(long clientId, final String buttonId, int mask) throws RemoteException {
        final boolean[] found = new boolean[] { false };
        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(buttonId.toLowerCase());
                    found[0] = buttonState != null;
                } catch (Throwable t) {
                    logger.error("removeButton", t);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null) {
                if (found[0] && !isButtonMappedToPackage(clientRecord.packageName, buttonId)) {
                    logger.debug("Button " + buttonId + " is not registered for client " + clientId);
                } else if (found[0]) {
                    buttonDatabase.addOrUpdate(buttonId.toLowerCase(), clientRecord.packageName, clientRecord.appId, clientRecord.appName, mask);
                } else {
                    logger.debug("Didn't find button " + buttonId + " in registered devices for client " + clientId);
                }
            } else {
                logger.debug("Didn't find client with id " + clientId);
            }
        }
    }

    @Override
    public void grabButton(final long clientId, String buttonId, final byte[] data) {
        if (buttonId == null || data == null || data.length != 32)
            return;

        final String buttonKey = buttonId.toLowerCase();
        final ClientRecord clientRecord;
        synchronized (clients) {
            clientRecord = clients.get(clientId);
            if (clientRecord == null) {
                logger.debug("Didn't find client with id " + clientId);
                return;
            } else {
                // add returns false when the key is already being grabbed, so a duplicate request
                // is answered with an error on the handler thread and nothing else starts.
                if (!clientRecord.grabbingButtons.add(buttonKey)) {
                    final ResultData result = new ResultData();
                    result.error = "Already in the process of grabbing that button";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                clientRecord.callback.onData(result);
                            } catch (Exception e) {
                                logger.error("grabButton", e);
                            }
                        }
                    });
                    return;
                }
            }
        }

        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The button state is read on the executor thread, where the rest of the grab
                // starts.
                final FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(buttonKey);
                performGrab(clientId, buttonState, clientRecord.appId, data, new GrabCallback() {
                    @Override
                    public void onStarted() {}
                    @Override
                    public void onResult(String errorString, Intent intent) {
                        // A dead client's result is dropped; its record has already been removed
                        // from clients by binderDied.
                        if (clientRecord.alive) {
                            synchronized (clients) {
                                clientRecord.grabbingButtons.remove(buttonKey);
                            }

                            final ResultData result = new ResultData();
                            // Success is defined by a non-null intent, whatever the error string
                            // says.
                            result.success = intent != null;
                            result.error = errorString;
                            result.address = buttonKey;

                            if (result.success) {
                                // buttonState is non-null here, because performGrab only yields an
                                // intent after rejecting a null state.
                                result.uuid = buttonState.uuid;
                                result.proof = intent.getByteArrayExtra("proof");
                                result.publicKey = intent.getByteArrayExtra("pubkey");
                                result.publicKeySignature = intent.getByteArrayExtra("pubkey_signature");
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        clientRecord.callback.onData(result);
                                    } catch (Exception e) {
                                        logger.error("grabButton", e);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public DeviceInfo[] listDevices(long clientId) throws RemoteException {
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord == null) {
                logger.debug("Didn't find client with id " + clientId);
                return null;
            }
        }

        final DeviceInfo[][] out = new DeviceInfo[1][];

        final CountDownLatch latch = new CountDownLatch(1);
        Threads.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Collection<Manager.Button> devices = Manager.getInstance().getButtons();
                out[0] = new DeviceInfo[devices.size()];
                int out_index = 0;
                // Paired buttons first, then the rest
                for (int i = 0; i < 2; i++) {
                    for (Manager.Button device : devices) {
                        FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(device.identifier);
                        boolean paired = buttonState != null && buttonState.paired;
                        if (paired == (i == 0)) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.serial = device.identifier;
                            deviceInfo.name = device.name;
                            deviceInfo.color = colorName(buttonState != null ? buttonState.color : Color.FLIC_COLOR_UNKNOWN);
                            deviceInfo.connected = buttonState != null && buttonState.connected;
                            // This flag is set from the button's spu, true when the spu is null or
                            // FLIC, which is separate from the pairing state used for ordering.
                            deviceInfo.paired = device.spu == null || device.spu.equals(SPU.FLIC);
                            out[0][out_index] = deviceInfo;
                            out_index++;
                        }
                    }
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return out[0];
    }

    /**
     * Receives the lowercased button key, a map from app id to app name built from live clients
     * and stored mappings, and the app id of the most recently activated client, or null.
     */
    public interface ButtonListener {
        void onButtonMapChanged(String buttonId, Map<String, String> names, String recentName);
    }

    private ButtonListener listener;
    private AppMappingStore buttonDatabase;

    /**
     * A null appId removes the button for every app. Each matching live client is told through
     * onRemoved and loses the button's flag, registration, mask and activation. Each matching
     * stored mapping is then deleted, and apps whose flags include 16 get a signed REMOVED
     * broadcast.
     */
    public void removeButton(String buttonId, String appId) {
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] list;
        synchronized (clients) {
            // Works on a snapshot so that callbacks can be posted without holding the lock for the
            // whole loop.
            list = clients.values().toArray(emptyClients);
        }
        for (final ClientRecord clientRecord : list) {
            if ((appId == null || appId.equals(clientRecord.appId)) && clientRecord.buttonIds.contains(buttonKey)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientRecord.callback.onRemoved(buttonKey);
                        } catch (Exception e) {
                            logger.error("removeButton", e);
                        }
                    }
                });
                synchronized (clients) {
                    // The flag is cleared before the button leaves buttonIds, because setFlag
                    // needs the registration to act.
                    setFlag(clientRecord.id, buttonKey, false);
                    clientRecord.buttonIds.remove(buttonKey);
                    clientRecord.buttonMasks.remove(buttonKey);
                    synchronized (buttonClients) {
                        ArrayList<Long> clientIds = buttonClients.get(buttonKey);
                        if (clientIds != null) {
                            clientIds.remove(clientRecord.id);
                        }
                    }
                }
            }
        }
        // Iterating a copy keeps the loop independent of any change remove makes to the store's
        // list.
        ArrayList<AppMappingStore.AppMapping> mappings = new ArrayList<>(buttonDatabase.getAppsForDevice(buttonKey));
        for (AppMappingStore.AppMapping mapping : mappings) {
            if (appId == null || mapping.appId.equals(appId)) {
                buttonDatabase.remove(buttonKey, mapping.packageName);
                // Value 16 is bit 4, beyond the four event-type bits; for example, flags 19
                // (binary 10011) enable types 0 and 1 and also request this broadcast.
                if ((mapping.flags & 16) != 0) {
                    Intent intent = new Intent();
                    intent.setAction("io.selrera.FLICLIB_EVENT");
                    intent.setPackage(mapping.packageName);
                    intent.putExtra("buttonId", buttonKey);
                    intent.putExtra("type", "REMOVED");
                    byte[] signature = createSignature(buttonKey, "REMOVED", null, false, 0, buttonDatabase.getSecret(mapping.packageName, buttonKey));
                    intent.putExtra("signature", signature);
                    Android.getInstance().getApplication().sendBroadcast(intent);
                }
            }
        }
        notifyListener(buttonKey);
    }

    /**
     * Joins the fields with '|' and then the secret, and hashes the string with SHA-256 into 32
     * bytes. For example, "ab", "CLICK_OR_HOLD", "HOLD", false, 0 and secret s give
     * "ab|CLICK_OR_HOLD|HOLD|false|0|s". Null fields appear as "null". On failure it returns null,
     * which makes applyOptions return false.
     */
    private static byte[] createSignature(String buttonId, String type, String value, boolean wasQueued, int timeDiff, String secret) {
        String data = "" + buttonId + "|" + type + "|" + value + "|" + wasQueued + "|" + timeDiff + "|" + secret;
        // The logged text leaves out the secret.
        logger.debug("Data to hash: " + buttonId + "|" + type + "|" + value + "|" + wasQueued + "|" + timeDiff);
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(data.getBytes());

            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            logger.error("createHash", e);
            return null;
        }
    }

    /**
     * Builds the app map with live clients first, so a stored mapping with the same app id doesn't
     * replace the live client's name. The listener runs after both locks are released.
     */
    public void notifyListener(String buttonId) {
        final String buttonKey = buttonId.toLowerCase();
        Map<String, String> map = new HashMap<>();

        String recent = null;
        synchronized (clients) {
            Long mostRecent;
            synchronized (buttonClients) {
                ArrayList<Long> list = buttonClients.get(buttonKey);
                mostRecent = list != null && list.size() > 0 ? list.get(list.size() - 1) : null;
            }
            for (ClientRecord clientRecord : clients.values()) {
                if (clientRecord.buttonIds.contains(buttonKey)) {
                    map.put(clientRecord.appId, clientRecord.appName);
                    // mostRecent is unboxed here, so ids are compared by value, not by object
                    // identity.
                    if (mostRecent != null && mostRecent == clientRecord.id) {
                        recent = clientRecord.appId;
                    }
                }
            }
            for (AppMappingStore.AppMapping mapping : buttonDatabase.getAppsForDevice(buttonKey)) {
                if (!map.containsKey(mapping.appId)) {
                    map.put(mapping.appId, mapping.appName);
                    map.put(mapping.appId, mapping.appName);
                }
            }
        }
        if (listener != null)
            listener.onButtonMapChanged(buttonKey, map, recent);
    }

    /**
     * Stores the mapping only if the client is still registered and its app id matches the one the
     * grab started with.
     */
    public void addButtonForClient(String buttonId, long clientId, String appId) {
        synchronized (clients) {
            ClientRecord clientRecord = clients.get(clientId);
            if (clientRecord != null && clientRecord.appId.equals(appId))
                buttonDatabase.addIfAbsent(buttonId, clientRecord.packageName, clientRecord.appId, clientRecord.appName);
        }
    }

    /**
     * Snapshots the clients, then checks each one's registration under the lock before posting
     * onConnected to the handler thread.
     */
    public void notifyButtonConnect(String buttonId) {
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] clientRecords;
        synchronized (clients) {
            clientRecords = clients.values().toArray(emptyClients);
        }
        for (final ClientRecord clientRecord : clientRecords) {
            boolean hasButton;
            synchronized (clients) {
                hasButton = clientRecord.buttonIds.contains(buttonKey);
            }
            if (hasButton) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientRecord.callback.onConnected(buttonKey);
                        } catch (Exception e) {
                            logger.error("onButtonConnect", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts onButtonReady to every client in the snapshot that has registered the button.
     */
    public void notifyButtonReady(String buttonId) {
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] clientRecords;
        synchronized (clients) {
            clientRecords = clients.values().toArray(emptyClients);
        }
        for (final ClientRecord clientRecord : clientRecords) {
            if (clientRecord.buttonIds.contains(buttonKey)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientRecord.callback.onButtonReady(buttonKey);
                        } catch (Exception e) {
                            logger.error("onButtonReady", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same pattern as the connect notice, passing the reason code through unchanged.
     */
    public void notifyButtonDisconnect(String buttonId, final int reason) {
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] clientRecords;
        synchronized (clients) {
            clientRecords = clients.values().toArray(emptyClients);
        }
        for (final ClientRecord clientRecord : clientRecords) {
            boolean hasButton;
            synchronized (clients) {
                hasButton = clientRecord.buttonIds.contains(buttonKey);
            }
            if (hasButton) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientRecord.callback.onButtonDisconnected(buttonKey, reason);
                        } catch (Exception e) {
                            logger.error("onButtonDisconnect", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the failure with its reason to every snapshotted client that has registered the
     * button.
     */
    public void notifyConnectionFailed(String buttonId, final int reason) {
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] clientRecords;
        synchronized (clients) {
            clientRecords = clients.values().toArray(emptyClients);
        }
        for (final ClientRecord clientRecord : clientRecords) {
            if (clientRecord.buttonIds.contains(buttonKey)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientRecord.callback.onButtonConnectionFailed(buttonKey, reason);
                        } catch (Exception e) {
                            logger.error("onButtonConnectionFailed", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards the RSSI reading and status to every snapshotted client that has registered the
     * button.
     */
    public void notifyReadRssi(String buttonId, final int rssi, final int status) {
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] clientRecords;
        synchronized (clients) {
            clientRecords = clients.values().toArray(emptyClients);
        }
        for (final ClientRecord clientRecord : clientRecords) {
            if (clientRecord.buttonIds.contains(buttonKey)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientRecord.callback.onReadRemoteRSSI(buttonKey, rssi, status);
                        } catch (Exception e) {
                            logger.error("onButtonReadRSSI", e);
                        }
                    }
                });
            }
        }
    }

    public void notifyUpOrDown(String buttonId, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
        // Type 0. The value comes from isUp alone: true gives 0 (UP) and false gives 1 (DOWN).
        dispatchButtonEvent(buttonId, wasQueued, timeDiff, 0, isUp ? 0 : 1);
    }

    public void notifyClickOrHold(String buttonId, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
        // Type 1. isClick gives 0 (CLICK), otherwise 1 (HOLD).
        dispatchButtonEvent(buttonId, wasQueued, timeDiff, 1, isClick ? 0 : 1);
    }

    public void notifySingleOrDoubleClick(String buttonId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
        // Type 2. isSingleClick gives 0, otherwise 1 (DOUBLE_CLICK).
        dispatchButtonEvent(buttonId, wasQueued, timeDiff, 2, isSingleClick ? 0 : 1);
    }

    public void notifySingleOrDoubleClickOrHold(String buttonId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
        // Type 3. A single click gives 0, a double click 1, and anything else 2 (HOLD).
        dispatchButtonEvent(buttonId, wasQueued, timeDiff, 3, isSingleClick ? 0 : (isDoubleClick ? 1 : 2));
    }

    // Only the most recently activated client gets the event; if there is none, registered apps get a broadcast
    void dispatchButtonEvent(String buttonId, final boolean wasQueued, final int timeDiff, final int type, final int value) {
        // When the button has no activated client, mostRecent stays null and the loop below
        // considers every client, so each registered client whose mask allows the type gets a
        // callback, in addition to the broadcasts.
        final String buttonKey = buttonId.toLowerCase();
        ClientRecord[] list;
        Long mostRecent = null;
        synchronized (clients) {
            list = clients.values().toArray(emptyClients);
            synchronized (buttonClients) {
                ArrayList<Long> clientIds = buttonClients.get(buttonKey);
                if (clientIds != null && clientIds.size() > 0) {
                    mostRecent = clientIds.get(clientIds.size() - 1);
                }
            }
        }
        for (final ClientRecord clientRecord : list) {
            // mostRecent unboxes for this comparison, which is by value.
            if (mostRecent == null || clientRecord.id == mostRecent) {
                Integer mask = clientRecord.buttonMasks.get(buttonKey);
                logger.debug("mask for " + clientRecord.id + ": " + mask + ". Type: " + type);
                logger.debug("registered devices contains " + buttonKey + "?: " + clientRecord.buttonIds.contains(buttonKey));
                // Needs the registration, a mask entry and the type's bit; for type 2, mask 4
                // passes and mask 3 does not.
                if (clientRecord.buttonIds.contains(buttonKey) && mask != null && (mask & (1 << type)) != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The type number picks the callback; the value is passed through
                                // unchanged.
                                switch (type) {
                                    case 0:
                                        clientRecord.callback.onButtonUpOrDown(buttonKey, wasQueued, timeDiff, value);
                                        break;
                                    case 1:
                                        clientRecord.callback.onButtonClickOrHold(buttonKey, wasQueued, timeDiff, value);
                                        break;
                                    case 2:
                                        clientRecord.callback.onButtonSingleOrDoubleClick(buttonKey, wasQueued, timeDiff, value);
                                        break;
                                    case 3:
                                        clientRecord.callback.onButtonSingleOrDoubleClickOrHold(buttonKey, wasQueued, timeDiff, value);
                                        break;
                                }
                            } catch (Exception e) {
                                logger.error("onButtonAction", e);
                            }
                        }
                    });
                }
            }
        }
        if (mostRecent == null) {
            // Broadcasts go only to apps mapped to this button in the store; a null list means
            // none.
            ArrayList<AppMappingStore.AppMapping> appForDevice = buttonDatabase.getAppsForDevice(buttonKey);
            if (appForDevice != null) {
                // Both the store and its list are locked, so the mappings cannot change while they
                // are walked.
                synchronized (buttonDatabase) {
                    synchronized (appForDevice) {
                        for (AppMappingStore.AppMapping appMapping : appForDevice) {
                            // Tests bit type of the stored flags; for example, flags 2 broadcast
                            // only click-or-hold events.
                            if ((appMapping.flags & (1 << type)) != 0) {
                                Intent intent = new Intent();
                                intent.setAction("io.selrera.FLICLIB_EVENT");
                                intent.setPackage(appMapping.packageName);
                                intent.putExtra("buttonId", buttonKey);
                                intent.putExtra("type", actionTypeNames[type]);
                                intent.putExtra("value", actionValueNames[type][value]);
                                intent.putExtra("wasQueued", wasQueued);
                                intent.putExtra("timeDiff", timeDiff);
                                String secret = buttonDatabase.getSecret(appMapping.packageName, buttonKey);
                                // The extras use the same keys that applyOptions reads, so a
                                // receiving app can pass them back in a Bundle to check this
                                // signature against its package's secret.
                                byte[] signature = createSignature(buttonKey, actionTypeNames[type], actionValueNames[type][value], wasQueued, timeDiff, secret);
                                intent.putExtra("signature", signature);

                                Android.getInstance().getApplication().sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds a single listener, so each call replaces the previous one, and null stops the
     * map-change notices.
     */
    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }
}
