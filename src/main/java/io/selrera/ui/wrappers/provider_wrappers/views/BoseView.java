/*
 * Shows the speaker group as a list of rows, one per connected device, and lets the user search
 * for speakers, select one by tapping it, or remove one. Each call on the remote provider is
 * posted to RPCThreads so it runs off the UI thread, and any view change that follows is sent back
 * with runOnUiThread. onLoaded wires the search button once and builds the first list, while
 * refreshContent rebuilds every row from the wrapper's data each time it runs. Removal starts from
 * a small popup, BoseMenuDialog, which gets its screen position and click listener through static
 * fields.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.BoseProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.BoseProviderWrapper;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoseView extends ProviderActivity<SpeakerProviders.SpeakerGroup, SpeakerProviders.SpeakerProvider, BoseProviderSettings, BoseProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(BoseView.class);

    private LinearLayout deviceList;
    /**
     * Holds the popup most recently opened from any row. The popup's remove action dismisses
     * through this field at click time, so it acts on the newest dialog.
     */
    private BoseMenuDialog menuDialog = null;

    /**
     * Set once onLoaded has wired the search button, so later onLoaded calls neither add listeners
     * again nor rebuild the list from there.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById can find the device container, and deviceList
        // is assigned before super.onCreate runs so it is already set for anything the superclass
        // does there.
        setContentView(R.layout.provider_bose);
        deviceList = ((LinearLayout) findViewById(R.id.provider_bose_devices));
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes a speaker id to the remote provider's setCallback on an RPC thread. Both result
     * callbacks are empty, so the screen shows nothing about the outcome, and a ServiceException
     * is only logged. A row tap calls it, and so does each speaker the search reports.
     */
    private void updateProvider(String id) {
        // Read on the calling thread and captured by the task, so the task uses the provider the
        // wrapper returned at the moment of the call.
        SpeakerProviders.SpeakerProvider provider = getProviderWrapper().getRemoteProvider();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    provider.setCallback(id, new SpeakerProviders.SpeakerProvider.ResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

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
        if (!initialized) {
            // Captured once inside the one-time branch, so every later search click uses this same
            // provider object.
            final SpeakerProviders.SpeakerProvider provider = getProviderWrapper().getRemoteProvider();
            ((FrameLayout) findViewById(R.id.provider_bose_search)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner on the shared refresh arrow keeps running until stopRunnable
                    // cancels it: on onStop, on onError, or when setListener itself throws.
                    final Animation animation = HelpFunctions.createSpinnerAnimation();
                    HelpFunctions.startAnimation(BoseView.this, animation, R.id.global_refresh_button_arrow, 1);
                    final Runnable stopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            HelpFunctions.cancelAnimation(animation);
                        }
                    };
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each speaker the listener reports goes to updateProvider, which
                                // posts a further RPC task, while onStop and onError only end the
                                // spinner.
                                provider.setListener(new SpeakerProviders.SpeakerProvider.SpeakerListener() {
                                    @Override
                                    public void onSpeakerAdded(String id) throws ServiceException {
                                        updateProvider(id);
                                    }

                                    @Override
                                    public void onStop() throws ServiceException {
                                        // Listener callbacks can arrive off the UI thread, so
                                        // cancelling the animation goes through runOnUiThread.
                                        runOnUiThread(stopRunnable);
                                    }

                                    @Override
                                    public void onError() throws ServiceException {
                                        runOnUiThread(stopRunnable);
                                    }
                                });
                            } catch (ServiceException e) {
                                // If registration fails, no listener exists to report a stop, so
                                // the spinner is cancelled here before the error is logged.
                                runOnUiThread(stopRunnable);
                                logger.error("", e);
                            }
                        }
                    });
                }
            });

            initialized = true;
            refreshContent();
        }
    }


    @Override
    protected void refreshContent() {
        // Every rebuild starts from an empty container, so rows do not pile up across calls.
        deviceList.removeAllViews();
        // Maps a device id to its row for this rebuild only. The remove tasks capture it, so a
        // removal finds the row built in the same pass. If two devices share an id, the later row
        // replaces the earlier one in the map.
        final HashMap<String, View> viewHashMap = new HashMap<>();
        SpeakerProviders.SpeakerGroup data = getProviderWrapper().getData();

        for (SpeakerProviders.ConnectedDevice c : data.getDevices()) {
            final SpeakerProviders.ConnectedDevice device = c;
            // Inflated with no parent; addView at the end of the loop attaches it to the list.
            View item = LayoutInflater.from(this).inflate(R.layout.provider_bose_item, null);
            viewHashMap.put(device.getId(), item);

            TextView descriptionView = (TextView) item.findViewById(R.id.provider_bose_text);
            TextView title = (TextView) item.findViewById(R.id.provider_bose_title);
            ImageView iconView = (ImageView) item.findViewById(R.id.provider_bose_icon);
            LinearLayout edit = (LinearLayout) item.findViewById(R.id.provider_bose_edit);
            title.setText(device.getName());
            iconView.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_sonos_connected));
            descriptionView.setText(device.getIp());

            // Captured by this row's remove task and fixed at rebuild time.
            final SpeakerProviders.SpeakerProvider provider = getProviderWrapper().getRemoteProvider();

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateProvider(device.getId());
                }
            });

            edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press opens the popup, at the raw screen point of the touch; move
                    // and up events open nothing.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        menuDialog = BoseMenuDialog.newInstance(event.getRawX(), event.getRawY(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is closed first, so only the confirmation dialog
                                // remains on screen.
                                menuDialog.dismiss();
                                // Asks for confirmation with a continue button that runs the
                                // removal and a CANCEL button that does nothing.
                                UiService.getInstance().showDialog(getResources().getString(R.string.global_provider_device_list_remove_device_title),
                                        getResources().getString(R.string.global_provider_device_list_remove_device_text), new Pair2<CharSequence, Runnable>(getResources().getString(R.string.popup_disable_continue), new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        // The remove call goes to an RPC thread, and the row is
                                        // taken off screen only after the call returns. On failure
                                        // the error is logged and the row stays on screen.
                                        RPCThreads.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    provider.removeSpeaker(device.getId());
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            deviceList.removeView(viewHashMap.get(device.getId()));
                                                            viewHashMap.remove(device.getId());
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
                        menuDialog.show(getSupportFragmentManager(), "myDialogFragment");
                    }
                    // Returning true for every event consumes the whole touch sequence on the edit
                    // area.
                    return true;
                }
            });

            // Rows appear in the order getDevices returns them.
            deviceList.addView(item);
        }
    }

    /**
     * Borderless popup anchored at a screen point, with one remove entry. x, y and removeListener
     * are static, so all instances share them, and the last newInstance call decides what the next
     * created dialog uses.
     */
    public static class BoseMenuDialog extends DialogFragment {
        static float x;
        static float y;
        static View.OnClickListener removeListener;

        /**
         * Creates the menu dialog; the touch position and the remove listener
         * are kept in static fields for onCreateDialog.
         */
        public static BoseMenuDialog newInstance(float x, float y, View.OnClickListener removeListener) {
            BoseMenuDialog f = new BoseMenuDialog();

            Bundle args = new Bundle();
            // The arguments bundle carries only this title. The position and listener travel
            // through the static fields and are not stored in it.
            args.putString("title", "My Fragment");
            f.setArguments(args);

            BoseMenuDialog.x = x;
            BoseMenuDialog.y = y;
            BoseMenuDialog.removeListener = removeListener;

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // requestFeature must come before setContentView, because a window feature cannot be
            // requested once content has been added.
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_bose_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With top-left gravity, the x and y set below act as offsets from the top-left corner
            // of the screen.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.x = (int) x;
            // Each term is cut to an int separately. A touch at y 900.7 gives 900, then the
            // truncated result of pxToDp(400) is subtracted, shifting the popup up from the touch
            // point by that amount.
            layoutParams.y = (int) y - ((int) HelpFunctions.pxToDp(400));
            TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            remove.setOnClickListener(removeListener);
            dialog.getWindow().setAttributes(layoutParams);
            // Context.getDrawable exists only from API 21, so older devices keep the layout's own
            // background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }
            dialog.show();
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the static reference to the listener, which reaches the activity through its
            // captured variables, once the fragment is destroyed.
            removeListener = null;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The dim flag is set with an amount of zero, so the area behind the popup is not
            // darkened.
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

}
