/*
 * Lists the Sonos devices held in the provider data and lets the user scan for, refresh and remove
 * them. The first onLoaded wires the search button. A tap disables the button and spins its arrow
 * on the UI thread, then posts startScan to the RPC thread. Each found device id goes to
 * refreshDevice, and onStop or a thrown ServiceException restores the button. refreshContent
 * rebuilds one row per device. Tapping a row refreshes that device. Pressing its edit area opens
 * DeviceMenuFragment at the touch point, whose remove entry asks for confirmation, removes the
 * device remotely, then drops the row. The menu's position and listener pass through static
 * fields, which onDestroy clears.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.SonosProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.SonosProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonosView extends ProviderActivity<SonosProvider.SonosDeviceList, SonosProvider.RemoteProvider, SonosProviderSettings, SonosProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(SonosView.class);
    /**
     * Holds the menu most recently opened, so that menu's remove listener can dismiss it; each
     * ACTION_DOWN on an edit area replaces it.
     */
    private DeviceMenuFragment deviceMenu = null;

    /**
     * Looked up right after setContentView in onCreate; refreshContent clears and refills it, and
     * removals drop single rows from it.
     */
    private LinearLayout devicesLayout;
    private boolean listenersAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_sonos);
        devicesLayout = ((LinearLayout)findViewById(R.id.provider_sonos_devices));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The static listener is an anonymous class that refers to this activity. Clearing it
        // keeps the static field from holding a destroyed activity.
        DeviceMenuFragment.clickListener = null;
        super.onDestroy();
    }

    /**
     * Posts a refresh of one device id to the RPC thread. Only a ServiceException thrown by
     * refresh is logged; the callback's methods change nothing in the view.
     */
    private void refreshDevice(final String deviceId) {
        final SonosProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    remoteProvider.refresh(deviceId, new SonosProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {

                        }

                        @Override
                        public void onError(Error error) throws ServiceException {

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

        if(!listenersAttached) {
            // Fetched once when the listener is attached and shared by every later scan.
            final SonosProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
            final FrameLayout searchButton = (FrameLayout)findViewById(R.id.provider_sonos_search);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh animation per tap, so each scan cancels the one it started.
                    final Animation spinnerAnimation = HelpFunctions.createSpinnerAnimation();
                    // The button stays disabled from here until onStop or a failed start re-enables it, which blocks
                    // a second scan from this button while one is running.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchButton.setEnabled(false);
                            HelpFunctions.startAnimation(SonosView.this, spinnerAnimation, R.id.global_refresh_button_arrow, 1);
                        }
                    });
                    // The scan itself runs on the RPC thread. The callbacks update views only
                    // through runOnUiThread, because Android views may be touched only on the UI
                    // thread.
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                remoteProvider.startScan(new SonosProvider.RemoteProvider.ScanCallback() {
                                    @Override
                                    public void onDeviceFound(String deviceId) throws ServiceException {
                                        // Each found id triggers its own posted refresh, so a scan
                                        // finding three devices posts three refresh tasks.
                                        refreshDevice(deviceId);
                                    }

                                    @Override
                                    public void onStop() throws ServiceException {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HelpFunctions.cancelAnimation(spinnerAnimation);
                                                searchButton.setEnabled(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Error error) throws ServiceException {

                                    }
                                });
                            } catch (ServiceException e) {
                                // Same recovery as onStop: without it a failed start would leave
                                // the button disabled and the arrow spinning.
                                logger.error("onFlicResume",e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HelpFunctions.cancelAnimation(spinnerAnimation);
                                        searchButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
                }
            });
            listenersAttached = true;

            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {

        // The list is rebuilt from scratch on every refresh. removeAllViews clears rows and
        // requests a layout pass, even when no rows are added below.
        devicesLayout.removeAllViews();

        // One row per device; an empty device list leaves the container empty.
        for(final SonosProvider.SonosDevice device : getProvider().getProviderData().getDevices()) {

            // Inflating with a null parent means the layout_ attributes of the row's root view are
            // not applied.
            final View v = LayoutInflater.from(SonosView.this).inflate(R.layout.provider_sonos_item, null);

            TextView textView = (TextView)v.findViewById(R.id.provider_sonos_text);
            TextView titleView = (TextView)v.findViewById(R.id.provider_sonos_title);
            ImageView statusIcon = (ImageView)v.findViewById(R.id.provider_sonos_icon);
            final LinearLayout edit = (LinearLayout)v.findViewById(R.id.provider_sonos_edit);

            titleView.setText(device.getName());
            // Every row gets the connected icon; the device's state is not consulted.
            statusIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_sonos_connected));
            textView.setText(device.getIp());

            // Captured by this row's remove action.
            final SonosProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshDevice(device.getId());
                }
            });

            // Acts only on ACTION_DOWN. It returns true for every event, which consumes the touch,
            // so pressing the edit area does not also trigger the row's refresh click.
            edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Raw screen coordinates position the popup, whose window is anchored to
                        // the top-left corner.
                        deviceMenu = DeviceMenuFragment.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The menu is dismissed before the confirmation dialog opens, so
                                // the two are never shown together.
                                deviceMenu.dismiss();
                                UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title), getResources().getString(R.string.global_provider_device_list_remove_device_text),
                                        new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                            @Override
                                            public void run() {
                                                // Removal is posted to the RPC thread, and the row
                                                // is removed only after the remote call returns.
                                                RPCThreads.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            remoteProvider.removeDevice(device.getId());
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Only this row is removed; the other rows are not
                                                                    // rebuilt.
                                                                    devicesLayout.removeView(v);
                                                                }
                                                            });
                                                        } catch (ServiceException e) {
                                                            // On failure the row stays, so the list still shows
                                                            // the device.
                                                            logger.error("providerUpdated", e);
                                                        }
                                                    }
                                                });
                                            }
                                        }),
                                        new Pair2<CharSequence, Runnable>("CANCEL", new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        }), true);
                            }
                        });

                        deviceMenu.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });

            devicesLayout.addView(v);
        }

    }

    public static class DeviceMenuFragment extends DialogFragment {
        /**
         * These fields are static, so all instances share them. Each newInstance call overwrites
         * them, and a dialog built later uses whatever values were set last.
         */
        static float x;
        static float y;
        static View.OnClickListener clickListener;

        @Override
        public Dialog onCreateDialog(Bundle b) {

            Dialog dialog = new Dialog(getActivity(), 0);
            // requestFeature has to be called before setContentView, or Android throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.popup_sonos_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left of the
            // screen, which matches the raw touch coordinates.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x=(int)x;
            // x is the touch x truncated to int; y is the touch y minus
            // HelpFunctions.pxToDp(400f), also truncated.
            params.y=(int)y - (int)HelpFunctions.pxToDp(400.0F);

            final TextView edit = (TextView)dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            // The listener comes from the static field set by newInstance.
            edit.setOnClickListener(clickListener);

            dialog.getWindow().setAttributes(params);

            // Context.getDrawable(int) exists only from API 21, so older devices keep the layout's
            // default background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edit.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();

            Window w = getDialog().getWindow();

            WindowManager.LayoutParams lp = w.getAttributes();

            lp.dimAmount = 0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
            // The flag is set with a dim amount of zero, so the content behind the menu is not
            // darkened.
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            w.setAttributes(lp);
        }

        /**
         * Position and listener are stored in the static fields rather than in the arguments
         * bundle. A second call before the first menu builds its dialog replaces both values.
         */
        public static DeviceMenuFragment newInstance(float xToTrigger, float yToTrigger, View.OnClickListener clickLis) {
            DeviceMenuFragment frag = new DeviceMenuFragment();

            Bundle args = new Bundle();
            args.putString("title", "My Fragment");
            frag.setArguments(args);
            x=xToTrigger;
            y=yToTrigger;
            clickListener = clickLis;
            return frag;
        }
    }

}
