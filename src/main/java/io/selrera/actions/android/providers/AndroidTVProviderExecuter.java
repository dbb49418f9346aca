/*
 * Keeps the list of Android TV devices for a provider and sends them remote-control commands
 * through the TV remote library's Receiver. scan runs a 15-second network discovery and opens a
 * Receiver to each newly seen device. pair reopens one for a stored device. Either path may ask
 * the caller for a pairing code, and either saves the device with its flag set true once
 * configuration succeeds. The devices map is the working copy of the provider data: changes go
 * through saveProviderData, which rebuilds the provider's immutable data and calls notifyUpdated,
 * while onUpdate refills the map from outside. Commands go through doCommand, which reuses a
 * Receiver cached in connectedDevices or calls connect to open one.
 */
package io.selrera.actions.android.providers;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.support.remote.discovery.DeviceEntry;
import com.google.android.tv.support.remote.discovery.DeviceDiscovery;
import com.google.android.tv.support.remote.core.Receiver;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidTVProviderExecuter extends ProviderExecuterAdapter<AndroidTVProviderSettings, AndroidTVProvider, AndroidTVProvider.TvData> {
    private final static Logger logger = LoggerFactory.getLogger(AndroidTVProviderExecuter.class);

    /**
     * TVs known to the provider, keyed by TvInput id; entries saved by scan use the device URI's
     * host as id. It mirrors the provider data, so it is changed only through saveDevice,
     * removeDevice or onUpdate.
     */
    private final Map<String, AndroidTVProvider.TvInput> devices = new HashMap<>();
    /**
     * Receivers per TvInput id, whether configured or still connecting. connect puts one in right
     * after creating it, and its callbacks or timeout take it out again.
     */
    private final Map<String, Receiver> connectedDevices = new HashMap<>();
    /**
     * Set by scan and cleared by its delayed stop task; volatile so a write from one thread is
     * seen by the thread that next calls scan.
     */
    private volatile boolean isScanning = false;

    public AndroidTVProviderExecuter() {
        // Starts with default settings, an empty device map and not disabled, until onUpdate
        // supplies a provider.
        super(new AndroidTVProvider(new AndroidTVProviderSettings(), new AndroidTVProvider.TvData(ImmutableMap.<String, AndroidTVProvider.TvInput>of()), false));
    }

    /**
     * Outcome of connect as used by doCommand: onConnected receives the configured Receiver, and
     * onError covers failure, pairing being required, or the five-second timeout.
     */
    private interface ConnectCallback {
        void onError();
        void onConnected(Receiver receiver);
    }

    /**
     * Given to scan and pair by the caller. It is invoked through Threads when a TV asks for a
     * code, and it must pass the entered code to the CodeSubmitter it receives.
     */
    public interface PairingPrompt {
        void promptForCode(CodeSubmitter codeSubmitter);
    }

    /**
     * submitCode saves the device with its flag false and then hands the code to the receiver as
     * session data.
     */
    public interface CodeSubmitter {
        void submitCode(String code);
    }

    private void saveProviderData() {
        // Copies the mutable map into an ImmutableMap so the provider data is a snapshot that
        // later map changes cannot alter; entry order follows the HashMap's iteration.
        ImmutableMap.Builder<String, AndroidTVProvider.TvInput> tvInputs = new ImmutableMap.Builder<>();
        for (Map.Entry<String, AndroidTVProvider.TvInput> entry : devices.entrySet()) {
            tvInputs.put(entry.getKey(), entry.getValue());
        }
        // withData yields a new provider carrying the snapshot. The field is replaced before
        // notifyUpdated, so that call runs with the new data already in place.
        provider = (AndroidTVProvider) provider.withData(new AndroidTVProvider.TvData(tvInputs.build()));
        notifyUpdated();
    }

    /**
     * A provider handed in from outside (the stored one at start) replaces the known TVs, so that
     * the map and the provider data stay in step.
     */
    @Override
    protected void onUpdate(AndroidTVProvider oldProvider, AndroidTVProvider newProvider) {
        // Clearing first drops TVs that are absent from the new data; putAll alone would keep
        // them.
        devices.clear();
        devices.putAll(newProvider.getData().tvInputs);
    }

    /**
     * Inserts or overwrites by id and then publishes. Saving the same id again, as re-pairing
     * does, replaces the entry in place.
     */
    private void saveDevice(AndroidTVProvider.TvInput tvInput) {
        devices.put(tvInput.id, tvInput);
        saveProviderData();
    }

    /**
     * Removing an unknown id still republishes the unchanged data. Any Receiver cached in
     * connectedDevices for this id is left as it is.
     */
    public void removeDevice(String id) {
        devices.remove(id);
        saveProviderData();
    }

    /**
     * Opens a Receiver to a stored TV by its saved URI to pair it again. This Receiver is never
     * put in connectedDevices; it disconnects itself after configuration or after a failure.
     */
    public void pair(final AndroidTVProvider.TvInput tvInput, final PairingPrompt pairingPrompt) {
        Receiver.create(Android.getInstance().getApplication(), DeviceEntry.fromUri(Uri.parse(tvInput.uri)), new Receiver.ReceiverStub() {
            @Override
            public void onPairingRequired(final Receiver receiver) {
                logger.debug("scan: onPairingRequired");
                // The prompt is submitted to Threads, so promptForCode is not called from inside
                // the receiver callback.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        pairingPrompt.promptForCode(new CodeSubmitter() {
                            @Override
                            public void submitCode(final String code) {
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The device is saved with its flag false before the code
                                        // is sent. Its id is the host string of the receiver's
                                        // URI, its name is the name the receiver reports, and its
                                        // uri is the full URI string.
                                        saveDevice(new AndroidTVProvider.TvInput(receiver.getDeviceEntry().getUri().getHost(), receiver.getDeviceEntry().getName().toString(), receiver.getDeviceEntry().getUri().toString(), false));
                                        // setSessionData is posted through Android.getInstance()
                                        // rather than being called on the Threads worker that
                                        // saved the device.
                                        Android.getInstance().post(new Android.ServiceTask() {
                                            @Override
                                            public void run() {
                                                receiver.setSessionData(code);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onConfigured(final Receiver receiver) {
                logger.debug("scan: onConfigureSuccess");
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Only a TV still in the map is updated, so a device removed while pairing
                        // is not added back. The stored id and URI are kept, the name the receiver
                        // now reports is taken, and the flag is set true.
                        if (devices.get(tvInput.id) != null) {
                            saveDevice(new AndroidTVProvider.TvInput(tvInput.id, receiver.getDeviceEntry().getName().toString(), tvInput.uri, true));
                        }
                    }
                });
                // The pairing connection is closed at once, without waiting for the submitted
                // save; later commands open their own connection through connect.
                receiver.disconnect();
            }

            // The remaining callbacks only log; on failure the connection is also closed.
            @Override
            public void onData(Receiver receiver, String name, Map<String, String> metadata, byte[] data) {
                logger.debug("scan: onAsset");
            }

            @Override
            public void onStatusCode(Receiver receiver, int status) {
                logger.debug("scan: onBugReportStatus");
            }

            @Override
            public void onExtras(Receiver receiver, int type, Bundle bundle) {
                logger.debug("scan: onBundle");
            }

            @Override
            public void onCompletions(Receiver receiver, CompletionInfo[] completions) {
                logger.debug("scan: onCompletionInfo");
            }

            @Override
            public void onCode(Receiver receiver, int errorCode) {
                logger.debug("scan: onConfigureFailure");
                // A configuration failure ends this attempt and nothing is saved.
                receiver.disconnect();
            }

            @Override
            public void onError(Receiver receiver) {
                logger.debug("scan: onConnectFailed");
                receiver.disconnect();
            }

            @Override
            public void onConnected(Receiver receiver) {
                logger.debug("scan: onConnected");
            }

            @Override
            public void onStarted(Receiver receiver) {
                logger.debug("scan: onConnecting");
            }

            @Override
            public void onToggle(Receiver receiver, boolean enabled) {
                logger.debug("scan: onDeveloperStatus");
            }

            @Override
            public void onDisconnected(Receiver receiver) {
                logger.debug("scan: onDisconnected");
            }

            @Override
            public void onException(Receiver receiver, Exception exception) {
                logger.debug("scan: onException");
            }

            @Override
            public void onReady(Receiver receiver) {
                logger.debug("scan: onHideIme");
            }

            @Override
            public void onEditorInfo(Receiver receiver, EditorInfo editorInfo, boolean enabled, ExtractedText extractedText) {
                logger.debug("scan: onShowIme");
            }

            @Override
            public void onSynced(Receiver receiver) {
                logger.debug("scan: onStartVoice");
            }

            @Override
            public void onStopped(Receiver receiver) {
                logger.debug("scan: onStopVoice");
            }

            @Override
            public void onLevel(Receiver receiver, int level) {
                logger.debug("scan: onVoiceSoundLevel");
            }
        }, Android.getInstance().getHandler());
    }

    /**
     * Runs at most one discovery at a time. A call made while one is running returns at once, and
     * its pairingPrompt is not used.
     */
    public void scan(final PairingPrompt pairingPrompt) {
        if (isScanning) {
            return;
        }
        isScanning = true;
        // A new set for each scan, so each URI gets one Receiver within this scan; a later scan
        // starts empty and can reach the same TV again.
        final Set<Uri> seenUris = new HashSet<>();
        Android.getInstance().post(new Android.ServiceTask() {
            @Override
            public void run() {
                final DeviceDiscovery discoverer = new DeviceDiscovery(Android.getInstance().getApplication());
                discoverer.startDiscovery(new DeviceDiscovery.Listener() {
                    @Override
                    public void onDiscoveryStarted() {
                        logger.debug("scan: onDiscoveryStarted");
                    }

                    @Override
                    public void onStartDiscoveryFailed(int errorCode) {
                        logger.debug("scan: onStartDiscoveryFailed");
                    }

                    @Override
                    public void onDeviceFound(DeviceEntry deviceEntry) {
                        Uri uri = deviceEntry.getUri();
                        if (!seenUris.contains(uri)) {
                            seenUris.add(uri);
                            // A Receiver is opened as soon as a new device appears, so every TV
                            // found can lead to a pairing prompt or be saved once it is
                            // configured.
                            final Receiver receiver = Receiver.create(Android.getInstance().getApplication(), deviceEntry, new Receiver.ReceiverStub() {
                                @Override
                                public void onPairingRequired(final Receiver receiver) {
                                    logger.debug("scan: onPairingRequired");
                                    Threads.getInstance().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            pairingPrompt.promptForCode(new CodeSubmitter() {
                                                @Override
                                                public void submitCode(final String code) {
                                                    Threads.getInstance().submit(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Same as in pair: the device is saved under its URI
                                                            // host with the flag false before the code is sent.
                                                            saveDevice(new AndroidTVProvider.TvInput(receiver.getDeviceEntry().getUri().getHost(), receiver.getDeviceEntry().getName().toString(), receiver.getDeviceEntry().getUri().toString(), false));
                                                            Android.getInstance().post(new Android.ServiceTask() {
                                                                @Override
                                                                public void run() {
                                                                    receiver.setSessionData(code);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onConfigured(final Receiver receiver) {
                                    logger.debug("scan: onConfigureSuccess");
                                    Threads.getInstance().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // In either branch the TV is saved or overwritten
                                            // under its URI host, with its current name and URI
                                            // and the flag true.
                                            if (devices.get(receiver.getDeviceEntry().getUri().getHost()) != null) {
                                                saveDevice(new AndroidTVProvider.TvInput(receiver.getDeviceEntry().getUri().getHost(), receiver.getDeviceEntry().getName().toString(), receiver.getDeviceEntry().getUri().toString(), true));
                                            } else {
                                                saveDevice(new AndroidTVProvider.TvInput(receiver.getDeviceEntry().getUri().getHost(), receiver.getDeviceEntry().getName().toString(), receiver.getDeviceEntry().getUri().toString(), true));
                                            }
                                        }
                                    });
                                    // Closed after configuration; TVs found by scan are not kept
                                    // connected.
                                    receiver.disconnect();
                                }

                                @Override
                                public void onData(Receiver receiver, String name, Map<String, String> metadata, byte[] data) {
                                    logger.debug("scan: onAsset");
                                }

                                @Override
                                public void onStatusCode(Receiver receiver, int status) {
                                    logger.debug("scan: onBugReportStatus");
                                }

                                @Override
                                public void onExtras(Receiver receiver, int type, Bundle bundle) {
                                    logger.debug("scan: onBundle");
                                }

                                @Override
                                public void onCompletions(Receiver receiver, CompletionInfo[] completions) {
                                    logger.debug("scan: onCompletionInfo");
                                }

                                @Override
                                public void onCode(Receiver receiver, int errorCode) {
                                    logger.debug("scan: onConfigureFailure");
                                    receiver.disconnect();
                                }

                                @Override
                                public void onError(Receiver receiver) {
                                    logger.debug("scan: onConnectFailed");
                                    receiver.disconnect();
                                }

                                @Override
                                public void onConnected(Receiver receiver) {
                                    logger.debug("scan: onConnected");
                                }

                                @Override
                                public void onStarted(Receiver receiver) {
                                    logger.debug("scan: onConnecting");
                                }

                                @Override
                                public void onToggle(Receiver receiver, boolean enabled) {
                                    logger.debug("scan: onDeveloperStatus");
                                }

                                @Override
                                public void onDisconnected(Receiver receiver) {
                                    logger.debug("scan: onDisconnected");
                                }

                                @Override
                                public void onException(Receiver receiver, Exception exception) {
                                    logger.debug("scan: onException");
                                }

                                @Override
                                public void onReady(Receiver receiver) {
                                    logger.debug("scan: onHideIme");
                                }

                                @Override
                                public void onEditorInfo(Receiver receiver, EditorInfo editorInfo, boolean enabled, ExtractedText extractedText) {
                                    logger.debug("scan: onShowIme");
                                }

                                @Override
                                public void onSynced(Receiver receiver) {
                                    logger.debug("scan: onStartVoice");
                                }

                                @Override
                                public void onStopped(Receiver receiver) {
                                    logger.debug("scan: onStopVoice");
                                }

                                @Override
                                public void onLevel(Receiver receiver, int level) {
                                    logger.debug("scan: onVoiceSoundLevel");
                                }
                            }, Android.getInstance().getHandler());
                            // Logs the Receiver created for the new URI.
                            logger.debug("scan: " + receiver.toString());
                        }
                    }

                    @Override
                    public void onDeviceLost(DeviceEntry deviceEntry) {
                        logger.debug("scan: onDeviceLost");
                    }
                }, Android.getInstance().getHandler());
                // Discovery runs for 15 seconds.
                Android.getInstance().postDelayed(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        // Runs 15000 ms after discovery starts: it stops discovery and clears the
                        // flag so scan can run again. Receivers already opened are not closed
                        // here.
                        discoverer.stopDiscovery();
                        isScanning = false;
                    }
                }, 15000);
            }
        });
    }

    public void togglePlay(AndroidTVProvider.TvInput tvInput) {
        sendKey(tvInput, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * forward and rewind send D-pad right and left rather than media keys.
     */
    public void forward(AndroidTVProvider.TvInput tvInput) {
        sendKey(tvInput, KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public void rewind(AndroidTVProvider.TvInput tvInput) {
        sendKey(tvInput, KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public void volumeDown(AndroidTVProvider.TvInput tvInput) {
        sendKey(tvInput, KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    public void volumeUp(AndroidTVProvider.TvInput tvInput) {
        sendKey(tvInput, KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * Picks the action from isInputActive at the moment the command runs: it stops voice input if
     * it is active and starts it otherwise, using the same cached-or-new connection as key
     * commands.
     */
    public void toggleVoice(final AndroidTVProvider.TvInput tvInput) {
        doCommand(tvInput, new Function<Receiver, Void>() {
            @Override
            public Void apply(Receiver receiver) {
                if (receiver.isInputActive()) {
                    receiver.stopVoice();
                } else {
                    receiver.startVoice();
                }
                return null;
            }
        });
    }

    public void power(AndroidTVProvider.TvInput tvInput) {
        sendKey(tvInput, KeyEvent.KEYCODE_POWER);
    }


    /**
     * With a hold of zero, key up follows key down at once.
     */
    private void sendKey(AndroidTVProvider.TvInput tvInput, final int keyCode) {
        sendKey(tvInput, keyCode, 0);
    }

    /**
     * The whole body runs in a task posted through Android.getInstance(). A cached Receiver for
     * the id gets the action directly. Otherwise connect is called and the action runs once
     * configuration succeeds; because onError is empty, the action is dropped if connecting fails.
     */
    private void doCommand(final AndroidTVProvider.TvInput tvInput, final Function<Receiver, Void> action) {
        Android.getInstance().post(new Android.ServiceTask() {
            @Override
            public void run() {
                if (connectedDevices.containsKey(tvInput.id)) {
                    Receiver receiver = connectedDevices.get(tvInput.id);
                    action.apply(receiver);
                } else {
                    connect(tvInput, new ConnectCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onConnected(Receiver receiver) {
                            action.apply(receiver);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one press as key down followed by key up. With delayMs above zero the key up is posted
     * delayMs later on the handler, so 500 gives a half-second hold; with zero or less both events
     * go out together. The handler is fetched on the caller's thread before the command is posted.
     */
    private void sendKey(AndroidTVProvider.TvInput tvInput, final int keyCode, final int delayMs) {
        final Handler handler = Android.getInstance().getHandler();

        doCommand(tvInput, new Function<Receiver, Void>() {
            @Override
            public Void apply(final Receiver receiver) {
                receiver.sendKeyEvent(keyCode, android.view.KeyEvent.ACTION_DOWN);
                if (delayMs > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            receiver.sendKeyEvent(keyCode, android.view.KeyEvent.ACTION_UP);
                        }
                    }, delayMs);
                } else {
                    receiver.sendKeyEvent(keyCode, android.view.KeyEvent.ACTION_UP);
                }
                return null;
            }
        });
    }

    /**
     * Opens a Receiver for the stored URI and reports through callback. The flags are one-element
     * arrays because the anonymous callbacks must change them and captured locals must be
     * effectively final. completed means an outcome was reported; connected means configuration
     * succeeded.
     */
    private void connect(final AndroidTVProvider.TvInput tvInput, final ConnectCallback callback) {
        final boolean[] completed = new boolean[] { false };
        final boolean[] connected = new boolean[] { false };
        final Receiver receiver;
        receiver = Receiver.create(Android.getInstance().getApplication(), DeviceEntry.fromUri(Uri.parse(tvInput.uri)), new Receiver.ReceiverStub() {
            @Override
            public void onConfigured(Receiver receiver) {
                logger.debug("connect: onConfigureSuccess");
                // completed is set so the timeout does not also report an error, and connected
                // keeps the timeout from disconnecting this Receiver.
                callback.onConnected(receiver);
                completed[0] = true;
                connected[0] = true;
            }

            @Override
            public void onCode(Receiver receiver, int errorCode) {
                logger.debug("connect: onConfigureFailure");
                callback.onError();
                completed[0] = true;
                // Dropping the cached entry makes the next command open a new connection instead
                // of reusing this failed one.
                connectedDevices.remove(tvInput.id);
            }

            @Override
            public void onError(Receiver receiver) {
                logger.debug("connect: onConnectFailed");
                callback.onError();
                completed[0] = true;
                connectedDevices.remove(tvInput.id);
            }

            @Override
            public void onException(Receiver receiver, Exception exception) {
                logger.debug("connect: onException");
                // An exception or a disconnect only drops the cache entry without calling the
                // callback; if neither outcome arrives, the timeout reports the error.
                connectedDevices.remove(tvInput.id);
            }

            @Override
            public void onDisconnected(Receiver receiver) {
                logger.debug("connect: onDisconnected");
                connectedDevices.remove(tvInput.id);
            }

            @Override
            public void onPairingRequired(Receiver receiver) {
                logger.debug("connect: onPairingRequired");
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The TV needs pairing again, so its stored entry is re-saved with the
                        // flag false, keeping the name and URI from the map. An id no longer in
                        // the map is skipped.
                        AndroidTVProvider.TvInput device = devices.get(tvInput.id);
                        if (device != null) {
                            saveDevice(new AndroidTVProvider.TvInput(tvInput.id, device.name, device.uri, false));
                        }
                    }
                });
                // Reported as an error because no code prompt is offered on this path; completed
                // keeps the timeout from reporting it a second time.
                callback.onError();
                completed[0] = true;
            }

            @Override
            public void onData(Receiver receiver, String name, Map<String, String> metadata, byte[] data) {
                logger.debug("connect: onAsset");
            }

            @Override
            public void onStatusCode(Receiver receiver, int status) {
                logger.debug("connect: onBugReportStatus");
            }

            @Override
            public void onExtras(Receiver receiver, int type, Bundle bundle) {
                logger.debug("connect: onBundle");
            }

            @Override
            public void onCompletions(Receiver receiver, CompletionInfo[] completions) {
                logger.debug("connect: onCompletionInfo");
            }

            @Override
            public void onConnected(Receiver receiver) {
                logger.debug("connect: onConnected");
            }

            @Override
            public void onStarted(Receiver receiver) {
                logger.debug("connect: onConnecting");
            }

            @Override
            public void onToggle(Receiver receiver, boolean enabled) {
                logger.debug("connect: onDeveloperStatus");
            }

            @Override
            public void onReady(Receiver receiver) {
                logger.debug("connect: onHideIme");
            }

            @Override
            public void onEditorInfo(Receiver receiver, EditorInfo editorInfo, boolean enabled, ExtractedText extractedText) {
                logger.debug("connect: onShowIme");
            }

            @Override
            public void onSynced(Receiver receiver) {
                logger.debug("connect: onStartVoice");
            }

            @Override
            public void onStopped(Receiver receiver) {
                logger.debug("connect: onStopVoice");
            }

            @Override
            public void onLevel(Receiver receiver, int level) {
                logger.debug("connect: onVoiceSoundLevel");
            }
        }, Android.getInstance().getHandler());

        // Stored before any outcome is known, so connectedDevices also holds Receivers that are
        // still connecting.
        connectedDevices.put(tvInput.id, receiver);

        // Give up on the attempt if it has not been configured within five seconds.
        Android.getInstance().postDelayed(new Android.ServiceTask() {
            @Override
            public void run() {
                // Reports an error only if no callback has reported an outcome yet.
                if (!completed[0]) {
                    callback.onError();
                }
                // Anything short of successful configuration is closed.
                if (!connected[0]) {
                    receiver.disconnect();

                    // Removed only while the map still holds this exact Receiver, so a newer
                    // connection opened under the same id survives an older attempt's timeout.
                    if (connectedDevices.containsKey(tvInput.id) && connectedDevices.get(tvInput.id) == receiver) {
                        connectedDevices.remove(tvInput.id);
                    }
                }
            }
        }, 5000);
    }

}
