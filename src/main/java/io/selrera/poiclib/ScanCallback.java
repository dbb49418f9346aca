package io.selrera.poiclib;

public interface ScanCallback {

    void onScanResult(String button, boolean isSingleClick);

    /**
     * @param address BT address of the discovered device
     * @param rssi Discovered RSSI
     */
    void onScanDevice(String address, int rssi, boolean isPrivateMode, int buttonNumber);

    boolean shouldContinueScan();

    void onScanFinished();


    void onScanError(int errorCode);
}
