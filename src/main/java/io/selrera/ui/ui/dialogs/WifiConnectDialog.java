/*
 * Dialog that scans for WiFi networks through WiFiMirror and connects to the one the user picks.
 * onCreateDialog lays out the window and starts the first scan. Each scan clears the list, runs on
 * an RPC thread, and rebuilds the rows on the UI thread, sorted by signal strength with the
 * strongest first. Tapping a row asks for a password and starts a connect on an RPC thread.
 * Success closes the dialog, and failure shows a message and scans again. signalStrengths shadows
 * the order of the rows in networkListContainer, so that insertSignalSorted can return the index
 * at which each new row view goes.
 */
package io.selrera.ui.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;
import io.selrera.service.services.RPCThreads;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiConnectDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger(WifiConnectDialog.class);

    /**
     * Holds one inflated row per named network, in the same order as signalStrengths.
     */
    private LinearLayout networkListContainer;
    private TextView statusText;
    /**
     * Shown while a scan or connect runs, and hidden once results or an outcome arrive.
     */
    ProgressBar progressBar;
    /**
     * Hidden during a connect and shown again when scan results come in.
     */
    TextView scanButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new ThemedDialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(io.selrera.ui.R.layout.popup_connect_wifi);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        networkListContainer = (LinearLayout) dialog.findViewById(R.id.popup_connect_wifi_list_container);

        // Custom width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of the screen width, so the 20 dp margin is divided by
        // the display width in pixels.
        lp.horizontalMargin = HelpFunctions.dpToPx(20) / window.getContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView title = (TextView)dialog.findViewById(R.id.popup_connect_wifi_title);
        title.setTypeface(io.selrera.ui.services.UiService.Fonts.fontRegular);

        statusText = (TextView)dialog.findViewById(R.id.popup_connect_wifi_text);

        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        scanButton = (TextView)dialog.findViewById(R.id.popup_connect_wifi_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanNetworks();
            }
        });

        // The first scan starts as soon as the dialog is built; the scan button later triggers
        // rescans through the same method.
        scanNetworks();

        return dialog;
    }

    /**
     * Maps the scan's size value to one of three icons by adding 120 and capping at 100. Examples:
     * -50 gives 70 and icon_wifi_3, -75 gives 45 and icon_wifi_2, -95 gives 25 and icon_wifi_1.
     */
    private Drawable getSignalIcon(int size) {
        // The cap at 100 leaves the icon unchanged, since any value above 60 already picks the
        // strongest icon.
        int val = size + 120;
        if (val > 100) {
            val = 100;
        }
        if (val > 60) {
            return ContextCompat.getDrawable(getActivity(), R.drawable.icon_wifi_3);
        } else if (val > 30) {
            return ContextCompat.getDrawable(getActivity(), R.drawable.icon_wifi_2);
        }
        return ContextCompat.getDrawable(getActivity(), R.drawable.icon_wifi_1);
    }

    /**
     * Adjusted strengths of the rows in the list, kept in descending order; it is recreated for
     * each set of scan results.
     */
    List<Integer> signalStrengths;

    /**
     * Shifts and caps the value as getSignalIcon does, inserts it so the list stays in descending
     * order, and returns the index used. Example: with [80, 40] and size -60 the value is 60, it
     * is placed at index 1 giving [80, 60, 40], and 1 is returned.
     */
    private int insertSignalSorted(int size) {
        int rssi = size + 120;
        if (rssi > 100) {
            rssi = 100;
        }
        int pos = signalStrengths.size();
        for (int i = 0; i < signalStrengths.size(); i++) {
            int signalrssi = signalStrengths.get(i);
            // A strict comparison places a value after any equal ones already present, so networks
            // of the same strength keep their scan order.
            if (rssi > signalrssi) {
                signalStrengths.add(i, rssi);
                pos = i;
                break;
            }
        }
        // pos still equals the size only when nothing was inserted, because an insertion grows the
        // list past pos; the value is then appended at the end.
        if (pos == signalStrengths.size()) {
            signalStrengths.add(rssi);
        }
        // The returned index matches the position in networkListContainer only because every row
        // added there also goes through this method.
        return pos;
    }

    private void scanNetworks() {
        statusText.setText("Scanning for available networks ...");
        // Clears the old rows at once; signalStrengths is reset only when the new results arrive,
        // so the two stay in step.
        networkListContainer.removeAllViews();
        RPCThreads.getInstance().post(new Runnable() {
            public void run() {
                try {
                    WiFiMirror.getInstance().scan(new WiFiMirror.ScanCallback() {
                        @Override
                        public void onScanResults(final List<WiFiMirror.ScanCallback.ScanResult> results) {
                            // The callback may arrive after the fragment is detached, and then the
                            // results are dropped.
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    scanButton.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    statusText.setText("Select WiFi network");
                                    // A fresh list for each scan, so that the sorted indices start
                                    // from an empty container.
                                    signalStrengths = new ArrayList<Integer>();

                                    for (final WiFiMirror.ScanCallback.ScanResult network : results) {
                                        if (network.data.length == 0) {
                                            // Skip networks without a name
                                            continue;
                                        }
                                        View wifi = getActivity().getLayoutInflater().inflate(io.selrera.ui.R.layout.connect_wifi_item, null);
                                        TextView name = (TextView)wifi.findViewById(R.id.connect_wifi_name);
                                        // The network name is decoded from the raw bytes with the
                                        // platform's default charset.
                                        final String s = new String(network.data);
                                        name.setText(s);
                                        ImageView imageView = (ImageView)wifi.findViewById(R.id.connect_wifi_image);
                                        // setBackground needs API level 16 or higher.
                                        imageView.setBackground(getSignalIcon(network.size));

                                        wifi.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                final String name = s;

                                                // The input dialog's true flag is passed as
                                                // HelpFunctions expects; the password comes back
                                                // through onInput.
                                                HelpFunctions.showInputDialog(getActivity(), name + " password", "Connect", true, new HelpFunctions.InputCallback() {
                                                    @Override
                                                    public void onInput(final String password) {
                                                        statusText.setText("Connecting ...");
                                                        scanButton.setVisibility(View.GONE);
                                                        progressBar.setVisibility(View.VISIBLE);
                                                        // The list is cleared while connecting and is only
                                                        // refilled by the rescan after a failure.
                                                        networkListContainer.removeAllViews();

                                                        RPCThreads.getInstance().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // NetworkInfo2 reuses the raw name bytes and the
                                                                    // open, enabled and verified flags from the scan
                                                                    // result, together with the entered password.
                                                                    WiFiMirror.getInstance().connect(new WiFiMirror.NetworkInfo2(network.data, network.open, network.enabled, network.verified, password), new WiFiMirror.ConnectCallback() {
                                                                        @Override
                                                                        public void onSuccess() {
                                                                            final FragmentActivity activity = getActivity();
                                                                            if (activity == null) {
                                                                                return;
                                                                            }
                                                                            activity.runOnUiThread(new Android.ServiceTask() {
                                                                                public void run() {
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                    Toast.makeText(getContext(), "Success!", Toast.LENGTH_SHORT).show();
                                                                                    dismiss();
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onFailure(WiFiMirror.ConnectCallback.Failure why) {
                                                                            final String s;
                                                                            // WRONG_PASSWORD and TIMEOUT share one message, and
                                                                            // any reason not listed gets the generic one.
                                                                            switch (why) {
                                                                                case WRONG_PASSWORD:
                                                                                    s = "Timed out while connecting to the network. Please make sure the entered password is correct";
                                                                                    break;
                                                                                case TIMEOUT:
                                                                                    s = "Timed out while connecting to the network. Please make sure the entered password is correct";
                                                                                    break;
                                                                                case FAIL:
                                                                                    s = "Failed to connect to the network, please try again";
                                                                                    break;
                                                                                default:
                                                                                    s = "Some error occurred while connecting to the network, please try again";
                                                                            }
                                                                            final FragmentActivity activity = getActivity();
                                                                            if (activity == null) {
                                                                                return;
                                                                            }
                                                                            activity.runOnUiThread(new Android.ServiceTask() {
                                                                                public void run() {
                                                                                    // The application context is used so the toast still
                                                                                    // shows if the fragment is closing.
                                                                                    Toast.makeText(Android.getInstance().getApplication(), s, Toast.LENGTH_SHORT).show();
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                    // Scanning again after a failure refills the list
                                                                                    // that was cleared when the connect began.
                                                                                    scanNetworks();
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                } catch (ServiceException e) {
                                                                    // When the connect call itself throws, the exception
                                                                    // is only logged and the UI stays in its connecting
                                                                    // state.
                                                                    logger.error("connect", e);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });

                                        // The row is added at the position given by the sorted
                                        // insert, so the strongest networks stay at the top.
                                        int i = insertSignalSorted(network.size);
                                        networkListContainer.addView(wifi, i);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getContext(), "Something bad happened while scanning for WiFi networks on the Hub :'(\n\nPlease try again", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                }
                            });
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("scan", e);
                }
            }
        });
    }

    static class ThemedDialog extends Dialog {
        ThemedDialog(Context context, int style) {
            super(context, style);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }
    }

    /**
     * Passes the dismissal on to the host activity when it implements
     * DialogInterface.OnDismissListener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }
}
