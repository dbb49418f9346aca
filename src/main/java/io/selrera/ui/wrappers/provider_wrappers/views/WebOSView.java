/*
 * Lists the WebOS media devices held by the provider. Tapping an unpaired device starts pairing,
 * and an edit button opens a popup menu that removes a device after a confirm dialog. onCreate
 * sets the layout and finds the list; the first onLoaded wires the search button and calls
 * refreshContent, which rebuilds one row per speaker entry. Provider calls run on the RPCThreads
 * queue, and removals return to the UI thread to drop the row. PopupMenuFragment keeps its
 * position and remove listener in static fields that newInstance sets and onCreateDialog reads.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.WebOSSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.WebOSProviderWrapper;

import android.support.v4.content.ContextCompat;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebOSView extends ProviderActivity<MediaProviders.MediaPlayerGroup, MediaProviders.MediaProvider, WebOSSettings, WebOSProviderWrapper> {

    private static final Logger logger = LoggerFactory.getLogger(WebOSView.class);
    private LinearLayout deviceList;

    /**
     * Holds the latest popup so its remove action can dismiss it; replaced on every touch-down on
     * an edit button.
     */
    private PopupMenuFragment popupMenu = null;
    /**
     * Guards onLoaded so the button is wired and the list first built only once per activity
     * instance.
     */
    private boolean searchStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Chromecast screen's layout and ids are used for this provider's list and search
        // button.
        setContentView(R.layout.provider_chrome_cast);
        deviceList = (LinearLayout) findViewById(R.id.provider_chrome_cast_devices);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        if (!searchStarted) {

            ((FrameLayout) findViewById(R.id.provider_chrome_cast_search)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    final Animation spinner = HelpFunctions.createSpinnerAnimation();

                    // Read at click time, so each press uses the remote provider the wrapper holds
                    // at that moment.
                    final MediaProviders.MediaProvider provider = getWrapper().getRemoteProvider();

                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The search button registers a stop listener on the provider. Its
                                // hooks, including onDeviceAdded, do nothing here, so new devices
                                // appear only on a later rebuild.
                                provider.setListener(new MediaProviders.MediaProvider.MediaStopListener() {
                                    @Override
                                    public void onError() throws ServiceException {

                                    }

                                    @Override
                                    public void onStop() throws ServiceException {

                                    }

                                    @Override
                                    public void onDeviceAdded(String id) throws ServiceException {

                                    }

                                });
                            } catch (ServiceException e) {
                                logger.error("onFlicResume", e);
                            }
                        }
                    });


                    HelpFunctions.startAnimation(WebOSView.this, spinner, R.id.global_refresh_button_arrow, 1);


                    // The spinner stops after a fixed 10000 ms, independent of any provider event.
                    Android.getInstance().getHandler().postDelayed(new Android.ServiceTask() {
                        public void run() {
                            HelpFunctions.cancelAnimation(spinner);
                        }
                    }, 10000);
                }
            });

            searchStarted = true;
            refreshContent();
        }

    }

    /**
     * Rebuilds the device list from the wrapper's speaker data. viewsById maps each device id to
     * its row, so the remove action can find the row after the confirm dialog and the RPC call.
     * The map is local to this call, so each rebuild starts with a new one. If two entries share
     * an id, the later row overwrites the earlier in the map, and removing that id drops only the
     * later row.
     */
    @Override
    protected void refreshContent() {
    deviceList.removeAllViews();

        final HashMap<String, View> viewsById = new HashMap<>();

        for (final MediaProviders.MediaPlayer2 device : getWrapper().getData().getSpeakers()) {

            final View view = LayoutInflater.from(this).inflate(R.layout.provider_chrome_cast_item, null);

            viewsById.put(device.getId(),view);

            TextView textView = (TextView) view.findViewById(R.id.provider_chrome_cast_text);
            TextView title = (TextView) view.findViewById(R.id.provider_chrome_cast_title);
            ImageView icon = (ImageView) view.findViewById(R.id.provider_chrome_cast_icon);
            LinearLayout edit = (LinearLayout) view.findViewById(R.id.provider_chrome_cast_edit);

            // The title shows the device's IP address, not a name.
            title.setText(device.getIp());

            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_webos_icon));

            // A non-empty model counts as paired. For example, a null or empty model gives "Click
            // to Pair", and only then does a tap do anything.
            if (device.getModel() != null && !device.getModel().isEmpty()) {
                textView.setText("Paired");
            } else {
                textView.setText("Click to Pair");
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same test as the label, so taps on paired devices are ignored.
                    if (device.getModel() == null || device.getModel().isEmpty()) {

                        final MediaProviders.MediaProvider provider = getWrapper().getRemoteProvider();

                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Pairing is started by setting a callback for this device id
                                    // on an RPC thread. Both hooks are empty, so the "Click to
                                    // Pair" label stays until the list is rebuilt.
                                    provider.setCallback(device.getId(), new MediaProviders.MediaProvider.MediaCallback() {
                                        @Override
                                        public void onError() throws ServiceException {

                                        }

                                        @Override
                                        public void onSuccess() throws ServiceException {

                                        }
                                    });
                                } catch (ServiceException e) {
                                    logger.error("providerUpdated", e);
                                }
                            }
                        });
                    }
                }
            });


            // A touch listener rather than a click listener, so the raw screen coordinates of the
            // press are known for placing the popup.
            edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only ACTION_DOWN opens the popup. Returning true for every event consumes
                    // the whole gesture, so no click is delivered to the edit view.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // newInstance is static, so calling it through the field works even while
                        // popupMenu is still null.
                        popupMenu = popupMenu.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The popup is closed before the confirm dialog opens, so the two
                                // are never shown together.
                                popupMenu.dismiss();

                                    UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title),
                                            getResources().getString(R.string.global_provider_device_list_remove_device_text),
                                            new Pair2<>((CharSequence) getResources().getString(R.string.popup_disable_continue), (Runnable) new Android.ServiceTask() {
                                                @Override
                                                public void run() {

                                                    final MediaProviders.MediaProvider provider = getWrapper().getRemoteProvider();

                                                    RPCThreads.getInstance().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                provider.removeDevice(device.getId());
                                                                // The row is removed once removeDevice returns; on failure
                                                                // it stays.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The row is looked up by id in the map built during
                                                                        // this refreshContent call.
                                                                        deviceList.removeView(viewsById.get(device.getId()));
                                                                        viewsById.remove(device.getId());
                                                                    }
                                                                });
                                                            } catch (ServiceException e) {
                                                                logger.error("providerUpdated", e);
                                                            }
                                                        }
                                                    });

                                                }
                                            }),
                                            new Pair2<>((CharSequence) "CANCEL", (Runnable) new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            }),
                                            true);
                            }
                        });

                    popupMenu.show(getSupportFragmentManager(), "myDialogFragment");

                    }

                    return true;
                }
            });


            deviceList.addView(view);

        }


    }

    // Popup menu shown at the touch position, offering to remove the device
    public static class PopupMenuFragment extends DialogFragment {
        /**
         * Static, so every instance shares one position and one listener: only the values from the
         * most recent newInstance are kept.
         */
        static View.OnClickListener removeClickListener;
        static float x;
        static float y;

        /**
         * The position and listener go into the static fields, which onCreateDialog reads when the
         * dialog is built.
         */
        public static PopupMenuFragment newInstance(float x, float y, View.OnClickListener removeClickListener) {

            PopupMenuFragment frag = new PopupMenuFragment();


            Bundle args = new Bundle();

            args.putString("title", "My Fragment");


            frag.setArguments(args);

            PopupMenuFragment.x = x;
            PopupMenuFragment.y = y;
            PopupMenuFragment.removeClickListener = removeClickListener;
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            // An untitled, transparent window anchored at the top-left, so params.x and params.y
            // act as offsets from that corner of the screen.
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_sonos_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = (int) x;
            // The popup is raised from the touch point by the value HelpFunctions.pxToDp(400)
            // returns.
            params.y = (int) y - (int)HelpFunctions.pxToDp(400);


            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            remove.setOnClickListener(removeClickListener);


            // The changed x and y take effect only once the params are set back on the window.
            dialog.getWindow().setAttributes(params);

            // Context.getDrawable exists only from Lollipop (API 21), so older versions keep the
            // layout's own background for the remove item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));

            dialog.show();
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the reference to the listener, which holds the activity's device and row, once
            // the popup is destroyed; the next newInstance sets a fresh one.
            removeClickListener = null;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Done in onStart, when the dialog's window exists. A dim amount of 0 with
            // FLAG_DIM_BEHIND set leaves the screen behind the popup undimmed.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

    }


}
