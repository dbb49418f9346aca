/*
 * Builds the hub settings screen: onCreateView inflates the layout, then wires a name editor, a
 * version label, WiFi and Ethernet status, a password change, an internet test, three on/off
 * options, a firmware update button and a forget-hub button. Most hub queries run as Runnables
 * posted to RPCThreads, and their results reach the views through settingsActivity.runOnUiThread.
 * refreshNetworkStatus writes wifiConnected and ethernetConnected on the RPC thread, and the
 * internet-test error handler reads them to pick its message. onResume registers WiFi and Ethernet
 * callbacks, and onPause dismisses the progress dialog and removes the WiFi watcher by
 * STATE_LISTENER_KEY. progressDialog is shared by the password flow, showPopup and onPause.
 */
package io.selrera.ui.ui.activities.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.selrera.ble.BleLinkManager;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.mirrors.services.ConfigMirror;
import io.selrera.service.jidl.mirrors.services.EthernetMirror;
import io.selrera.service.jidl.mirrors.services.FirmwareMirror;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;
import io.selrera.service.mirrors.services.NetworkMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.services.Hubs.Hub2;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ActivityUtils;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.HubFirmwareUpdateActivity;
import io.selrera.ui.ui.dialogs.WifiConnectDialog;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment whose host must be a BaseActivity, because onCreateView casts getActivity() to that
 * type and later code relies on its runOnUiThread and getSupportFragmentManager.
 */
