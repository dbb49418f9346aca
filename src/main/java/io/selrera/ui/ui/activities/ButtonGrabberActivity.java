/*
 * Lets the user pick one verified Flic button from a list and grab it for the calling activity,
 * returning the grab result to that caller. The launching intent must supply a 32-byte token, a
 * nonzero interface id and an app id; otherwise the activity cancels and finishes.
 * reloadButtonList reads button state on a worker thread and posts one row per verified button to
 * the UI thread, and the scan listener rebuilds the list on connect, disconnect and ready events.
 * A Bluetooth warning indicator is kept current between onResume and onPause, and onDestroy
 * removes the listeners by the keys derived from this instance. MessageDialog builds the styled
 * alert dialogs used for info and errors.
 */
package io.selrera.ui.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Grabber;
import io.selrera.core.android.thirdparty.FlicBinder.GrabCallback;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.core.util.Pair2;
import io.selrera.services.java.LocalManager;
import io.selrera.ui.R;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.HelpFunctions;

import java.util.HashMap;

public class ButtonGrabberActivity extends Activity {

    /**
     * Grab token taken from the launching intent; onCreate accepts it only when it is exactly 32
     * bytes long.
     */
    private byte[] token;
    /**
     * Read from the intfId extra, which defaults to 0 when absent; 0 makes onCreate cancel the
     * activity.
     */
    private long interfaceId;
    private String appId;
    /**
     * Set when a row is tapped and cleared only when a grab fails, so further taps are ignored
     * while a grab runs. It is read and written only on the UI thread.
     */
    private boolean grabInProgress;
    /**
     * Incremented by each reloadButtonList call; row-building tasks from an older call compare
     * against it and drop themselves.
     */
    private int reloadGeneration;
    /**
     * Stays null when the intent is rejected, which turns reloadButtonList into a no-op.
     */
    private LinearLayout buttonList;
    /**
     * Maps a button name to its icon in the current list so the press animation can find it; a
     * reload overwrites the entry for the same name.
     */
    private final HashMap<String, ImageView> iconViews = new HashMap<>();

