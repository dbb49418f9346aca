/*
 * Remote device that uses a BluetoothClient as its transport: outgoing packets go through
 * client.send, and incoming events reach the callback through a RemoteCallbackAdapter.
 */
package com.google.android.tv.support.remote.core;

import android.content.Context;
import android.os.Handler;

import com.google.android.tv.support.remote.discovery.DeviceEntry;

public class BluetoothRemoteControl extends RemoteDeviceBase {

    private final BluetoothClient client;
    private final RemoteCallbacks.Listener callbackAdapter;

    public BluetoothRemoteControl(Context context, DeviceEntry device,
                                  ReceiverStub callback, Handler handler) {
        super(context, device, callback, handler);

        // Handshake completions and exceptions are dropped on this transport.
        callbackAdapter = new RemoteCallbackAdapter(this, callback, inputState, protocol) {
            @Override
            public void onHandshakeCompleted() {
            }
            @Override
            public void onException(Exception ignored) {
            }
        };
        // The device URI's authority is used as the Bluetooth address; connecting starts as soon
        // as the object is built, and results arrive through the adapter.
        client = new BluetoothClient(device.getUri().getAuthority(), callbackAdapter, handler);
        client.connect();
    }

    @Override
    public void disconnect() {
        client.disconnect();
    }

    /**
     * Session data has no effect on this transport.
     */
    @Override
    public void setSessionData(String sessionData) {
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    protected void sendPacket(byte[] packet) {
        client.send(packet);
    }

}
