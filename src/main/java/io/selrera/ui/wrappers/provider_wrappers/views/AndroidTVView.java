/*
 * Lists the Android TV devices of a media provider and handles pairing and removal. On its first
 * call onLoaded wires the search button. A search asks the remote to list devices on the RPC
 * thread and spins the refresh arrow for ten seconds. refreshContent rebuilds one row per media
 * item: tapping a row asks to pair it, and the row's edit area opens a floating remove menu, then
 * a confirmation dialog, then removeDevice. Pairing codes pass through the static pairingSession,
 * which a device-store listener fills just before it shows PairingDialogFragment. The remove menu
 * likewise receives its position and listener through static fields set by newInstance.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.MediaProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.AndroidTVProviderWrapper;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidTVView extends ProviderActivity<MediaProvider.MediaList, MediaProvider.DeviceStore, AndroidTVProviderSettings, AndroidTVProviderWrapper> {
    // Session handed from the pairing callback to the pairing dialog
    public static MediaProvider.DeviceStore.DeviceRemovedCallback pairingSession;
    private static final Logger logger = LoggerFactory.getLogger(AndroidTVView.class);
    /**
     * Holds the menu most recently opened, so the menu's own remove listener can dismiss it.
     */
    private RemoveDeviceMenuFragment removeMenu = null;

    private LinearLayout deviceList;
    /**
     * Keeps repeated onLoaded calls from wiring the search button again.
     */
    private boolean listenersSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_android_tv);

        // Looked up after the layout is set and before super.onCreate, so refreshContent has the
        // container ready.
        deviceList = (LinearLayout) findViewById(R.id.provider_android_tv_devices);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The static listener is an anonymous class that holds this activity. Clearing it keeps
        // the class-level field from holding a destroyed activity.
        RemoveDeviceMenuFragment.onRemoveClick = null;
        super.onDestroy();
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!listenersSet) {
            ((FrameLayout) findViewById(R.id.provider_android_tv_search)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same animation object is used to start the spinner and to cancel it
                    // later.
                    final Animation animation = HelpFunctions.createSpinnerAnimation();
                    final MediaProvider.DeviceStore deviceStore = getProvider().getRemote();
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // When the remote calls listen, the callback is stored in
                                // pairingSession before the dialog opens, so the apply button
                                // finds it.
                                deviceStore.listDevices(new MediaProvider.DeviceStore.DeviceListener() {
                                    @Override
                                    public void listen(MediaProvider.DeviceStore.DeviceRemovedCallback onDeviceRemoved) throws ServiceException {
                                        pairingSession = onDeviceRemoved;
                                        PairingDialogFragment popUp = new PairingDialogFragment();
                                        popUp.show(getSupportFragmentManager(), "Pairing");
                                    }
                                });
                            }catch (ServiceException e) {
                                logger.error("onFlicResume", e);
                            }
                        }
                    });
                    // The spinner starts right after the post, without waiting for the listing,
                    // and is cancelled after 10000 ms whether or not listing has finished.
                    HelpFunctions.startAnimation(AndroidTVView.this, animation, R.id.global_refresh_button_arrow, 1);
                    Android.getInstance().getHandler().postDelayed(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            HelpFunctions.cancelAnimation(animation);
                        }
                    }, 10000);
                }
            });
            listenersSet = true;
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // Every refresh discards all rows and builds them again from getItems. The id-to-row map
        // is local to each refresh, so removal closures only see rows from their own pass, and a
        // duplicate id keeps only the last row in the map.
        deviceList.removeAllViews();
        final HashMap<String, View> views = new HashMap<>();
        for (final MediaProvider.MediaItem mediaItem : getProvider().getData().getItems()) {
            // Inflated with no parent; the row gets its layout params when it is added to
            // deviceList at the end of the loop.
            View w = LayoutInflater.from(this).inflate(R.layout.provider_chrome_cast_item, null);
            views.put(mediaItem.getId(), w);

            TextView description = (TextView) w.findViewById(R.id.provider_chrome_cast_text);
            TextView title = (TextView) w.findViewById(R.id.provider_chrome_cast_title);
            final ImageView icon = (ImageView) w.findViewById(R.id.provider_chrome_cast_icon);
            LinearLayout edit = (LinearLayout) w.findViewById(R.id.provider_chrome_cast_edit);

            title.setText(mediaItem.getName());
            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_androidtv_icon));
            // isPlayable decides the label: true shows "Paired", and false shows "Click to pair".
            if(mediaItem.isPlayable()) {
                description.setText("Paired");
            } else {
                description.setText("Click to pair");
            }

            final MediaProvider.DeviceStore deviceStore = getProvider().getRemote();

            w.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap posts pairDevice for this item's id. It reaches the pairing dialog
                    // through the same listener path as a search.
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                deviceStore.pairDevice(mediaItem.getId(), new MediaProvider.DeviceStore.DeviceListener() {
                                    @Override
                                    public void listen(MediaProvider.DeviceStore.DeviceRemovedCallback onDeviceRemoved) throws ServiceException {
                                        pairingSession = onDeviceRemoved;
                                        PairingDialogFragment popUp = new PairingDialogFragment();
                                        popUp.show(getSupportFragmentManager(), "Pairing");
                                    }
                                });
                            } catch(ServiceException e) {
                                logger.error("providerUpdated", e);
                            }
                        }
                    });
                }
            });

            edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN opens the menu, but returning true consumes every touch
                    // event on the edit area.
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        // Raw screen coordinates become the menu's anchor, so the menu opens where
                        // the finger went down.
                        removeMenu = RemoveDeviceMenuFragment.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeMenu.dismiss();
                                // Continue posts removeDevice to the RPC thread, and the cancel
                                // action does nothing.
                                UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title), getResources().getString(R.string.global_provider_device_list_remove_device_text), new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    deviceStore.removeDevice(mediaItem.getId());
                                                    // The row is removed only after removeDevice returns; if that
                                                    // call fails the error is logged and the row stays.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The row is found by the item id in this refresh's
                                                            // map, then dropped from both the layout and the
                                                            // map.
                                                            deviceList.removeView(views.get(mediaItem.getId()));
                                                            views.remove(mediaItem.getId());
                                                        }
                                                    });
                                                } catch (ServiceException e) {
                                                    logger.error("providerUpdated", e);
                                                }
                                            }
                                        });
                                    }
                                }), new Pair2<CharSequence, Runnable>("CANCEL", new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }), true);
                            }
                        });
                        removeMenu.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });

            deviceList.addView(w);
        }
    }


    /**
     * An untitled dialog with a transparent window and full width, where the user enters a pairing
     * code. Apply sends the code to the stored pairingSession on the RPC thread and closes the
     * dialog at once, without waiting for the result.
     */
    public static class PairingDialogFragment extends DialogFragment  {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_android_tv_pairing);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // horizontalMargin is a fraction of the screen width. For example, a dpToPx(20) result
            // of 60 on a screen 1080 pixels wide gives 60 / 1080 ≈ 0.056.
            params.horizontalMargin = HelpFunctions.dpToPx(20) / (float) getResources().getDisplayMetrics().widthPixels;

            window.setAttributes(params);
            dialog.getWindow().setGravity(Gravity.CENTER);

            TextView title = (TextView) dialog.findViewById(R.id.popup_android_tv_title);
            title.setTypeface(UiService.Fonts.fontRegular);
            title.setText("Pairing Required");

            TextView info = (TextView) dialog.findViewById(R.id.popup_android_tv_text);
            info.setText("Enter code below and press apply");

            final EditText input = (EditText) dialog.findViewById(R.id.popup_android_tv_input);

            TextView applyButton = (TextView) dialog.findViewById(R.id.popup_android_tv_apply);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no stored session there is nothing to send the code to, so the dialog
                    // just closes.
                    if(pairingSession == null) {
                        dismiss();
                        return;
                    }
                    // The code is read on the UI thread before the post, because the EditText
                    // should not be touched from the RPC thread.
                    final String code = input.getText().toString();
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pairingSession.onDeviceRemoved(code);
                            } catch (ServiceException e) {
                                logger.error("onCreateDialog", e);
                            }
                        }
                    });
                    PairingDialogFragment.this.dismiss();
                }
            });

            dialog.show();
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            final FragmentActivity activity = getActivity();
            // The dismissal is passed on to the host activity only when it implements
            // OnDismissListener; otherwise nothing else is told.
            if (activity instanceof DialogInterface.OnDismissListener) ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    /**
     * A small popup with a single remove entry, drawn at the touch point. Its anchor and listener
     * are static, so each newInstance call overwrites them for every instance, and they must be
     * set before the dialog is created.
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

            // TOP|LEFT gravity makes x and y offsets from the top-left corner of the screen.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = (int) anchorX;
            // The menu is lifted above the touch point by the truncated pxToDp(400) value. For
            // example, a touch at y = 900 with a result of 150 places the menu at y = 750.
            params.y = (int) anchorY - (int) HelpFunctions.pxToDp(400);

            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            remove.setOnClickListener(onRemoveClick);

            dialog.getWindow().setAttributes(params);

            // Context.getDrawable exists only from Lollipop onward, so older devices keep the
            // default background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();

            return dialog;
        }

        @Override
        public void onStart()
        {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_DIM_BEHIND stays set, but a dimAmount of 0 means nothing behind the menu is
            // visibly darkened.
            params.dimAmount = 0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
}