public class HubSettingsFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(HubSettingsFragment.class);

    /**
     * Stays null until showProgress creates it on the UI thread; showPasswordResult,
     * dismissProgress and showPopup all check for null before touching it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onCreateView; most setup methods return early when it is null, so they do nothing if
     * called before inflation.
     */
    View rootView;
    /**
     * Used both as the Context for dialogs and as the way back onto the UI thread from RPC
     * callbacks.
     */
    BaseActivity settingsActivity;
    LinearLayout settingsContainer;
    /**
     * A Boolean rather than a boolean, so null means no refresh has finished yet; the internet
     * test uses Boolean.TRUE.equals, so null counts as not connected.
     */
    Boolean wifiConnected;
    Boolean ethernetConnected;
    /**
     * Holds the five status TextViews; both refreshNetworkStatus and the Ethernet callback write
     * through it.
     */
    NetworkStatusViews statusViews;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_hub_settings, container, false);

        settingsActivity = (BaseActivity) getActivity();
        settingsContainer = (LinearLayout) rootView.findViewById(R.id.activity_settings_field);
        // Must be created before refreshNetworkStatus below, whose RPC runnable calls into
        // statusViews; created here on the UI thread, its lookups run at once.
        statusViews = new NetworkStatusViews();

        // Every setup step after this needs rootView and settingsActivity, which the lines above
        // assign.
        setupHubNameField();
        loadHubVersion();
        // Both flags true, so the first refresh reads Ethernet and WiFi; the WiFi listener later
        // refreshes WiFi only.
        refreshNetworkStatus(true, true);
        setupChangePassword();
        setupInternetTest();
        setupSettingsFields();
        setupUpdateButton();
        setupForgetHubButton();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the password progress dialog when the screen leaves the foreground, so it does
        // not linger over a paused fragment.
        dismissProgress();
        // The mirror calls go to the RPC thread like every other hub call here; a ServiceException
        // is only printed, and pausing continues.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes the watcher that listenWifiState registered; it is found only
                    // because both use STATE_LISTENER_KEY.
                    WiFiMirror.getInstance().unwatchState(STATE_LISTENER_KEY);
                    EthernetMirror.getInstance().connect(STATE_LISTENER_KEY);
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onResume() {
        // The callbacks are registered on every resume and the WiFi one is removed on every pause,
        // so only one WiFi watcher is active while the screen is shown.
        listenWifiState();
        listenEthernetState();
        super.onResume();
    }

    /**
     * Shared key for watchState and unwatchState; if either side changes its key, the watcher from
     * onResume is never removed.
     */
    private static final String STATE_LISTENER_KEY = "HubSettingsFragment.WiFiStateListener";

    /**
     * Registers on the RPC thread a callback that re-reads WiFi status whenever the hub reports a
     * finished connect or a disconnect.
     */
    private void listenWifiState() {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    WiFiMirror.getInstance().watchState(STATE_LISTENER_KEY, new WiFiMirror.StateCallback() {
                        @Override
                        public void onState(final WiFiMirror.State state) {

                            // Only COMPLETED and DISCONNECTED trigger a refresh, so the in-between
                            // states while connecting leave the shown status as it is until the
                            // attempt ends.
                            if (state.wifiState.equals(WiFiMirror.State.WiFiState.COMPLETED)
                                    || state.wifiState.equals(WiFiMirror.State.WiFiState.DISCONNECTED)) {
                                refreshNetworkStatus(true, false);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("HubSettingsFragment.setupEthernetUpdateListener", e);
                }
            }
        });
    }

    /**
     * Asks the hub once for Ethernet status and shows the answer; unlike WiFi, no watcher is kept
     * across the visit.
     */
    private void listenEthernetState() {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EthernetMirror ethernet = EthernetMirror.getInstance();
                try {
                    ethernet.fetchStatus("HubSettingsFragment.setupWiFiStateListener", new EthernetMirror.StatusCallback() {
                        @Override
                        public void onStatus(boolean connected, String mac, String ip) {
                            // updateEthernetStatus hops to the UI thread itself, so this callback
                            // can run on whatever thread the mirror uses.
                            statusViews.updateEthernetStatus(connected, ip);
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("HubSettingsFragment.setupWiFiStateListener", e);
                }
            }
        });
    }

    private void setupUpdateButton() {
        // The update button is only shown while the hub is below the newest supported version
        rootView.findViewById(R.id.update_hub).setVisibility(MirrorConnector.getInstance().supportedVersion < ActivityUtils.supportedVersions[ActivityUtils.supportedVersions.length-1] ? View.VISIBLE : View.GONE);
        // The button opens the firmware update screen with must_update set to false.
        rootView.findViewById(R.id.update_hub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent updateFirmwareIntent = new Intent(settingsActivity, HubFirmwareUpdateActivity.class);
                updateFirmwareIntent.putExtra("must_update", false);
                startActivity(updateFirmwareIntent);
            }
        });
    }

    private void setupForgetHubButton() {
        // Without a root view there is no button to bind, so nothing happens.
        if (rootView == null) return;

        rootView.findViewById(R.id.forget_hub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog is built on each click, so each press asks for confirmation again.
                AlertDialog alertDialog = new AlertDialog.Builder(settingsActivity).setTitle("Forget Hub ?")
                        .setMessage("Pressing Yes will remove the Hub from this device")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The current hub is captured before removal so the listener below
                                // can still compare against its address once the hub is gone.
                                final Hubs hubs = Hubs.getInstance();
                                final Hub2 currentHub = hubs.getCurrentHub();
                                // The listener is added before removeHub so it is in place when
                                // the removal event arrives; it removes itself only when the
                                // removed hub matches.
                                hubs.addListener("HubsSettingsFragment.forgetHub", new Hubs.HubListener() {
                                    @Override
                                    public void onHubAdded(Hub2 hub) {
                                    }

                                    @Override
                                    public void onHubUpdated(Hub2 hub) {
                                    }

                                    @Override
                                    public void onHubRemoved(Hub2 hub) {
                                        // Removals of other hubs are ignored by comparing
                                        // addresses, and the listener stays registered until the
                                        // matching one arrives.
                                        if (hub.getAddress().equals(currentHub.getAddress())) {
                                            hubs.removeListener("HubsSettingsFragment.forgetHub");
                                            // The BLE link is dropped only after Hubs reports the
                                            // hub as removed.
                                            BleLinkManager.getInstance().disconnect();
                                        }
                                    }
                                });
                                // Starts the removal that the listener above reacts to.
                                hubs.removeHub(hubs.getCurrentHub().getAddress());
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(true)
                        .create();
                // Tapping outside closes the dialog, and as with Cancel, nothing is removed.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
    }

    /**
     * Adds an editable name row whose edits rename the current hub and store the result.
     */
    private void setupHubNameField() {
        if (rootView == null) return;
        final LinearLayout nameContainer = (LinearLayout) rootView.findViewById(R.id.nameInputContainer);

        SingleLineTextFieldWrapper hubNameWrapper;
        PlainStringField plainStringField = new PlainStringField();
        // Seeds the field with the current hub's name, so getCurrentHub must return a hub when
        // this screen is built.
        plainStringField.getValue().value = new Equatable.ValueBox<>(Hubs.getInstance().getCurrentHub().getName());
        hubNameWrapper = new SingleLineTextFieldWrapper(plainStringField, "Hub Name", null);
        // link runs when the field value changes: it builds the hub with the new name, stores it
        // with putHub and makes it current, so later getCurrentHub calls see the new name.
        plainStringField.bind(new Linkable<ValueField.ValueFieldValue<Equatable.ValueBox<String>>>() {
            @Override
            public void link(Bindable<ValueField.ValueFieldValue<Equatable.ValueBox<String>>> data) {
                Hub2 hub = Hubs.getInstance().getCurrentHub();
                hub = hub.withName(data.getData().value.value);
                Hubs.getInstance().putHub(hub);
                Hubs.getInstance().setCurrentHub(hub);
            }

            @Override
            public String getKey() {
                return "HubSettingsFragment.addHubNameEditor";
            }
        });
        // The wrapper hands back its finished view, which is then appended to the name container.
        hubNameWrapper.createView(settingsActivity, nameContainer, new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(final View child) {
                nameContainer.addView(child);
            }
        });
    }

    /**
     * Rebuilds the WiFi options popup for the configure button; a null data array means WiFi is
     * not connected.
     */
    private void showWifiMenu(final byte[] data) {
        if (rootView == null) return;

        // Called from the RPC thread in refreshNetworkStatus, so all menu and view work is moved
        // to the UI thread.
        settingsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A new popup and a new click listener are made on each call, so the menu always
                // matches the last refresh.
                final PopupMenu popup = new PopupMenu(settingsActivity, rootView.findViewById(R.id.configure_wifi));
                popup.getMenuInflater().inflate(R.menu.wifi_options_popup_menu, popup.getMenu());
                MenuItem forget = popup.getMenu().findItem(R.id.forgetWifi);
                MenuItem connect = popup.getMenu().findItem(R.id.connectToNewWifi);
                // With no connection there is nothing to forget, so the forget item is hidden and
                // the connect item is retitled "Connect WiFi".
                if (data == null) {
                    forget.setVisible(false);
                    connect.setTitle("Connect WiFi");
                } else {
                    forget.setVisible(true);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.forgetWifi) {
                            // The forget action sends the same state bytes that built this menu to
                            // WiFiMirror.send, on the RPC thread; failures are only printed.
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        WiFiMirror.getInstance().send(data);
                                    } catch (ServiceException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        } else if (item.getItemId() == R.id.connectToNewWifi) {
                            // The connect item opens the WiFi connect dialog whether or not WiFi
                            // is connected at the time.
                            new WifiConnectDialog().show(settingsActivity.getSupportFragmentManager(), "connectWiFi");
                            return true;
                        }
                        // Returning false marks the click as not handled for any other menu item.
                        return false;
                    }
                });

                rootView.findViewById(R.id.configure_wifi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.show();
                    }
                });
            }
        });
    }

    /**
     * Wraps the WiFi and Ethernet status TextViews; its update methods build the text on the
     * calling thread and set it on the UI thread.
     */
    private class NetworkStatusViews {
        private TextView ethernetStatus;
        private TextView ethernetIp;
        private TextView wifiStatus;
        private TextView wifiIp;
        private TextView wifiSsid;

        /**
         * runOnUiThread runs the lookups at once when called from the UI thread, as onCreateView
         * does, so the fields are set before any update runnable can use them.
         */
        public NetworkStatusViews() {
            settingsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ethernetStatus = (TextView) rootView.findViewById(R.id.ethernet_status);
                    ethernetIp = (TextView) rootView.findViewById(R.id.ip_address_ethernet);
                    wifiStatus = (TextView) rootView.findViewById(R.id.wifi_status);
                    wifiIp = (TextView) rootView.findViewById(R.id.ip_address_wifi);
                    wifiSsid = (TextView) rootView.findViewById(R.id.wifi_ssid);
                }
            });
        }

        void updateWifiStatus(boolean connected, final String ip, final String wifiSsidString) {
            final String wifiStatusString;
            final String[] ipAddress;
            ipAddress = new String[2];
            if (connected) {
                wifiStatusString = "WiFi: Connected";
            } else {
                wifiStatusString = "WiFi: Disconnected";
            }

            if (connected) {
                ipAddress[0] = "SSID: " + wifiSsidString;
                // A connected hub with no IP still shows the SSID, with a blank IP line.
                if (ip != null) {
                    ipAddress[1] = "IP: " + ip;
                } else {
                    ipAddress[1] = "";
                }
            } else {
                ipAddress[1] = "";
                ipAddress[0] = "";
            }
            settingsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wifiStatus.setText(wifiStatusString);
                    wifiIp.setText(ipAddress[1]);
                    wifiSsid.setText(ipAddress[0]);
                }
            });
        }

        void updateEthernetStatus(boolean connected, final String ip) {
            final String[] ethernetIpAddress;
            ethernetIpAddress = new String[2];

            if (connected && ip != null) {
                ethernetIpAddress[0] = "Connected";
                ethernetIpAddress[1] = "IP: " + ip;
            } else {
                ethernetIpAddress[0] = "Connect Cable";
                ethernetIpAddress[1] = "";
            }

            settingsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ethernetStatus.setText(ethernetIpAddress[0]);
                    ethernetIp.setText(ethernetIpAddress[1]);
                }
            });
        }

    }

    /**
     * Reads the requested interfaces from the hub on the RPC thread and pushes the results into
     * statusViews and the WiFi menu; the flags let callers refresh just one interface.
     */
    private void refreshNetworkStatus(final boolean wiFi, final boolean ethernet) {
        if (rootView == null) return;

        final EthernetMirror ethernet_mirror = EthernetMirror.getInstance();
        final WiFiMirror wiFi_mirror = WiFiMirror.getInstance();

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ethernet) {
                        // Stores the flag the internet-test handler reads later; the IP is fetched
                        // only when connected.
                        ethernetConnected = ethernet_mirror.isConnected();
                        if (ethernetConnected) {
                            statusViews.updateEthernetStatus(ethernetConnected, ethernet_mirror.getIpAddress());
                        } else {
                            // With connected false, updateEthernetStatus shows "Connect Cable"
                            // whatever IP string is passed.
                            statusViews.updateEthernetStatus(false, "");
                        }
                    }

                    if (wiFi) {
                        wifiConnected = wiFi_mirror.isConnected();
                        if (wifiConnected) {
                            // The SSID text is made from the state's raw bytes with the platform
                            // default charset; null data gives an empty SSID.
                            final byte[] data = wiFi_mirror.getState().data;
                            final String wifiSsid = data == null ? "" : (new String(data));

                            // The menu gets the same bytes, so its forget action acts on the state
                            // just read.
                            showWifiMenu(data);
                            statusViews.updateWifiStatus(wifiConnected, wiFi_mirror.getIpAddress(), wifiSsid);
                        } else {
                            // Passing null hides the forget option and retitles the connect item.
                            showWifiMenu(null);
                            statusViews.updateWifiStatus(wifiConnected, "", "");
                        }
                    }
                } catch (ServiceException e) {
                    // One try covers both interfaces, so an Ethernet failure also skips the WiFi
                    // refresh in the same call.
                    logger.error("HubSettingsFragment.setupNetworkSettingsFields", e);
                }

            }
        });

    }

    /**
     * Fetches the firmware version on the RPC thread and writes it into the version label on the
     * UI thread; on failure the label is left as it is.
     */
    private void loadHubVersion() {
        if (rootView == null) return;
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                FirmwareMirror firmwareMirror = FirmwareMirror.getInstance();
                try {
                    final String version = firmwareMirror.getVersion();
                    settingsActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) (rootView.findViewById(R.id.hub_version))).setText("Hub version: " + version);
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("HubSettingsFragment.setupVersionInfo", e);
                }
            }
        });

    }

    /**
     * Asks for a new password, sends it over BLE with a progress dialog showing, and on success
     * saves the password into the stored hub record.
     */
    private void setupChangePassword() {
        if (rootView == null) return;

        ((ClickableCardView) rootView.findViewById(R.id.change_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpFunctions.showInputDialog(settingsActivity, "Enter new hub password", "OK", false, new HelpFunctions.InputCallback() {
                    @Override
                    public void onInput(final String password) {
                        // A null or empty entry is dropped with no dialog and no BLE call.
                        if (password != null && !password.isEmpty()) {
                            showProgress();
                            // The BLE call is posted to the UI thread through Threads.postToUi
                            // instead of going to RPCThreads like the mirror calls.
                            Threads.getInstance().postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    BleLinkManager.getInstance().changePassword(password, new BleLinkManager.PasswordCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            // On success the hub record gets withMode(2) and the
                                            // new password, then is stored and made current in the
                                            // same way as a rename.
                                            if (success) {
                                            Hub2 hub = Hubs.getInstance().getCurrentHub();
                                            hub = hub.withMode(2);
                                            hub = hub.withPassword(password);
                                            Hubs.getInstance().putHub(hub);
                                            Hubs.getInstance().setCurrentHub(hub);
                                            }
                                            // Runs for success and failure alike, turning the
                                            // progress dialog into the result message.
                                            showPasswordResult(success);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires the internet test: the click shows a spinner, the hub is asked on the RPC thread, and
     * the result appears as a popup.
     */
    private void setupInternetTest() {
        if (rootView == null) return;

        final NetworkMirror networkMirror = NetworkMirror.getInstance();
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.test_internet_progress);
        rootView.findViewById(R.id.test_internet_access).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is hidden again in both the success and the error callback.
                progressBar.setVisibility(View.VISIBLE);
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            networkMirror.checkInternetConnection(new NetworkMirror.CheckInternetConnectionCallback() {
                                @Override
                                public void onSuccess() {
                                    settingsActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                    showPopup("Success!\n\nThe hub has access to the Internet!");
                                }

                                @Override
                                public void onError(ErrorCode errorCode) {
                                    settingsActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                    // Only these three codes give a popup; any other code just
                                    // hides the spinner.
                                    switch (errorCode) {
                                        case NETWORK_ERROR:
                                        case CONNECTION_TIMEOUT:
                                        case DNS_RESOLUTION_FAILED:
                                            // Uses the flags from the last network refresh: if
                                            // neither interface is known to be connected, the user
                                            // is told to connect the hub; otherwise the network
                                            // itself is blamed.
                                            if (!Boolean.TRUE.equals(ethernetConnected) && !Boolean.TRUE.equals(wifiConnected)) {
                                                showPopup("Failed :'(\n\nThe hub has no internet access. Please make sure that the hub is connected to a network.");
                                            } else {
                                                showPopup("Failed :'(\n\nThe hub could not access the internet! Please make sure that the network you are connected to has access to the Internet.");
                                            }
                                            break;
                                    }

                                }
                            });
                        } catch (ServiceException e) {
                            logger.error("HubSettingsFragment.setupTestInternetButton", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the "General" block of three on/off options from the hub's settings; each toggle
     * writes all three values back.
     */
    private void setupSettingsFields() {
        if(rootView == null) return;
        // Inflated with no parent, so the block is built off-screen and attached only at the end.
        final LinearLayout fieldsParent = (LinearLayout) getLayoutInflater().inflate(R.layout.field_settings_parent_field, null);
        TextView headerLab = (TextView) fieldsParent.findViewById(R.id.field_settings_parent_label);
        headerLab.setTypeface(UiService.Fonts.fontRegular);
        headerLab.setText("General");
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final ConfigMirror.Settings2 settings = ConfigMirror.getInstance().getSettings();
                    // current holds the latest known value of each option; each toggle updates its
                    // own slot and sends all three. Example: start {true,false,true}, switch the
                    // second on, send Settings2(true,true,true).
                    final boolean[] current = {settings.optionA, settings.optionB, settings.optionC};

                    // optionA feeds the LED-on-standby row, and its value goes in the first
                    // constructor slot when saving.
                    BooleanField ledOnStandby = new BooleanField(settings.optionA);
                    BooleanFieldWrapper wrapper = new BooleanFieldWrapper(ledOnStandby, "Show LED on standby", null);
                    ledOnStandby.bind(new Linkable<BooleanField.BooleanState>() {
                        @Override
                        public void link(Bindable<BooleanField.BooleanState> data) {
                            BooleanField.BooleanState bstate = data.getData();
                            // The new standby value goes in the first slot; the other two come
                            // from the latest known values.
                            current[0] = bstate.value;
                            saveConfig(new ConfigMirror.Settings2(current[0], current[1], current[2]));
                        }

                        @Override
                        public String getKey() {
                            return "SettingsActivity.ledOnStandby";
                        }
                    });
                    wrapper.createView(settingsActivity, fieldsParent, new FieldWrapper.ViewCallback() {
                        @Override
                        public void onViewCreated(View child) {
                            fieldsParent.addView(child);
                        }
                    });

                    // optionB feeds the flash row and its value goes in the second constructor
                    // slot.
                    BooleanField flashLedField = new BooleanField(settings.optionB);
                    BooleanFieldWrapper flashLedWrapper = new BooleanFieldWrapper(flashLedField, "Flash LED on button click", null);
                    flashLedField.bind(new Linkable<BooleanField.BooleanState>() {
                        @Override
                        public void link(Bindable<BooleanField.BooleanState> data) {
                            BooleanField.BooleanState bstate = data.getData();
                            current[1] = bstate.value;
                            saveConfig(new ConfigMirror.Settings2(current[0], current[1], current[2]));
                        }

                        @Override
                        public String getKey() {
                            return "SettingsActivity.flashLedOnStandy";
                        }
                    });
                    flashLedWrapper.createView(settingsActivity, fieldsParent, new FieldWrapper.ViewCallback() {
                        @Override
                        public void onViewCreated(View child) {
                            fieldsParent.addView(child);
                        }
                    });

                    // optionC feeds the sound row and its value goes in the third slot; this row
                    // also carries a Notice.
                    BooleanField playSoundField = new BooleanField(settings.optionC);
                    BooleanFieldWrapper playSoundWrapper = new BooleanFieldWrapper(playSoundField, "Play sound on button click", new Notice("Play sound on button click","A sound will be played if you connect a speaker to the Hub via the 3.5mm audio jack"));
                    playSoundField.bind(new Linkable<BooleanField.BooleanState>() {
                        @Override
                        public void link(Bindable<BooleanField.BooleanState> data) {
                            BooleanField.BooleanState bstate = data.getData();
                            current[2] = bstate.value;
                            saveConfig(new ConfigMirror.Settings2(current[0], current[1], current[2]));
                        }

                        @Override
                        public String getKey() {
                            return "SettingsActivity.playSoundOnButtonClick";
                        }
                    });
                    playSoundWrapper.createView(settingsActivity, fieldsParent, new FieldWrapper.ViewCallback() {
                        @Override
                        public void onViewCreated(View child) {
                            fieldsParent.addView(child);
                        }
                    });
                    // The block is attached on the UI thread only after all three rows are added,
                    // so they appear together.
                    settingsActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            settingsContainer.addView(fieldsParent);
                        }
                    });
                } catch (Exception e) {
                    // Catches every Exception, not just ServiceException, so any failure here
                    // leaves the block off the screen and is only logged.
                    logger.error("HubSettingsFragment", e);
                }
            }
        });
    }

    /**
     * Posts one setSettings call per toggle to the RPC thread; a ServiceException is printed and
     * the change is not retried.
     */
    private void saveConfig(final ConfigMirror.Settings2 settings) {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigMirror configMirror = ConfigMirror.getInstance();
                    configMirror.setSettings(settings);
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when no progress dialog exists; otherwise hides the spinner, shows the result
     * text, then closes the dialog 2500 ms later.
     */
    private void showPasswordResult(final Boolean result) {
        if (progressDialog != null) {
            settingsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner is looked up by the platform progress id and hidden only if that
                    // view exists.
                    if (progressDialog.findViewById(android.R.id.progress) != null) {
                        progressDialog.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                    }
                    if (result) {
                        progressDialog.setTitle("Success!");
                        progressDialog.setMessage("Password updated successfully :)");
                    } else {
                        progressDialog.setTitle("Error");
                        progressDialog.setMessage("Could not update password :'(\n Please try again.");
                    }

                    Android.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 2500);
                }
            });
        }
    }

    /**
     * The null check runs inside the UI runnable because progressDialog is assigned on the UI
     * thread.
     */
    private void dismissProgress() {
        settingsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each call makes a new dialog and replaces the reference, so later calls act only on the
     * newest one.
     */
    private void showProgress() {
        settingsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(settingsActivity, "Contacting Hub", "Changing password...", false);
            }
        });
    }

    /**
     * Hides rather than dismisses any progress dialog, then shows the message through UiService;
     * errors are logged so the UI runnable does not throw.
     */
    private void showPopup(final String title) {
        settingsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.hide();
                    }

                    UiService.getInstance().showDialog("Flic Hub", title);
                } catch (Exception e) {
                    logger.error("showPopup", e);
                }
            }
        });
    }
}
