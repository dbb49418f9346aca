/*
 * Finds Bluetooth audio/video devices that offer the remote service UUID and reports them to a
 * DiscoveryListener on the main thread. startDiscovery starts an adapter scan, and a delayed
 * MSG_DISCOVERY_FINISH cancels it once no device has been found for five seconds. During the scan
 * the receiver queues unknown audio/video devices in pendingDevices and reports known ones at
 * once. When discovery finishes, the worker thread takes one queued device at a time, requests its
 * UUIDs over SDP and blocks on uuidLatch until the receiver sees the matching ACTION_UUID. Matches
 * go into resolvedDevices and move to knownDevices on the next start, so later scans skip the
 * lookup.
 */
package com.google.android.tv.support.remote.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.tv.remote.RemoteConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class BluetoothDiscoverer extends Discoverer {
    /**
     * Scan window in milliseconds. Each ACTION_FOUND re-arms it, so discovery ends this long after
     * the last found device, or after the start if nothing is found.
     */
    private static final int DISCOVERY_DURATION_MS = 5000;

    private static final String TAG = "ATVRemote.BTDiscoverer";
    private static final int MSG_DISCOVERY_FINISH = 1;
    private static final int MSG_RESOLVE_DEVICE = 2;

    private final Context mContext;
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Runs the MSG_* handling, so the blocking UUID waits stall this thread rather than the main
     * thread.
     */
    private final HandlerThread workerThread = new HandlerThread("ATVRemote.BTDiscoverer");
    private final Handler mHandler;
    /**
     * Every listener callback is posted here, so listeners are always called on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Devices confirmed in the current scan to offer the remote service UUID. The set is
     * synchronized because both the receiver and the worker thread use it.
     */
    private Set<BluetoothDevice> resolvedDevices = Collections.synchronizedSet(new HashSet<BluetoothDevice>());
    /**
     * Devices resolved in earlier scans. When one of them is found again it is reported directly,
     * without an SDP lookup.
     */
    private Set<BluetoothDevice> knownDevices = new HashSet<>();
    /**
     * Devices waiting for a UUID lookup. The receiver appends to it and the worker drains it from
     * the front.
     */
    private List<BluetoothDevice> pendingDevices;
    /**
     * True from startDiscovery until the adapter finishes or the timer fires. It is volatile
     * because the worker thread reads it.
     */
    private volatile boolean discovering = false;
    /**
     * Recreated for each device. It is counted down once, either by the receiver on the matching
     * ACTION_UUID or directly when the fetch cannot start.
     */
    private CountDownLatch uuidLatch;
    /**
     * The device whose UUIDs are being fetched, or null. The receiver uses it to filter
     * ACTION_UUID broadcasts, and startDiscovery checks it to decide whether to defer starting the
     * scan.
     */
    private volatile BluetoothDevice currentDevice;

    private DiscoveryListener listener;

    public BluetoothDiscoverer(Context context) {
        mContext = context;
        pendingDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());

        IntentFilter btIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        btIntentFilter.addAction(BluetoothDevice.ACTION_UUID);
        btIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        btIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        mContext.registerReceiver(receiver, btIntentFilter);

        // getDefaultAdapter returns null on hardware without Bluetooth; startDiscovery and
        // stopDiscovery check for that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The thread has to be started before its looper can back mHandler.
        workerThread.start();
        mHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DISCOVERY_FINISH:
                        // When the timer expires the adapter scan is cancelled. The adapter then
                        // broadcasts ACTION_DISCOVERY_FINISHED, which the receiver turns into
                        // MSG_RESOLVE_DEVICE.
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        discovering  = false;
                        break;
                    case MSG_RESOLVE_DEVICE:
                        if (discovering) {
                            // Discovery is running, need to wait until it stops
                            return;
                        }
                        BluetoothDevice next;
                        synchronized (pendingDevices) {
                            // The head is removed under the list's lock because the receiver may
                            // be appending at the same time. A null result means the queue is
                            // drained.
                            next = pendingDevices.isEmpty() ? null : pendingDevices.remove(0);
                        }
                        if (next != null) {
                            uuidLatch = new CountDownLatch(1);
                            // A device queued by two ACTION_FOUND broadcasts may already have
                            // matched in its first lookup. In that case it is reported again here
                            // without a second SDP request, and the loop moves on.
                            if (resolvedDevices.contains(next)) {
                                final BluetoothDeviceEntry entry = new BluetoothDeviceEntry(next);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener == null) {
                                            return;
                                        }
                                        listener.onDeviceFound(entry);
                                    }
                                });
                                // parse next device in the list
                                mHandler.sendEmptyMessage(MSG_RESOLVE_DEVICE);
                                return;
                            }
                            // Set before the fetch so the receiver can match the ACTION_UUID
                            // broadcast that answers it.
                            currentDevice = next;
                            // The receiver counts the latch down on the matching ACTION_UUID. The
                            // await has no timeout, so the worker stays blocked until that
                            // broadcast comes. A lookup that fails at once sends none, so the latch
                            // is released here.
                            if (!currentDevice.fetchUuidsWithSdp()) uuidLatch.countDown();
                            try {
                                uuidLatch.await();
                            } catch (InterruptedException ie) {
                                Log.w(TAG, "Interrupted while waiting on UUIDs");
                                return;
                            }
                            // Cleared so that stray ACTION_UUID broadcasts are ignored and
                            // startDiscovery no longer defers.
                            currentDevice = null;
                            // discovering is true here only if startDiscovery ran during the
                            // lookup. That call skipped starting discovery if it still saw
                            // currentDevice set, so discovery is started here unless running.
                            if (!discovering) {
                                // discovery is not running, move on to the next device
                                mHandler.sendEmptyMessage(MSG_RESOLVE_DEVICE);
                                return;
                            }
                            if (!bluetoothAdapter.isDiscovering()) {
                                bluetoothAdapter.startDiscovery();
                                mHandler.sendEmptyMessageDelayed(MSG_DISCOVERY_FINISH, DISCOVERY_DURATION_MS);
                            }
                            return;
                        }
                        // The queue is empty, so resolving stops until the next discovery
                        // finishes.
                        currentDevice = null;
                        break;
                }
            }
        };
    }

    @Override
    public void startDiscovery(DiscoveryListener listener, Handler handler) {
        // The listener is stored before the checks so that the error callbacks reach it. Error -1
        // is sent when there is no adapter and -2 when Bluetooth is off.
        this.listener = listener;

        if (bluetoothAdapter == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BluetoothDiscoverer.this.listener == null) {
                        return;
                    }
                    BluetoothDiscoverer.this.listener.onError(-1);
                }
            });
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BluetoothDiscoverer.this.listener == null) {
                        return;
                    }
                    BluetoothDiscoverer.this.listener.onError(-2);
                }
            });
            return;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Set first so that any MSG_RESOLVE_DEVICE that runs afterwards returns at its discovering
        // check. removeMessages drops resolve steps that are already queued.
        discovering = true;
        mHandler.removeMessages(MSG_RESOLVE_DEVICE);
        // Matches from the previous scan become known, so they are reported without a lookup when
        // found again. Devices still pending are dropped and are queued again only if they are
        // found again.
        knownDevices.addAll(resolvedDevices);
        resolvedDevices.clear();
        pendingDevices.clear();
        if (currentDevice != null) {
            // A device is still being resolved; the worker restarts discovery once it is done
            return;
        }
        // The timer ends the scan if the adapter has not already finished it.
        bluetoothAdapter.startDiscovery();
        mHandler.sendEmptyMessageDelayed(MSG_DISCOVERY_FINISH, DISCOVERY_DURATION_MS);
    }

    @Override
    public void stopDiscovery() {
        if (bluetoothAdapter == null) {
            return;
        } else if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        discovering = false;
        // The field is cleared at once so that callbacks already posted find null and return.
        // onDiscoveryFinished goes to the saved reference instead.
        final DiscoveryListener listenerToNotify = listener;
        listener = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listenerToNotify == null) {
                    return;
                }
                listenerToNotify.onDiscoveryFinished();
            }
        });
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        listener.onDiscoveryStarted();
                    }
                });
                return;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The adapter finished, either by itself or through cancelDiscovery. The pending
                // timer is dropped and the worker starts resolving the queue.
                discovering  = false;
                mHandler.removeMessages(MSG_DISCOVERY_FINISH);
                mHandler.sendEmptyMessage(MSG_RESOLVE_DEVICE);
                return;
            } else if (!BluetoothDevice.ACTION_FOUND.equals(action)) {
                if (!BluetoothDevice.ACTION_UUID.equals(action)) {
                    return;
                }
                // UUIDs fetched for a device
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Broadcasts for other devices, or arriving when no lookup is pending, are
                // ignored. This keeps the latch tied to the current device.
                if (bluetoothDevice == null || currentDevice == null ||
                        !TextUtils.equals(bluetoothDevice.getAddress(), currentDevice.getAddress())) {
                    return;
                }
                // this is the device we asked for, check UUIDs
                if (!discovering) {
                    // Check UUIDs only if we're not running discovery
                    Parcelable[] extraUuid = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    if (extraUuid != null) {
                        for (final Parcelable uuid : extraUuid) {
                            // Each reported UUID's string form is parsed and compared with
                            // REMOTE_SERVICE_UUID. The device is added and reported once for each
                            // matching entry.
                            UUID uid = UUID.fromString(uuid.toString().toUpperCase());
                            // Does the device offer the remote service?
                            if (RemoteConstants.REMOTE_SERVICE_UUID.equals(uid)) {
                                resolvedDevices.add(bluetoothDevice);
                                final DeviceEntry entry = new BluetoothDeviceEntry(bluetoothDevice);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener == null) {
                                            return;
                                        }
                                        listener.onDeviceFound(entry);
                                    }
                                });
                            }
                        }
                    }
                }
                // Counted down even while discovering or when nothing matched, so the worker
                // blocked in await always wakes up.
                uuidLatch.countDown();
                return;
            }

            // The remaining case is ACTION_FOUND.
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (bluetoothDevice == null) {
                return;
            }
            // check if the device is an audio/video device
            if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                if (!knownDevices.contains(bluetoothDevice)) {
                    // Add unknown device to the queue
                    pendingDevices.add(bluetoothDevice);
                } else {
                    resolvedDevices.add(bluetoothDevice);
                    final DeviceEntry entry = new BluetoothDeviceEntry(bluetoothDevice);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }
                            listener.onDeviceFound(entry);
                        }
                    });
                }
            }
            // Reset discovery timer
            mHandler.removeMessages(MSG_DISCOVERY_FINISH);
            mHandler.sendEmptyMessageDelayed(MSG_DISCOVERY_FINISH, DISCOVERY_DURATION_MS);
        }
    };
}
