/*
 * A FlicManager whose radio operations do nothing: connecting, scanning, latency and removal calls
 * are no-ops, each button reports connected and paired with no battery or signal reading, and it
 * declares no dependencies. Tests therefore reach button handling only through the inherited
 * dispatch methods such as onButtonSingleOrDoubleClickOrHold.
 */
package io.selrera.services.java;

import io.selrera.core.service.Service2;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** FlicManager without a radio: tests play a button's presses through its dispatch methods. */
public class FlicManagerWithoutRadio extends FlicManager {
    @Override protected void removeButton2(String deviceId) { }
    @Override protected void setLatencyMode(String deviceId, LatencyMode latencyMode, int autoDisconnectTime) { }
    @Override protected void startConnecting(String deviceId) { }
    @Override protected void stopConnecting(String deviceId) { }
    @Override public void startScan() { }
    @Override public void startScanWizard(ScanWizardCallback callback) { }
    @Override public boolean isScanning() { return false; }
    @Override public void cancelScan() { }
    @Override public void stopScan() { }
    @Override public void setEnabledA(String uuid, boolean enabled) { }
    @Override public boolean isConnected(String uuid) { return true; }
    @Override public Integer getBatteryLevel(String uuid) { return null; }
    @Override public Integer getRssi(String uuid) { return null; }
    @Override public boolean isPaired(String uuid) { return true; }
    /**
     * No dependencies and an empty initialize let a test install this as the instance without
     * setting up other services first.
     */
    @Override public Set<? extends ServiceType> getDependencies() { return Collections.emptySet(); }
    @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
}
