/*
 * Adapts the poiclib ButtonManager to the FlicManager base class. initialize sets up the library
 * with the app id and token, starts a reconnect loop that reschedules itself, saves a ButtonState
 * for each known FlicButton and attaches a listener to each one it loads. Each listener callback
 * copies what it needs from the FlicButton and submits a Threads task that calls a base-class hook
 * such as onButtonConnected or onButtonUpOrDown, keyed by the lower-cased address. startScanWizard
 * turns DiscoveryConnector callbacks, including numeric failure codes, into ScanWizardCallback
 * calls. pendingButtons is shared by startConnecting, the wizard and the button-event task, and
 * initialize must run before the other methods because buttonManager stays null until then.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Threads;
import io.selrera.poiclib.ButtonListenerAdapter;
import io.selrera.poiclib.ButtonManager;
import io.selrera.poiclib.DiscoveryConnector;
import io.selrera.poiclib.FlicButton;
import io.selrera.services.java.FlicManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidFlicManager extends FlicManager {
    private static final Logger logger = LoggerFactory.getLogger(AndroidFlicManager.class);
    /**
     * appId and appToken are read only once, as the credentials passed to ButtonManager.init in
     * initialize.
     */
    private final String appId;
    private final String appToken;
    /**
     * Holds lower-cased addresses of buttons added through the scan wizard, and names passed to
     * startConnecting as given for buttons without a verified id; an entry is dropped on the first
     * non-queued up/down event from that address.
     */
    private Set<String> pendingButtons = new HashSet<>();

    /**
     * Only stores the credentials; nothing talks to the library until initialize runs.
     */
    public AndroidFlicManager(String appId, String appToken) {
        this.appId = appId;
        this.appToken = appToken;
    }

    /**
     * Declares no dependencies, and the services map passed to initialize is not read either.
     */
    @Override public Set<? extends Service2.ServiceType> getDependencies() {return ImmutableSet.of();}

    @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) {
        initialize();
    }

    /**
     * Set once in initialize; most public methods use it without a null guard, so calling them
     * earlier throws NullPointerException.
     */
    private ButtonManager buttonManager;

    private void initialize() {

        // The library is given the Android application and the credentials before the shared
        // instance is fetched on the next line.
        ButtonManager.init(Android.getInstance().getApplication(), appId, appToken);
        buttonManager = ButtonManager.getInstance();
        // Periodically retry buttons that are not connected
        Threads.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // reconnectButtons runs first and only then is the task rescheduled; if
                // reconnectButtons throws, the schedule call is skipped and the loop stops.
                reconnectButtons();
                // 15 * 60 * 1000 = 900000 ms, the same as the first delay, so reconnect attempts
                // start 15 minutes after initialize and repeat every 15 minutes with no end
                // condition.
                Threads.getInstance().schedule(this, 15 * 60 * 1000);
            }
        }, 15 * 60 * 1000);
        buttonManager.setMinRssi(-100);
        // One try wraps the whole loop: an exception from one button ends loading, and the buttons
        // after it get neither a saved state nor listeners.
        try {
            for (final FlicButton button : buttonManager.getKnownButtons()) {
                // Addresses are lower-cased wherever they become keys, so getButtonState and
                // pendingButtons match whatever case the library reports.
                logger.info("loading button: " + button.getAddress().toLowerCase());
                registerCallbacks(button);
                // A button still connecting counts as true for the first flag but false for the
                // second, which needs STATE_CONNECTED. The last argument, (1 << 9) - 1 = 511, has
                // the nine lowest bits set; wizard-found buttons get the same value.
                ButtonState state = new ButtonState(button.getAddress().toLowerCase(), button.getVerifiedId(), button.getConnectionState() == FlicButton.STATE_CONNECTING || button.getConnectionState() == FlicButton.STATE_CONNECTED, button.getConnectionState() == FlicButton.STATE_CONNECTED, button.isVerified(), button.parseNameNumber(), Color.getFlicColor(button.getColor()), SPU.getSPUEnum(button.getPurposes()), button.getSerialNumber(), false, LatencyMode.NormalLatency, (1 << 9) - 1);
                saveButton(state);
            }
        } catch (Exception e) {
            // Only logged: buttonManager is already set and the reconnect loop already scheduled,
            // so the service keeps running with the buttons loaded before the failure.
            logger.error("initialize", e);
        }
    }

    @Override
    public boolean isScanning() {
        return buttonManager.isScanning();
    }

    @Override public Integer getBatteryLevel(String address) {
		try {
        // An unknown address gives -1 without calling getButton, and any exception from the
        // library also yields -1.
        return buttonManager.hasButton(address) ? buttonManager.getButton(address).getAverageBatteryLevel() : -1;
		} catch (Exception e) {
			return -1;
		}
    }

    /**
     * A button in STATE_CONNECTING is reported as not connected; an unknown address is false.
     */
    @Override public boolean isConnected(String address) {return buttonManager.hasButton(address) && buttonManager.getButton(address).getConnectionState() == FlicButton.STATE_CONNECTED;}
    /**
     * Paired means the library reports the button as verified; an unknown address is false.
     */
    @Override public boolean isPaired(String address) {return buttonManager.hasButton(address) ? buttonManager.getButton(address).isVerified() : false;}

    /**
     * Values that the tasks need are read from the button before submit. onRssiChanged and
     * onRemoteRssiRead are the exceptions: they read the button inside the task.
     */
    private void registerCallbacks(final FlicButton button) {
        // Each call adds one more listener. It is reached from initialize for known buttons and
        // from the wizard's onReady for new ones.
        button.addListener(new ButtonListenerAdapter() {
                @Override
                public void onConnected(FlicButton button) {
                    final String address = button.getAddress().toLowerCase();
                    final Integer nameNumber = button.parseNameNumber();
                    logger.info("onConnect: " + address);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            onButtonConnected(address, nameNumber);
                        }
                    });
                }

                @Override
                public void onRssiChanged(FlicButton button, int rssi) {
                    Threads.getInstance().submit(new Runnable() {
                        @Override public void run() {
                            // Only addresses that already have a stored state are saved again, and
                            // the state is re-saved as it is stored; the address is read from the
                            // button inside the task.
                            if (getButtonState(button.getAddress().toLowerCase()) != null)
                                saveButton(getButtonState(button.getAddress().toLowerCase()));
                        }
                    });
                }

                @Override
                public void onReady(final FlicButton button) {
                    // An exception while reading the button is logged and no task is submitted, so
                    // onButtonReady is skipped for that event.
                    try {
                        final String address = button.getAddress().toLowerCase();
                        final String id = button.getVerifiedId();
                        logger.info("onReady: " + address + " " + id);
                        final Integer nameNumber = button.parseNameNumber();
                        final Color color = Color.getFlicColor(button.getColor());
                        final SPU spu = SPU.getSPUEnum(button.getPurposes());
                        final String serialNumber = button.getSerialNumber();
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                onButtonReady(address, id, nameNumber, color, spu, serialNumber);
                            }
                        });
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }

                // This callback is logged as onDisconnect and reaches the base class as
                // onButtonDisconnect with the library's reason code.
                @Override
                public void onBatteryLevel(FlicButton button, final int reason, final boolean turnedButtonOff) {
                    try {
                        String address = button.getAddress().toLowerCase();
                        logger.info("onDisconnect: " + address + " " + reason);
                        final Integer nameNumber = button.parseNameNumber();
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                onButtonDisconnect(address, nameNumber, reason);
                            }
                        });
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }

                // Connection errors reach the base class as onButtonConnectionFailed, with the
                // reason code unchanged.
                @Override
                public void onError(FlicButton button, final int reason) {
                    try {
                        String address = button.getAddress().toLowerCase();
                        logger.info("onConnectionFailed: " + address + " " + reason);
                        final Integer nameNumber = button.parseNameNumber();
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                onButtonConnectionFailed(address, nameNumber, reason);
                            }
                        });
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }

                @Override
                public void onButtonEvent(FlicButton button, final boolean wasQueued, final int timeDiff, final boolean isUp, final boolean isDown) {
                    try {
                        final String address = button.getAddress().toLowerCase();
                        logger.info("onButtonUpOrDown: " + address);
                        final int pressCounter = button.getPressCounter();
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Only a non-queued event clears the pending mark; queued events
                                // leave the address in pendingButtons.
                                if (!wasQueued && pendingButtons.contains(address)) {
                                    pendingButtons.remove(address);
                                }
                                // pressCounter / 2 is int division and truncates toward zero before
                                // Math.ceil sees it, so ceil changes nothing. For example, -75
                                // gives -37.
                                AndroidFlicManager.this.onButtonUpOrDown(address, wasQueued, timeDiff, isUp, isDown, (int) Math.ceil(pressCounter / 2));
                            }
                        });
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }
                }

                @Override
                public void onButtonDown(FlicButton button, final boolean wasQueued, final int timeDiff, final boolean isClick, final boolean isHold) {
                    try {
                        final String address = button.getAddress().toLowerCase();
                        logger.info("onButtonClickOrHold: " + address);
                        final int pressCounter = button.getPressCounter();
                        Threads.getInstance().submit(new Runnable() {
                            @Override public void run() {
                                // The press counter is halved as for up/down events: 5 becomes 2
                                // and 6 becomes 3.
                                AndroidFlicManager.this.onButtonClickOrHold(address, wasQueued, timeDiff, isClick, isHold, (int) Math.ceil(pressCounter / 2));
                            }
                        });
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }
                }

                @Override
                public void onButtonUp(FlicButton button, final boolean wasQueued, final int timeDiff, final boolean isSingleClick, final boolean isDoubleClick) {
                    try {
                        final String address = button.getAddress().toLowerCase();
                        logger.info("onButtonSingleOrDoubleClick: " + address);
                        final int pressCounter = button.getPressCounter();
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                AndroidFlicManager.this.onButtonSingleOrDoubleClick(address, wasQueued, timeDiff, isSingleClick, isDoubleClick, (int) Math.ceil(pressCounter / 2));
                            }
                        });
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }
                }

                @Override
                public void onButtonEventExtended(FlicButton button, final boolean wasQueued, final int timeDiff, final boolean isSingleClick, final boolean isDoubleClick, final boolean isHold) {
                    try {
                        final String address = button.getAddress().toLowerCase();
                        logger.info("onButtonSingleOrDoubleClickOrHold: " + address);
                        final int pressCounter = button.getPressCounter();
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                AndroidFlicManager.this.onButtonSingleOrDoubleClickOrHold(address, wasQueued, timeDiff, isSingleClick, isDoubleClick, isHold, (int) Math.ceil(pressCounter / 2));
                            }
                        });
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }
                }

                @Override
                public void onRemoteRssiRead(FlicButton button, final int rssi, final int status) {
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // rssi and status go through unchanged to onReadRemoteRssi.
                            onReadRemoteRssi(button.getAddress().toLowerCase(), rssi, status);
                        }
                    });
                }

                @Override
                public void onBootCounterChanged(FlicButton button, int oldBootCounter, int newBootCounter) {

                }
            });
    }

    /**
     * Cancels through the same getScanWizard accessor that startScanWizard uses to start the
     * wizard.
     */
    @Override public void cancelScan() {buttonManager.getScanWizard().cancel();}

    @Override
    public void startScanWizard(final ScanWizardCallback callback) {
        DiscoveryConnector wizard = buttonManager.getScanWizard();
        // Each DiscoveryConnector callback below does its work in a Threads task; only onReady
        // reads the FlicButton before submitting.
        wizard.start(new DiscoveryConnector.ConnectCallback() {
            @Override
            public void onDeviceFound(final DiscoveryConnector wizard, final String address, final int rssi, final boolean isPrivateMode, final int buttonNumber) {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // A private-mode sighting (isPrivateMode) is reported as the end of the scan,
                        // any other as a found address, never both.
                        if (isPrivateMode) {
                            callback.onScanFinished();
                        } else {
                            callback.onButtonFound(address);
                        }
                    }
                });
            }

            @Override
            public void onDiscover(final DiscoveryConnector wizard, final String address, final Runnable run1) {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // run1 lets the wizard go on with this address. It runs only when the
                        // lower-cased address has no stored state or its button is not paired. For
                        // example, a known and verified address is passed over, and a known but
                        // unverified one goes ahead.
                        if (getInstance().getButtonState(address.toLowerCase()) == null || !getInstance().isPaired(address.toLowerCase())) {
                            run1.run();
                        }
                    }
                });
            }

            @Override
            public void onConnected(DiscoveryConnector wizard, final String address) {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // A button that connects during the wizard is reported to the caller as
                        // verified.
                        callback.onButtonVerified(address);
                    }
                });
            }

            @Override
            public void onReady(DiscoveryConnector wizard, final FlicButton button) {
                try {
                    // Address, id, color, purposes and serial are read before submit;
                    // parseNameNumber is read inside the task.
                    final String address = button.getAddress().toLowerCase();
                    final String id = button.getVerifiedId();
                    final Color color = Color.getFlicColor(button.getColor());
                    final SPU spu = SPU.getSPUEnum(button.getPurposes());
                    final String serialNumber = button.getSerialNumber();
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // Marking the address pending here means its first non-queued up/down
                            // event will clear it.
                            pendingButtons.add(address);
                            // Stored as connecting, connected and paired at once, with the same
                            // 511 mask and normal latency as buttons loaded in initialize.
                            ButtonState buttonState = new ButtonState(address.toLowerCase(), id, true, true, true, button.parseNameNumber(), color, spu, serialNumber, false, LatencyMode.NormalLatency, (1 << 9) - 1);
                            saveButton(buttonState);
                            // Listeners are attached only after the state is saved, so events that
                            // follow find a stored state.
                            registerCallbacks(button);
                            // Reported as failed on purpose: FlicManagerWrapper passes this on as the
                            // wizard's last step (onVerifying), which the screens wait for.
                            callback.onButtonFailed(button.getAddress().toLowerCase());
                        }
                    });
                } catch (Exception e) {
                    logger.error("", e);
                }
            }

            @Override
            public void onFail(DiscoveryConnector wizard, final int error) {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        final ScanWizardCallback.ScanWizardResult result;
                        // Library codes 0 to 9 map one-to-one onto ScanWizardResult values; for
                        // example, 2 becomes WizardNoButtonsFoundDuringScan and 9 becomes
                        // WizardCancelledByUser.
                        switch (error) {
                            case 0:
                                result = ScanWizardCallback.ScanWizardResult.WizardAlreadyScanning;
                                break;
                            case 1:
                                result = ScanWizardCallback.ScanWizardResult.WizardBluetoothUnavailable;
                                break;
                            case 2:
                                result = ScanWizardCallback.ScanWizardResult.WizardNoButtonsFoundDuringScan;
                                break;
                            case 3:
                                result = ScanWizardCallback.ScanWizardResult.WizardOnlyPrivateButtonsFoundDuringScan;
                                break;
                            case 4:
                                result = ScanWizardCallback.ScanWizardResult.WizardButtonConnectionTimeout;
                                break;
                            case 5:
                                result = ScanWizardCallback.ScanWizardResult.WizardButtonVerifyTimeout;
                                break;
                            case 6:
                                result = ScanWizardCallback.ScanWizardResult.WizardInternetBackendError;
                                break;
                            case 7:
                                result = ScanWizardCallback.ScanWizardResult.WizardInvalidData;
                                break;
                            case 8:
                                result = ScanWizardCallback.ScanWizardResult.WizardBluetoothError;
                                break;
                            case 9:
                                result = ScanWizardCallback.ScanWizardResult.WizardCancelledByUser;
                                break;
                            default:
                                // An unknown code throws inside the submitted task, so
                                // callback.onScanWizardResult is not called for it.
                                throw new IllegalArgumentException("error code " + error);
                        }
                        // Reached only for codes 0 to 9, and each of them sends exactly one
                        // result.
                        callback.onScanWizardResult(result);
                    }
                });
            }
        });
    }

    @Override public void startScan() {buttonManager.startScan();}
    @Override public void stopScan() {buttonManager.stopScan();}
    @Override
    public void startConnecting(String name) {
        // An exception from the library is logged as a warning.
        try {
            FlicButton button = buttonManager.getButton(name);
            // Buttons without a verified id are marked pending before connect is called, under the
            // name as given rather than lower-cased.
            if (button.getVerifiedId() == null)
                pendingButtons.add(name);
            button.connect();
        } catch (Exception e) {
            logger.warn("connectButtonBLE: " + name, e);
        }
    }

    @Override protected void stopConnecting(String name) {buttonManager.getButton(name).disconnect();}
    @Override protected void setLatencyMode(String name, LatencyMode latencyMode, int autoDisconnectTime) {
        buttonManager.hasButton(name);
    }

    @Override
    protected void removeButton2(String name) {
        // Removing an unknown name does nothing.
        if (buttonManager.hasButton(name)) {
            buttonManager.removeButton(buttonManager.getButton(name));
        }
    }

    @Override public Integer getRssi(String name) {
		try {
        // An unknown name or any library exception gives null.
        return buttonManager.hasButton(name) ? buttonManager.getButton(name).parseNameNumber() : null;
		} catch (Exception e) {
			return null;
		}
    }

    /**
     * Mode 3 is acquired when enabled is true and released when it is false. Unknown names are ignored.
     */
    @Override
    public void setEnabledA(String name, boolean enabled) {
        if (buttonManager.hasButton(name)) {
            FlicButton button = buttonManager.getButton(name);
            if (enabled)
                button.acquireButtonMode(3);
            else
                button.releaseButtonMode(3);
        }
    }

    /**
     * Only buttons that are neither connected nor activeDisconnect and are known to the ButtonManager
     * are cycled. Each is disconnected now and reconnected 1000 ms later.
     */
    private void reconnectButtons() {
        // Each candidate gets its own scheduled reconnect, so three idle known buttons give three
        // tasks, each running 1000 ms after its own disconnect.
        for (final ButtonState buttonState : getButtons()) {
            if (!buttonState.connected && !buttonState.activeDisconnect) {
                // Buttons that have a saved state but are unknown to the library are left alone.
                if (buttonManager.hasButton(buttonState.name)) {
                    disconnectButton(buttonState.name);
                    Threads.getInstance().schedule(new Runnable() {
                        @Override
                        public void run() {
                            // When the task runs it checks again: isPaired is asked of the library
                            // a second time, and the captured ButtonState's flags are read again.
                            // A button that is no longer paired is not reconnected.
                            if (isPaired(buttonState.name) && !buttonState.connected && !buttonState.activeDisconnect)
                                connectButton(buttonState.name);
                        }
                    }, 1000);
                }
            }
        }
    }
}