    /**
     * Unique per activity instance through identityHashCode. It is used as the manager listener id
     * and passed to removeScanListener in onDestroy.
     */
    private final String ownerKey = "ButtonGrabberActivity.onCreate" + System.identityHashCode(this);
    /** The id of the listener that reloadButtonList adds to each button, removed in onDestroy. */
    private final String animationKey = "ButtonGrabberActivity.addAnimation" + System.identityHashCode(this);
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver bluetoothReceiver;
    View bluetoothIndicator;
    /**
     * Null until a state is known, so the first broadcast after creation always updates the
     * indicator.
     */
    Boolean bluetoothOn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Show over the lock screen and keep the screen on while grabbing
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_grabber);

        bluetoothIndicator = findViewById(R.id.activity_bluetooth_indicator);

        Intent intent = getIntent();

        token = intent.getByteArrayExtra("token");
        interfaceId = intent.getLongExtra("intfId", 0);
        appId = intent.getStringExtra("appId");

        // Any missing or malformed extra cancels the launch. The header set-up below still runs
        // after finish() is requested.
        if (token == null || token.length != 32 || interfaceId == 0 ||  appId == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            buttonList  = findViewById(R.id.button_grabber_list);

            // Builds the initial list; later rebuilds come from the scan listener callbacks.
            reloadButtonList();
        }

        TextView headerText = findViewById(R.id.toolbar_button_grabber_text);
        headerText.setText(getResources().getString(R.string.activity_button_grabber_title));

        LinearLayout headerInfo = findViewById(R.id.toolbar_button_grabber_info);
        headerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions are null, so the dialog gets a single OK button that only dismisses
                // it.
                new MessageDialog(Android.getInstance().getApplication().getString(R.string.activity_button_grabber_info_title),
                        Android.getInstance().getApplication().getString(R.string.activity_button_grabber_info_text),
                        null,null).createDialog(ButtonGrabberActivity.this).show();
            }
        });

        LinearLayout headerArrow = findViewById(R.id.toolbar_button_grabber_back);
        headerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Leaves without calling setResult, so the caller receives the default canceled
                // result.
                finish();
            }
        });
        // Context.getDrawable exists only from API 21, so older devices keep the backgrounds from
        // the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerArrow.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            headerInfo.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
        }

        // The scan listener is registered on the worker thread. Its callbacks post reloads back to
        // the UI thread because reloadButtonList touches views.
        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                FlicManager.getInstance().addScanListener(new FlicManager.ScanListener() {

                    @Override
                    public String getId() {
                        return ownerKey;
                    }

                    @Override
                    public void onButtonDiscovered(final FlicManager.ButtonState buttonState) {
                    }

                    // Connect, disconnect and ready events rebuild the list so status text and
                    // icon opacity follow the new state; discovery, change, removal and connection
                    // failures are ignored.
                    @Override
                    public void onButtonConnected(String uuid) {
                        runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                reloadButtonList();
                            }
                        });
                    }

                    @Override
                    public void onButtonChanged(final FlicManager.ButtonState buttonState) {
                    }

                    @Override
                    public void onButtonRemoved(final FlicManager.ButtonState buttonState) {
                    }

                    @Override
                    public void onButtonConnectionFailed(String uuid, int reason) {
                    }

                    @Override
                    public void onButtonDisconnected(String uuid, int reason) {
                        runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                reloadButtonList();
                            }
                        });
                    }

                    @Override
                    public void onButtonReady(String uuid) {
                        runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                reloadButtonList();
                            }
                        });
                    }

                });

            }
        });
        // Treats any state other than STATE_ON as off, including a missing extra read as -1. The
        // indicator is only touched when the value differs from the last known one.
        bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    boolean enabled = false;
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        enabled = true;
                    }
                    if (bluetoothOn == null || bluetoothOn != enabled) {
                        bluetoothOn = enabled;
                        updateBluetoothIndicator(bluetoothOn);
                    }
                }
            }
        };

    }

    /**
     * Reads the adapter state directly because changes made while paused were not received. A
     * device without an adapter counts as Bluetooth off, so the indicator is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBluetoothReceiver();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter!=null) {
            bluetoothOn = bluetoothAdapter.isEnabled();
            updateBluetoothIndicator(bluetoothOn);
        } else {
            bluetoothOn = false;
            updateBluetoothIndicator(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered once per resumed
        // period.
        unregisterBluetoothReceiver();
    }


    private void registerBluetoothReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, intentFilter);

    }

    private void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * The indicator is a warning: hidden while Bluetooth is on, shown while it is off.
     */
    private void updateBluetoothIndicator(boolean is_bluetooth_on) {
        if (is_bluetooth_on) {
            bluetoothIndicator.setVisibility(View.GONE);
        } else {
            bluetoothIndicator.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the button list in two hops: it clears rows on the UI thread, then reads buttons on
     * the worker thread and posts one row-building task per verified button back to the UI thread.
     * Called only from the UI thread, so reloadGeneration is never raced.
     */
    private void reloadButtonList() {
        if (buttonList == null) {
            return;
        }
        buttonList.removeAllViewsInLayout();
        // Example: two quick calls take generations 1 and 2. Tasks from the first then see
        // reloadGeneration 2, not 1, and return, so only the second call's rows appear.
        final int generation = ++reloadGeneration;
        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread and posts its tasks in the order getButtons returns
                // them, so rows keep that order.
                for (final FlicManager.ButtonState buttonState : FlicManager.getInstance().getButtons()) {

                    // The press-animation listener is added for every button, verified or not,
                    // under animationKey so onDestroy can remove it.
                    FlicManager.getInstance().addButtonListener(buttonState.name, new FlicManager.ManagerListener() {
                        @Override
                        public String getId() {
                            return animationKey;
                        }

                        @Override
                        public void onButtonClickOrHold(String uuid, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
                        }

                        @Override
                        public void onButtonUpOrDown(final String name, boolean wasQueued, int timeDiff, boolean isUp, final boolean isDown) {
                            // Only a press-down animates. The map lookup runs on the UI thread,
                            // where iconViews is filled, and a button that has no row yet is
                            // skipped.
                            if (isDown) {
                                runOnUiThread(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        if (iconViews.get(name) != null) {
                                            YoYo.with(Techniques.RubberBand).duration(300).playOn(iconViews.get(name));
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onButtonConnectionFailed(String uuid, int reason) {
                        }

                        @Override
                        public void onButtonDisconnected(String uuid, int reason) {
                        }

                        @Override
                        public void onButtonReady(String uuid, String buttonUuid) {
                        }

                        @Override
                        public void onReadRemoteRssi(String uuid, int rssi, int status) {
                        }

                        @Override
                        public void onButtonSingleOrDoubleClick(String uuid, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
                        }

                        @Override
                        public void onButtonConnected(String uuid) {
                        }

                        @Override
                        public void onButtonSingleOrDoubleClickOrHold(String uuid, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
                        }

                    });

                    final String name = buttonState.name;

                    // Unverified buttons get no row and therefore can't be grabbed.
                    if (!buttonState.verified) {
                        continue;
                    }

                    // Asks the manager for a fresh signal-strength reading for this button.
                    FlicManager.getInstance().getRssi(buttonState.name);

                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            // Drops rows from a superseded reload so the list does not show the
                            // same button twice.
                            if (generation != reloadGeneration) {
                                return;
                            }
                            View ConvertView = LayoutInflater.from(ButtonGrabberActivity.this).inflate(R.layout.flic_button_list_item, null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ConvertView.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
                            }
                            TextView status = ConvertView.findViewById(R.id.activity_buttongrabber_text);
                            TextView deviceNametext = ConvertView.findViewById(R.id.activity_buttongrabber_title);
                            ImageView icon = ConvertView.findViewById(R.id.activity_buttongrabber_icon);
                            // The title uses the local manager's record of the button, falling
                            // back to "Unknown" when none is found, combined with the uuid by
                            // ButtonNames.
                            Manager.Button button = LocalManager.getInstance().findButton(buttonState.name);
                            deviceNametext.setText(ButtonNames.getDisplayName(button != null ? button.name : "Unknown", buttonState.uuid));
                            if (buttonState.connected) {
                                status.setText(getResources().getString(R.string.global_provider_device_list_connected));
                            } else {
                                status.setText(getResources().getString(R.string.global_provider_device_list_disconnected));
                            }
                            icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), HelpFunctions.getFlicDrawable(buttonState)));
                            // Full opacity only for a paired button that is not actively
                            // disconnected; for example, a paired button with activeDisconnect set
                            // shows at 0.5.
                            if (buttonState.paired && !buttonState.activeDisconnect) {
                                icon.setAlpha(1);
                            } else {
                                icon.setAlpha(.5f);
                            }
                            // Registered by name so the press listener above can animate this
                            // row's icon.
                            iconViews.put(buttonState.name, icon);
                            ConvertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Guards against a second grab while one is running. The flag
                                    // is cleared only on error, since success finishes the
                                    // activity.
                                    if (grabInProgress) {
                                        return;
                                    }

                                    grabInProgress = true;

                                    Threads.getInstance().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs the grab off the UI thread with the intent's
                                            // interface id, app id and token. Both callbacks hop
                                            // to the UI thread before touching dialogs or the
                                            // activity result.
                                            Grabber.getInstance().grab(interfaceId, buttonState.name, appId, token, new GrabCallback() {

                                                // Kept in the callback so onResult can dismiss the
                                                // dialog that onStarted showed.
                                                ProgressDialog progressDialog;

                                                @Override
                                                public void onStarted() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog = new ProgressDialog(ButtonGrabberActivity.this);
                                                            progressDialog.setTitle(getResources().getString(R.string.activity_button_grabber_grabbing_title));
                                                            // Not cancelable, so it stays on screen until
                                                            // onResult dismisses it.
                                                            progressDialog.setCancelable(false);
                                                            progressDialog.setMessage(getResources().getString(R.string.activity_button_grabber_grabbing_text));
                                                            progressDialog.show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResult(final String errorMessage, final Intent data) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Null when onStarted was never called for this
                                                            // grab.
                                                            if (progressDialog != null) {
                                                                progressDialog.dismiss();
                                                            }
                                                            // A non-null message means failure: it is shown and
                                                            // taps are re-enabled so another button can be
                                                            // tried. Otherwise the returned intent becomes the
                                                            // activity result.
                                                            if (errorMessage != null) {
                                                                AlertDialog dialog = new MessageDialog("Error", errorMessage, null, null).createDialog(ButtonGrabberActivity.this);
                                                                dialog.show();
                                                                grabInProgress = false;
                                                            } else {
                                                                setResult(RESULT_OK, data);
                                                                finish();
                                                            }
                                                        }
                                                    });
                                                }

                                            });
                                        }
                                    });
                                }
                            });

                            // The row is appended only after its icon is mapped and its click
                            // handler is set.
                            buttonList.addView(ConvertView);
                        }
                    });


                }
            }

        });

    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs on the worker thread, using the same ownerKey that the manager listener was
        // registered with, and the id that reloadButtonList gave each button's listener.
        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                FlicManager.getInstance().removeScanListener(ownerKey);
                for (FlicManager.ButtonState buttonState : FlicManager.getInstance().getButtons()) {
                    FlicManager.getInstance().removeButtonListener(buttonState.name, animationKey);
                }
            }
        });
    }

    /**
     * Holds a title, a message and optional label-plus-action pairs, and builds a new AlertDialog
     * from them on each createDialog call.
     */
    public static class MessageDialog {
        private CharSequence mTitle, message;
        private Pair2<CharSequence, Runnable> positiveAction, negativeAction;

        /**
         * Either action may be null. A pair's first element is the button label and its second is
         * run before the dialog is dismissed.
         */
        MessageDialog(CharSequence title, CharSequence message, Pair2<CharSequence, Runnable> positiveAction, Pair2<CharSequence, Runnable> negativeAction) {
            mTitle = title;
            this.message = message;
            this.positiveAction = positiveAction;
            this.negativeAction = negativeAction;
        }

        public AlertDialog createDialog(Context context) {
            // Becomes true only when no positive action is given, and is reset when a negative
            // action is given.
            boolean needsOkButton = false;
            TextView view = new TextView(context);
            view.setTypeface(UiService.Fonts.fontLight);
            // Pads the message 25dp left and right and 10dp top and bottom.
            view.setPadding((int) HelpFunctions.dpToPx(25), (int) HelpFunctions.dpToPx(10), (int) HelpFunctions.dpToPx(25), (int) HelpFunctions.dpToPx(10));
            view.setTextSize(16);
            view.setTextColor(context.getResources().getColor(R.color.gray2));
            final SpannableString s = new SpannableString(message);

            // Web addresses in the message become link spans; LinkMovementMethod makes those spans
            // respond to taps.
            android.text.util.Linkify.addLinks(s, Linkify.WEB_URLS);
            view.setText(s);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            TextView title = new TextView(context);
            title.setPadding((int) HelpFunctions.dpToPx(25), (int) HelpFunctions.dpToPx(10), (int) HelpFunctions.dpToPx(25), (int) HelpFunctions.dpToPx(10));
            title.setTextSize(20);
            title.setTextColor(context.getResources().getColor(R.color.gray2));
            title.setTypeface(UiService.Fonts.fontRegular);

            // The builder starts with a yes-labeled positive button that only dismisses. With both
            // actions null it is replaced by OK; with only a negative action, the yes button stays
            // beside the negative one.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(mTitle)
                    .setView(view)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            if (positiveAction != null) {
                builder.setPositiveButton(positiveAction.getFirst(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The action runs before dismissal, while the dialog is still showing.
                        positiveAction.getSecond().run();
                        dialog.dismiss();
                    }
                });
            } else {
                needsOkButton = true;
            }
            if (negativeAction != null) {
                builder.setNegativeButton(negativeAction.getFirst(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        negativeAction.getSecond().run();
                        dialog.dismiss();
                    }
                });
                // An OK button is only added when no action is given at all
                needsOkButton = false;
            }
            if (needsOkButton) {
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            }

            final AlertDialog dialog = builder.create();
            // Button fonts are set in onShow, once the dialog's buttons exist; each button is
            // null-checked because a dialog may have no negative button.
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE)!=null) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiService.Fonts.fontRegular);
                    }
                    if (dialog.getButton(AlertDialog.BUTTON_POSITIVE)!=null) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiService.Fonts.fontRegular);
                    }
                }
            });
            // Returned unshown, so callers must call show() themselves.
            return dialog;
        }
    }

}
