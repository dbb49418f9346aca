/*
 * Forwards connection, pairing, editor and audio events from the remote link to a ReceiverStub,
 * hopping to the UI thread through activity.runOnUiThread for each callback. Some events also
 * update the device object first, on the calling thread: command results go to onConfigureSuccess,
 * editor info sets its closed flag, result codes reset pairing state, and value responses are
 * resolved without a UI hop. Once paired, the audio monitor is started and each captured buffer is
 * sent as a packet and turned into a signal level for the UI. Methods marked final cannot be
 * changed by subclasses; the others may be overridden.
 */
package com.google.android.tv.support.remote.core;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.remote.RemotePacketEncoder;
import com.google.android.tv.remote.RemoteConfig;

import java.util.Map;

public abstract class RemoteCallbackAdapter implements RemoteCallbacks.Listener {
    private final RemoteDeviceBase activity;

    private final Receiver.ReceiverStub callback;
    
    private final AudioMonitor audioMonitor;

    private final RemotePacketEncoder remote;

    protected RemoteCallbackAdapter(RemoteDeviceBase activity, Receiver.ReceiverStub callback, AudioMonitor audioMonitor, RemotePacketEncoder remote) {
        this.activity = activity;
        this.callback = callback;
        this.audioMonitor = audioMonitor;

        this.remote = remote;

        // Starting value for the running power average used by onAudio.
        this.smoothedLevel = 0.75F;
    }

    @Override
    public final void onStarted() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(activity);
            }
        });
    }

    @Override
    public final void onReady() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onReady(activity);
            }
        });
    }

    /***
     * Audio monitor code
     ***/

    private float smoothedLevel;

    /**
     * Every audio callback sends its packet before posting to the UI, so sending does not wait on
     * the UI thread.
     */
    @Override
    public final void onPaired() {
        audioMonitor.start(new AudioMonitor.Listener() {
            @Override public void onSync(int size, int channelCount, int sampleRate) {
                activity.sendPacket(remote.buildTriplePacket(size, channelCount, sampleRate));

                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        callback.onSynced(activity);
                    }
                });
            }
            @Override public void onStop() {
                activity.sendPacket(remote.getPacket12());

                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        callback.onStopped(activity);
                    }
                });
            }

            @Override
            public void onAudio(byte[] bytes) {
                activity.sendPacket(remote.buildRawPacket(bytes));

                float power = SignalUtils.computeDeviation(bytes, 0, bytes.length);
                // Rises slowly and falls fast. From 0.75: power 1.0 gives 0.75*0.999 + 0.001*1.0 =
                // 0.75025, while power 0.5 gives 0.75*0.95 + 0.05*0.5 = 0.7375.
                smoothedLevel = smoothedLevel < power ? smoothedLevel * 0.999f + 0.001f * power : smoothedLevel * 0.95f + 0.05f * power;
                // Level of this buffer relative to the running average, in decibels. With power
                // 1.0 and average 0.75025 the ratio is about 1.333, giving about 1.25 dB. A zero
                // average or a ratio at or below 1e-6, which covers silent buffers, gives -120 and
                // keeps log10 away from zero.
                float decibels = smoothedLevel > 0.0f && power / smoothedLevel > 0.000001f ? 10.0f * (float) Math.log10(power / smoothedLevel) : -120.0f;
                final int level = SignalUtils.toSignalLevel(decibels);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLevel(activity, level);
                    }
                });
            }

        });
    }

    @Override
    public final void onClosed() {
        // Ends the audio stream started in onPaired.
        audioMonitor.stop();
    }

    /***
     * Pass-through implementation for helper methods
     ***/

    @Override
    public void onValue(long requestId, Object response) {
        // Runs on the calling thread, not the UI thread.
        activity.resolveResult(requestId, response);
    }

    @Override
    public void onData(final String type, final Map<String, String> headers, final byte[] data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onData(activity, type, headers, data);
            }
        });
    }

    @Override
    public final void onCommand(final int code, final String message, final RemoteConfig command) {
        // Applies the configuration on the calling thread before the UI learns of it.
        activity.onConfigureSuccess(code, message, command);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onConfigured(activity);
            }
        });
    }

    @Override
    public final void onEditorInfo(final EditorInfo info, final boolean restart, final ExtractedText text, boolean closed) {

        // Set before the UI hop; this flag is not passed on to the callback.
        activity.closed = closed;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onEditorInfo(activity, info, restart, text);
            }
        });
    }

    @Override
    public final void onCompletions(final CompletionInfo[] completions) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCompletions(activity, completions);
            }
        });
    }

    @Override
    public void onToggle(final boolean state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onToggle(activity, state);
            }
        });
    }

    @Override
    public final void onError(Exception e) {
        // The exception is not passed on; onFailure is the variant that forwards it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(activity);
            }
        });
    }

    @Override
    public void onExtras(final int event, final Bundle data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onExtras(activity, event, data);
            }
        });
    }

    @Override
    public void onFailure(final Exception error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onException(activity, error);
            }
        });
    }

    @Override
    public void onStatusCode(final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStatusCode(activity, code);
            }
        });
    }

    /**
     * Final no-op, so subclasses cannot receive this event. onFlagCleared and onFlagSet below behave the
     * same way.
     */
    @Override
    public final void onPacketError(int code) {}

    @Override
    public final void onResultCode(final int code) {
        // Pairing state is reset on the calling thread before the code reaches the UI.
        activity.resetPairingState();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCode(activity, code);
            }
        });
    }

    @Override
    public final void onFlagCleared(byte flag) {}

    @Override
    public final void onFlagSet(byte flag) {}

    @Override
    public final void onConnected() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(activity);
                // Pairing starts on the UI thread, only after the receiver has seen onConnected.
                activity.startPairing();
            }
        });
    }

    @Override
    public final void onDisconnected() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onDisconnected(activity);
            }
        });
    }

}
