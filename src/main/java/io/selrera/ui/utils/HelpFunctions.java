/*
 * Static helpers for the UI layer: converting cached button configurations and actions to and from
 * mirror snapshots, dp/px conversion, notifications and sounds, status bar tinting, the update and
 * Bluetooth banners in an activity's layout, mapping button colors and SPU kinds to color triples
 * and drawables, dialogs, height and rotation animations, rendering a task icon into a bitmap
 * drawable, and color arithmetic. Most helpers reach resources and system services through the
 * application returned by Android.getInstance(), so they depend on that singleton already holding
 * it. The two banner helpers share the activity_indicator_content container and the shadow view:
 * each computes their visibility from the stored update flag, the Bluetooth state and the Settings
 * toggles, so the two stay consistent whichever one runs last. Both register listeners under fixed
 * string keys that the matching remove methods use to unregister.
 */
package io.selrera.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Bluetooth;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.mirrors.actions.ActionListMirror;
import io.selrera.service.mirrors.actions.ActionSnapshot;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.services.UiService;
import io.selrera.ui.services.UpdateAndStorage;
import io.selrera.ui.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpFunctions {
    public static int DEVICE_TYPE_ALARM = 3;
    public static boolean active;
    /**
     * Substituted for FLIC_COLOR_UNKNOWN by getButtonColors, getButtonStateDrawable,
     * getFlicDrawable and getRippleColor before they switch, so a button of unknown color is drawn
     * with the turquoise/mint assets.
     */
    private static Color defaultColor = Color.FLIC_COLOR_TURQUOISE;

    /**
     * The "device_type" values: a config's screens pass DEVICE_TYPE_CONFIG, a task's
     * DEVICE_TYPE_TASK, a button's DEVICE_TYPE_BUTTON and an alarm's DEVICE_TYPE_ALARM.
     */
    public static final int DEVICE_TYPE_BUTTON = 0, DEVICE_TYPE_CONFIG = 1, DEVICE_TYPE_TASK = 2;

    /**
     * Builds the mirror from the config's first, second and third action lists, in that order, so
     * each list keeps its slot position in the resulting ActionSets.
     */
    public static ManagerMirror.ActionSets toMirrorButton(ButtonConfig buttonConfig) {
        return new ManagerMirror.ActionSets(toMirrorActionList(buttonConfig.getFirst()),
                toMirrorActionList(buttonConfig.getSecond()),
                toMirrorActionList(buttonConfig.getThird()));
    }

    /**
     * Converts the actions one by one in iteration order, so the mirror lists them in the same
     * order as the cache; an empty list gives an empty mirror.
     */
    public static ActionListMirror toMirrorActionList(ActionList actions) {
        List<ActionSnapshot> list = new ArrayList<>();
        for (Action action : actions.getActions())
            list.add(toMirrorAction(action));
        return new ActionListMirror(list);
    }

    /**
     * Passes type, uuid, data and params straight into the snapshot constructor, field for field.
     */
    public static ActionSnapshot toMirrorAction(Action action) {
        return new ActionSnapshot(action.getType(), action.getUuid(), action.getData(), action.getParams());
    }

    /**
     * Inverse of toMirrorAction: the snapshot's settings fill the same constructor position that
     * params came from.
     */
    public static Action toCacheAction(ActionSnapshot actionSnapshot) {
        return new Action<>(actionSnapshot.getType(), actionSnapshot.getUuid(), actionSnapshot.getData(), actionSnapshot.getSettings());
    }

    /**
     * Divides by the density factor densityDpi / 160, where 160 dpi is the one-to-one baseline. At
     * 480 dpi the factor is 3, so 90 px becomes 30 dp.
     */
    public static float pxToDp(final float px) {
        return px / (Android.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Multiplies by the same factor pxToDp divides by; at 480 dpi, 15 dp becomes 45 px. Callers
     * here cast the result to int, which truncates any fraction.
     */
    public static float dpToPx(final float dp) {
        return dp * (Android.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Posts through NotificationManager under the given id, so a later call with the same id
     * replaces the earlier notification; mMessageNumber becomes the number shown with it. Every
     * call also vibrates for 500 ms, whatever the content.
     */
    public static void showNotification(String msg, String text, int mMessageNumber, int id) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(Android.getInstance().getApplication())
                        .setSmallIcon(R.drawable.app_icon)
                        .setNumber(mMessageNumber)
                        .setContentTitle(msg)
                        .setContentText(text);

        NotificationManager notificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, mBuilder.build());

        Vibrator v = (Vibrator) Android.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        v.vibrate(500);

    }

    /**
     * Plays a raw sound resource once. MediaPlayer.create returns null when the resource can't be
     * prepared, and then nothing happens. The completion listener releases the player when
     * playback ends, so no caller has to keep or free it.
     */
    public static void playSound(int id, boolean play) {
        MediaPlayer mMediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), id);

        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
                mp.release();

            }
        });

        // play forces playback; otherwise the ringer mode decides, and only RINGER_MODE_NORMAL
        // plays.
        if (play) {
            mMediaPlayer.start();
        } else {
            AudioManager am = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);

            final int mode = am.getRingerMode();

            // Silent and vibrate modes release the player at once, since the completion listener
            // would never run for a player that never started.
            if (mode == AudioManager.RINGER_MODE_SILENT) {
                mMediaPlayer.release();
            } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.release();
            }

        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Zero means "use the default": the hub status color while a BLE connection is up, the
        // base status color otherwise. Because of this, fully transparent black (0) can't be
        // passed as a literal color.
        if (color == 0) {
            if (MirrorConnector.getInstance().isBleConnected() == true) {
                color = ContextCompat.getColor(activity, R.color.base_color_status_hub);
            } else {
                color = ContextCompat.getColor(activity, R.color.base_color_status);
            }
        }
        // On Lollipop and newer the window colors its own status bar, but only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared; without both,
        // setStatusBarColor shows no change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(color);
        } else {
            // Older releases have no status bar color API, so a tint manager colors the status bar
            // and the navigation bar with the same color.
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(color);
        }
    }

    /**
     * Returns the default display's width and its height less the status bar. For a 1080 by 1920
     * display with a 72 px status bar the result is (1080, 1848).
     */
    public static Pair<Integer, Integer> getDisplaySize(FragmentActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y - getStatusBarHeight(activity);
        return new Pair<>(width, height);
    }

    public static int getStatusBarHeight(FragmentActivity activity) {
        int result = 0;
        // Looks the platform's "status_bar_height" dimension up by name; getIdentifier returns 0
        // when no such resource exists, and the height then stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Registers a keyed listener under "HelpFunctions.setUpdateIndicator", the key
     * removeUpdateIndicator uses to take it off again, then sets the banner from the stored update
     * flag. The layout must contain activity_update_indicator_title, since the typeface is set on
     * that view without a null check.
     */
    public static void setUpdateIndicator(final BaseActivity activity) {

        UpdateAndStorage.getInstance().addListener(new UpdateAndStorage.Keyed() {
            @Override
            public String getKey() {
                return "HelpFunctions.setUpdateIndicator";
            }
        });

        updateIndicatorVisibility(activity, UpdateAndStorage.getInstance().isUpdateAvailable());

        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                TextView upIndicator = ((TextView) activity.findViewById(R.id.activity_update_indicator_title));

                upIndicator.setTypeface(UiService.Fonts.fontRegular);
            }
        });


    }

    public static void removeUpdateIndicator() {
        UpdateAndStorage.getInstance().removeListener("HelpFunctions.setUpdateIndicator");
    }

    /**
     * Shows a non-cancelable dialog, so only its two buttons can close it. The positive button
     * opens the store details page and cancels the dialog; the negative button runs the caller's
     * listener, which is then responsible for closing the dialog.
     */
    public static void showUpdateDialog(final BaseActivity activity, final DialogInterface.OnClickListener hideListener) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        builder.setMessage(Android.getInstance().getApplication().getString(R.string.global_update_text))
                .setTitle(R.string.global_update_title)
                .setPositiveButton(Android.getInstance().getApplication().getString(R.string.global_update_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Tries the store app's market: scheme first. FLAG_ACTIVITY_NEW_TASK
                            // is required because the activity is started from the application
                            // context, not from an activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=io.flic.app"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Android.getInstance().getApplication().startActivity(intent);
                        } catch (ActivityNotFoundException ane) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=io.flic.app"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Android.getInstance().getApplication().startActivity(intent);
                        }
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(Android.getInstance().getApplication().getString(R.string.popup_hide), hideListener);
        android.app.AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Reads the Bluetooth state and the stored update flag on the calling thread and applies the
     * result on the UI thread. Does nothing when the layout has no activity_update_indicator. The
     * update banner itself follows the updateAvailable argument, while the shared container
     * follows the stored flag.
     */
    private static void updateIndicatorVisibility(final BaseActivity activity, final boolean updateAvailable) {
        final boolean btEnabled = Bluetooth.getInstance().isEnabled();
        final boolean storedUpdateAvailable = UpdateAndStorage.getInstance().isUpdateAvailable();

        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {

                if (activity.findViewById(R.id.activity_update_indicator) != null) {

                    // The container shows when either banner wants to be visible: a stored update
                    // with its setting on, or Bluetooth off with its setting on. Example: no
                    // update and Bluetooth off with the Bluetooth setting on still shows the
                    // container, for the Bluetooth banner.
                    if (((storedUpdateAvailable && Settings.isUpdateIndicator()) || (!btEnabled && Settings.isBtIndicator()))) {
                        if (activity.findViewById(R.id.activity_indicator_content) != null) {
                            activity.findViewById(R.id.activity_indicator_content).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (activity.findViewById(R.id.activity_indicator_content) != null) {
                            activity.findViewById(R.id.activity_indicator_content).setVisibility(View.GONE);
                        }
                    }

                    // A visible update banner replaces the shadow, and tapping it opens the update
                    // dialog, whose hide button just cancels the dialog.
                    if (updateAvailable && Settings.isUpdateIndicator()) {
                        activity.findViewById(R.id.activity_update_indicator).setVisibility(View.VISIBLE);
                        if (activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive) != null) {
                            activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive).setVisibility(View.GONE);
                        }

                        activity.findViewById(R.id.activity_update_indicator).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUpdateDialog(activity, new DialogInterface.OnClickListener() {

                                    public void onClick(android.content.DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                            }
                        });
                    } else {
                        activity.findViewById(R.id.activity_update_indicator).setVisibility(View.GONE);

                        // The shadow returns only when the Bluetooth banner is not showing either,
                        // i.e. Bluetooth is on or its banner setting is off, mirroring the test in
                        // updateBluetoothIndicator.
                        if ((btEnabled || !Settings.isBtIndicator()) && activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive) != null) {
                            activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers a listener under "HelpFunctions.setBluetoothIndicator" that redraws the banner
     * with the new state on every Bluetooth change, then draws it once with the current state.
     * removeBluetoothIndicator must be called with the same key to stop the updates. The layout
     * must contain global_bluetooth_disabled_title, because its typeface is set without a null
     * check.
     */
    public static void setBluetoothIndicator(final BaseActivity activity) {
        Bluetooth.getInstance().addListener(new Bluetooth.Listener() {
            @Override
            public void onStateChanged(boolean enabled) {
                updateBluetoothIndicator(activity, enabled);
            }

            @Override
            public String getKey() {
                return "HelpFunctions.setBluetoothIndicator";
            }
        });

        updateBluetoothIndicator(activity, Bluetooth.getInstance().isEnabled());

        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                TextView bleIndicator = ((TextView) activity.findViewById(R.id.global_bluetooth_disabled_title));

                bleIndicator.setTypeface(UiService.Fonts.fontRegular);
            }
        });
    }

    public static void removeBluetoothIndicator() {
        Bluetooth.getInstance().removeListener("HelpFunctions.setBluetoothIndicator");
    }

    /**
     * The banner follows the enabled argument, while the shared container uses the Bluetooth state
     * read at call time, so both inputs should agree when this is called. Does nothing when the
     * layout lacks activity_bluetooth_indicator.
     */
    public static void updateBluetoothIndicator(final Activity activity, final boolean enabled) {

        final boolean updateAvailable = UpdateAndStorage.getInstance().isUpdateAvailable();
        final boolean btEnabled = Bluetooth.getInstance().isEnabled();

        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {

                if (activity.findViewById(R.id.activity_bluetooth_indicator) != null) {

                    if (((updateAvailable && Settings.isUpdateIndicator()) || (!btEnabled && Settings.isBtIndicator()))) {

                        if (activity.findViewById(R.id.activity_indicator_content) != null) {
                            activity.findViewById(R.id.activity_indicator_content).setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (activity.findViewById(R.id.activity_indicator_content) != null) {
                            activity.findViewById(R.id.activity_indicator_content).setVisibility(View.GONE);
                        }
                    }

                    // The Bluetooth banner hides when Bluetooth is on or its setting is off. The
                    // shadow then comes back unless the update banner is up, since that banner
                    // hides the shadow.
                    if (enabled || !Settings.isBtIndicator()) {

                        activity.findViewById(R.id.activity_bluetooth_indicator).setVisibility(View.GONE);
                        // This return only leaves the UI runnable; the container and banner
                        // visibility above are already applied.
                        if ((updateAvailable && Settings.isUpdateIndicator()) || activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive) == null)
                            return;

                        activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive).setVisibility(View.VISIBLE);

                    } else {
                        // Bluetooth is off and the setting is on: the banner shows and the shadow
                        // hides while it is up.
                        activity.findViewById(R.id.activity_bluetooth_indicator).setVisibility(View.VISIBLE);
                        if (activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive) != null) {
                            activity.findViewById(R.id.shadow_to_remove_when_bt_is_inactive).setVisibility(View.GONE);
                        }
                        if (updateAvailable) {
                            Settings.isUpdateIndicator();
                        }

                        // Tapping the banner opens a yes/no dialog; "yes" starts a scan only when
                        // Bluetooth reports itself connected, and "no" does nothing.
                        activity.findViewById(R.id.activity_bluetooth_indicator).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiService.getInstance().showDialog(Android.getInstance().getApplication().getString(R.string.global_turn_on_bluetooth), Android.getInstance().getApplication().getString(R.string.global_bluetooth_title),
                                        new Pair2<CharSequence, Runnable>(Android.getInstance().getApplication().getString(R.string.popup_yes), new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Bluetooth.getInstance().isConnected()) {
                                                    Bluetooth.getInstance().startScan();
                                                }
                                            }
                                        }),
                                        new Pair2<CharSequence, Runnable>(Android.getInstance().getApplication().getString(R.string.popup_no), new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        }), true);
                            }
                        });

                    }
                }

            }


        });
    }

    /**
     * Returns three shades per button color, read from color resources in order base, 2, 3. An
     * unknown color is remapped to defaultColor first, so it gets the mint shades.
     * Glow-in-the-dark shares the white shades.
     */
    public static Triple<Integer, Integer, Integer> getButtonColors(Color color) {
        Triple pair;

        if (color == Color.FLIC_COLOR_UNKNOWN) {
            color = defaultColor;
        }

        switch (color) {
            case FLIC_COLOR_GREEN:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_green), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_green2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_green3));
                break;
            case FLIC_COLOR_YELLOW:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow3));
                break;
            case FLIC_COLOR_WHITE:
            case FLIC_COLOR_GITD:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_white), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_white2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_white3));
                break;
            case FLIC_COLOR_TURQUOISE:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_mint), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_mint2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_mint3));
                break;
            case FLIC_COLOR_BLACK:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_black), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_black2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_black3));
                break;
            case FLIC_COLOR_UNKNOWN:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow3));
                break;
            // Any Color value not listed gets the config1 to config3 shades.
            default:
                pair = new Triple<>(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.config1), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.config2), ContextCompat.getColor(Android.getInstance().getApplication(), R.color.config3));
                break;

        }
        return pair;
    }

    /**
     * Compares only the first shade of the triple against the white and yellow base colors. A
     * triple from getButtonColors for white, glow-in-the-dark or yellow matches; one for an
     * unknown color, remapped to mint, does not.
     */
    public static boolean isWhiteOrYellow(Triple<Integer, Integer, Integer> colors) {
        return colors.first.equals(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_white)) || colors.first.equals(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.button_yellow));
    }

    /**
     * The button's SPU kind picks the drawable; only the FLIC kind looks at the color, after
     * unknown is remapped to defaultColor. An SPU kind not listed in the switch throws a
     * RuntimeException.
     */
    public static int getButtonStateDrawable(Button button) {
        int drawable;

        Color color = button.getColor();

        if (color == Color.FLIC_COLOR_UNKNOWN) {
            color = defaultColor;
        }

        switch (SPU.getSPUEnum(button.getSpu())) {
            case ATTENTION:
                return R.drawable.button_state_drawable_attention;
            case AUDIO:
                return R.drawable.button_state_drawable_audio;
            case FIND_MY_PHONE:
                return R.drawable.button_state_drawable_find_my_phone;
            case FLIC:
                // The result for any color not listed in the inner switch.
                drawable = R.drawable.main_flic_white_connected;
                switch (color) {
                    case FLIC_COLOR_GITD:
                    case FLIC_COLOR_WHITE:
                        drawable = R.drawable.button_state_drawable_white;
                        break;
                    case FLIC_COLOR_YELLOW:
                        drawable = R.drawable.button_state_drawable_yellow;
                        break;
                    case FLIC_COLOR_GREEN:
                        drawable = R.drawable.button_state_drawable_green;
                        break;
                    case FLIC_COLOR_TURQUOISE:
                        drawable = R.drawable.button_state_drawable_turquoise;
                        break;
                    case FLIC_COLOR_BLACK:
                        drawable = R.drawable.button_state_drawable_black;
                        break;
                    case FLIC_COLOR_UNKNOWN:
                        drawable = R.drawable.button_state_drawable_yellow;
                        break;
                }
                return drawable;
            case LIGHT:
                return R.drawable.button_state_drawable_light;
            case SELFIE:
                return R.drawable.button_state_drawable_selfie;
            case UNKNOWN:
                return R.drawable.button_state_drawable_unknown;
            default:
                throw new RuntimeException();
        }

    }

    /**
     * Picks the main-screen artwork from the SPU kind in the button state. The non-FLIC kinds each
     * have a connected and a disconnected variant, and any SPU kind not listed throws a
     * RuntimeException.
     */
    public static int getFlicDrawable(FlicManager.ButtonState buttonState) {
        int drawable;

        // Unknown is replaced with defaultColor before the FLIC branch switches on the color, so
        // such a button gets the turquoise artwork.
        Color color = buttonState.color;

        if (buttonState.color == Color.FLIC_COLOR_UNKNOWN) {
            color = defaultColor;
        }
        switch (buttonState.spu) {
            case ATTENTION:
                // The "connected" artwork is chosen only when the button is paired and activeDisconnect
                // is off. Every other combination gets "disconnected".
                if (buttonState.paired && !buttonState.activeDisconnect) {
                    drawable = R.drawable.main_flic_location_connected;
                } else {
                    drawable = R.drawable.main_flic_location_disconnected;
                }
                break;
            case AUDIO:
                if (buttonState.paired && !buttonState.activeDisconnect) {
                    drawable = R.drawable.main_flic_music_connected;
                } else {
                    drawable = R.drawable.main_flic_music_disconnected;
                }
                break;
            case FIND_MY_PHONE:
                if (buttonState.paired && !buttonState.activeDisconnect) {
                    drawable = R.drawable.main_flic_find_connected;
                } else {
                    drawable = R.drawable.main_flic_find_disconnected;
                }
                break;
            case FLIC:
                // This is the result for any color not listed below. FLIC buttons ignore paired
                // and activeDisconnect.
                drawable = R.drawable.main_flic_white_connected;
                switch (color) {
                    case FLIC_COLOR_GITD:
                    case FLIC_COLOR_WHITE:
                        drawable = R.drawable.flic_new_white;
                        break;
                    case FLIC_COLOR_YELLOW:
                        drawable = R.drawable.flic_new_yellow;
                        break;
                    case FLIC_COLOR_GREEN:
                        drawable = R.drawable.flic_new_green;
                        break;
                    case FLIC_COLOR_TURQUOISE:
                        drawable = R.drawable.flic_new_turquoise;
                        break;
                    case FLIC_COLOR_BLACK:
                        drawable = R.drawable.flic_new_black;
                        break;
                    case FLIC_COLOR_UNKNOWN:
                        drawable = R.drawable.flic_new_yellow;
                        break;
                }
                break;
            case LIGHT:
                if (buttonState.paired && !buttonState.activeDisconnect) {
                    drawable = R.drawable.main_flic_lights_connected;
                } else {
                    drawable = R.drawable.main_flic_lights_disconnected;
                }
                break;
            case SELFIE:
                if (buttonState.paired && !buttonState.activeDisconnect) {
                    drawable = R.drawable.main_flic_cam_connected;
                } else {
                    drawable = R.drawable.main_flic_cam_disconnected;
                }
                break;
            case UNKNOWN:
                if (buttonState.paired && !buttonState.activeDisconnect) {
                    drawable = R.drawable.main_flic_unknown_connected;
                } else {
                    drawable = R.drawable.main_flic_unknown_disconnected;
                }
                break;
            default:
                throw new RuntimeException();
        }

        return drawable;
    }

    /**
     * Follows the same mapping as getButtonColors: unknown becomes defaultColor (mint), white and
     * glow-in-the-dark share a drawable, and any other value gets ripple_config.
     */
    public static int getRippleColor(Color color) {
        if (color == Color.FLIC_COLOR_UNKNOWN) {
            color = defaultColor;
        }

        switch (color) {
            case FLIC_COLOR_GREEN:
                return R.drawable.ripple_green;
            case FLIC_COLOR_YELLOW:
                return R.drawable.ripple_yellow;
            case FLIC_COLOR_WHITE:
            case FLIC_COLOR_GITD:
                return R.drawable.ripple_white;
            case FLIC_COLOR_TURQUOISE:
                return R.drawable.ripple_mint;
            case FLIC_COLOR_BLACK:
                return R.drawable.ripple_black;
            case FLIC_COLOR_UNKNOWN:
                return R.drawable.ripple_yellow;

            default:
                return R.drawable.ripple_config;


        }
    }

    /**
     * Several task colors reuse button ripples: GRAY uses white, TEAL mint and ORANGE yellow, and
     * any unlisted value falls back to mint. A null color throws NullPointerException, as a switch
     * on a null enum always does in Java.
     */
    public static int getTaskRippleColor(Manager.Task.Color color) {
        switch (color) {
            case PINK:
                return R.drawable.ripple_pink;
            case GRAY:
                return R.drawable.ripple_white;
            case BLUE:
                return R.drawable.ripple_base;
            case TEAL:
                return R.drawable.ripple_mint;
            case ORANGE:
                return R.drawable.ripple_yellow;
            case PURPLE:
                return R.drawable.ripple_purple;
            case RED:
                return R.drawable.ripple_red;
            case BROWN:
                return R.drawable.ripple_brown;
            default:
                return R.drawable.ripple_mint;
        }
    }

    /**
     * Shows a dialog with one text field and a positive button only. The callback runs only from
     * that button, with the current text. Back or an outside tap can still cancel the dialog, and
     * then the callback never runs.
     */
    public static void showInputDialog(final Activity activity, String title, String positiveText, boolean passWord, final InputCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        lp.leftMargin = (int) HelpFunctions.dpToPx(15);
        lp.rightMargin = (int) HelpFunctions.dpToPx(15);

        final LinearLayout linearLayout = new LinearLayout(activity);

        final EditText input = new EditText(activity);

        // Wrapping the EditText in a LinearLayout lets its LinearLayout.LayoutParams take effect,
        // giving the field 15 dp side margins.
        linearLayout.addView(input);

        input.setLayoutParams(lp);

        // Without the flag the field keeps the EditText default input type; with it the characters
        // are masked.
        if (passWord) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        builder.setView(linearLayout);

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                callback.onInput(text);
            }
        });

        final AlertDialog alertDialog = builder.create();

        // The positive button exists only once the dialog is shown, so disabling it and watching
        // the text has to happen in this show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);


                // The field starts empty, so the button starts disabled and becomes enabled on the
                // first character typed.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // TextUtils.isEmpty checks only for null or zero length, so text made only
                        // of spaces still enables the button.
                        if (TextUtils.isEmpty(s)) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Focus has to be on the field before showSoftInput will bring up the keyboard for
                // it.
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        });

        alertDialog.show();
    }

    /**
     * Measures the view for its full target height, sets its height to 0 and makes it visible,
     * then grows it linearly. At 300 px on a density of 2 the duration is 150 ms, that is 1 dp per
     * millisecond.
     */
    public static void expandView(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT instead of the measured
                // number, so later changes to the content resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Shrinks the view linearly from its current measured height. On the last frame it hides both
     * the view and text and sets finalText on textView. The height parameter is left at its last
     * shrunk value; expandView resets it to 0 before growing, so the two can alternate.
     */
    public static void collapseView(final View view, final TextView textView, final View text, final String finalText) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    textView.setText(finalText);
                } else {
                    // Example: initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * A full turn from 0 to 360 degrees around the view's center (pivot 0.5 on both axes relative
     * to itself). Duration, repeat and interpolator are set by startAnimation.
     */
    public static Animation createSpinnerAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        return rotateAnimation;
    }

    /**
     * The view with viewId must be an ImageView in this activity, or the cast fails. Speed 1 makes
     * one turn take 1200 ms and speed 2 takes 4000 ms; other values keep the animation's existing
     * duration.
     */
    public static void startAnimation(FragmentActivity activity, Animation animation, int viewId, int speed) {
        ImageView imageView = (ImageView) activity.findViewById(viewId);

        if (speed == 1) {
            animation.setDuration(1200);
        } else if (speed == 2) {
            animation.setDuration(4000);
        }
        // Infinite repeats with a linear interpolator give a constant spin that runs until
        // cancelAnimation is called.
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        imageView.startAnimation(animation);
    }

    public static void cancelAnimation(Animation animation) {
        animation.cancel();
    }

    /**
     * Renders a view into an ARGB_8888 bitmap of its measured size. A view that hasn't been
     * measured is measured and laid out at the origin here first; a measured view is drawn with
     * its current bounds.
     */
    private static Bitmap viewToBitmap(View view) {

        Bitmap bitmap;

        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        }
        return bitmap;
    }


    /**
     * Stacks three layers in a RelativeLayout: a border drawable, the task's colored circle inset
     * 2 dp, and a centered 40 dp icon. The layout is measured to exactly 75 dp square, e.g. 150 px
     * at density 2, so viewToBitmap takes its branch for an already measured view.
     */
    private static View createTaskIconView(BaseActivity activity, TaskEntry taskEntry) {
        RelativeLayout rl = new RelativeLayout(activity);
        View borderView = new View(activity);
        borderView.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_circle_border_small_xx));
        rl.addView(borderView);

        RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );

        View circle = new View(activity);
        circle.setLayoutParams(circleParams);
        // The 2dp inset leaves the border drawable in borderView visible as a ring around the
        // colored circle.
        circleParams.setMargins((int) dpToPx(2),(int) dpToPx(2),(int) dpToPx(2),(int) dpToPx(2));
        // The circle is 75 dp square and filled with the first color of the task's color pair from
        // TaskInterface.
        circle.setBackground(TaskInterface.getInstance().createCircle((int) dpToPx(75), (int) dpToPx(75), TaskInterface.getInstance().getColor(taskEntry.getColor()).getFirst()));
        rl.addView(circle);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                (int) dpToPx(40), (int) dpToPx(40)
        );

        View iconView = new View(activity);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconView.setLayoutParams(iconParams);
        iconView.setBackground(TaskInterface.getInstance().getIcon(taskEntry.getIcon(), true));
        rl.addView(iconView);

        int pixels = (int) dpToPx(75);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(pixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(pixels, View.MeasureSpec.EXACTLY);

        rl.measure(widthSpec, heightSpec);

        rl.setDrawingCacheEnabled(true);
        rl.buildDrawingCache();

        return rl;

    }


    /**
     * Turns the task icon layout into a bitmap and wraps it with the activity's resources, so the
     * drawable is scaled for that screen's density.
     */
    public static Drawable createTaskIconDrawable(BaseActivity activity, TaskEntry taskEntry) {

        View layout = createTaskIconView(activity, taskEntry);

        Bitmap bitmap = viewToBitmap(layout);

        Drawable markerIcon = new BitmapDrawable(activity.getResources(), bitmap);


        return markerIcon;
    }

    /**
     * Creates the dialog with empty title and message; like createProgressDialog, it does not show
     * it.
     */
    public static ProgressDialog createEmptyProgressDialog(BaseActivity activity) {
        return createProgressDialog(activity, "", "");
    }

    /**
     * Only builds and configures the dialog; the caller must call show() and later dismiss it.
     */
    public static ProgressDialog createProgressDialog(BaseActivity activity, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Mixes two packed colors byte by byte: each of the four 8-bit channels is color1 times ratio
     * plus color2 times (1 - ratio), truncated to an int. The variable r holds bits 24 to 31, the
     * alpha byte in Android ARGB ints. Example: ratio 0.25 with channel values 200 and 40 gives 50
     * + 30 = 80. With ratio outside 0 to 1, each result is cut to its low 8 bits, so it wraps
     * instead of clamping.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = ((color1 >> 24) & 0xff) * ratio + ((color2 >> 24) & 0xff) * inverseRatio;
        float g = ((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverseRatio;
        float b = ((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverseRatio;
        float v = (color1 & 0xff) * ratio + (color2 & 0xff) * inverseRatio;
        return (((int) r & 0xff) << 24) | (((int) g & 0xff) << 16) | (((int) b & 0xff) << 8) | (((int) v & 0xff));
    }

    /**
     * Keeps the RGB bits and replaces the alpha byte with 0x30, which is 48 of 255, about 19
     * percent opacity. Example: 0xFF12AB34 becomes 0x3012AB34.
     */
    public static int toTranslucent(int color) {
        return 0x30000000 | (color & 0x00ffffff);
    }

    /**
     * Receives the text from showInputDialog's positive button; because that button is disabled
     * while the field is empty, the string always has at least one character.
     */
    public interface InputCallback {
        void onInput(String s);
    }

}
