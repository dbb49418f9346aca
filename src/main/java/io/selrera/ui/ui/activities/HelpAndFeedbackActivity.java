/*
 * Shows a help screen whose index entries scroll a long page to matching sections, with toolbar
 * areas for a help menu dialog and for going back. Two further entries open the Intercom message
 * composer or a form for uploading a Bluetooth log; both are refused with a message dialog while
 * MirrorConnector reports a BLE connection. The nested dialog fragment subscribes to the buttons
 * cache in load(), builds its form in onDataLoaded() from the resulting ButtonList, and records
 * the chosen button ID and typed description through field bindings. On apply it queues the upload
 * on RPCThreads, and the result is posted back through Android.post to close a progress dialog and
 * report success or failure. Each cache subscription is undone when the screen unloads or the
 * fragment is destroyed.
 */
package io.selrera.ui.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.BTLogMirror;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.StringSelectField2;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.dialogs.AsyncLoadDialog;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.ButtonSelectWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;
import io.intercom.android.sdk.Intercom;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * load() and unload() override BaseActivity hooks and pair a button-cache subscription with its
 * removal; onCreate builds the screen and its listeners independently of that data.
 */
public class HelpAndFeedbackActivity extends BaseActivity {

    /**
     * Static, so the nested SendLogDialogFragment, which has no outer instance, can log its upload
     * and unsubscribe failures through it.
     */
    private static final Logger logger = LoggerFactory.getLogger(HelpAndFeedbackActivity.class);
    /**
     * Subscription handle kept so unload() can pass the same Provider to unsubscribe; it stays
     * null until load() runs.
     */
    private ButtonsCache.Provider cacheListener;
    /**
     * Latest snapshot of the requested button fields, replaced wholesale on each cache update
     * rather than patched.
     */
    private ButtonList buttonData;

