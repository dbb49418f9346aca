/*
 * Provides two screens for the TaskerProvider integration. TaskerView is a ProviderActivity. Once
 * data loads it asks the remote provider, on the RPC thread, to check the installation. Its
 * refreshContent switches between an account panel and a prompt that opens a store listing when
 * the provider data is disabled. EditActivity is a plug-in edit screen: onCreate restores event
 * id, device id and trigger type from the incoming bundle, onResume builds the form once
 * FlicServiceMirror is initialized, the two bound select fields write the user's choices back into
 * its fields, and finish sends them to the executor and returns them as a result bundle.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Function;
import com.twofortyfouram.spackle.bundle.BundleScrubber;

import io.selrera.actions.android.providers.tasker.TaskerBundles;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.TaskerProvider;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ServiceMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.TaskerProviderSettings;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.StringSelectField2;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.field_wrappers.ButtonSelectWrapper;
import io.selrera.ui.wrappers.field_wrappers.EnumSelectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.provider_wrappers.TaskerProviderWrapper;

import java.util.Iterator;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskerView extends ProviderActivity<TaskerProvider.TaskerSetting, TaskerProvider.RemoteProvider, TaskerProviderSettings, TaskerProviderWrapper> {

    private static final Logger logger = LoggerFactory.getLogger(TaskerView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists when
        // ProviderActivity's own onCreate runs.
        setContentView(R.layout.provider_tasker);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        // The remote provider is captured as a final local so the posted Runnable can use it.
        // checkInstalled runs through RPCThreads instead of on the UI thread, and a
        // ServiceException is only logged.
        final TaskerProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    remoteProvider.checkInstalled();
                } catch (ServiceException e) {
                    logger.error("onFlicResume", e);
                }
            }
        });
    }

    @Override
    protected void refreshContent() {
        // When the provider data is disabled, the account panel is hidden and the install prompt
        // is shown; otherwise the reverse. The click listener is set again on every refresh and
        // replaces the earlier one.
        if (!getProvider().getData().isEnabled()) {
            findViewById(R.id.provider_tasker_account_information).setVisibility(View.GONE);
            findViewById(R.id.privider_tasker_no_app_wrapper).setVisibility(View.VISIBLE);
            CardView cardView = (CardView) findViewById(R.id.provider_tasker_no_app_button);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The store app's market URI is tried first; if no activity can handle it,
                        // the ActivityNotFoundException branch opens the same listing as an https
                        // page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.dinglisch.android.taskerm")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.dinglisch.android.taskerm")));
                    }
                }
            });
        } else {
            findViewById(R.id.privider_tasker_no_app_wrapper).setVisibility(View.GONE);
            findViewById(R.id.provider_tasker_account_information).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plug-in edit screen. The three fields hold the current selection and are what finish writes
     * into the result bundle; eventUuid stays the same when an existing configuration is edited.
     */
    public final static class EditActivity extends FragmentActivity {
        private ButtonSelectWrapper buttonFieldWrapper;
        private String eventUuid;
        private String deviceId;
        private TaskerProvider.RemoteProvider.TriggerType triggerType;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The intent and the nested plug-in bundle both pass through BundleScrubber before any
            // key is read.
            BundleScrubber.scrub(getIntent());

            Bundle bundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            BundleScrubber.scrub(bundle);
            if (bundle != null) {
                // All three keys must be present. Values are parsed into locals and copied to the
                // fields only after valueOf succeeds, so an unknown or null trigger_type name
                // (IllegalArgumentException or NullPointerException, caught below) leaves all
                // three fields unset rather than half-restored.
                if (bundle.containsKey("device_id") && bundle.containsKey("trigger_type") && bundle.containsKey("event_uuid")) {
                    try {
                        String eventUuid = bundle.getString("event_uuid");
                        String deviceId = bundle.getString("device_id");
                        TaskerProvider.RemoteProvider.TriggerType triggerType = TaskerProvider.RemoteProvider.TriggerType.valueOf(bundle.getString("trigger_type"));
                        this.eventUuid = eventUuid;
                        this.deviceId = deviceId;
                        this.triggerType = triggerType;
                    } catch (Exception ignored) {
                    }
                }
            }

            // A new configuration gets a fresh random id, while an edited one keeps the id from
            // its bundle, so the trigger call and the result bundle reuse it.
            if (eventUuid == null) {
                eventUuid = UUID.randomUUID().toString();
            }

            // Device choice field. A restored deviceId is preselected, and the Linkable copies
            // each later selection into deviceId. It sets deviceId to null while the selection is
            // invalid, which makes finish return RESULT_CANCELED.
            StringSelectField2 bindables = new StringSelectField2();
            if (deviceId != null) {
                bindables.getValue().value = new Equatable.ScalarValue<>(deviceId);
            }
            bindables.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>() {
                @Override
                public String getKey() {
                    return "TaskerProviderWrapper.EditActivity.onFlicResume";
                }

                @Override
                public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>> data) {
                    if (data.isValid()) {
                        deviceId = data.getData().value.value;
                    } else {
                        deviceId = null;
                    }
                }
            });
            // The wrapper is created here, but its view is built only in buildUi, after validate
            // has run in onResume.
            buttonFieldWrapper = new ButtonSelectWrapper(bindables, "Flic Button", null, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The readiness check and validate run on the RPC thread; buildUi is sent back through
            // runOnUiThread because it changes views.
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // If FlicServiceMirror is already initialized the form is built at once;
                    // otherwise a lifecycle listener does the same work from its onStop callback,
                    // and its onStart and onProgress do nothing.
                    if (FlicServiceMirror.getInstance().isInitialized()) {
                        try {
                            // If validate throws a ServiceException, buildUi is not called and the
                            // error is only logged.
                            buttonFieldWrapper.validate();
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    buildUi();
                                }
                            });
                        } catch (ServiceException e) {
                            logger.error("onResume", e);
                        }
                    } else {
                        // Wait for the service to come up before building the UI
                        FlicServiceMirror.getInstance().addListener("TaskerProviderWrapper.EditActivity.onFlicResume", new ServiceMirror.Lifecycle() {
                            @Override
                            public void onStop() {
                                try {
                                    buttonFieldWrapper.validate();
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            buildUi();
                                        }
                                    });
                                } catch (ServiceException e) {
                                    logger.error("onResume", e);
                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onProgress(int nrLoaded) {
                            }
                        });
                    }
                }
            });
        }

        /**
         * This builds the edit form once validation has passed. Each field view is created against
         * "typesLayout" and then added to "listLayout".
         */
        protected void buildUi() {
            // Setting the content view replaces whatever was on screen, so the form is rebuilt
            // from an empty layout each time.
            setContentView(R.layout.plugin_tasker_activity_edit);

            final LinearLayout typesLayout = (LinearLayout) findViewById(R.id.plugin_tasker_activity_edit_types);
            final LinearLayout listLayout = (LinearLayout) findViewById(R.id.plugin_tasker_activity_edit_list);

            // The theme is set before createView so the view is built with it. The callback may
            // arrive later, which is why addView is wrapped in runOnUiThread.
            buttonFieldWrapper.setTheme(FieldWrapper.Theme.WHITE);
            buttonFieldWrapper.createView(this, typesLayout, new FieldWrapper.ViewCallback() {
                @Override
                public void onViewCreated(final View view) {
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            listLayout.addView(view);
                        }
                    });
                }
            });

            // The trigger type field is created fresh on each buildUi. A restored triggerType is
            // preselected, and the Linkable keeps triggerType in step with the selection, null
            // while it is invalid.
            TriggerTypeField triggerTypeField = new TriggerTypeField(false);
            TriggerTypeFieldWrapper triggerTypeFieldWrapper = new TriggerTypeFieldWrapper(triggerTypeField);
            if (triggerType != null) {
                triggerTypeField.getValue().value = new Equatable.ScalarValue<>(triggerType);
            }
            triggerTypeField.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<TaskerProvider.RemoteProvider.TriggerType>>>() {
                @Override
                public String getKey() {
                    return "TaskerProviderWrapper.EditActivity.onFlicResume";
                }

                @Override
                public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<TaskerProvider.RemoteProvider.TriggerType>>> data) {
                    if (data.isValid()) {
                        triggerType = data.getData().value.value;
                    } else {
                        triggerType = null;
                    }
                }
            });
            triggerTypeFieldWrapper.setTheme(FieldWrapper.Theme.WHITE);
            triggerTypeFieldWrapper.createView(this, typesLayout, new FieldWrapper.ViewCallback() {
                @Override
                public void onViewCreated(final View view) {
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            listLayout.addView(view);
                        }
                    });
                }
            });
        }

        @Override
        public void finish() {
            // Only a complete selection produces RESULT_OK. If deviceId or triggerType is null,
            // including after an invalid selection, the caller gets RESULT_CANCELED with an empty
            // intent.
            if (deviceId != null && triggerType != null) {
                // Trigger registration is posted to the RPC thread and runs apart from the result
                // set below. The executor is looked up by the TASKER type name, and a
                // ServiceException is only logged.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            (ExecutorMirror.getInstance().<TaskerProviderSettings, TaskerProvider.TaskerSetting, TaskerProvider.RemoteProvider>getExecutor(io.selrera.actions.android.providers.TaskerProvider.Type.TASKER.toString()).getRemoteProvider()).trigger(eventUuid, deviceId, triggerType);
                        } catch (ServiceException e) {
                            logger.error("finish", e);
                        }
                    }
                });

                // Look up the display name of the selected button
                String name = "Unknown";
                // Scans the wrapper's items, pairs of value and display name, for the one matching
                // the field's current value. With no match name stays "Unknown"; if several match,
                // the last one wins.
                Iterator iterator = buttonFieldWrapper.getItems().iterator();
                while (iterator.hasNext()) {
                    Pair2 pair = (Pair2) iterator.next();
                    if (((Equatable.ScalarValue) pair.getFirst()).matches((Equatable.ScalarValue) ((SelectField.SelectFieldValue) buttonFieldWrapper.getField().getValue()).value)) {
                        name = (String) pair.getSecond();
                    }
                }

                // Turns the enum name into readable text, e.g. DOUBLE_CLICK becomes "double
                // click".
                String triggerName = triggerType.toString().replace("_", " ").toLowerCase();

                Intent intent = new Intent();
                // The version bundle gets the same three keys onCreate reads back, so reopening
                // the editor restores this selection. trigger_type stores the enum name so valueOf
                // can parse it.
                Bundle bundle = TaskerBundles.createVersionBundle();
                bundle.putString("event_uuid", eventUuid);
                bundle.putString("device_id", deviceId);
                bundle.putString("trigger_type", triggerType.toString());
                intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
                // Example: a button named Kitchen with DOUBLE_CLICK gives a blurb ending in
                // "Kitchen, type: double click".
                intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", "Flic button: " + name + ", type: " + triggerName);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, new Intent());
            }
            // super.finish runs in both branches after setResult, so the result is in place before
            // the activity closes.
            super.finish();
        }

        /**
         * Select wrapper labelled "Type" whose options come from the TriggerType constants, each
         * shown through the label function below.
         */
        private static class TriggerTypeFieldWrapper extends EnumSelectFieldWrapper<TriggerTypeField, TaskerProvider.RemoteProvider.TriggerType> {
            public TriggerTypeFieldWrapper(TriggerTypeField field) {
                super(field, "Type", null, EnumSelectFieldWrapper.createOptions(TaskerProvider.RemoteProvider.TriggerType.class, new Function<TaskerProvider.RemoteProvider.TriggerType, String>() {
                    @Override
                    public String apply(TaskerProvider.RemoteProvider.TriggerType type) {
                        // Maps each listed constant to a lowercase label; a constant not listed in
                        // the switch falls through to return null.
                        switch (type) {
                            case CLICK:
                                return "click";
                            case DOUBLE_CLICK:
                                return "double click";
                            case HOLD:
                                return "hold";
                            case DOWN:
                                return "down";
                            case UP:
                                return "up";
                            case CONNECTED:
                                return "connected";
                            case DISCONNECTED:
                                return "disconnected";
                        }
                        return null;
                    }
                }));
            }
        }

        /**
         * Select field whose values are TriggerType constants, given to EnumSelectField as the
         * enum class.
         */
        private static class TriggerTypeField extends EnumSelectField<TriggerTypeField, TaskerProvider.RemoteProvider.TriggerType> {
            public TriggerTypeField(boolean flag) {
                super(TaskerProvider.RemoteProvider.TriggerType.class);
            }
        }

    }
}
