/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and passes a copy of
 * each read to a Listener, between onSync and onStop. Each start launches a new worker that first
 * joins the previous one, so a new recording waits until the old thread has released its recorder.
 * stop only clears the volatile active flag, which the loop checks between reads.
 */
package com.google.android.tv.support.remote.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records voice input from the microphone on its own thread and hands each buffer to a listener,
 * until stopped.
 */
public class AudioMonitor {
    private static final String TAG = "ATVRemote.Audio";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;

    private volatile boolean active;
    /**
     * Names the one thread allowed to keep reading, and start replaces it under the lock.
     */
    private volatile Thread worker;

    public interface Listener {
        /** Recording starts with this buffer size in bytes, channel count and sample rate. */
        void onSync(int size, int channelCount, int sampleRate);

        /** A buffer of 16-bit little-endian samples. */
        void onAudio(byte[] bytes);

        void onStop();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Does nothing while already recording.
     */
    public synchronized void start(final Listener listener) {
        if (active) {
            return;
        }
        active = true;
        final Thread previous = worker;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                record(listener);
            }
        }, TAG);
        worker.start();
    }

    /** Recording ends after the buffer being read; the listener then gets onStop. */
    public void stop() {
        active = false;
    }

    private void record(Listener listener) {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            listener.onSync(size, CHANNELS, SAMPLE_RATE);
            byte[] buffer = new byte[size];
            // A replaced worker leaves the loop even when active is true. For example, if stop()
            // and then start() run before the old loop checks, active is true again but worker now
            // names the new thread.
            while (active && worker == Thread.currentThread()) {
                int read = recorder.read(buffer, 0, buffer.length);
                // A negative result is an AudioRecord error and ends recording, while a read of
                // zero bytes simply reads again.
                if (read < 0) {
                    break;
                }
                if (read > 0) {
                    // Each delivered array is a new copy sized to the bytes read, so the listener
                    // may keep it while buffer is reused.
                    byte[] bytes = new byte[read];
                    System.arraycopy(buffer, 0, bytes, 0, read);
                    listener.onAudio(bytes);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Recording failed", e);
        } finally {
            synchronized (this) {
                // Only the current worker clears active, so a replaced thread cannot end the
                // recording its successor started.
                if (worker == Thread.currentThread()) {
                    active = false;
                }
            }
            if (recorder != null) {
                recorder.release();
            }
            // Runs even when creating or starting the recorder failed, so every start is followed
            // by onStop.
            listener.onStop();
        }
    }
}
