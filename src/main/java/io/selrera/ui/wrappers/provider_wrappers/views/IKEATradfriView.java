/*
 * Shows the hubs known to the provider as a list, one row per hub with its connected devices
 * beneath it, and lets the user scan for hubs, authenticate a hub with a security code typed in or
 * read from a QR code, refresh an authenticated hub, and remove a hub. Every provider call (scan,
 * authenticate, refresh, removeDevice) is posted to RPCThreads, and its results come back to the
 * UI thread through runOnUiThread. The pendingIdentity field links the steps of QR authentication:
 * a row click sets it, the camera permission flow and the QR reader run while it is set, and
 * onQRCodeRead or the back key clears it. RemoveMenuFragment is a small popup placed at the touch
 * point; its position and click listener live in static fields that newInstance fills and
 * onCreateDialog reads.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.services.Permissions;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.IKEATradfriProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.IKEATradfriSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.IKEATradlosProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IKEATradfriView extends ProviderActivity<IKEATradfriProvider.HubList, IKEATradfriProvider.RemoteProvider, IKEATradfriSettings, IKEATradlosProviderWrapper> implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Used only to record failures of provider calls made on background threads.
     */
    private static final Logger logger = LoggerFactory.getLogger(IKEATradfriView.class);
    /**
     * Container that refreshContent clears and refills with one inflated row per hub.
     */
    private LinearLayout devicesLayout;
    /**
     * Camera-backed QR scanner; it is shown and started only while a hub is waiting for its
     * security code.
     */
    private QRCodeReaderView qrReader;
    /**
     * Set by the first onLoaded call so the search click listener is attached and the list is
     * built only once, even if onLoaded runs again.
     */
    private boolean initialized = false;
    /**
     * Identity of the hub that a QR scan will authenticate; while it is non-null the reader is
     * active and the back key closes the reader instead of leaving the screen.
     */
    private String pendingIdentity = null;
    /**
     * Kept in a field so the remove option's click listener, created before the fragment exists,
     * can dismiss the same menu it belongs to.
     */
    private RemoveMenuFragment removeMenu = null;

    /**
     * One code serves both the camera permission request and the app settings screen, so
     * onRequestPermissionsResult reacts only to results carrying 4000.
     */
    int cameraRequestCode = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and devicesLayout resolved before super.onCreate, so both already
        // exist when the superclass setup runs.
        setContentView(R.layout.provider_ikea);
        devicesLayout = (LinearLayout) findViewById(R.id.provider_sonos_devices);
        super.onCreate(savedInstanceState);

        // QRCodeReader
        qrReader = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrReader.setOnQRCodeReadListener(this);
        qrReader.setQRDecodingEnabled(true);
        // The library takes this interval in milliseconds, so autofocus is retriggered every two
        // seconds while the camera runs.
        qrReader.setAutofocusInterval(2000L);
        // Full width and half of the second value from the display size, e.g. 1920 gives a reader
        // 960 pixels high; the next rule pins it to the bottom of the screen.
        RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, HelpFunctions.getDisplaySize(this).second / 2);
        layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        qrReader.setLayoutParams(layParam);
        qrReader.setTorchEnabled(true);
        qrReader.setBackCamera();
        qrReader.forceAutoFocus();
    }

    /**
     * Asks the provider to refresh one hub on an RPC thread; only a failure is reported to the
     * user, as a short toast on the UI thread.
     */
    private void refreshHub(final String identity) {
        final IKEATradfriProvider.RemoteProvider provider = getProvider().getRemoteProvider();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A ServiceException thrown by refresh itself is only logged, so the user sees
                    // no message in that case.
                    provider.refresh(identity, new IKEATradfriProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            // The success path posts an empty task, so a successful refresh
                            // changes nothing on screen here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void onError(Error error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(IKEATradfriView.this, "refresh Failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("providerUpdated", e);
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        // Without this guard each repeated onLoaded would attach another listener and rebuild the
        // list.
        if (!initialized) {
            // The remote provider is fetched once here and captured by the click listener, so
            // every later scan uses this same instance.
            final IKEATradfriProvider.RemoteProvider provider = getProvider().getRemoteProvider();
            final FrameLayout providerSearch = (FrameLayout) findViewById(R.id.provider_sonos_search);
            providerSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh arrow spins from the click until the scan reports stop, reports
                    // an error or throws; each of these three paths posts stopSpinner back to the
                    // UI thread.
                    final Animation spinnerAnimation = HelpFunctions.createSpinnerAnimation();
                    HelpFunctions.startAnimation(IKEATradfriView.this, spinnerAnimation, R.id.global_refresh_button_arrow, 1);
                    final Runnable stopSpinner = new Runnable() {
                        @Override
                        public void run() {
                            HelpFunctions.cancelAnimation(spinnerAnimation);
                        }
                    };

                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Found hubs are not handled in this callback; onDeviceFound is
                                // left empty.
                                provider.scan(new IKEATradfriProvider.RemoteProvider.ScanCallback() {
                                    @Override
                                    public void onDeviceFound(String identity) {

                                    }

                                    @Override
                                    public void onStop() throws ServiceException {
                                        runOnUiThread(stopSpinner);
                                    }

                                    @Override
                                    public void onError(Error error) {
                                        runOnUiThread(stopSpinner);
                                        logger.warn("ikeaScan", error);
                                    }
                                });
                            } catch (ServiceException e) {
                                logger.error("onFlicResume", e);
                                runOnUiThread(stopSpinner);
                            }
                        }
                    });
                }
            });

            initialized = true;

            // First build of the hub list, done only after the search control is wired.
            refreshContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if has been granted
        if (requestCode == cameraRequestCode) {
            // An empty result array (for example when the request is interrupted) is ignored;
            // since only CAMERA is requested, only the first entry is checked.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingIdentity was set before the permission request, so the reader can
                    // start straight away and onQRCodeRead will know which hub to authenticate.
                    qrReader.setVisibility(View.VISIBLE);
                    qrReader.startCamera();
                } else {
                    // After a denial, a false result here means the system will no longer show the
                    // permission prompt, so the user is pointed to the settings screen instead;
                    // when it is true nothing further happens.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showCameraPermissionDialog();
                    }
                }
            }
        }
    }

    private void showCameraPermissionDialog() {
        // The rationale text is placed twice in the message, once for why access is needed and
        // once for what is blocked.
        String rationaleText = Permissions.getInstance().getRationale(Manifest.permission.CAMERA);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml("<b>Tapsy Permissions</b>"));
        builder.setMessage("Tapsy needs access to " + rationaleText + " to scan QR codes.\n\nYou have however blocked Tapsy from being able to request for access to " + rationaleText + ". You need to allow access via Settings.");

        // Settings opens this app's system details page, where the camera permission can be
        // switched on by hand.
        builder.setPositiveButton("Settings", (dialog, which) -> openAppSettings(dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's package name makes the settings screen open on this app
        // rather than a list of apps.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, cameraRequestCode);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions, cameraRequestCode);
    }

    @Override
    protected void refreshContent() {
        // The list is rebuilt from scratch on each call, so rows never pile up across refreshes.
        devicesLayout.removeAllViews();

        for (final IKEATradfriProvider.Hub hub : getProvider().getData().getHubs()) {
            // Inflating with a null parent means the row's own root layout parameters are not
            // applied until it is added to devicesLayout.
            final View view = LayoutInflater.from(this).inflate(R.layout.provider_global_item, null);

            TextView description = (TextView) view.findViewById(R.id.provider_global_text);
            TextView title = (TextView) view.findViewById(R.id.provider_global_title);
            final LinearLayout connectedLights = (LinearLayout) view.findViewById(R.id.connected_lights);
            final ImageView icon = (ImageView) view.findViewById(R.id.provider_global_icon);
            final LinearLayout removeButton = (LinearLayout) view.findViewById(R.id.provider_global_remove);

            title.setText(hub.getName());

            // A null or empty firmware version marks a hub that is not authenticated yet; any
            // other value marks it as connected.
            if (hub.getFirmwareVersion() == null || hub.getFirmwareVersion().isEmpty()) {
                icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_hub_disconnected));
                description.setText("Tap to authenticate");
            } else {
                icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_hub_connected));
                description.setText("Tap to refresh");
            }

            final IKEATradfriProvider.RemoteProvider provider = getProvider().getRemoteProvider();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The firmware version is checked again at click time on the hub object
                    // captured when the row was built, so the action matches that object's current
                    // state.
                    if (hub.getFirmwareVersion() == null || hub.getFirmwareVersion().isEmpty()) {
                        // Both dialog buttons run ServiceTasks: one scans the code from the hub
                        // label with the camera, the other asks for it as typed text.
                        UiService.getInstance().showDialog("Enter Security Code", "To add this hub to your Tapsy app, you need to enter the Security Code located on the back of your IKEA Hub.", new Pair2<CharSequence, Runnable>("Scan QR code", new Android.ServiceTask() {
                            @Override
                            public void run() {

                                // Set before the permission check so the identity survives the
                                // asynchronous permission prompt and is present when the reader
                                // later reads a code.
                                pendingIdentity = hub.getIdentity();

                                if (ContextCompat.checkSelfPermission(IKEATradfriView.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    qrReader.setVisibility(View.VISIBLE);
                                    qrReader.startCamera();
                                } else {
                                    // The reader is started later in onRequestPermissionsResult if
                                    // the user grants the permission.
                                    requestCameraPermission();
                                }
                            }
                        }), new Pair2<CharSequence, Runnable>("Enter Manually", new Android.ServiceTask() {
                            @Override
                            public void run() {
                                HelpFunctions.showInputDialog(IKEATradfriView.this, "IKEA hub code", "Connect", false, new HelpFunctions.InputCallback() {
                                    @Override
                                    public void onInput(final String code) {
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The typed code is sent unchanged, with no format
                                                    // check; on success refreshHub posts a second
                                                    // background task for the refresh.
                                                    provider.authenticate(hub.getIdentity(), code, new IKEATradfriProvider.RemoteProvider.AuthenticateCallback() {
                                                        @Override
                                                        public void onSuccess() throws ServiceException {
                                                            refreshHub(hub.getIdentity());
                                                        }

                                                        @Override
                                                        public void onError(ErrorCode errorCode) throws ServiceException {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(IKEATradfriView.this, "Authentication Failed", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    });
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }), true);
                    } else {
                        refreshHub(hub.getIdentity());
                    }
                }
            });

            // Starting at 2 gives each new ImageView, whose id is View.NO_ID (-1), the ids 1, 2, 3
            // and so on; the count restarts for each hub.
            int connect_light_id = 2;
            // Each device gets a row of a 20dp bulb icon and its name, followed by a 1dp gray
            // divider.
            for (IKEATradfriProvider.Device device : hub.getDevices()) {
                RelativeLayout lightRow = new RelativeLayout(this);

                RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams((int) HelpFunctions.dpToPx(20), (int) HelpFunctions.dpToPx(20));
                layParam.addRule(RelativeLayout.CENTER_VERTICAL);
                // A 50dp left margin indents the bulb under the hub row.
                layParam.leftMargin = (int) HelpFunctions.dpToPx(50);

                ImageView image = new ImageView(this);
                // The id must be set so the name's END_OF rule below can refer to this image
                // inside the same RelativeLayout.
                image.setId(image.getId() + connect_light_id);
                image.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_on_blue));
                image.setLayoutParams(layParam);
                connect_light_id++;
                lightRow.addView(image);

                RelativeLayout.LayoutParams layParam1 = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
                TextView nameView = new TextView(this);
                layParam1.setMarginStart((int) HelpFunctions.dpToPx(20));
                layParam1.setMargins((int) HelpFunctions.dpToPx(20), (int) HelpFunctions.dpToPx(10), 0, (int) HelpFunctions.dpToPx(10));
                // END_OF places the name directly after the icon, e.g. id 1 for the first device
                // row.
                layParam1.addRule(RelativeLayout.END_OF, image.getId());
                nameView.setLayoutParams(layParam1);
                nameView.setText(device.getName());
                nameView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                nameView.setTextSize(15);
                lightRow.addView(nameView);

                View divider = new View(this);
                divider.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                divider.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1)));

                connectedLights.addView(lightRow);
                connectedLights.addView(divider);

            }

            // A touch listener is used instead of a click listener because the popup is placed at
            // the raw screen coordinates of the press.
            removeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press opens the menu; returning true for every event consumes the
                    // whole gesture so no click or other handler on the button runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // newInstance stores these coordinates and the listener in static fields,
                        // so the most recent press decides where the menu appears and what Remove
                        // does.
                        removeMenu = RemoveMenuFragment.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The menu is dismissed first so the confirmation dialog is not
                                // shown on top of it.
                                removeMenu.dismiss();

                                UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title), getResources().getString(R.string.global_provider_device_list_remove_device_text), new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                    @Override
                                    public void run() {

                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The provider is asked to remove the hub by its
                                                    // identity, not a single device.
                                                    provider.removeDevice(hub.getIdentity());
                                                    // The row is removed from the list only after removeDevice
                                                    // returns; on failure it stays.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            devicesLayout.removeView(view);
                                                        }
                                                    });
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });
                                    }
                                }), new Pair2<CharSequence, Runnable>("CANCEL", new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        //Cancel Button Task
                                    }
                                }), true);
                            }
                        });

                        // The tag is the same for every hub row, so each press shows a new
                        // instance under that name.
                        removeMenu.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });
            devicesLayout.addView(view);
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        try {
            // Takes the second comma-separated field as the code, e.g. "A,B" gives "B"; text with
            // no comma throws, and the catch below ignores it so scanning goes on.
            final String result = text.split(",")[1];

            // Reads that arrive when no hub is waiting are dropped, and the reader is left as it
            // is.
            if (pendingIdentity == null)
                return;

            // Copied to a final local because the field is cleared below before the background
            // task runs.
            final String identity = pendingIdentity;

            final IKEATradfriProvider.RemoteProvider provider = getProvider().getRemoteProvider();
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Authentication works as in the manual path: success refreshes the hub,
                        // failure shows a toast.
                        provider.authenticate(identity, result, new IKEATradfriProvider.RemoteProvider.AuthenticateCallback() {
                            @Override
                            public void onSuccess() throws ServiceException {
                                refreshHub(identity);
                            }

                            @Override
                            public void onError(ErrorCode errorCode) throws ServiceException {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IKEATradfriView.this, "Authentication Failed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } catch (ServiceException e) {
                        logger.error("onQRCodeRead", e);
                    }
                }
            });

            // Cleared right after posting, so further reads from the still-running camera are
            // dropped by the null check above.
            pendingIdentity = null;

            // Stop and hide qrreader
            qrReader.stopCamera();
            qrReader.setVisibility(View.GONE);
        } catch (Exception e) {
            // Incorrect QR code
        }
    }

    @Override
    public void onBackPressed() {
        // With no pending QR scan the back key works as usual.
        if (pendingIdentity == null) {
            super.onBackPressed();
        } else {
            // Stop and hide qrreader
            qrReader.stopCamera();
            qrReader.setVisibility(View.GONE);
            pendingIdentity = null;
        }
    }

    @Override
    public void onDestroy() {
        // The static listener refers to this activity through its anonymous class, so it is
        // cleared to stop the static field holding the destroyed activity.
        RemoveMenuFragment.onRemoveClick = null;
        super.onDestroy();
    }

    /**
     * Position and remove listener are static, so they are shared by all instances and a fragment
     * rebuilt later reads whatever values were set last.
     */
    public static class RemoveMenuFragment extends DialogFragment {
        /**
         * Raw screen coordinates of the press that opened the menu, read when the dialog window is
         * positioned.
         */
        static float x, y;

        static View.OnClickListener onRemoveClick;

        public static RemoveMenuFragment newInstance(float x, float y, View.OnClickListener onRemove) {
            RemoveMenuFragment f = new RemoveMenuFragment();

            Bundle args = new Bundle();
            args.putString("title", "My Fragment");
            f.setArguments(args);

            // Written into statics rather than the arguments bundle, so onCreateDialog reads them
            // from there.
            RemoveMenuFragment.x = x;
            RemoveMenuFragment.y = y;

            RemoveMenuFragment.onRemoveClick = onRemove;

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Theme 0 uses the activity's default dialog theme.
            Dialog dialog = new Dialog(getActivity(), 0);

            // disable title
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // make actual layout for dialog
            dialog.setContentView(R.layout.popup_sonos_menu);
            // A transparent window background leaves only the popup layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With top-left gravity, the window's x and y act as offsets from the top-left corner
            // of the screen.
            dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

            // updating position
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            wmlp.x = (int) x;   //x position
            // The popup is moved up from the touch point by HelpFunctions.pxToDp(400), so it
            // appears above the finger.
            wmlp.y = (int) y - (int) HelpFunctions.pxToDp(400);   //y position

            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            // Remove runs the listener stored by the latest newInstance call.
            remove.setOnClickListener(onRemoveClick);

            // The changed x and y only take effect once the attributes are written back to the
            // window.
            dialog.getWindow().setAttributes(wmlp);

            // The ripple drawable and Context.getDrawable both need API 21, so older devices keep
            // the layout's own background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();

            return dialog;
        }

        /**
         * Runs after DialogFragment has shown the dialog, so the window attributes set here
         * override the dialog defaults.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wmlp = window.getAttributes();
            // FLAG_DIM_BEHIND with a dim amount of zero leaves the screen behind the popup
            // undimmed.
            wmlp.dimAmount = 0f;
            wmlp.flags = wmlp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wmlp);

        }
    }
}
