/*
 * Checks that BluetoothDiscoverer leaves the adapter free for another search after a TV's service
 * lookup fails. It simulates one round: a device with an audio-video class is announced, the
 * adapter stops discovering and the round-finished broadcast goes out. The discoverer then asks
 * the device for its services. After that lookup fails, a second startDiscovery must put the
 * adapter into discovery again.
 */
package com.google.android.tv.support.remote.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDiscovererTest {

    /**
     * The listener ignores every callback; the result is read from the adapter's own discovery
     * state.
     */
    @Test
    public void aTvWhoseLookupFailsAtOnceLetsTheNextSearchStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled first, otherwise startDiscovery would have no adapter to start.
        shadowOf(adapter).setEnabled(true);
        Handler main = new Handler(Looper.getMainLooper());
        Discoverer.DiscoveryListener listener = new Discoverer.DiscoveryListener() {
            @Override public void onDiscoveryStarted() { }
            @Override public void onDiscoveryFinished() { }
            @Override public void onDeviceFound(DeviceEntry entry) { }
            @Override public void onDeviceLost(DeviceEntry entry) { }
            @Override public void onError(int errCode) { }
        };
        BluetoothDiscoverer discoverer = new BluetoothDiscoverer(context);
        discoverer.startDiscovery(listener, main);

        // A TV is seen; when the round ends, its lookup fails at once (the stand-in adapter's answer).
        BluetoothDevice tv = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The class is built from a parcel holding only the major class int, rewound to position 0
        // before it is read back.
        Parcel audioVideo = Parcel.obtain();
        audioVideo.writeInt(BluetoothClass.Device.Major.AUDIO_VIDEO);
        audioVideo.setDataPosition(0);
        shadowOf(tv).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(audioVideo));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tv));
        // Discovery is cancelled before the finished broadcast, so the adapter is idle, and the
        // later assertion can only pass if the second search restarts it.
        adapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 10000;
        // The service lookup happens off the test thread, so its count is polled for up to 10
        // seconds, then 300 ms more let the failure be handled before the next search.
        while (shadowOf(tv).getFetchUuidsWithSdpCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(300);

        discoverer.startDiscovery(listener, main);
        // The second startDiscovery must have started a new adapter search.
        assertTrue(adapter.isDiscovering());
    }
}
