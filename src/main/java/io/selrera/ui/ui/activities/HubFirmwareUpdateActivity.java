/*
 * Guides the user through updating the hub's firmware over an RPC link: it shows the hub's network
 * and internet status, lets the user join a WiFi network, then runs the update and shows its
 * progress. onCreate wires the buttons and asks MirrorConnector to connect. onServiceConnected
 * builds the ServiceController proxy, shows the status pane and starts a 2-second poll. Remote
 * calls run on RPCThreads, and their callbacks write shared fields that refreshStatus reads. Every
 * view change is posted with runOnUiThread. The install button leads to startFirmwareUpdate, which
 * fills the progress bar in two halves (download, then install) and then drops the BLE link.
 */
package io.selrera.ui.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.selrera.ble.BleLinkManager;
import io.selrera.core.android.services.Android;
import io.selrera.rpc.RPC;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.service.jidl.jidl.parcels.wifi.EthernetStateParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.UpdateDetailsParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.UpdateStatusParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.WifiStateParcel;
import io.selrera.service.jidl.jidl.remote.CompletionCallback;
import io.selrera.service.jidl.jidl.remote.EntriesCallback;
import io.selrera.service.jidl.jidl.remote.ProgressCallback;
import io.selrera.service.jidl.jidl.remote.ServiceController;
import io.selrera.service.jidl.jidl.remote.StatusCallback;
import io.selrera.service.jidl.mirrors.services.UpdateMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.services.BleService;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.HelpFunctions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements MirrorConnector.ServiceCallback so the connector can report the link through
 * onServiceConnected and onDisconnected.
 */
public class HubFirmwareUpdateActivity extends BaseActivity implements MirrorConnector.ServiceCallback {

    private static final Logger logger = LoggerFactory.getLogger(HubFirmwareUpdateActivity.class);

    /**
     * Only one pane's view is visible at a time; showPane switches between them and starts the
     * work tied to the new pane.
     */
    private enum Pane {
        NETWORK_STATUS,
        PICK_WIFI,
        UPDATING,
        ERROR
    }

    private TextView titleView;

    /**
     * Assigned in onServiceConnected. Every method that talks to the hub reads it, so those
     * methods rely on that callback having run first.
     */
    ServiceController hubService;
    private TextView statusTitle;
    private TextView statusDescription;

    private Button scanWifiBackButton;
    private Button scanWifiRefreshButton;
    private Button wifiConfigureButton;

    private ImageView wifiGearIcon;
    private TextView wifiTitle;
    private TextView wifiSubtitle;
    private TextView ethernetTitle;
    private TextView ethernetSubtitle;

    private View networkStatusView;
    private View pickWifiView;
    private View updatingView;
    private View errorView;

    private View installButton;

    private Button errorBackButton;
    private TextView errorTitle;
    private TextView errorDescription;

    private ProgressBar pickWifiSpinner;
    private LinearLayout scanWifiNetworks;

    private ProgressBar updateProgressBar;
    private TextView updatingTitle;
    private TextView progressTitle;

    /**
     * Written only inside showPane's UI-thread task. requestNetworkStatus reads it from the timer
     * thread so it can skip polling when another pane is showing.
     */
    Pane currentPane;
    private Date updateStartTime;
    /**
     * Kept in a field so onDestroy can remove any pending tick from the shared handler.
     */
    Android.ServiceTask progressTask;

    /**
     * Set before a status request is posted. It is cleared only when the hub's completion callback
     * answers or the request fails, so the 2-second timer does not stack new requests while one is
     * still waiting.
     */
    boolean statusRequestPending;

    /**
     * Set once the status error dialog has been shown, so failing polls do not open it again. It is
     * cleared when a status request succeeds.
     */
    boolean statusErrorShown;

