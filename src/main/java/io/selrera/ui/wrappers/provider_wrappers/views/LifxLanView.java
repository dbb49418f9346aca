/*
 * Shows the devices cached for a local-network light provider as a list of rows, and lets the user
 * scan for new devices, refresh one device or remove one. Every remote call is posted to
 * RPCThreads so it runs off the UI thread, and any view change that follows is sent back with
 * runOnUiThread. onLoaded wires the search button once, guarded by initialized, and then calls
 * refreshContent, which rebuilds every row from getProvider().getData(). Each row's drop-down
 * opens a RemoveMenuDialog whose position and click listener pass through static fields:
 * newInstance sets them, onCreateDialog reads them, and onDestroy clears the listener.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Dialog;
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
import io.selrera.service.java.cache.providers.LifxLanProvider.LanDevice;
import io.selrera.service.java.cache.providers.LifxLanProvider.LanDeviceGroup;
import io.selrera.service.java.cache.providers.LifxLanProvider.RemoteProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.LifxLanProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.LifxLanProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxLanView extends ProviderActivity<LanDeviceGroup, RemoteProvider, LifxLanProviderSettings, LifxLanProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(LifxLanView.class);

    private LinearLayout linearLayout;
    private RemoveMenuDialog removeDialog = null;
    private boolean initialized=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and linearLayout is looked up before super.onCreate, so the field is
        // already set if anything run from super.onCreate reaches refreshContent.
        setContentView(R.layout.provider_lifx_lan);
        linearLayout = (LinearLayout)findViewById(R.id.provider_lifx_lan_devices);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The static listener is an anonymous class that holds LifxLanView.this, so clearing it
        // stops the dialog class from keeping a reference to this activity after it is destroyed.
        RemoveMenuDialog.removeClickListener = null;
        super.onDestroy();
    }

    /**
     * Asks the remote provider to refresh one device, named by its MAC address, as a task on an
     * RPC thread. The provider is read on the calling thread before posting. Both callbacks are
     * empty and a ServiceException from refresh is only logged, so this method never changes any
     * view itself.
     */
    private void refreshDevice(final String scanningMacAddress){
        final RemoteProvider remoteProvider = getProvider().getRemoteProvider();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    remoteProvider.refresh(scanningMacAddress, new RemoteProvider.RefreshCallback() {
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
        // initialized stops the click listener from being attached again and the first
        // refreshContent from repeating when onLoaded runs more than once.
        if(!initialized) {
            final RemoteProvider remoteProvider = getProvider().getRemoteProvider();
            final FrameLayout searchButton = (FrameLayout)findViewById(R.id.provider_lifx_lan_search);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new animation is made for each click and shared by the start, onStop and
                    // failure paths, so each path cancels the same spinner that this click
                    // started.
                    final Animation spinnerAnimation = HelpFunctions.createSpinnerAnimation();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The button stays disabled until the scan's onStop or a failed start
                            // re-enables it.
                            searchButton.setEnabled(false);
                            HelpFunctions.startAnimation(LifxLanView.this, spinnerAnimation, R.id.global_refresh_button_arrow, 1);
                        }
                    });

                    // startScan runs on an RPC thread, so onStop posts its view changes back with
                    // runOnUiThread rather than touching the button directly.
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                remoteProvider.startScan(new RemoteProvider.ScanCallback() {
                                    @Override
                                    public void onDeviceFound(String macAddress) throws ServiceException {
                                        // Each device the scan reports gets its own refresh
                                        // request, posted as a separate RPC task by refreshDevice.
                                        refreshDevice(macAddress);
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
                                // When startScan throws, this catch block stops the spinner and
                                // re-enables the button itself, the same two steps onStop
                                // performs.
                                logger.error("onFlicResume", e);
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

            initialized=true;
            // Fills the list for the first time once the button is wired; later calls to onLoaded
            // skip both steps.
            refreshContent();
        }
    }

    /**
     * Rebuilds the list from scratch: every row is removed, then one row is inflated per LanDevice
     * in the cached data, in the order getDevices returns them. An empty device list leaves the
     * list empty. Each row shows the device name as title and its MAC address as text.
     */
    @Override
    protected void refreshContent() {
        linearLayout.removeAllViews();
        for (final LanDevice device : getProvider().getData().getDevices()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View view = inflater.inflate(R.layout.provider_sonos_item, null);
            TextView text = (TextView) view.findViewById(R.id.provider_sonos_text);
            TextView title = (TextView) view.findViewById(R.id.provider_sonos_title);
            ImageView image = (ImageView) view.findViewById(R.id.provider_sonos_icon);
            LinearLayout dropDown = (LinearLayout) view.findViewById(R.id.provider_sonos_edit);

            title.setText(device.getName());
            image.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_on_blue));
            text.setText(device.getMacAddress());

            // Captured by the removal task below, which runs later on an RPC thread.
            final RemoteProvider remoteProvider = getProvider().getRemoteProvider();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row only requests a refresh of that device; the row's own text and
                    // icon are not changed here.
                    refreshDevice(device.getMacAddress());
                }
            });

            dropDown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN opens the menu, at the raw screen coordinates of the touch.
                    // Returning true for every event consumes the whole gesture on the drop-down,
                    // so it is not passed on to the row and does not trigger the row's refresh.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // removeDialog always holds the most recently created menu, so the remove
                        // handler dismisses the one on screen; each new ACTION_DOWN replaces it.
                        removeDialog = RemoveMenuDialog.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeDialog.dismiss();
                                // Asks for confirmation: the continue choice starts the removal
                                // below, while the cancel choice runs an empty task and leaves
                                // everything as it is.
                                UiService.getInstance().showDialog(
                                        LifxLanView.this.getResources().getString(R.string.global_provider_device_list_remove_device_title),
                                        LifxLanView.this.getResources().getString(R.string.global_provider_device_list_remove_device_text),
                                        new Pair2<CharSequence, Runnable>(LifxLanView.this.getResources().getString(R.string.popup_disable_continue),
                                                new Android.ServiceTask() {
                                                    @Override
                                                    public void run() {
                                                        // Removal runs on the RPC thread and the row is
                                                        // removed on the UI side once it returns. If
                                                        // removeDevice fails, the error is logged and the
                                                        // row stays.
                                                        RPCThreads.getInstance().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    remoteProvider.removeDevice(device.getMacAddress());
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Only the captured row is taken out, instead of
                                                                            // rebuilding the whole list through refreshContent.
                                                                            linearLayout.removeView(view);
                                                                        }
                                                                    });
                                                                } catch (ServiceException e) {
                                                                    logger.error("providerUpdated", e);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }),
                                        new Pair2<CharSequence, Runnable>("CANCEL", new Runnable() {
                                            public void run() {
                                            }
                                        }), true);
                            }
                        });
                        // newInstance has already stored the touch position and listener in the
                        // static fields, which onCreateDialog reads when the fragment builds its
                        // dialog.
                        removeDialog.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });

            linearLayout.addView(view);
        }
    }

    /**
     * A small popup menu with one remove action, placed near the touch point. Its position and
     * listener are static, so whichever instance builds its dialog uses the values from the most
     * recent newInstance call.
     */
    public static class RemoveMenuDialog extends DialogFragment {
        // Touch position and click handler, read when the dialog is created
        static float x;
        static float y;
        static View.OnClickListener removeClickListener;

        /**
         * The statics must be set before the fragment is shown, because onCreateDialog reads them
         * instead of the fragment's arguments.
         */
        public static RemoveMenuDialog newInstance(float x, float y, View.OnClickListener clickListener) {
            RemoveMenuDialog mInstance = new RemoveMenuDialog();
            Bundle contentArguments = new Bundle();
            contentArguments.putString("title", "My Fragment");
            mInstance.setArguments(contentArguments);
            RemoveMenuDialog.x = x;
            RemoveMenuDialog.y = y;
            removeClickListener = clickListener;
            return mInstance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_sonos_menu);
            // A transparent background lets only the menu layout itself show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // LEFT | TOP gravity makes params.x and params.y offsets from the top-left corner, so
            // raw screen coordinates can be used directly.
            dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = (int) x;
            // The menu is moved up from the touch point by HelpFunctions.pxToDp(400), cast to int,
            // while x is used unchanged.
            params.y = (int) y - (int) HelpFunctions.pxToDp(400);

            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            // The remove entry runs whatever listener newInstance stored last; after onDestroy has
            // cleared it, this sets a null listener.
            remove.setOnClickListener(removeClickListener);

            dialog.getWindow().setAttributes(params);

            // Context.getDrawable exists only from API 21, so on older versions the ripple
            // background is skipped and the layout's own background stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dim amount of 0 with FLAG_DIM_BEHIND leaves the screen behind the menu undimmed.
            // It is done in onStart, when getDialog() returns the dialog built in onCreateDialog.
            windowParams.dimAmount = 0.0f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }
}
