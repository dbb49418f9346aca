/*
 * Lists the Apple TV devices of a volume provider and lets the user refresh or remove each one. On
 * its first call onLoaded starts a scan on the RPC thread and then builds the rows. The scan's
 * callbacks do nothing, so the rows come only from getData in refreshContent. Tapping a row asks
 * the remote to refresh that device, and the edit area opens RemoveDeviceMenuFragment, then a
 * confirmation dialog, then removeDevice. The menu gets its anchor and listener through static
 * fields set in newInstance and cleared when the fragment is destroyed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.AppleTVSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.AppleTVProviderWrapper;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppleTVView extends ProviderActivity<VolumeProvider.SpeakerList, VolumeProvider.SpeakerRemoteProvider, AppleTVSettings, AppleTVProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(AppleTVView.class);
    /**
     * The menu most recently opened, so its remove listener can dismiss it before the confirmation
     * dialog shows.
     */
    private RemoveDeviceMenuFragment removeMenu = null;

    private LinearLayout deviceList;
    /**
     * Keeps repeated onLoaded calls from starting another scan and another initial refresh.
     */
    private boolean listenersSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_appletv);

        deviceList = (LinearLayout) findViewById(R.id.provider_appletv_devices);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!listenersSet) {
            // The remote is captured once, before the post, so the background runnable does not
            // need to read the provider.
            final VolumeProvider.SpeakerRemoteProvider remoteProvider = getProvider().getRemote();
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // All three scan callbacks are empty, so found devices, errors and the
                        // stop signal cause no change on screen here.
                        remoteProvider.scan(new VolumeProvider.SpeakerRemoteProvider.ScanCallback() {
                            @Override
                            public void onDeviceFound(String s) {
                            }

                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onStop() {
                            }
                        });
                    } catch(ServiceException e) {
                        logger.error("onFlicResume", e);
                    }
                }
            });
            listenersSet = true;
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // Every refresh clears the list and builds one row per device from getDevices. The map
        // from id to row is local to this pass, and a duplicate id keeps only the last row.
        deviceList.removeAllViews();
        final HashMap<String, View> views = new HashMap<>();
        for (final VolumeProvider.Speaker speaker : getProvider().getData().getDevices()) {
            // Reuses the Chromecast row layout and its view ids, with an Apple TV icon.
            View w = LayoutInflater.from(this).inflate(R.layout.provider_chrome_cast_item, null);
            views.put(speaker.getId(), w);

            TextView description = (TextView) w.findViewById(R.id.provider_chrome_cast_text);
            TextView title = (TextView) w.findViewById(R.id.provider_chrome_cast_title);
            final ImageView icon = (ImageView) w.findViewById(R.id.provider_chrome_cast_icon);
            LinearLayout edit = (LinearLayout) w.findViewById(R.id.provider_chrome_cast_edit);

            title.setText(speaker.getName());
            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_apple_tv_device));
            // Every row shows the same connected text, whatever the device's state.
            description.setText(getResources().getString(R.string.global_provider_device_list_connected));

            final VolumeProvider.SpeakerRemoteProvider remoteProvider = getProvider().getRemote();

            w.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The refresh callbacks are empty, so neither success nor error
                                // changes the row.
                                remoteProvider.refresh(speaker.getId(), new VolumeProvider.SpeakerRemoteProvider.RefreshCallback() {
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
            });

            edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN opens the menu, at the raw screen position, but returning
                    // true consumes every touch event on the edit area.
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        removeMenu = RemoveDeviceMenuFragment.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeMenu.dismiss();
                                UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title), getResources().getString(R.string.global_provider_device_list_remove_device_text), new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The row is removed on the UI thread only after
                                                    // removeDevice returns; a ServiceException skips
                                                    // that step.
                                                    remoteProvider.removeDevice(speaker.getId());
                                                    // The row disappears only after removeDevice returns; if that
                                                    // call fails the error is logged and the row stays.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            deviceList.removeView(views.get(speaker.getId()));
                                                            views.remove(speaker.getId());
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
                                    }
                                }), true);
                            }
                        });
                        removeMenu.show(AppleTVView.this.getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });

            deviceList.addView(w);
        }
    }

    /**
     * A single-entry popup that opens at the touch point. Its anchor and listener are static, so
     * each newInstance call overwrites them for all instances.
     */
    public static class RemoveDeviceMenuFragment extends DialogFragment {
        static View.OnClickListener onRemoveClick;
        static float anchorX;
        static float anchorY;

        public static RemoveDeviceMenuFragment newInstance(float x, float y,View.OnClickListener removeListener) {
            RemoveDeviceMenuFragment f = new RemoveDeviceMenuFragment();

            Bundle args = new Bundle();
            args.putString("title", "My Fragment");
            f.setArguments(args);

            anchorX = x;
            anchorY = y;
            onRemoveClick = removeListener;

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_sonos_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));

            // With TOP|LEFT gravity, x and y are offsets from the top-left of the screen. y is
            // lifted above the touch by the truncated pxToDp(400) value: a touch at 900 with a
            // result of 150 gives 750.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = (int) anchorX;
            params.y = (int) anchorY - (int) HelpFunctions.pxToDp(400);

            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            remove.setOnClickListener(onRemoveClick);

            dialog.getWindow().setAttributes(params);


            // Context.getDrawable is available only from Lollipop onward, so older devices keep
            // the default background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The static listener holds the activity through its anonymous class. Clearing it here
            // keeps a closed menu from holding a reference to that activity.
            onRemoveClick = null;
        }

        @Override
        public void onStart()
        {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The dim flag is set with a dimAmount of 0, so the screen behind the menu is not
            // visibly darkened.
            params.dimAmount = 0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
}