    /**
     * Created in onServiceConnected and cancelled in onDestroy.
     */
    Timer pollTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_fw_update);

        titleView = (TextView) findViewById(R.id.title);

        wifiTitle = (TextView) findViewById(R.id.wifi_title);
        wifiSubtitle = (TextView) findViewById(R.id.wifi_subtitle);
        ethernetTitle = (TextView) findViewById(R.id.ethernet_title);
        ethernetSubtitle = (TextView) findViewById(R.id.ethernet_subtitle);

        statusTitle = (TextView) findViewById(R.id.status_title);
        statusDescription = (TextView) findViewById(R.id.status_description);

        wifiGearIcon = (ImageView) findViewById(R.id.wifi_gear_icon);
        wifiConfigureButton = (Button) findViewById(R.id.wifi_configure_button);

        scanWifiNetworks = (LinearLayout) findViewById(R.id.scan_wifi_networks);
        scanWifiBackButton = (Button) findViewById(R.id.scan_wifi_back_button);
        scanWifiRefreshButton = (Button) findViewById(R.id.scan_wifi_refresh_button);

        pickWifiSpinner = (ProgressBar) findViewById(R.id.pick_wifi_spinner);

        networkStatusView = findViewById(R.id.network_status_view);
        pickWifiView = findViewById(R.id.pick_wifi_view);
        updatingView = findViewById(R.id.updating_view);
        updatingTitle = (TextView) findViewById(R.id.updating_title);
        installButton = findViewById(R.id.install_button);

        updateProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        // Looks up the same id as updatingTitle, so both fields refer to one TextView; the update
        // code writes to it through progressTitle.
        progressTitle = (TextView) findViewById(R.id.updating_title);

        errorView = findViewById(R.id.error_view);
        errorTitle = (TextView) findViewById(R.id.error_title);
        errorDescription = (TextView) findViewById(R.id.error_description);
        errorBackButton = (Button) findViewById(R.id.error_back_button);


        wifiConfigureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPane(Pane.PICK_WIFI);
            }
        });

        scanWifiBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPane(Pane.NETWORK_STATUS);
            }
        });

        scanWifiRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWifiNetworks();
            }
        });

        // Clicking does not call the hub directly: moving to the UPDATING pane is what makes
        // showPane call startFirmwareUpdate.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPane(Pane.UPDATING);
            }
        });

        // The error pane has no way to retry, so its back button closes the activity.
        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The outcome arrives later through onServiceConnected or onDisconnected on this activity.
        MirrorConnector.getInstance().connectUpdateService(BleLinkManager.getInstance(), this);
    }

    /**
     * These fields are filled by RPC-thread callbacks and read by refreshStatus on the UI thread.
     * While one is still null, its row keeps showing the placeholder text.
     */
    EthernetStateParcel hubNetworkStatus;
    WifiStateParcel hubWifiState;
    IBinder binder;
    String hubVersion;
    boolean internetConnected;
    boolean internetChecked;
    /**
     * Holds the code from the last failed internet check, or -1 after a successful one.
     */
    int errorCode;
    /**
     * Holds the text from the most recent password prompt. connectTask reads it when it builds the
     * UpdateInfo.
     */
    String wifiPassword;
    /**
     * Set when the install phase begins. That phase ends with a deliberate disconnect, and
     * onDisconnected checks this flag so the disconnect does not open the error pane.
     */
    boolean installing;

    /**
     * Does nothing unless the status pane is current. On an RPC thread it reads the hub's config
     * and WiFi state, then registers a completion listener that records the internet-check result.
     * It calls refreshStatus right away so the Ethernet and WiFi rows update before the internet
     * result arrives.
     */
    private void requestNetworkStatus() {
        if (currentPane != Pane.NETWORK_STATUS) return;
        statusRequestPending = true;
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    hubNetworkStatus = hubService.getConfig();
                    hubWifiState = hubService.getState();
                    // Reaching this point means the hub answered, so the next run of failures may
                    // show the dialog again.
                    statusErrorShown = false;
                    hubService.addCompletionListener(new CompletionCallback.Stub() {
                        @Override
                        public void onError(int code) {
                            internetConnected = false;
                            errorCode = code;
                            internetChecked = true;
                            // Each outcome sets internetChecked, which moves the status text out
                            // of its "Checking Internet" state.
                            refreshStatus();
                            // Clearing the flag lets the next timer tick send a fresh request.
                            statusRequestPending = false;
                        }

                        @Override
                        public void onSuccess() {
                            internetConnected = true;
                            errorCode = -1;
                            internetChecked = true;
                            refreshStatus();
                            statusRequestPending = false;
                        }
                    });
                    refreshStatus();
                } catch (RemoteException e) {
                    // Failing polls repeat every 2 seconds, so the dialog appears only on the
                    // first failure of a run.
                    if (!statusErrorShown) {
                        statusErrorShown = true;
                        showDialog("Error", "Could not get network status of hub");
                    }
                    // Cleared so the timer tries again on its next tick.
                    statusRequestPending = false;
                }
            }
        });
    }


    @Override
    public void onServiceConnected(IBinder service) {
        binder = service;
        hubService = ServiceController.Stub.asInterface(binder);
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure here is ignored. hubVersion then stays null, and refreshStatus
                    // uses the generic update description.
                    hubVersion = hubService.getVersion();
                    refreshStatus();
                } catch (RemoteException e) {
                }
            }
        });

        // showPane only posts the switch. If the first timer tick runs before currentPane is set,
        // requestNetworkStatus returns early and the tick two seconds later tries again.
        showPane(Pane.NETWORK_STATUS);

        pollTimer = new Timer();

        // Fires immediately (delay 0) and then every 2000 ms. The statusRequestPending check turns
        // ticks into no-ops while an earlier request is still waiting.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!statusRequestPending) {
                    requestNetworkStatus();
                }
            }
        }, 0, 2000);
    }

    @Override
    public void onDisconnected(RPC.Connection connection) {
        // After the install phase starts, losing the link is expected and is left unreported.
        if (installing) {
            return;
        }
        showErrorPane("Disconnected", "We lost the connection to the hub. Please make sure you are in range and try again.");
    }

    /**
     * Runs on the UI thread. It records the pane, shows only that pane's view, then starts the
     * pane's work: NETWORK_STATUS redraws the status, PICK_WIFI starts a scan and UPDATING starts
     * the update. ERROR only becomes visible.
     */
    private void showPane(final Pane pane) {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                currentPane = pane;
                networkStatusView.setVisibility(pane == Pane.NETWORK_STATUS ? View.VISIBLE : View.GONE);
                pickWifiView.setVisibility(pane == Pane.PICK_WIFI ? View.VISIBLE : View.GONE);
                updatingView.setVisibility(pane == Pane.UPDATING ? View.VISIBLE : View.GONE);
                errorView.setVisibility(pane == Pane.ERROR ? View.VISIBLE : View.GONE);

                if (pane == Pane.NETWORK_STATUS) {
                    refreshStatus();
                } else if (pane == Pane.PICK_WIFI) {
                    requestWifiNetworks();
                } else if (pane == Pane.UPDATING) {
                    startFirmwareUpdate();
                }
            }
        });
    }

    public void refreshStatus() {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                String wifiTitle = "WiFi";
                String wifiSubtitle = "Checking...";
                String ethernetTitle = "Ethernet";
                String ethernetSubtitle = "Checking...";
                String ethernetIp = "Unknown";
                String wifiIp = "Unknown";
                String wifiSSID = "Unknown";

                if (hubWifiState != null) {
                    wifiIp = hubWifiState.getWifiState().ip;
                    byte[] data = hubWifiState.getWifiState().data;
                    // The SSID arrives as raw bytes and is decoded with the platform default
                    // charset.
                    wifiSSID = data != null ? new String(data) : "Unknown";
                }
                if (hubNetworkStatus != null) {
                    ethernetIp = hubNetworkStatus.getState().ip;
                }
                if (hubNetworkStatus != null) {
                    if (hubNetworkStatus.getState().connectionState == UpdateMirror.EthernetState.ConnectionState.CONNECTED) {
                        ethernetTitle = "Ethernet: Connected";
                        ethernetSubtitle = "IP: " + ethernetIp;
                    } else {
                        ethernetTitle = "Ethernet";
                        ethernetSubtitle = "NO CABLE CONNECTED";
                    }
                }
                if (hubWifiState != null) {
                    // A DISCONNECTED WiFi state asks the user to configure it and hides the gear
                    // icon. Every other state shows the IP and SSID with the gear icon visible.
                    if (hubWifiState.getWifiState().state == UpdateMirror.WiFiState.ConnectionState.DISCONNECTED) {
                        wifiTitle = "WiFi";
                        wifiSubtitle = "PRESS TO CONFIGURE";
                        wifiGearIcon.setVisibility(View.INVISIBLE);
                    } else {
                        if (hubWifiState.getWifiState().state == UpdateMirror.WiFiState.ConnectionState.UNKNOWN) {
                            wifiTitle = "WiFi: Unknown";
                        } else if (hubWifiState.getWifiState().state == UpdateMirror.WiFiState.ConnectionState.CONNECTED) {
                            wifiTitle = "WiFi: CONNECTED";
                        } else {
                            wifiTitle = "WiFi: Connecting";
                        }
                        wifiSubtitle = "IP: " + wifiIp + " SSID: " + wifiSSID;
                        wifiGearIcon.setVisibility(View.VISIBLE);
                    }
                }

                HubFirmwareUpdateActivity.this.wifiTitle.setText(wifiTitle);
                HubFirmwareUpdateActivity.this.wifiSubtitle.setText(wifiSubtitle);

                HubFirmwareUpdateActivity.this.ethernetTitle.setText(ethernetTitle);
                HubFirmwareUpdateActivity.this.ethernetSubtitle.setText(ethernetSubtitle);

                // There are three outcomes: not yet checked, internet reachable (install button at
                // full alpha) and no internet (install button at half alpha).
                if (!internetChecked) {
                    statusTitle.setText("Checking Internet");
                    statusDescription.setText(" ");
                } else if (internetConnected) {
                    installButton.setAlpha(1f);
                    statusTitle.setText("Ready to install!");
                    // A null or empty version falls back to text that does not name the current
                    // version.
                    if (hubVersion != null && !hubVersion.equals("")) {
                        statusDescription.setText("This will update your hub firmware from " + hubVersion + " to the latest version.");
                    } else {
                        statusDescription.setText("This will update your hub firmware\n to the latest version.");
                    }
                } else {
                    installButton.setAlpha(0.5f);
                    statusTitle.setText("No Internet Connection");
                    statusDescription.setText("Make sure you are connected to WiFi or plugged in the ethernet cable and that your router is configured correctly.");
                }
            }
        });
    }

    /**
     * Clears the list and adds one borderless button per network, skipping entries whose name
     * bytes are empty. A 1-pixel black divider goes before every button except the first. For
     * example, entries A, (empty), B give A, divider, B.
     */
    private void showWifiNetworks(final List<UpdateDetailsParcel> entries) {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                // Clears the buttons from the previous scan so a refresh replaces the list instead
                // of adding to it.
                scanWifiNetworks.removeAllViewsInLayout();
                boolean first = true;
                for (final UpdateDetailsParcel entry : entries) {
                    if (entry.getMirror().data.length == 0) continue;
                    if (first) {
                        first = false;
                    } else {
                        View line = new View(HubFirmwareUpdateActivity.this);
                        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        line.setBackgroundColor(0xff000000);
                        scanWifiNetworks.addView(line);
                    }
                    byte[] data = entry.getMirror().data;
                    String text = data != null ? new String(data) : "Unknown";
                    Button button = new Button(HubFirmwareUpdateActivity.this);
                    button.setText(text);
                    button.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    button.setAllCaps(false);
                    button.setBackground(null);
                    button.setPadding(0, 20, 0, 20);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a network opens the password prompt for that entry.
                            connectToWifi(entry);
                        }
                    });
                    scanWifiNetworks.addView(button);
                }
            }
        });
    }

    /**
     * Shows the spinner, then registers an entries listener with the hub on an RPC thread. Every
     * outcome hides the spinner again, and both failure paths show the same dialog.
     */
    public void requestWifiNetworks() {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                pickWifiSpinner.setVisibility(View.VISIBLE);
            }
        });
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    hubService.addEntriesListener(new EntriesCallback.Stub() {
                        @Override
                        public void onError() {
                            logger.error("onerror");
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    pickWifiSpinner.setVisibility(View.INVISIBLE);
                                    showDialog("Error", "Could not get WiFi networks.");
                                }
                            });
                        }

                        @Override
                        public void onEntries(final List<UpdateDetailsParcel> entries) {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    // showWifiNetworks posts its own task; the spinner is hidden
                                    // in this task either way.
                                    showWifiNetworks(entries);
                                    pickWifiSpinner.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    });
                } catch (RemoteException e) {
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            pickWifiSpinner.setVisibility(View.INVISIBLE);
                            showDialog("Error", "Could not get WiFi networks.");
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for a password on the UI thread. On input, it stores the password, shows a cancelable
     * "Connecting" dialog and posts connectTask to an RPC thread. Each result of the hub's status
     * callback dismisses that dialog. Success shows an alert whose OK button returns to the status
     * pane.
     */
    void connectToWifi(final UpdateDetailsParcel network) {
        final ProgressDialog progressDialog = new ProgressDialog(this);

        final Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                // Built inside the task, so it reads wifiPassword after onInput has stored it,
                // together with the chosen network's data and flags.
                UpdateMirror.UpdateInfo config = new UpdateMirror.UpdateInfo(network.getMirror().data, network.getMirror().open, network.getMirror().enabled, network.getMirror().verified, wifiPassword);
                UpdateStatusParcel parcel = new UpdateStatusParcel(config);
                try {
                    hubService.registerCallback(parcel, new StatusCallback.Stub() {
                        @Override
                        public void onFailure(int reason) {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    showDialog("Could not connect to WiFi.", "Please make sure you entered the correct password.");
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // Only the OK button runs the follow-up. Cancelling the alert
                                    // leaves the user on the WiFi list.
                                    showAlert("Success", null, new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            showPane(Pane.NETWORK_STATUS);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } catch (RemoteException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            showDialog("Error", "Could not connect to WiFi");
                        }
                    });
                }
            }
        };

        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                HelpFunctions.showInputDialog(HubFirmwareUpdateActivity.this, "Enter Password", "Connect", true, new HelpFunctions.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        wifiPassword = text;

                        // Cancelable, so the user can close the dialog without waiting for the
                        // hub's answer.
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage("Connecting");
                        progressDialog.show();

                        // Copies the shown dialog's window attributes, then widens it to the full
                        // width while keeping its height fitted to the content.
                        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        final Window window = progressDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);

                        RPCThreads.getInstance().post(connectTask);
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread from showPane. Download progress fills the first half of the bar.
     * When the hub reports success, a one-second tick fills the second half over one minute, shows
     * "Done!" and then disconnects.
     */
    void startFirmwareUpdate() {
        progressTitle.setText("Downloading");

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    hubService.addProgressListener(new ProgressCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    // Set before the disconnect further down, so onDisconnected
                                    // skips the error pane.
                                    installing = true;
                                    progressTitle.setText("Installing");
                                    updateStartTime = new Date();
                                    // The install phase fills the second half of the bar over one minute
                                    progressTask = new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // Elapsed time in minutes since the install phase
                                            // began. For example, 30 s gives 0.5, which sets the
                                            // bar to 0.5 × 50 + 50 = 75. Anything past one minute
                                            // is clamped to 1 and marks the update as done.
                                            double minutes = (new Date().getTime() - updateStartTime.getTime()) / 1000.0 / 60.0;
                                            boolean done = false;
                                            if (minutes > 1) {
                                                minutes = 1;
                                                done = true;
                                            }

                                            if (done) {
                                                updateProgressBar.setProgress(100);
                                                progressTitle.setText("Done!");
                                                // Waits 2 seconds after showing "Done!" before
                                                // dropping the BLE link.
                                                Android.getInstance().getHandler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        BleLinkManager.getInstance().disconnect();
                                                    }
                                                }, 2000);
                                            } else {
                                                updateProgressBar.setProgress((int) (minutes * 50) + 50);

                                                // The tick schedules itself again only while the
                                                // activity is in the foreground; otherwise the chain
                                                // stops at this tick.
                                                if (UiService.getInstance().isActivityForeground()) {
                                                    Android.getInstance().getHandler().postDelayed(this, 1000);
                                                }
                                            }
                                        }
                                    };
                                    // The first tick runs one second after the hub reports
                                    // success.
                                    Android.getInstance().getHandler().postDelayed(progressTask, 1000);
                                }
                            });
                        }

                        @Override
                        public void onProgress(float progress) throws RemoteException {
                            // Multiplying by 50 keeps the download in the bottom half of the bar:
                            // 0.6 gives 30, 1.0 gives 50. The cast truncates, so 0.999 gives 49.
                            final int percent = (int) (progress * 50);
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    updateProgressBar.setProgress(percent);
                                }
                            });
                        }

                        @Override
                        public void onError(int code) throws RemoteException {
                            // The code is looked up in a table built on every call. Codes not in
                            // the table give a generic message with the number, so 7 becomes "An
                            // unknown error has occurred (7)".
                            Map<Integer, String> errorMessages = new HashMap<Integer, String>();
                            errorMessages.put(12, "Hub rebooting");
                            errorMessages.put(32, "Could not download Firmware image");
                            errorMessages.put(42, "Could not reach backend");
                            errorMessages.put(43, "Not authenticated");
                            errorMessages.put(44, "Backend error");
                            errorMessages.put(45, "Firmware already latest version");
                            String errorMessage = errorMessages.get(code);
                            if (errorMessage == null) {
                                errorMessage = "An unknown error has occurred (" + code + ")";
                            }
                            // showErrorPane posts to the UI thread itself, so it can be called
                            // from this callback thread.
                            showErrorPane("Error", errorMessage);
                        }
                    });
                } catch (RemoteException e) {
                    // A failure to register the listener shows a dialog and does not switch panes.
                    showDialog("Error", "An error occured while trying to update, please try again.");
                }
            }
        });
    }

    /**
     * Fills in the error texts, then switches to the ERROR pane. Both steps run on the UI thread.
     */
    void showErrorPane(final String title, final String description) {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                errorTitle.setText(title);
                errorDescription.setText(description);
                showPane(Pane.ERROR);
            }
        });
    }

    /**
     * An alert whose OK button has no follow-up action.
     */
    void showDialog(String title, String message) {
        showAlert(title, message, null);
    }

    /**
     * Posts to the UI thread and does nothing while isRunning is false. OK dismisses the alert and
     * then posts onDismiss if one was given; cancelling only dismisses it.
     */
    void showAlert(final String title, final String message, final Android.ServiceTask onDismiss) {
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                if (!isRunning()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(HubFirmwareUpdateActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDismiss != null) {
                            runOnUiThread(onDismiss);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Static, so the count is shared by every instance of this activity. onResume raises it and
     * onPause lowers it.
     */
    private static int resumeCount;

    /**
     * True while at least one instance is between onResume and onPause. showAlert uses it to avoid
     * building dialogs for an activity that is not resumed.
     */
    public static boolean isRunning() {
        return resumeCount > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeCount--;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressTask != null) {
            Android.getInstance().getHandler().removeCallbacks(progressTask);
        }
        if (pollTimer != null) {
            pollTimer.purge();
            pollTimer.cancel();
        }
        BleService.getInstance().secondaryClient = null;
        if (getIntent().getBooleanExtra("must_update", false)) {
            BleLinkManager.getInstance().disconnect();
        }
    }

}
