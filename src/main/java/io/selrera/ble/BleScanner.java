/*
 * Wraps the platform LE scanner so that each listener gets its own scan. startScan builds a
 * platform callback that rewraps every result in ScanResult, stores that callback under the
 * listener, and starts a low-latency scan filtered on one service UUID. stopScan finds the
 * callback through the same listener and stops it. Both methods lock the shared instance because
 * they share the listener-to-callback map.
 */
package io.selrera.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs one low-latency LE scan per listener, filtered on a service UUID, over the platform's
 * BluetoothLeScanner.
 */
class BleScanner {

    static final BleScanner instance = new BleScanner();

    interface ScanListener {
        void onScanResult(int callbackType, ScanResult result);

        void onScanFailed(int errorCode);
    }

    /**
     * One advertisement seen by the scan.
     */
    static class ScanResult {
        private final android.bluetooth.le.ScanResult result;

        ScanResult(android.bluetooth.le.ScanResult result) {
            this.result = result;
        }

        BluetoothDevice getDevice() {
            return result.getDevice();
        }

        byte[] getManufacturerSpecificData(int manufacturerId) {
            // Returns null when the advertisement carried no scan record, so callers must check
            // the result before reading it.
            return result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData(manufacturerId);
        }
    }

    /**
     * Keyed by the listener's equals and hashCode, so stopScan must be given a listener equal to
     * the one passed to startScan. An entry exists only after a scan was really started.
     */
    private final Map<ScanListener, ScanCallback> callbacks = new HashMap<>();

    synchronized void startScan(BluetoothAdapter adapter, UUID serviceUuid, final ScanListener listener) {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // When the adapter or its scanner is missing, the failure goes to the listener on the
        // calling thread, nothing is stored, and no platform scan begins.
        if (scanner == null) {
            listener.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                listener.onScanResult(callbackType, new ScanResult(result));
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onScanFailed(errorCode);
            }
        };
        callbacks.put(listener, callback);
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, callback);
    }

    synchronized void stopScan(BluetoothAdapter adapter, ScanListener listener) {
        // The entry is removed before the scanner is checked, so it is dropped even when no
        // scanner is available. A later stop for the same listener then does nothing.
        ScanCallback callback = callbacks.remove(listener);
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (callback != null && scanner != null) {
            scanner.stopScan(callback);
        }
    }
}