    /**
     * Builds a Provider that asks the buttons cache for the SPU and COLOR fields of each button,
     * with a Spec callback that rebuilds buttonData on every update. The Provider is then handed
     * to the cache mirror's buttons store through update(cacheListener, true), and buttonData is
     * seeded from getData() so it has a value before any update callback fires. Returns true; a
     * ServiceException from the mirror propagates to the caller.
     */
    @Override
    public boolean load() throws ServiceException {
        // The double-brace HashMap is an anonymous subclass filled in its instance initializer;
        // each entry flags one Field as wanted.
        cacheListener = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsSelector(new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
            put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
        }}))), new ButtonsCache.Spec() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> patch) {
                // The patch argument is not used; the list is rebuilt from the complete data map
                // on every change.
                buttonData = new ButtonList(data);
            }
        });
        CacheMirror.getInstance().getButtons().update(cacheListener, true);
        buttonData = new ButtonList(cacheListener.getData());
        return true;
    }

    @Override
    public void unload() throws ServiceException {
        // Guarded because unload() can run without load() having created a Provider, in which case
        // there is nothing to unsubscribe.
        if (cacheListener != null)
            CacheMirror.getInstance().getButtons().unsubscribe(cacheListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede every findViewById below; without the inflated layout those lookups return
        // null and the casts and listener calls would fail.
        setContentView(R.layout.activity_help_and_feedback);

        HelpFunctions.setStatusBarColor(this, 0);

        // The menu area opens the help dialog, and the back area calls finish(), closing this
        // screen.
        LinearLayout menu = (LinearLayout) this.findViewById(R.id.toolbar_help_and_feedback_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        LinearLayout back = (LinearLayout) this.findViewById(R.id.toolbar_help_and_feedback_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Context.getDrawable(int) exists only from API 21, so on older devices both toolbar areas
        // keep the backgrounds from the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
            menu.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
        }

        // Final so the posted scroll tasks below can capture it.
        final ScrollView scrollView = (ScrollView) this.findViewById(R.id.activity_help_and_feedback_scroll);

        LinearLayout sendFeedback = (LinearLayout) this.findViewById(R.id.activity_help_and_feedback_send_feedback);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so the outcome follows the current connection: while BLE is
                // reported connected, an explanatory dialog replaces the Intercom composer.
                if (MirrorConnector.getInstance().isBleConnected()) {
                    UiService.getInstance().showDialog("Unable to open in-app support", "This option is not available through the Flic hub. First exit the Flic app.");
                } else {
                    Intercom.client().displayMessageComposer();
                }
            }
        });

        LinearLayout sendLog = (LinearLayout) this.findViewById(R.id.activity_help_and_feedback_send_log);
        sendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same BLE gate as the feedback entry; otherwise a new SendLogDialogFragment is
                // shown under the tag sendlog, and that fragment checks the connection again when
                // the upload is confirmed.
                if (MirrorConnector.getInstance().isBleConnected()) {
                    UiService.getInstance().showDialog("Unable to send log", "This option is not available through the Flic hub.");
                } else {
                    SendLogDialogFragment fragment = new SendLogDialogFragment();
                    fragment.show(getSupportFragmentManager(), "sendlog");
                }
            }
        });

        TextView buyText = (TextView) this.findViewById(R.id.activity_help_and_feedback_buy_text);
        // LinkMovementMethod makes link spans in this text respond to taps; without it the links
        // render but do nothing when touched.
        buyText.setMovementMethod(LinkMovementMethod.getInstance());

        // The two title views only receive the font below; the item and header views pair up by
        // name, each item scrolling to its matching header.
        final TextView getStartedTitle = (TextView) this.findViewById(R.id.activity_help_and_feedback_get_started_title);
        final TextView addTitle = (TextView) this.findViewById(R.id.activity_help_and_feedback_add_title);

        final TextView buyItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_buy_item);
        TextView getStartedItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_get_started_item);
        final TextView addItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_add_item);
        final TextView whatItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_what_item);
        final TextView setupItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_setup_item);
        final TextView howManyItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_how_many_item);
        final TextView controlItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_control_item);
        final TextView shareItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_share_item);
        final TextView moreDevicesItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_more_devices_item);
        final TextView howManyFlicsItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_how_many_flics_item);
        final TextView accessItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_access_item);
        final TextView rangeItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_range_item);
        final TextView signInOutItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_sign_in_out_item);
        final TextView changePasswordItem = (TextView) this.findViewById(R.id.activity_help_and_feedback_change_password_item);


        final TextView buyHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_buy_header);
        final TextView getStartedHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_get_started_header);
        final TextView addHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_add_header);
        final TextView whatHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_what_header);
        final TextView setupHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_setup_header);
        final TextView howManyHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_how_many_header);
        final TextView controlHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_control_header);
        final TextView shareHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_share_header);
        final TextView moreDevicesHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_more_devices_header);
        final TextView howManyFlicsHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_how_many_flics_header);
        final TextView accessHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_access_header);
        final TextView rangeHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_range_header);
        final TextView signInOutHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_sign_in_out_header);
        final TextView changePasswordHeader = (TextView) this.findViewById(R.id.activity_help_and_feedback_change_password_header);

        // Sixteen calls give all fourteen section headers and the two titles the regular app font.
        buyHeader.setTypeface(UiService.Fonts.fontRegular);
        getStartedHeader.setTypeface(UiService.Fonts.fontRegular);
        addHeader.setTypeface(UiService.Fonts.fontRegular);
        whatHeader.setTypeface(UiService.Fonts.fontRegular);
        setupHeader.setTypeface(UiService.Fonts.fontRegular);
        howManyHeader.setTypeface(UiService.Fonts.fontRegular);
        getStartedTitle.setTypeface(UiService.Fonts.fontRegular);
        addTitle.setTypeface(UiService.Fonts.fontRegular);
        controlHeader.setTypeface(UiService.Fonts.fontRegular);
        shareHeader.setTypeface(UiService.Fonts.fontRegular);
        moreDevicesHeader.setTypeface(UiService.Fonts.fontRegular);
        howManyFlicsHeader.setTypeface(UiService.Fonts.fontRegular);
        accessHeader.setTypeface(UiService.Fonts.fontRegular);
        rangeHeader.setTypeface(UiService.Fonts.fontRegular);
        signInOutHeader.setTypeface(UiService.Fonts.fontRegular);
        changePasswordHeader.setTypeface(UiService.Fonts.fontRegular);

        // Each item listener posts a task rather than scrolling directly, which moves the read of
        // getTop() and the scroll out of the click callback into a later run of the handler's
        // queue.
        buyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = buyHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        // Same pattern as the buy entry; only the target header differs, here and in the twelve
        // listeners that follow.
        getStartedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = getStartedHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = addHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        whatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = whatHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        setupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = setupHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        howManyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = howManyHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        controlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = controlHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = shareHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        moreDevicesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = moreDevicesHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        howManyFlicsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = howManyFlicsHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        accessItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = accessHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        rangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = rangeHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        signInOutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = signInOutHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });

        changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {int offset = changePasswordHeader.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        });


    }

    /**
     * show() throws IllegalStateException when the fragment manager has already saved its state,
     * and the catch turns such a tap into a no-op instead of a crash.
     */
    void showHelpDialog() {
        try {
            ActionBarMenuDialog dlgFragment = ActionBarMenuDialog.newInstance(3, "");
            dlgFragment.show(getSupportFragmentManager(), "myDialogFragment");
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    //-------FRAGMENTEN DAR ANVANDAREN VALJER VILKEN KNAPP DE VILL KOPPLA LOGFILEN TILL!--------
    public static class SendLogDialogFragment extends AsyncLoadDialog {

        /**
         * Container from the popup layout that receives the description view and the button-select
         * view.
         */
        private LinearLayout flicList;
        /**
         * Same subscription pattern as the activity's field, released in onDestroy.
         */
        private ButtonsCache.Provider cacheListener;
        /**
         * Button snapshot that supplies the choices of the select wrapper and decides whether it
         * is shown.
         */
        private ButtonList buttonData;
        /**
         * Null means no particular button; set by the select binding and passed unchanged to
         * sendLog.
         */
        private String selectedFlicId = null;
        /**
         * Description text passed to sendLog, kept current by the description field binding.
         */
        private String message = "";

        /**
         * Like the activity's load() but also requests UUID and NAME along with SPU and COLOR, so
         * the list given to the select wrapper carries them. A ServiceException from update is
         * caught without action, so loading continues, buttonData is built from whatever getData()
         * holds, and the method returns true.
         */
        @Override
        public boolean load() {
            cacheListener = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsSelector(new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
                put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.UUID, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
            }}))), new ButtonsCache.Spec() {
                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> patch) {
                    buttonData = new ButtonList(data);
                }
            });
            try {
                CacheMirror.getInstance().getButtons().update(cacheListener, true);
            } catch (ServiceException e) {
            }
            buttonData = new ButtonList(cacheListener.getData());
            return true;
        }


        /**
         * Builds the popup on the inherited dialog using the buttonData from load(), wires the two
         * form fields and the apply button, and finally shows the dialog.
         */
        @Override
        public void onDataLoaded(Bundle savedInstanceState) {

            dialog.setContentView(R.layout.popup_send_bt_log);

            // ColorDrawable(0) is fully transparent, so only the layout's own drawing is visible,
            // not a window background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            flicList = (LinearLayout) dialog.findViewById(R.id.popup_send_bt_log_flics);

            // copyFrom keeps the window's current attributes so that only size and margin change
            // here: full width, height fitting the content, and a horizontal margin of 20 dp
            // converted to pixels.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.horizontalMargin = HelpFunctions.dpToPx(20.0F);
            window.setAttributes(layoutParams);
            dialog.getWindow().setGravity(Gravity.CENTER);

            TextView title = (TextView) dialog.findViewById(R.id.popup_send_bt_log_title);

            title.setTypeface(UiService.Fonts.fontRegular);

            final TextView text = (TextView) dialog.findViewById(R.id.popup_send_bt_log_text);
            final TextView apply = (TextView) dialog.findViewById(R.id.popup_send_bt_log_apply);

            StringSelectField2 selectFlicField = new StringSelectField2();
            // buttonData supplies the buttons the wrapper offers for selection, under the given
            // prompt text.
            ButtonSelectWrapper flicSelect = new ButtonSelectWrapper(selectFlicField, "If there is problems only with a particular Flic, select it below:", null, true, buttonData);
            selectFlicField.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>() {
                @Override
                public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>> data) {
                    // A valid selection stores its string value; anything invalid, such as no
                    // choice, resets selectedFlicId to null instead of keeping the previous ID.
                    if (data.isValid()) {
                        selectedFlicId = data.getData().value.value;
                    } else {
                        selectedFlicId = null;
                    }
                }

                @Override
                public String getKey() {
                    return "Help";
                }
            });

            PlainStringField descriptionField = new PlainStringField();
            MultiLineTextFieldWrapper description = new MultiLineTextFieldWrapper(descriptionField, "Description", null);
            descriptionField.bind(new Linkable<ValueField.ValueFieldValue<Equatable.ValueBox<String>>>() {
                @Override
                public void link(Bindable<ValueField.ValueFieldValue<Equatable.ValueBox<String>>> data) {
                    // message changes only when the field carries a non-null value box; otherwise
                    // it keeps its previous text.
                    if (data.getData().value != null)
                        message = data.getData().value.value;
                }

                @Override
                public String getKey() {
                    return "Help";
                }
            });
            // Each wrapper hands its finished view to the callback, which appends it to flicList,
            // so the views stack in the order the callbacks fire.
            description.createView(getActivity(), flicList, new FieldWrapper.ViewCallback() {
                @Override
                public void onViewCreated(View view) {
                    flicList.addView(view);
                }
            });
            flicSelect.createView(getActivity(), flicList, new FieldWrapper.ViewCallback() {
                @Override
                public void onViewCreated(View view) {
                    flicList.addView(view);
                }
            });
            // With no buttons in the cache the selector is set to GONE and takes no space, so the
            // user cannot pick one and selectedFlicId keeps its initial null.
            flicSelect.setVisibility(buttonData.getAll().isEmpty() ? ModifyVisibility.Visibility.GONE : ModifyVisibility.Visibility.VISIBLE);

            title.setText("Send Bluetooth debug log");

            String textStr = "Use this form to send the captured Bluetooth log to us at Brightpath Studio so we can troubleshoot your Bluetooth issues. Please describe the problem you observe, what and where it fails, error messages shown in the app (if any) and if the Flic fades with red light when you press it.";

            text.setText(textStr);

            apply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The popup closes first; the values the upload needs are already held in
                    // selectedFlicId and message, not read from the views.
                    dismiss();
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Uploading...");
                    // Not cancelable, so the user cannot leave while the upload runs. It is
                    // dismissed once the upload finishes or cannot be started.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The BLE check repeats because the connection may have changed while the form
                    // was open; when connected, the progress dialog is closed at once and a
                    // message shown instead.
                    if (!MirrorConnector.getInstance().isBleConnected()) {
                        // The upload is queued on RPCThreads rather than run in the click handler,
                        // and its outcome reaches the UI only through Android.post tasks.
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // sendLog reports through one of two callbacks, and each one
                                    // posts a task that first dismisses the progress dialog and
                                    // then shows a toast on success or an error dialog on failure.
                                    BTLogMirror.getInstance().sendLog(selectedFlicId, message, new BTLogMirror.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Android.getInstance().post(new Android.ServiceTask() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    // The toast uses the application context, so it does
                                                    // not depend on this fragment's activity.
                                                    Toast.makeText(Android.getInstance().getApplication(), "Thanks. We will now investigate your log.", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError() {
                                            Android.getInstance().post(new Android.ServiceTask() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    UiService.getInstance().showDialog("Error", "Could not upload log. Are you connected to internet?");
                                                }
                                            });
                                        }
                                    });
                                } catch (ServiceException e) {
                                    // A ServiceException from sendLog is logged and reported,
                                    // since neither callback runs in that case.
                                    logger.error("onCreateDialog", e);
                                    // Same cleanup as onError, so the progress dialog closes even
                                    // when sendLog throws before any upload starts.
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            UiService.getInstance().showDialog("Error", "Could not upload log. Are you connected to internet?");
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        UiService.getInstance().showDialog("Unable to send log", "This option is not available through the Flic hub.");
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void onDestroy() {
            // Releases the subscription made in load(); a ServiceException is logged rather than
            // thrown, since this override cannot declare a checked exception.
            super.onDestroy();
            if (cacheListener != null) {
                try {
                    CacheMirror.getInstance().getButtons().unsubscribe(cacheListener);
                } catch (ServiceException e) {
                    logger.error("onDestroy", e);
                }
            }
        }

        /**
         * Forwards the dismissal to the host activity when it implements
         * DialogInterface.OnDismissListener, so that host learns the popup closed; other hosts are
         * not told.
         */
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            Activity callingActivity = getActivity();
            if (callingActivity != null && callingActivity instanceof DialogInterface.OnDismissListener)
                ((DialogInterface.OnDismissListener) callingActivity).onDismiss(dialogInterface);
        }

    }
}
