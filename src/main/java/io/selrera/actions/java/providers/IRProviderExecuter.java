/*
 * Runs IR operations over a SocketClient and keeps the IR provider's recordings up to date. play
 * and record do their socket work on a background thread and report back through a callback posted
 * with Threads.submit. Recording state lives in two fields, the pending callback and the open
 * client. record sets both, recordDone clears both, and a second record while either is set is
 * refused. saveRecording and removeRecording replace the provider with a copy holding a rebuilt
 * recordings map and then call notifyUpdated.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.IRProviderSettings;
import io.selrera.socket.SocketClient;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRProviderExecuter extends ProviderExecuterAdapter<IRProviderSettings, IRProvider, IRProvider.IrData> {
    /**
     * Each record call ends in exactly one call to this callback, whether onRecorded or onError.
     */
    public interface IRRecordCallback {
        void onRecorded(int[] data);

        void onError(Error error);

        enum Error {
            NETWORK_ERROR, CANCELLED, ALREADY_RECORDING
        }
    }

    public interface PlayCallback {
        void onSuccess();

        void onError(Error error);

        enum Error {
            NETWORK_ERROR, IR_ERROR
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(IRProviderExecuter.class);
    private IRRecordCallback currentIRRecordCallback;
    private SocketClient currentIRRecordingClient;

    public IRProviderExecuter() {
        // Starts with default settings, an empty recordings map and the provider enabled.
        super(new IRProvider(new IRProviderSettings(), new IRProvider.IrData(ImmutableMap.<String, IRProvider.IrRecording>of()), false));
    }

    /**
     * Sends data in a single query and treats a result of 0 as success. Any other value, for
     * example 3, is logged and reported as IR_ERROR. An IOException from connecting, querying or
     * closing is reported as NETWORK_ERROR, after the client is closed again if it was opened.
     */
    public void play(final int[] data, final PlayCallback callback) {
        Threads.getInstance().postToBackground(new Runnable() {
            @Override
            public void run() {
                SocketClient socketClient = null;
                try {
                    socketClient = new SocketClient();
                    logger.debug("Writing IR command");
                    final int result = socketClient.query(data);
                    socketClient.close();
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                callback.onSuccess();
                            } else {
                                logger.error("IR play failed with error " + result);
                                callback.onError(PlayCallback.Error.IR_ERROR);
                            }
                        }
                    });
                } catch (IOException e) {
                    logger.error("play", e);
                    if (socketClient != null) {
                        try {
                            socketClient.close();
                        } catch (IOException closeError) {
                        }
                    }
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(PlayCallback.Error.NETWORK_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * Closes and clears the recording client before taking and clearing the callback. Because of
     * this order, a callback that starts a new record call passes the busy check. A null error
     * means success and passes ids to onRecorded.
     */
    private void recordDone(int[] ids, IRRecordCallback.Error error) {
        if (currentIRRecordingClient != null) {
            try {
                currentIRRecordingClient.close();
            } catch (IOException e) {
            }
            currentIRRecordingClient = null;
        }
        IRRecordCallback callback = currentIRRecordCallback;
        currentIRRecordCallback = null;
        if (error == null) {
            callback.onRecorded(ids);
        } else {
            callback.onError(error);
        }
    }

    public void record(IRRecordCallback callback) {
        // Both fields must be null. Otherwise the request is refused with ALREADY_RECORDING and
        // the recording in progress is left untouched.
        if (currentIRRecordCallback == null && currentIRRecordingClient == null) {
            currentIRRecordCallback = callback;
            try {
                currentIRRecordingClient = new SocketClient();
                // The constructor and reset run on the calling thread, so a failure in either is
                // reported as NETWORK_ERROR through recordDone before record returns.
                currentIRRecordingClient.reset();
                Threads.getInstance().postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        int[] ids = null;
                        try {
                            // Blocks on the background thread until listIds returns. An
                            // IOException leaves ids null, which is then reported as CANCELLED.
                            ids = currentIRRecordingClient.listIds();
                            currentIRRecordingClient.close();
                        } catch (IOException e) {
                            logger.error("record", e);
                        }
                        final int[] recordedIds = ids;
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // no data means the recording was cancelled
                                recordDone(recordedIds, recordedIds == null ? IRRecordCallback.Error.CANCELLED : null);
                            }
                        });
                    }
                });
            } catch (IOException e) {
                logger.error("record", e);
                recordDone(null, IRRecordCallback.Error.NETWORK_ERROR);
            }
        } else {
            logger.error("already recording");
            callback.onError(IRRecordCallback.Error.ALREADY_RECORDING);
        }
    }

    /**
     * Acts only while a recording client is open. It calls startScan on that client and only logs
     * an IOException rather than reporting it to the callback.
     */
    public void cancelRecord() {
        if (currentIRRecordingClient != null) {
            try {
                currentIRRecordingClient.startScan();
            } catch (IOException e) {
                logger.error("cancelRecord", e);
            }
        }
    }

    public void saveRecording(IRProvider.IrRecording buttonRecording) {
        // The existing entry with the same id is skipped before the new one is added, because
        // Guava's builder fails on duplicate keys. The net effect is insert or replace.
        ImmutableMap.Builder<String, IRProvider.IrRecording> builder = new ImmutableMap.Builder<>();
        for (IRProvider.IrRecording e : provider.getData().recordings.values()) {
            if (!e.id.equals(buttonRecording.id))
                builder.put(e.id, e);
        }
        builder.put(buttonRecording.id, buttonRecording);
        // IrData holds an immutable map, so a change goes through withData, and the field is
        // reassigned before listeners are notified.
        provider = (IRProvider) provider.withData(new IRProvider.IrData(builder.build()));
        notifyUpdated();
    }

    public void removeRecording(String id) {
        // Removing an absent id rebuilds an equal map and still calls notifyUpdated.
        ImmutableMap.Builder<String, IRProvider.IrRecording> builder = new ImmutableMap.Builder<>();
        for (IRProvider.IrRecording e : provider.getData().recordings.values()) {
            if (!e.id.equals(id))
                builder.put(e.id, e);
        }
        provider = (IRProvider) provider.withData(new IRProvider.IrData(builder.build()));
        notifyUpdated();
    }
}
