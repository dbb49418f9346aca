/*
 * Builds the drop-down action bar menu as a dialog anchored at the top end of the screen. The menu
 * items it shows depend on a menu type number and on whether BLE is connected. newInstance stores
 * the type and a config id in static fields that onCreateDialog and onCopyConfigClicked read
 * later. Most items start an activity with CLEAR_TOP and NEW_TASK, then dismiss the menu. Exit
 * asks for confirmation, then restarts MainActivity with an exit extra. onStart removes the usual
 * dim behind the window.
 */
package io.selrera.ui.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.HelpAndFeedbackActivity;
import io.selrera.ui.ui.activities.ListProvidersActivity;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.ui.activities.main.TasksContainerActivity;
import io.selrera.ui.ui.activities.main.copy.CopyConfigDialogFragment;
import io.selrera.ui.ui.activities.settings.SettingsActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionBarMenuDialog extends DialogFragment {

    /**
     * Static, not per instance: every menu reads the id passed to the most recent newInstance
     * call.
     */
    public static String configId;
    /**
     * Also static, so any open menu reads the type from the latest newInstance call.
     */
    private static int menuType;
    private final static Logger logger = LoggerFactory.getLogger(ActionBarMenuDialog.class);

    /**
     * Stores the arguments in the static fields instead of a fragment Bundle, so they must be set
     * through this method before the dialog is created.
     */
    public static ActionBarMenuDialog newInstance(int type, String id) {
        ActionBarMenuDialog d = new ActionBarMenuDialog();
        menuType = type;
        configId = id;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean connected = MirrorConnector.getInstance().isBleConnected();
        final Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_actionbar_menu);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.END);

        final TextView copyConfig = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_copy_button_config);

        final TextView helpAndFeedback = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_help_and_feedback);
        final TextView tasks = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_tasks);
        final TextView settings = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_settings);
        final TextView partnersOverview = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_partners_overview);
        final TextView flicProviders = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_providers);
        final TextView exit = (TextView) dialog.findViewById(R.id.popup_actionbar_menu_exit);

        // The ripple drawable and getDrawable(int) need API 21, so older devices keep the layout's
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpAndFeedback.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            settings.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            partnersOverview.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            flicProviders.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            exit.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            copyConfig.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
        }
        copyConfig.setTypeface(UiService.Fonts.fontRegular);
        helpAndFeedback.setTypeface(UiService.Fonts.fontRegular);
        tasks.setTypeface(UiService.Fonts.fontRegular);
        settings.setTypeface(UiService.Fonts.fontRegular);
        partnersOverview.setTypeface(UiService.Fonts.fontRegular);
        flicProviders.setTypeface(UiService.Fonts.fontRegular);
        exit.setTypeface(UiService.Fonts.fontRegular);

        // These defaults apply to every type: settings, providers and help are shown; partners and
        // copy are hidden. The branches below only adjust them.
        settings.setVisibility(View.VISIBLE);
        flicProviders.setVisibility(View.VISIBLE);
        helpAndFeedback.setVisibility(View.VISIBLE);
        partnersOverview.setVisibility(View.GONE);
        copyConfig.setVisibility(View.GONE);

        // Example: type 6 while connected shows copy config, and the connected block below then
        // hides tasks. Type 6 while not connected matches no branch here, so only the defaults
        // apply. Types 5 and 7 to 10 keep the defaults.
        if (menuType == 1) {
            settings.setVisibility(View.GONE);
            tasks.setVisibility(View.GONE);
        } else if (menuType == 2) {
            flicProviders.setVisibility(View.GONE);
        } else if (menuType == 3) {
            helpAndFeedback.setVisibility(View.GONE);
        } else if (menuType == 5) {
        } else if (MirrorConnector.getInstance().isBleConnected() && menuType == 6) {
            copyConfig.setVisibility(View.VISIBLE);
        } else if (menuType == 7 || menuType == 8 || menuType == 9 || menuType == 10) {
        } else if (menuType == 11) {
            partnersOverview.setVisibility(View.GONE);
        } else if (menuType == 12) {
            tasks.setVisibility(View.GONE);
        }

        // Applied after the type branches, so a connection hides partners and tasks for every menu
        // type.
        if (connected) {
            partnersOverview.setVisibility(View.GONE);
            tasks.setVisibility(View.GONE);
        }

        copyConfig.setOnClickListener((clickedView) -> {
            onCopyConfigClicked(clickedView);
        });
        flicProviders.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // Type 2 only closes the menu instead of starting the providers list.
                if (menuType == 2) {
                    ActionBarMenuDialog.this.dismiss();
                } else {
                    Intent i = new Intent(ActionBarMenuDialog.this.getActivity(), ListProvidersActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActionBarMenuDialog.this.getActivity().startActivity(i);
                    ActionBarMenuDialog.this.dismiss();
                }
            }
        });
        helpAndFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                Intent i = new Intent(ActionBarMenuDialog.this.getActivity(), HelpAndFeedbackActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActionBarMenuDialog.this.getActivity().startActivity(i);
                ActionBarMenuDialog.this.dismiss();
            }
        });
        tasks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {

                Intent i = new Intent(ActionBarMenuDialog.this.getActivity(), TasksContainerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActionBarMenuDialog.this.getActivity().startActivity(i);
                ActionBarMenuDialog.this.dismiss();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {

                Intent i = new Intent(ActionBarMenuDialog.this.getActivity(), SettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActionBarMenuDialog.this.getActivity().startActivity(i);
                ActionBarMenuDialog.this.dismiss();
            }
        });
        // The menu is dismissed first, and the confirmation is posted 100 ms later through the app
        // handler. Any exception while building it is only printed.
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                ActionBarMenuDialog.this.dismiss();

                try {
                    final AlertDialog.Builder alertbox = new AlertDialog.Builder(ActionBarMenuDialog.this.getActivity()).setTitle(ActionBarMenuDialog.this.getString(R.string.popup_actionbar_menu_spinner_exit_text)).setMessage(ActionBarMenuDialog.this.getString(R.string.popup_actionbar_menu_spinner_exit_sure_text)).setPositiveButton(17039379, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // The Application context is used here because the menu fragment is
                            // already dismissed. NEW_TASK is required when starting an activity
                            // from a non-activity context.
                            Intent i = new Intent(Android.getInstance().getApplication(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.putExtra("exit", true);

                            NotificationManager mNotificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Clears the notification with id 0x33 before MainActivity starts with
                            // exit set to true.
                            mNotificationManager.cancel(0x33);
                            Android.getInstance().getApplication().startActivity(i);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(true);
                    Android.getInstance().getHandler().postDelayed(new Runnable() {
                        public void run() {
                            alertbox.show();
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Type 13 only closes the menu. Any other type opens the copy dialog for configId.
     */
    private void onCopyConfigClicked(View v) {
        if (menuType == 13) {
            dismiss();
        } else {

            dismiss();

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removing any fragment already tagged "copyConfig" in the same transaction keeps at
            // most one copy dialog attached.
            Fragment prev = fm.findFragmentByTag("copyConfig");
            if (prev != null)
                ft.remove(prev);
            // Putting the transaction on the back stack lets Back remove the copy dialog.
            ft.addToBackStack(null);
            DialogFragment dialogFragment = CopyConfigDialogFragment.newInstance(configId);
            dialogFragment.show(ft, "copyConfig");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window w = getDialog().getWindow();
        WindowManager.LayoutParams wlp = w.getAttributes();

        wlp.dimAmount = 0f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        w.setAttributes(wlp);
    }
}
