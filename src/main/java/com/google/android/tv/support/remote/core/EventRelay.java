package com.google.android.tv.support.remote.core;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects assets that the receiver sends in pieces (a start with type and headers, data chunks,
 * an end) and hands each whole asset to the listener's onData on the handler.
 */
class EventRelay {
    private final Handler handler;
    private final RemoteCallbacks.Listener listener;
    private final Map<String, Asset> assets = new HashMap<>();

    EventRelay(Handler handler, RemoteCallbacks.Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    private static class Asset {
        final String type;
        final Map<String, String> headers;
        byte[] data;

        Asset(String type, int size, Map<String, String> headers) {
            this.type = type;
            this.headers = headers;
            this.data = new byte[Math.max(size, 0)];
        }
    }

    synchronized void onAssetStart(String id, String type, int version, int size, Map<String, String> headers) {
        assets.put(id, new Asset(type, size, headers));
    }

    /** A chunk for an asset that was not started is dropped. */
    synchronized void onAssetChunk(String id, int offset, int length, byte[] data) {
        Asset asset = assets.get(id);
        if (asset == null || offset < 0) {
            return;
        }
        if (asset.data.length < offset + length) {
            byte[] grown = new byte[offset + length];
            System.arraycopy(asset.data, 0, grown, 0, asset.data.length);
            asset.data = grown;
        }
        System.arraycopy(data, 0, asset.data, offset, length);
    }

    synchronized void onAssetEnd(String id, int length) {
        final Asset asset = assets.remove(id);
        if (asset == null) {
            return;
        }
        final byte[] data = new byte[Math.min(Math.max(length, 0), asset.data.length)];
        System.arraycopy(asset.data, 0, data, 0, data.length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onData(asset.type, asset.headers, data);
            }
        });
    }
}
