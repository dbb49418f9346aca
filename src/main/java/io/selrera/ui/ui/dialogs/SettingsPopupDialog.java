/*
 * Shows a settings popup for one item, which is a button, a task or a button config, chosen by the
 * device_type and id arguments that newInstance packs. load subscribes to mirrored caches
 * (buttons, tasks or providers) with field selectors and keeps a snapshot that each cache update
 * replaces; onDataLoaded then builds the views from that snapshot and wires toggles whose changes
 * are sent to remote services on RPCThreads. The nested PauseDialog and DisconnectDialog confirm a
 * toggle and reach back through static wrappers to revert it. ConfigLoadDialog copies a stored
 * config onto a button and closes the parent through the static instance. For tasks, an overlay
 * added to the EditTasksActivity root lets the user pick a color and an icon.
 */
package io.selrera.ui.ui.dialogs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Manager;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.services.java.FlicManager;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.providers.ConfigSettings;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.EditConfigsActivity;
import io.selrera.ui.ui.activities.EditTasksActivity;
import io.selrera.ui.ui.activities.main.ColorPagerAdapter;
import io.selrera.ui.ui.activities.main.ViewPagerAdapter;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.ui.views.ProviderLinkView;
import io.selrera.ui.utils.BlurUtils;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.ConfigFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ConfigProviderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * onDataLoaded reads the snapshots that load stores (buttonsCache, taskEntity, configProvider), so
 * load has to have run before it.
 */
public class SettingsPopupDialog extends AsyncLoadDialog {
    private static final Logger logger = LoggerFactory.getLogger(SettingsPopupDialog.class);
    /**
     * Key whose meaning follows deviceType: a button id for buttonsCache.getById, a task id for
     * taskEntity.findTask, or a config serial passed to getConfig.
     */
    private String id;
    /**
     * One of HelpFunctions.DEVICE_TYPE_BUTTON, DEVICE_TYPE_TASK or DEVICE_TYPE_CONFIG. Any other
     * value leaves the title unset and shows no appearance card and no toggles, only the remove
     * and apply controls.
     */
    private int deviceType;
    /**
     * Subscription to the CONFIG provider entry. It is created only while MirrorConnector reports
     * no BLE connection; otherwise it stays null, and so does configProvider.
     */
    private ProviderCache.ProviderDataStore providerCache;
    /**
     * Snapshot of the CONFIG provider, seeded in load and rebuilt on every provider cache update.
     * Its remote side fetches a config for the title and stores new configs in saveConfig.
     */
    private ProviderCacheEntry<ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider, ConfigSettings> configProvider;
    /**
     * Snapshot of the selected button's fields, rebuilt from the full data on each buttons cache
     * update.
     */
    private ButtonList buttonsCache;
    private AbstractTaskCache.TaskCacheBuilder taskCache;
    /**
     * Snapshot of the selected task's fields, read for the title and the appearance overlay.
     */
    private TaskIndex taskEntity;
    private ButtonsCache.Provider buttonCache;
    private BaseActivity activity;

    /**
     * The settings dialog shown most recently, set in onDataLoaded. ConfigLoadDialog.loadConfig
     * dismisses it through this field because that static nested class holds no reference to its
     * parent. Opening a later settings dialog overwrites it.
     */
    private static SettingsPopupDialog instance;

    /**
     * Puts type and id into the fragment arguments rather than into fields, and load reads them
     * back from there. Arguments are kept when the system recreates the fragment; plain fields are
     * not.
     */
    public static SettingsPopupDialog newInstance(int type, String id) {
        SettingsPopupDialog fragment = new SettingsPopupDialog();
        Bundle args = new Bundle();
        args.putInt("device_type", type);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bare dialog with theme 0. Its content view is set only in onDataLoaded, after the cached
        // data has been loaded.
        dialog = new Dialog(getActivity(), 0);
        return dialog;
    }

