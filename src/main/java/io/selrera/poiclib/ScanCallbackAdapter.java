/*
 * Gives every ScanCallback method an empty body for selective overriding; the default
 * shouldContinueScan answer is true, asking to keep scanning.
 */
package io.selrera.poiclib;

public class ScanCallbackAdapter implements ScanCallback {
    @Override
    public void onScanResult(String name, boolean isNewButtonFound) {
    }

    @Override
    public void onScanDevice(String address, int rssi, boolean isPrivateMode, int buttonNumber) {
    }

    @Override
    public boolean shouldContinueScan() {
        return true;
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onScanError(int errorCode) {
    }
}
