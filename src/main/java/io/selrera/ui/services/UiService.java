/*
 * Shows styled alert dialogs on whichever activity is in the foreground, and ends the BLE link
 * once the app has stayed in the background. The constructor loads the shared typefaces into Fonts
 * and registers activity lifecycle callbacks. On resume those callbacks store the activity in
 * foregroundActivity, and on pause they clear it. showDialog reads that reference and has
 * ConfirmDialogBuilder build the dialog for that activity. The same callbacks also start or cancel
 * a delayed BLE disconnect. A UiService must be constructed before any dialog is built, because
 * the Fonts fields stay null until then.
 */
package io.selrera.ui.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import io.selrera.ble.BleLinkManager;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.utils.HelpFunctions;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class UiService {
    /**
     * Holds the text, button actions and cancel flag for one dialog, and turns them into an
     * AlertDialog on request. Each action pairs a button label (first) with a Runnable (second)
     * that runs when that button is tapped.
     */
    public static class ConfirmDialogBuilder {
        ConfirmDialogBuilder(CharSequence title, CharSequence message, Pair2<CharSequence, Runnable> positiveAction, Pair2<CharSequence, Runnable> negativeAction, boolean cancelable) {
            this.mTitle = title;
            this.message = message;
            this.positiveAction = positiveAction;
            this.negativeAction = negativeAction;
            this.cancelable = cancelable;
        }

        /**
         * Builds custom title and message TextViews, then picks the buttons. Both actions give two
         * buttons; only a negative action gives just that button; no actions give a single "OK".
         * The dialog is returned without being shown.
         */
        public AlertDialog create(Context context) {
            final AlertDialog dialog;
            TextView messageTextView = new TextView(context);
            messageTextView.setTypeface(Fonts.fontLight);
            messageTextView.setPadding((int) HelpFunctions.dpToPx(25f), (int) HelpFunctions.dpToPx(10f), (int) HelpFunctions.dpToPx(25f), (int) HelpFunctions.dpToPx(10f));
            messageTextView.setTextSize(16f);
            messageTextView.setTextColor(context.getResources().getColor(R.color.gray2));
            // Linkify marks web URLs in the message as spans, and LinkMovementMethod makes those
            // spans open when tapped instead of being plain text.
            SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            messageTextView.setText(s);
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView titleTextView = new TextView(context);
            titleTextView.setPadding((int) HelpFunctions.dpToPx(25f), (int) HelpFunctions.dpToPx(25f), (int) HelpFunctions.dpToPx(25f), (int) HelpFunctions.dpToPx(10f));
            titleTextView.setTextSize(20f);
            titleTextView.setTextColor(context.getResources().getColor(R.color.gray1));
            titleTextView.setTypeface(Fonts.fontRegular);
            titleTextView.setText(mTitle);

            // This default positive button is always replaced or removed below.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCustomTitle(titleTextView)
                    .setView(messageTextView)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }})
                    ;
            builder.setCancelable(cancelable);

            // Only when no action is given, a plain OK button is shown
            boolean oneButton = true;

            // The runnable runs before the dismiss, so it still executes while the dialog is on
            // screen.
            if (positiveAction != null) {
                builder.setPositiveButton(positiveAction.getFirst(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        positiveAction.getSecond().run();
                        dialog.dismiss();
                    }
                });
                oneButton = false;
            }

            if (negativeAction != null) {
                // With only a negative action, the default positive button is removed here, so a
                // single negative button is left.
                if (positiveAction == null) {
                    builder.setPositiveButton(null, null);
                }
                builder.setNegativeButton(negativeAction.getFirst(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        negativeAction.getSecond().run();
                        dialog.dismiss();
                    }
                });
                oneButton = false;
            }

            // Reached only when both actions are null, as in the two-argument showDialog overload.
            if (oneButton) {
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            dialog = builder.create();
            // This call comes after builder.setCancelable, so the created dialog starts as not
            // cancelable whatever the flag was. showDialog then sets touch-outside cancelling from
            // the flag.
            dialog.setCancelable(false);
            // Dialog buttons only exist once the dialog is shown, so their typeface can only be
            // set from the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                .setTypeface(Fonts.fontRegular);
                    }

                    if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Fonts.fontRegular);
                    }
                }
            });
            return dialog;
        }

        private CharSequence mTitle, message;
        private boolean cancelable;
        private Pair2<CharSequence, Runnable> positiveAction;
        private Pair2<CharSequence, Runnable> negativeAction;
    }

    /**
     * Process-wide typefaces loaded by the UiService constructor. Dialogs and menus elsewhere read
     * them directly.
     */
    public static class Fonts {
        public static Typeface fontLight, fontRegular, fontBold;
    }

    /**
     * A weak reference, so a paused or destroyed activity is not kept alive. It starts empty, so
     * isActivityForeground is false until the first resume.
     */
    private WeakReference<Activity> foregroundActivity = new WeakReference<>(null);

    /**
     * The single shared service, which the app installs through setInstance. getInstance returns
     * null until then.
     */
    private static UiService instance;

    public static UiService getInstance() {
        return instance;
    }

    public static void setInstance(UiService instance) {
        UiService.instance = instance;
    }

    /**
     * The font asset paths must exist in the APK assets, or createFromAsset fails. Calligraphy
     * gets the light font as the default for inflated views.
     */
    public UiService() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/SofiaProLight.otf").setFontAttrId(R.attr.fontPath).build());
        Fonts.fontLight = Typeface.createFromAsset(Android.getInstance().getApplication().getAssets(), "fonts/SofiaProLight.otf");
        Fonts.fontRegular = Typeface.createFromAsset(Android.getInstance().getApplication().getAssets(), "fonts/SofiaProRegular.otf");
        Fonts.fontBold = Typeface.createFromAsset(Android.getInstance().getApplication().getAssets(), "fonts/SofiaProBold.otf");


        Android.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // new Handler() binds to the Looper of the thread running the constructor, so the
            // disconnect runs on that thread.
            private Handler handler = new Handler();
            private Runnable hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs only if no activity has resumed within the delay, because a resume
                    // removes this runnable.
                    BleLinkManager.getInstance().disconnect();
                }
            };

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Android pauses the old activity before resuming the next one. When switching
                // screens, the disconnect posted on pause is therefore cancelled here right away.
                foregroundActivity = new WeakReference<Activity>(activity);
                Log.d("UI", "foreground");
                updateDisconnectTimer();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                foregroundActivity.clear();
                Log.d("UI", "background");
                updateDisconnectTimer();
            }

            // Disconnects five minutes after the app went to the background while connected
            public void updateDisconnectTimer() {
                // removeCallbacks drops every pending post of hideRunnable, including any queued
                // by earlier pauses.
                if (UiService.this.isActivityForeground()) {
                    handler.removeCallbacks(hideRunnable);
                } else {
                    if (MirrorConnector.getInstance().isBleConnected()) {
                        // For example, pausing while connected schedules the disconnect 300000 ms
                        // ahead. Resuming 200000 ms later cancels it, while staying away past
                        // 300000 ms ends the link. When not connected, nothing is scheduled.
                        handler.postDelayed(hideRunnable, 300000);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public boolean isActivityForeground() {
        return foregroundActivity.get() != null;
    }

    /**
     * Returns a color resource id, not a resolved color, so callers must resolve it through
     * Resources.
     */
    public int getBaseColor() {
        return MirrorConnector.getInstance().isBleConnected() ? R.color.base_color_hub : R.color.base_color;
    }

    public AlertDialog showDialog(final CharSequence title, final CharSequence message) {
        return showDialog(title, message, null, null, true);
    }

    public AlertDialog showDialog(final CharSequence title, final CharSequence message, Pair2<CharSequence, Runnable> positiveAction) {
        return showDialog(title, message, positiveAction, null, true);
    }

    public AlertDialog showDialog(final CharSequence title, final CharSequence message, Pair2<CharSequence, Runnable> positiveAction, Pair2<CharSequence, Runnable> negativeAction) {
        return showDialog(title, message, positiveAction, negativeAction, true);
    }

    /**
     * Returns null, and shows nothing, when no activity is in the foreground. The dialog is built
     * on the calling thread, but show() is posted to the activity's UI thread, so callers may use
     * this from background threads.
     */
    public AlertDialog showDialog(final CharSequence title, final CharSequence message, Pair2<CharSequence, Runnable> positiveAction, Pair2<CharSequence, Runnable> negativeAction, boolean cancelable) {
        final Activity activity = foregroundActivity.get();
        if (activity != null) {
            final AlertDialog dialog = new ConfirmDialogBuilder(title, message, positiveAction, negativeAction, cancelable).create(activity);
            dialog.setCanceledOnTouchOutside(cancelable);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
            return dialog;
        }
        return null;
    }

}