    @Override
    public boolean load() throws ServiceException {
        deviceType = getArguments().getInt("device_type");
        id = getArguments().getString("id");

        // Button mode subscribes to this single id and asks for nine fields: SPU, color, name,
        // both pause flags, active disconnect, config, latency mode and auto-disconnect time.
        if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            buttonCache = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {{
                put(id, new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{

                    put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.USER_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.EXCLUSIVELY_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.ACTIVE_DISCONNECT, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.CONFIG, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.LATENCY_MODE, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                    put(Field.AUTO_DISCONNECT_TIME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                }}

                ));
            }})), new ButtonsCache.Spec() {
                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data,
                                     Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                    // Each update rebuilds the whole ButtonList from data, so the patch argument
                    // is not read.
                    buttonsCache = new ButtonList(data);
                }
            });
            // After registering, the snapshot is read straight from buttonCache.getData().
            // buttonsCache is therefore set whether or not onUpdate has fired by this point.
            CacheMirror.getInstance().getButtons().update(buttonCache, true);

            buttonsCache = new ButtonList(buttonCache.getData());


        } else if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
            // Task mode asks for five fields: color, name, show-notification, shake-to-execute and
            // icon.
            taskCache = new AbstractTaskCache.TaskCacheBuilder(new TaskSelector(new TaskSelector.TaskSelectorBuilder(
                    new TaskSelector.TaskFieldMap(new HashMap<io.selrera.service.cache.tasks.Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {{
                        put(io.selrera.service.cache.tasks.Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                        put(io.selrera.service.cache.tasks.Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                        put(io.selrera.service.cache.tasks.Field.SHOW_NOTIFICATION, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                        put(io.selrera.service.cache.tasks.Field.SHAKE_TO_EXECUTE, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                        put(io.selrera.service.cache.tasks.Field.ICON, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                    }}))), new AbstractTaskCache.TaskCacheItem() {

                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.tasks.Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> data,
                                     Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
                    // Rebuilt from the full data on every update, the same way as the button
                    // snapshot.
                    taskEntity = new TaskIndex(data);
                }
            });
            CacheMirror.getInstance().getTasks().update(taskCache, true);

            taskEntity = new TaskIndex(taskCache.getData());
        }

        // The provider subscription is made only without a BLE connection. The same condition
        // gates the config load and save cards in onDataLoaded, and both of those use
        // configProvider.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            providerCache = new ProviderCache.ProviderDataStore(
                    new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                        // Selects only the READY and REMOTE fields of the CONFIG entry, keyed by
                        // ConfigProvider.Type.CONFIG.toString().
                        put(ConfigProvider.Type.CONFIG.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<io.selrera.service.cache.providers.Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {{
                            put(io.selrera.service.cache.providers.Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                            put(io.selrera.service.cache.providers.Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                        }}));
                    }})), new ProviderCache.ProviderCacheValue() {
                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                     Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                    // Looks up the CONFIG entry under the same string key the selector used. The
                    // entry is rebuilt, not patched.
                    configProvider = new ProviderCacheEntry<>(ConfigProvider.Type.CONFIG.toString(), data.items.get(ConfigProvider.Type.CONFIG.toString()));
                }
            });
            CacheMirror.getInstance().getProviders().update(providerCache, true);

            configProvider = new ProviderCacheEntry<>(ConfigProvider.Type.CONFIG.toString(), providerCache.getData().items.get(ConfigProvider.Type.CONFIG.toString()));
        }

        // Always returns true. Failures reach the caller only as a ServiceException thrown from
        // the cache calls above.
        return true;
    }

    /**
     * Counts the icons added up to and including the task's current one, and stops rising once
     * selectedFound is set. For example, if the current icon is LETTER, the ninth added, iconCount
     * ends at 9 and the icon pager opens on page 1.
     */
    private int iconCount = 0;
    /**
     * Full-screen overlay that setupAppearancePopup adds to taskRoot and hideAppearance removes;
     * null while it is not shown.
     */
    private FrameLayout appearanceOverlay;
    /**
     * Current icon choice. Both click handlers send icon and color together, so a color pick also
     * resends this value.
     */
    private Manager.Task.Icon taskIcon;
    /**
     * Current color choice, sent along with taskIcon whenever either one is picked.
     */
    private Manager.Task.Color taskColor;
    /**
     * View of the task's current icon, found while addIconButton runs and highlighted once both
     * pages exist.
     */
    private View selectedIconView;
    /**
     * Latches after the first match, so later icons neither replace selectedIconView nor raise
     * iconCount.
     */
    private boolean selectedFound = false;
    /**
     * Preview container that updateMiddleIcon redraws after each pick. Tapping it applies the
     * color and closes the overlay.
     */
    private RelativeLayout middleIcon;
    /**
     * Root layout of the hosting EditTasksActivity; it both hosts the overlay and supplies the
     * image blurred behind it.
     */
    private RelativeLayout taskRoot;

    @Override
    public void onDataLoaded(Bundle savedInstanceState) {
        dialog.setContentView(R.layout.popup_settings);
        // Clears the window background so that only the layout's own views are drawn around the
        // popup.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Publishes this dialog for ConfigLoadDialog.loadConfig to dismiss.
        instance = this;
        dialog.getWindow().setGravity(Gravity.CENTER);

        // The cast requires the host to be a BaseActivity. Later calls to
        // getSupportFragmentManager and runOnUiThread go through this reference.
        activity = (BaseActivity) getActivity();
        final TextView title = (TextView) dialog.findViewById(R.id.popup_settings_title);
        title.setTypeface(UiService.Fonts.fontRegular);

        if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            // The title is the display name built by ButtonNames from the button's name and SPU,
            // followed by the localized popup_settings_title suffix.
            title.setText(ButtonNames.getDisplayName(buttonsCache.getById(id).getName(), buttonsCache.getById(id).getSpu()) + " " + Android.getInstance().getApplication().getResources().getString(R.string.popup_settings_title));
            title.setTypeface(UiService.Fonts.fontRegular);
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
            // Task names pass through TaskInterface.translate before the same suffix is appended.
            title.setText(TaskInterface.getInstance().translate(taskEntity.findTask(id).getName()) + " " + Android.getInstance().getApplication().getResources().getString(R.string.popup_settings_title));
            title.setTypeface(UiService.Fonts.fontRegular);
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_CONFIG) {
            // The config name must be fetched from the remote provider, so the fetch runs on an
            // RPC thread and the title is then set on the UI thread via runOnUiThread.
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ButtonProviders.ButtonConfig config = configProvider.getRemote().getConfig(id);
                        activity.runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                // A config that the remote does not return closes both this dialog
                                // and the host activity, instead of showing a title for a missing
                                // item.
                                if (config == null) {
                                    dismiss();
                                    getActivity().finish();
                                    return;
                                }
                                // A null or empty name falls back to the localized default
                                // configuration name, so an unnamed config shows that default plus
                                // the suffix.
                                String configName = (config.getName() == null || config.getName().isEmpty())
                                        ? Android.getInstance().getApplication().getString(R.string.activity_main_configuration_default_name)
                                        : config.getName();
                                title.setText(configName + " " + Android.getInstance().getApplication().getResources().getString(R.string.popup_settings_title));
                                title.setTypeface(UiService.Fonts.fontRegular);
                            }
                        });
                    } catch (ServiceException e) {
                        // On error the exception is only logged, and the title keeps the text from
                        // the layout.
                        logger.error("onCreateDialog", e);
                    }
                }
            });
        }

        LinearLayout taskSettingsApperance = (LinearLayout) dialog.findViewById(R.id.popup_settings_apperance_task_settings);
        taskSettingsApperance.removeAllViewsInLayout();

        if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            // Config load and save cards appear only for buttons whose SPU maps to SPU.FLIC, and
            // only without a BLE connection. That is the condition under which load created
            // configProvider, which both actions use.
            if (SPU.getSPUEnum(buttonsCache.getById(id).getSpu()).equals(SPU.FLIC) && !MirrorConnector.getInstance().isBleConnected()) {
                ClickableCardView configLoadButton = (ClickableCardView) dialog.findViewById(R.id.popup_settings_config);
                configLoadButton.setVisibility(View.VISIBLE);
                configLoadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child dialog receives the button id, and its loadConfig later writes
                        // the chosen config's actions to that id.
                        ConfigLoadDialog configLoadDialog = new ConfigLoadDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        configLoadDialog.setArguments(bundle);
                        configLoadDialog.show(activity.getSupportFragmentManager(), "loadConfigPopup");
                    }
                });
                ClickableCardView configSaveButton = (ClickableCardView) dialog.findViewById(R.id.popup_settings_config_save);
                configSaveButton.setVisibility(View.VISIBLE);
                configSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveConfig();
                    }
                });
            }
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
            // Task mode shows the appearance card. Its click dismisses this popup first, and the
            // color and icon overlay then appears over the activity.
            ClickableCardView colorButton = (ClickableCardView) dialog.findViewById(R.id.popup_settings_apperance);
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    showChangeAppearance();
                }
            });
            colorButton.setVisibility(View.VISIBLE);
        }

        ClickableCardView removeButton = (ClickableCardView) dialog.findViewById(R.id.popup_settings_remove);
        // Remove is wired in every mode, and RemoveFlicDialog is given both the id and the device
        // type.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemovePopup();
            }
        });


        // Apply only closes the dialog. Each toggle sent its change as soon as it flipped, so
        // nothing is left to commit here.
        TextView applyButton = (TextView) dialog.findViewById(R.id.popup_settings_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Holds the toggle rows. It is emptied first, so the rows added below are its only
        // children.
        settingsWrapper = (LinearLayout) dialog.findViewById(R.id.popup_settings_wrapper);
        settingsWrapper.removeAllViewsInLayout();

        if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            // The toggles are built only when the button is present in the snapshot.
            if (buttonsCache.getById(id) != null) {

                boolean paused = buttonsCache.getById(id).isPaused();
                boolean disconnected = buttonsCache.getById(id).isActiveDisconnect();
                boolean passiveMode = false;
                // Passive mode has no field of its own. It counts as on when the auto-disconnect
                // time equals FlicManager.AUTO_DISCONNECT_TIME_PASSIVE.
                if (buttonsCache.getById(id).getAutoDisconnectTime() == FlicManager.AUTO_DISCONNECT_TIME_PASSIVE)
                    passiveMode = true;

                pausedField = new BooleanField(paused);
                // Checking the toggle goes through openPausePopup, which may ask for confirmation
                // first. Unchecking calls ExecutorMirror.setEnabled(id, false) at once on an RPC
                // thread.
                pausedField.bind(new Linkable<BooleanField.BooleanState>() {
                    @Override
                    public String getKey() {
                        return "SettingsPopup";
                    }

                    @Override
                    public void link(final Bindable<BooleanField.BooleanState> b) {
                        if (b.getData().value) {
                            openPausePopup();
                        } else {
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ExecutorMirror.getInstance().setEnabled(id, false);
                                    } catch (ServiceException e) {
                                        logger.error("onCreateDialog", e);
                                    }
                                }
                            });
                        }
                    }
                });

                disconnectedField = new BooleanField(disconnected);
                // Same pattern as pause: checking may ask through openDisconnectPopup before
                // setButtonPrivate(id, true) is sent, while unchecking sends setButtonPrivate(id,
                // false) directly.
                disconnectedField.bind(new Linkable<BooleanField.BooleanState>() {
                    @Override
                    public String getKey() {
                        return "SettingsPopup";
                    }

                    @Override
                    public void link(final Bindable<BooleanField.BooleanState> b) {
                        if (b.getData().value) {
                            openDisconnectPopup();
                        } else {
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FlicManagerMirror.getInstance().setButtonPrivate(id, false);
                                    } catch (ServiceException e) {
                                        logger.error("onCreateDialog", e);
                                    }
                                }
                            });
                        }
                    }
                });

                passiveField = new BooleanField(passiveMode);
                // Both states send LatencyMode.NormalLatency. Only the time changes:
                // AUTO_DISCONNECT_TIME_PASSIVE when the toggle is on, DEFAULT_AUTO_DISCONNECT_TIME
                // when it is off.
                passiveField.bind(new Linkable<BooleanField.BooleanState>() {
                    @Override
                    public String getKey() {
                        return "SettingsPopup";
                    }

                    @Override
                    public void link(final Bindable<BooleanField.BooleanState> b) {
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Integer latency = b.getData().value ? FlicManager.AUTO_DISCONNECT_TIME_PASSIVE : FlicManager.DEFAULT_AUTO_DISCONNECT_TIME;
                                    FlicManagerMirror.getInstance().setLatencyMode(id, FlicManagerMirror.LatencyMode.NormalLatency, latency.intValue());
                                } catch (ServiceException e) {
                                    logger.error("onCreateDialog", e);
                                }
                            }
                        });
                    }
                });

                // The rows are appended in order: paused, disconnected, then passive. The wrapper
                // fields are static so that PauseDialog and DisconnectDialog can uncheck them.
                pausedWrapper = new BooleanFieldWrapper(pausedField, "Paused", new Notice("Pause", "When paused, the Flic will still be connected to your device, but won't react to clicks."));
                pausedWrapper.createView(getActivity(), settingsWrapper, new FieldWrapper.ViewCallback() {
                    @Override
                    public void onViewCreated(View view) {
                        settingsWrapper.addView(view);
                    }
                });

                disconnectedWrapper = new BooleanFieldWrapper(disconnectedField, "Disconnected", new Notice("Disconnect", "If you disconnect your Flic it won't try to reconnect to this device. This makes it possible to connect it to another device."));
                disconnectedWrapper.createView(getActivity(), settingsWrapper, new FieldWrapper.ViewCallback() {
                    @Override
                    public void onViewCreated(View view) {
                        settingsWrapper.addView(view);
                    }
                });

                // The passive row is shown only with a BLE connection, the opposite of the config
                // cards. passiveField is bound in every case but has no row otherwise.
                if (MirrorConnector.getInstance().isBleConnected()) {
                    passiveWrapper = new BooleanFieldWrapper(passiveField, "Passive Mode", new Notice("Passive Mode", "Passive Mode means that the Flic will automatically disconnect when it's not being used. This will introduce a little bit of latency but will increase battery life and will also allow you to have more Flics connected to your device."));
                    passiveWrapper.createView(getActivity(), settingsWrapper, new FieldWrapper.ViewCallback() {
                        @Override
                        public void onViewCreated(View view) {
                            settingsWrapper.addView(view);
                        }
                    });
                }
            }
        }
        // Shown only after every view and listener above is in place.
        dialog.show();
    }

    /**
     * Copies the button's current ButtonConfig into a new config named after its display name plus
     * "'s Config", with a random UUID as the serial. For example, a button shown as Kitchen yields
     * "Kitchen's Config". The remote store runs on an RPC thread. Only after it returns does the
     * UI thread open EditConfigsActivity for that serial, show a toast and close this popup. A
     * ServiceException is only logged, so the popup stays open and no editor starts.
     */
    private void saveConfig() {
        final String name = ButtonNames.getDisplayName(buttonsCache.getById(id).getName(), buttonsCache.getById(id).getSpu()) + "'s Config";
        final String configId = UUID.randomUUID().toString();
        final ButtonConfig button = buttonsCache.getById(id).getButtonConfig();
        // The anonymous config returns the captured final values, so the config that is stored and
        // the extras given to the editor always agree.
        final ButtonProviders.ButtonConfig newConfig = new ButtonProviders.ButtonConfig() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getSerial() {
                return configId;
            }

            @Override
            public ButtonConfig getButton() {
                return button;
            }
        };
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requires configProvider, which exists only when load ran without a BLE
                    // connection; the save card is shown only in that case.
                    configProvider.getRemote().loadConfig(newConfig);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(activity, EditConfigsActivity.class);
                            i.putExtra("config_id", newConfig.getSerial());
                            i.putExtra("name", newConfig.getName());
                            activity.startActivity(i);
                            Toast.makeText(activity, "Config created successfully", Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("saveConfig", e);
                }
            }
        });
    }

    private BooleanField pausedField;
    private LinearLayout settingsWrapper;
    private BooleanField disconnectedField;
    private BooleanField passiveField;
    /**
     * Static, which lets the static nested PauseDialog and DisconnectDialog reset the toggles
     * without a parent reference. Each new settings dialog replaces these values.
     */
    private static BooleanFieldWrapper pausedWrapper;
    private static BooleanFieldWrapper disconnectedWrapper;
    private static BooleanFieldWrapper passiveWrapper;


    /**
     * Passes the dismiss on to the host activity when it implements
     * DialogInterface.OnDismissListener, so the activity learns that the popup closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }


    /**
     * Hands both the id and the device type to the removal dialog.
     */
    void showRemovePopup() {
        RemoveFlicDialog removePopup = new RemoveFlicDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("device_type", deviceType);
        removePopup.setArguments(bundle);
        removePopup.show(getActivity().getSupportFragmentManager(), "removePopup");
    }

    /**
     * Shows the pause confirmation unless the popup_pause preferences hold dont_show as true; in
     * that case it sends setEnabled(id, true) directly. The flag defaults to false, so the
     * confirmation appears until someone stores true.
     */
    void openPausePopup() {
        SharedPreferences prefs = Android.getInstance().getApplication().getSharedPreferences(
                "popup_pause", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dont_show", false)) {
            PauseDialog pauseDialog = new PauseDialog();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            pauseDialog.setArguments(bundle);
            pauseDialog.show(activity.getSupportFragmentManager(), "pausePopup");
        } else {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ExecutorMirror.getInstance().setEnabled(id, true);
                    } catch (ServiceException e) {
                        logger.error("openPausePopUp", e);
                    }
                }
            });
        }
    }

    /**
     * Same scheme as openPausePopup, but with the popup_disc preferences; when the confirmation is
     * skipped, it sends setButtonPrivate(id, true).
     */
    void openDisconnectPopup() {
        SharedPreferences prefs = Android.getInstance().getApplication().getSharedPreferences(
                "popup_disc", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dont_show", false)) {
            DisconnectDialog disconnectPopup = new DisconnectDialog();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            disconnectPopup.setArguments(bundle);
            disconnectPopup.show(activity.getSupportFragmentManager(), "myDialogFragment");
        } else {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FlicManagerMirror.getInstance().setButtonPrivate(id, true);
                    } catch (ServiceException e) {
                        logger.error("openDisconnectPopUp", e);
                    }
                }
            });
        }
    }

    /**
     * Confirmation for pausing. Apply sets showAgain to false before dismissing, so onDismiss
     * leaves the toggle checked, and then sends setEnabled(id, true). Every other way out,
     * including back or a touch outside, reaches onDismiss with showAgain still true and unchecks
     * pausedWrapper.
     */
    public static class PauseDialog extends DialogFragment {
        private CheckBox showAgainCheckbox;
        private String id;
        /**
         * True until apply is pressed. onDismiss reads it to tell a confirmation from a
         * cancellation.
         */
        private boolean showAgain = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            id = getArguments().getString("id");
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_flic_pause);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            TextView title = (TextView) dialog.findViewById(R.id.popup_pause_title);
            title.setTypeface(UiService.Fonts.fontRegular);

            TextView cancel = (TextView) dialog.findViewById(R.id.popup_pause_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel also stores the checkbox choice, so a checked box skips this dialog
                    // on later pauses even when this pause was cancelled.
                    rememberPauseChoice();
                    dismiss();
                    onPauseCancelled(false);
                }
            });
            TextView apply = (TextView) dialog.findViewById(R.id.popup_pause_apply);
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared before dismiss(), because dismiss leads to onDismiss, which would
                    // otherwise uncheck the toggle just confirmed.
                    showAgain = false;
                    rememberPauseChoice();
                    dismiss();
                    confirmPause(false);
                }
            });

            // A tap anywhere on the wrapper row flips the checkbox.
            showAgainCheckbox = (CheckBox) dialog.findViewById(R.id.popup_pause_show_toggle);
            LinearLayout showAgainWrapper = (LinearLayout) dialog.findViewById(R.id.popup_pause_show_wrapper);
            showAgainWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAgainCheckbox.setChecked(!showAgainCheckbox.isChecked());
                }
            });
            dialog.show();
            return dialog;
        }


        /**
         * Writes dont_show = true to popup_pause only when the box is checked. An unchecked box
         * writes nothing, so an earlier true is never cleared here.
         */
        private void rememberPauseChoice() {
            if (showAgainCheckbox.isChecked()) {
                SharedPreferences.Editor editor = Android.getInstance().getApplication().getSharedPreferences("popup_pause", Context.MODE_PRIVATE).edit();
                editor.putBoolean("dont_show", true);
                editor.apply();
            }
        }


        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (showAgain) {
                onPauseCancelled(false);
            }
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
            }
        }

        /**
         * Reverts the paused toggle through the static wrapper that the settings popup created.
         */
        public void onPauseCancelled(boolean dismiss) {
            pausedWrapper.setChecked(false);
        }

        /**
         * Sends setEnabled(id, true) on an RPC thread; on failure the exception is only logged,
         * and the toggle stays checked.
         */
        public void confirmPause(boolean dismiss) {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ExecutorMirror.getInstance().setEnabled(id, true);
                    } catch (ServiceException e) {
                        logger.error("onOk", e);
                    }
                }
            });
        }
    }

    /**
     * Confirmation for disconnecting, built like PauseDialog. Cancel here does not store the
     * checkbox choice, and confirming sends setButtonPrivate(id, true).
     */
    public static class DisconnectDialog extends DialogFragment {
        private CheckBox showAgainCheckbox;
        private String id;
        private boolean showAgain = true;

        /**
         * It has no DialogInterface parameter, so it is a separate overload of
         * DialogFragment.onCancel, called directly by the cancel button and onDismiss rather than
         * by the framework.
         */
        public void onCancel() {
            disconnectedWrapper.setChecked(false);
        }

        public void confirmDisconnect() {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FlicManagerMirror.getInstance().setButtonPrivate(id, true);
                    } catch (ServiceException e) {
                        logger.error("onOk", e);
                    }
                }
            });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            id = getArguments().getString("id");
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_flic_disconnect);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            TextView title = (TextView) dialog.findViewById(R.id.popup_disconnect_title);
            title.setTypeface(UiService.Fonts.fontRegular);

            TextView cancel = (TextView) dialog.findViewById(R.id.popup_disconnect_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    onCancel();
                }
            });
            TextView apply = (TextView) dialog.findViewById(R.id.popup_disconnect_apply);
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAgain = false;
                    rememberDisconnectChoice();
                    dismiss();
                    confirmDisconnect();
                }
            });

            showAgainCheckbox = (CheckBox) dialog.findViewById(R.id.popup_disconnect_show_toggle);
            LinearLayout showAgainWrapper = (LinearLayout) dialog.findViewById(R.id.popup_disconnect_show_wrapper);
            showAgainWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAgainCheckbox.setChecked(!showAgainCheckbox.isChecked());
                }
            });

            dialog.show();
            return dialog;
        }

        /**
         * Writes dont_show = true to popup_disc only when the box is checked. Only the apply path
         * calls it.
         */
        private void rememberDisconnectChoice() {
            if (showAgainCheckbox.isChecked()) {
                SharedPreferences.Editor editor = Android.getInstance().getApplication().getSharedPreferences("popup_disc", Context.MODE_PRIVATE).edit();
                editor.putBoolean("dont_show", true);
                editor.apply();
            }
        }

        /**
         * With showAgain still true, any close other than apply unchecks disconnectedWrapper
         * before the dismiss is passed on to the activity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (showAgain) {
                onCancel();
            }
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
            }
        }
    }

    /**
     * Lets the user pick one stored config and copy its button actions onto the button named in
     * the arguments. load subscribes to the CONFIG provider. onDataLoaded shows a link view, and
     * when the provider is ready it also shows a selection field; loadConfig applies the pick.
     */
    public static class ConfigLoadDialog extends AsyncLoadDialog {

        private TextView applyButton;
        /**
         * Serial chosen in the field. It stays null until a choice is made, and while it is null
         * apply shows the validation error.
         */
        private String selectedConfigId = null;
        private LinearLayout configsContainer;
        /**
         * Non-null only when the provider was not ready. Apply then marks this text red instead of
         * loading anything.
         */
        private TextView linkDescription;
        /**
         * Holds the id argument, which names the button that receives the actions.
         */
        private String configId;
        private ProviderCacheEntry<ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider, ConfigSettings> configProvider;
        private ProviderCache.ProviderDataStore providerCache;
        private SingleStringSelectField configField;
        private ConfigFieldWrapper configWrapper;

        @Override
        public boolean load() throws ServiceException {

            // Selects READY, DATA and DISABLED for the CONFIG entry. This subscription is made
            // whatever the BLE state.
            providerCache = new ProviderCache.ProviderDataStore(
                    new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                        put(ConfigProvider.Type.CONFIG.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<io.selrera.service.cache.providers.Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {{
                            put(io.selrera.service.cache.providers.Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                            put(io.selrera.service.cache.providers.Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                            put(io.selrera.service.cache.providers.Field.DISABLED, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                        }}));
                    }})), new ProviderCache.ProviderCacheValue() {

                @Override
                public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                     Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                    configProvider = new ProviderCacheEntry<>(ConfigProvider.Type.CONFIG.toString(), data.items.get(ConfigProvider.Type.CONFIG.toString()));
                    // Copied to a local so that the posted refresh acts on the wrapper present at
                    // update time. An update that arrives before onDataLoaded creates the wrapper
                    // only refreshes configProvider.
                    final ConfigFieldWrapper wrapper = configWrapper;
                    if (wrapper == null) {
                        return;
                    }
                    // The options are replaced here and redrawn later by the task posted through
                    // Android.post.
                    wrapper.setConfigurations(configProvider);
                    Android.getInstance().post(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            wrapper.refreshOptions();
                        }
                    });
                }
            });
            CacheMirror.getInstance().getProviders().update(providerCache, true);

            // Seeds the snapshot from getData() right after registering, so onDataLoaded has an
            // entry to test with isReady().
            configProvider = new ProviderCacheEntry<>(ConfigProvider.Type.CONFIG.toString(), providerCache.getData().items.get(ConfigProvider.Type.CONFIG.toString()));
            return true;
        }

        @Override
        public void onDataLoaded(Bundle savedInstanceState) {
            // The id argument is the button id that the settings popup passed in.
            configId = getArguments().getString("id");

            dialog.setContentView(R.layout.popup_config_load);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            TextView title = (TextView) dialog.findViewById(R.id.popup_load_config_title);
            title.setTypeface(UiService.Fonts.fontRegular);

            TextView cancel = (TextView) dialog.findViewById(R.id.popup_load_config_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            applyButton = (TextView) dialog.findViewById(R.id.popup_load_config_apply);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the provider is not ready, the description turns error-red and nothing
                    // loads. Otherwise a selection dismisses this dialog and loads it, and with no
                    // selection the field shows its validation error.
                    if (linkDescription != null) {
                        linkDescription.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.error));
                    } else if (selectedConfigId != null) {
                        dismiss();
                        loadConfig(selectedConfigId);
                    } else {
                        configWrapper.showValidationError(false);
                    }
                }
            });

            configsContainer = (LinearLayout) dialog.findViewById(R.id.popup_load_config_configs);

            // Shown before the container is filled, so the views below are added to a dialog that
            // is already visible.
            dialog.show();

            configsContainer.removeAllViewsInLayout();

            ConfigProviderWrapper wrapper = new ConfigProviderWrapper();
            // Apply starts gray and turns blue2 once the field reports a selection.
            applyButton.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));

            // For a provider that is not ready, only a ProviderLinkView with the inactivated texts
            // is shown. Its description is kept so that apply can highlight it.
            if (!configProvider.isReady()) {
                View v = new ProviderLinkView(configProvider, wrapper.getInactivatedButtonName(), wrapper.getInactivatedDescription()).createView((BaseActivity) getActivity(), configsContainer);

                configsContainer.setVisibility(View.VISIBLE);
                View divider = new View(getActivity());
                divider.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                divider.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1)));

                linkDescription = (TextView) v.findViewById(R.id.provider_link_description);
                configsContainer.addView(v);


            } else {
                // For a ready provider, the link view uses the activated texts, and a selection
                // field is added below it.
                View v = new ProviderLinkView(configProvider, wrapper.getActivatedButtonName(), wrapper.getActivatedDescription()).createView((BaseActivity) getActivity(), configsContainer);

                configsContainer.setVisibility(View.VISIBLE);
                View divider = new View(getActivity());
                divider.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                divider.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1)));

                linkDescription = (TextView) v.findViewById(R.id.provider_link_description);
                configsContainer.addView(v);
                // Cleared right after the ready view is added, so apply no longer takes the
                // not-ready path.
                linkDescription = null;

                configField = new SingleStringSelectField();
                configWrapper = new ConfigFieldWrapper(configField, Android.getInstance().getApplication().getResources().getString(R.string.action_change_config_label), null);
                configField.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>() {
                    @Override
                    public String getKey() {
                        return "ConfigLoadPopup.addConfigField";
                    }

                    @Override
                    public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>> b) {
                        // A cleared selection yields null. The apply text still turns blue2, and a
                        // press then shows the validation error.
                        selectedConfigId = b.getData().value == null ? null : b.getData().value.value;
                        applyButton.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.blue2));
                    }
                });
                // The options come from this configProvider, and later onUpdate calls pass fresh
                // entries to the same setConfigurations method.
                configWrapper.setConfigurations(configProvider);
                configWrapper.createView(getActivity(), configsContainer, new FieldWrapper.ViewCallback() {
                    @Override
                    public void onViewCreated(View view) {
                        configsContainer.addView(view);
                    }
                });
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
            }
        }

        /**
         * On an RPC thread, scans the provider's entries for the serial and sends the first
         * match's button, converted by HelpFunctions.toMirrorButton, to the button in configId; if
         * nothing matches, nothing is sent. The parent settings dialog is dismissed at once
         * without waiting for the send, and any exception from that dismiss is logged rather than
         * thrown.
         */
        public void loadConfig(final String id) {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (ButtonProviders.ButtonConfig l : configProvider.getData().getEntries()) {
                        if (l.getSerial().equals(id)) {
                            try {
                                ManagerMirror.getInstance().setButtonActions(configId, HelpFunctions.toMirrorButton(l.getButton()));
                            } catch (ServiceException e) {
                                logger.error("onOk", e);
                            }
                            break;
                        }
                    }
                }
            });
            try {
                SettingsPopupDialog.instance.dismiss();
            } catch (Exception e) {
                logger.error("onOk", e);
            }
        }
    }

    /**
     * Requires an EditTasksActivity host, and clears its overlayView before removing the overlay.
     * Nulling appearanceOverlay makes a repeat call do nothing beyond clearing overlayView again.
     */
    public void hideAppearance() {

        ((EditTasksActivity) activity).overlayView = null;

        if (taskRoot != null && appearanceOverlay != null) {
            taskRoot.removeView(appearanceOverlay);
            appearanceOverlay = null;
        }
    }

    /**
     * Needs an EditTasksActivity host. The overlay background is a blur of taskRoot taken before
     * the overlay is added, so the blur shows only the activity beneath. A root with zero width
     * has not been laid out yet, so the blur waits for the next global layout. That listener
     * removes itself after one run, using removeOnGlobalLayoutListener on API 16 and up and the
     * older removeGlobalOnLayoutListener below that.
     */
    private void showChangeAppearance() {


        taskRoot = ((EditTasksActivity) activity).rootLayout;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setupAppearancePopup attaches it to taskRoot once the
        // background is set.
        appearanceOverlay = (FrameLayout) inflater.inflate(R.layout.settings_popup_change_apperance, null);
        if (taskRoot.getWidth() > 0) {
            Bitmap map = BlurUtils.blurView(taskRoot);
            appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_content).setBackground(new BitmapDrawable(activity.getResources(), map));
            setupAppearancePopup();
        } else {
            taskRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Bitmap map = BlurUtils.blurView(taskRoot);
                    appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_content).setBackground(new BitmapDrawable(activity.getResources(), map));
                    setupAppearancePopup();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        taskRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        taskRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

    }

    /**
     * Attaches the overlay and fills it from the task's current color and icon. It then builds two
     * pagers: colors, two pages of four, and icons, two pages of eight. The pager arrows and the
     * tap on the preview are wired here too. It runs only after the blurred background has been
     * set.
     */
    void setupAppearancePopup() {
        ((EditTasksActivity) activity).overlayView = appearanceOverlay;

        // Added on top of the children taskRoot already has. The overlayView reference set just
        // before it is the one that hideAppearance clears.
        taskRoot.addView(appearanceOverlay);
        // Swallow touches so they don't reach the views beneath the overlay
        appearanceOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Starting color and icon. The click handlers overwrite these fields, and the preview
        // reads them.
        taskColor = taskEntity.findTask(id).getColor();
        taskIcon = taskEntity.findTask(id).getIcon();

        // Each page map pairs a click listener with the Color it sets, in the raw form that
        // ColorPagerAdapter receives.
        List colorPages = new ArrayList();

        final HashMap firstColorMap = new HashMap();
        addColorButton(Manager.Task.Color.GRAY, firstColorMap);
        addColorButton(Manager.Task.Color.ORANGE, firstColorMap);
        addColorButton(Manager.Task.Color.RED, firstColorMap);
        addColorButton(Manager.Task.Color.BROWN, firstColorMap);
        colorPages.add(firstColorMap);

        final HashMap secondColorMap = new HashMap();
        addColorButton(Manager.Task.Color.TEAL, secondColorMap);
        addColorButton(Manager.Task.Color.BLUE, secondColorMap);
        addColorButton(Manager.Task.Color.PURPLE, secondColorMap);
        addColorButton(Manager.Task.Color.PINK, secondColorMap);
        colorPages.add(secondColorMap);

        ColorPagerAdapter colorsAdapter = new ColorPagerAdapter(activity.getSupportFragmentManager(), activity, colorPages);

        final ViewPager colorPager = (ViewPager) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_colors_pager);
        colorPager.setAdapter(colorsAdapter);
        // Opens at item repeatCount / 2 rather than 0, so the left arrow's getCurrentItem() - 1
        // has a lower index to move to.
        colorPager.setCurrentItem(ColorPagerAdapter.repeatCount / 2, false);
        colorPager.setOffscreenPageLimit(1);

        middleIcon = (RelativeLayout) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_middle_icon);
        // Tapping the preview hands the chosen color to EditTasksActivity.applyColor and closes
        // the overlay. Icon and color were already sent to the manager when they were picked.
        middleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditTasksActivity) activity).applyColor(taskColor);
                hideAppearance();
            }
        });

        final LinearLayout colorsLeft = (LinearLayout) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_colors_left);
        final LinearLayout colorsRight = (LinearLayout) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_colors_right);
        // The arrows step the pager one item at a time, and ViewPager keeps the index within its
        // adapter's range.
        colorsLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorPager.setCurrentItem(colorPager.getCurrentItem() - 1);
            }
        });

        colorsRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorPager.setCurrentItem(colorPager.getCurrentItem() + 1);
            }
        });

        TextView name = (TextView) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_middle_name);
        name.setText(TaskInterface.getInstance().translate(taskEntity.findTask(id).getName()));
        name.setTypeface(UiService.Fonts.fontRegular);


        // Sixteen icons on two pages of eight. Their order matters, because iconCount is counted
        // across both pages in this order and decides which page opens first.
        iconPages = new ArrayList<>();

        HashMap<View.OnClickListener, View> firstIconMap = new HashMap<>();
        addIconButton(Manager.Task.Icon.SOUND, firstIconMap);
        addIconButton(Manager.Task.Icon.FLIC, firstIconMap);
        addIconButton(Manager.Task.Icon.BUTTON, firstIconMap);
        addIconButton(Manager.Task.Icon.INVERTED_BUTTON, firstIconMap);
        addIconButton(Manager.Task.Icon.TASK, firstIconMap);
        addIconButton(Manager.Task.Icon.SMILE, firstIconMap);
        addIconButton(Manager.Task.Icon.BULB, firstIconMap);
        addIconButton(Manager.Task.Icon.STAR, firstIconMap);
        iconPages.add(firstIconMap);

        HashMap<View.OnClickListener, View> secondIconMap = new HashMap<>();
        addIconButton(Manager.Task.Icon.LETTER, secondIconMap);
        addIconButton(Manager.Task.Icon.BULLS_EYE, secondIconMap);
        addIconButton(Manager.Task.Icon.COMMUNICATION, secondIconMap);
        addIconButton(Manager.Task.Icon.HOME, secondIconMap);
        addIconButton(Manager.Task.Icon.CAR, secondIconMap);
        addIconButton(Manager.Task.Icon.HEART, secondIconMap);
        addIconButton(Manager.Task.Icon.CRAZY, secondIconMap);
        addIconButton(Manager.Task.Icon.FLAG, secondIconMap);
        iconPages.add(secondIconMap);
        // Runs only after both pages exist, because highlightSelected dims every icon in iconPages
        // before brightening the selected one.
        highlightSelected(selectedIconView);

        ViewPagerAdapter iconsAdapter = new ViewPagerAdapter(activity.getSupportFragmentManager(), iconPages);
        final ViewPager iconPager = (ViewPager) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_icons_pager);
        iconPager.setAdapter(iconsAdapter);
        // For example, a current icon of HOME is the twelfth, so iconCount is 12 > 8 and page 1
        // opens; STAR is the eighth, so iconCount is 8 and page 0 opens.
        iconPager.setCurrentItem(iconCount > 8 ? 1 : 0, false);
        iconPager.setOffscreenPageLimit(1);

        final LinearLayout iconsLeft = (LinearLayout) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_icons_left);
        final LinearLayout iconsRight = (LinearLayout) appearanceOverlay.findViewById(R.id.settings_popup_change_apperance_icons_right);
        iconsLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iconPager.setCurrentItem(iconPager.getCurrentItem() - 1);
            }
        });

        iconsRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iconPager.setCurrentItem(iconPager.getCurrentItem() + 1);
            }
        });

        // Draws the preview for the starting color and icon.
        updateMiddleIcon();
    }

    /**
     * Maps a listener to its Color. A click stores the color, sends both icon and color on an RPC
     * thread, and redraws the preview without waiting for the send to finish.
     */
    private void addColorButton(final Manager.Task.Color color, Map map) {

        map.put(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskColor = color;

                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ManagerMirror.getInstance().setTaskIcon(id, taskIcon);
                            ManagerMirror.getInstance().setTaskColor(id, taskColor);
                        } catch (ServiceException e) {
                            logger.error("createListenerMap", e);
                        }
                    }
                });
                updateMiddleIcon();
            }
        }, color);
    }


    /**
     * Icon pages in display order. Each map pairs a click listener with the icon view it
     * highlights.
     */
    List<Map<View.OnClickListener, View>> iconPages;

    /**
     * Dims every icon on both pages to half alpha, then restores full alpha on the chosen one, so
     * exactly that icon stands out.
     */
    private void highlightSelected(View newIconView) {
        for (Map iconPage : iconPages) {
            for (View v : ((Map<View.OnClickListener, View>) iconPage).values()) {
                v.setAlpha(0.5f);
            }
        }
        newIconView.setAlpha(1.0f);
    }

    /**
     * Creates the small icon view and, while still searching, checks whether this icon is the
     * task's current one. The click stores the icon and, through Android's handler, posts the send
     * to an RPC thread, then redraws the preview and moves the highlight.
     */
    private void addIconButton(final Manager.Task.Icon icon, Map map) {
        final View iconView = new View(getActivity());
        iconView.setBackground(TaskInterface.getInstance().getIcon(icon, false));
        // Count icons up to the task's current one to know which page to open on
        if (!selectedFound) {
            // A task whose icon is UNKNOWN matches FLIC, the second icon, so FLIC is highlighted
            // and iconCount ends at 2.
            if (icon == taskIcon || (icon == Manager.Task.Icon.FLIC && taskIcon == Manager.Task.Icon.UNKNOWN)) {
                selectedIconView = iconView;
                selectedFound = true;
            }
            iconCount++;
        }

        map.put(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                taskIcon = icon;
                // The handler task only queues the remote send. The preview redraw and the
                // highlight run in that same handler task, right after the send is queued.
                Android.getInstance().getHandler().post(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ManagerMirror.getInstance().setTaskIcon(id, taskIcon);
                                    ManagerMirror.getInstance().setTaskColor(id, taskColor);
                                } catch (ServiceException e) {
                                    logger.error("createListenerMap", e);
                                }
                            }
                        });
                        updateMiddleIcon();
                        highlightSelected(iconView);
                    }
                });
            }
        }, iconView);

    }

    /**
     * Rebuilds the preview from taskColor and taskIcon as three stacked layers, added in this
     * order: a circle drawable created at 30dp in the first value of the color pair and inset 6dp,
     * the large border drawable, and a centered 100dp icon. Later children draw above earlier
     * ones, so the icon ends up on top.
     */
    private void updateMiddleIcon() {
        // The old layers are removed first; without this, each pick would stack three more views.
        middleIcon.removeAllViewsInLayout();
        middleIcon.setGravity(Gravity.CENTER);


        RelativeLayout.LayoutParams colorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        colorParams.setMargins((int) HelpFunctions.dpToPx(6.0f), (int) HelpFunctions.dpToPx(6.0f), (int) HelpFunctions.dpToPx(6.0f), (int) HelpFunctions.dpToPx(6.0f));
        View color = new View(activity);


        color.setBackground(TaskInterface.getInstance().createCircle((int) HelpFunctions.dpToPx(30.0f), (int) HelpFunctions.dpToPx(30.0f), TaskInterface.getInstance().getColor(taskColor).first));
        color.setLayoutParams(colorParams);
        middleIcon.addView(color);

        View border = new View(activity);
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        border.setBackground(Android.getInstance().getApplication().getResources().getDrawable(R.drawable.task_circle_border_big));
        border.setLayoutParams(borderParams);
        middleIcon.addView(border);

        View icon = new View(activity);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) HelpFunctions.dpToPx(100.0f), (int) HelpFunctions.dpToPx(100.0f));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        icon.setBackground(TaskInterface.getInstance().getIcon(taskIcon, true));
        icon.setLayoutParams(iconParams);
        middleIcon.addView(icon);
    }

}
