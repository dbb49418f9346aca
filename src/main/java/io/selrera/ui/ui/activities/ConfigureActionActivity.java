/*
 * Hosts the editing screen for one action. onCreate restores the action, device id, type, colour
 * and SPU from saved state or the launching intent, resolves an ActionWrapper for the action and
 * builds the header, toolbar and read-more views. load subscribes to the provider, button or task
 * caches and validates the field wrappers; onLoaded then lays out the field views and provider
 * links. Field and cache changes flow back through addObserver into rebuildProviderLinks and
 * updateAddButton. Saving goes through onAddButtonClicked, which may first request permissions,
 * and completeOrShowErrors returns the action through setResult; a nested DialogFragment edits the
 * delay through applyDelay.
 */
package io.selrera.ui.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.actions.java.actions.EonAction;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.Schema;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Permissions;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.dialogs.SettingsPopupDialog;
import io.selrera.ui.ui.views.ProviderLinkView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;
import io.selrera.ui.wrappers.provider_wrappers.AlarmProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen for editing one action's fields, delay and required providers for a button (deviceType
 * DEVICE_TYPE_BUTTON), a task (DEVICE_TYPE_TASK) or another device type. On save it returns the
 * action, device id and trigger type through setResult. As scroll callback it drives the collapsing header.
 */
public class ConfigureActionActivity<S extends Schema> extends BaseActivity implements ObservableScrollViewCallbacks {
    private static final Logger logger = LoggerFactory.getLogger(ConfigureActionActivity.class);

    /**
     * Read by DelayDialogFragment to fill its inputs. It returns the action as it stands now,
     * which applyDelay may already have replaced.
     */
    public Action getAction() {
        return action;
    }

    /**
     * Reassigns action to what withParams returns, so the delay is part of what
     * onSaveInstanceState stores and completeOrShowErrors returns.
     */
    public void applyDelay(Manager.Duration delay) {
        action = action.withParams(delay);
    }

    /**
     * Gate for onScrollChanged; initializeViews explains why it turns true only after setupViews.
     */
    private boolean fieldsReady = false;
    /**
     * Tracks which icon set the toolbar shows, so onScrollChanged swaps drawables only when the
     * scroll crosses the half-way threshold and not on every scroll event.
     */
    private boolean darkIcons = false;
    /**
     * Opens the read-more text at start; onCreate sets it for find-my-phone, attention and selfie
     * buttons while BLE is disconnected.
     */
    private boolean readMoreExpanded = false;
    /**
     * Lets onLoaded reveal the add button wrapper only once.
     */
    private boolean addButtonShown = false;
    /**
     * When set, onCreate shows the settings button in place of the delay button.
     */
    private boolean needsSettingsOverlay = false;

    /*Views*/
    private LinearLayout settingsContainer;
    private LinearLayout providersContainer;
    private RelativeLayout rootLayout;
    private ImageView headerImage;
    private View anchorView;
    private FrameLayout toolbarFrame;
    private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
    private TextView readMoreText;
    private TextView readMoreButton;
    private TextView titleText;
    private LinearLayout delayButton;
    private LinearLayout settingsButton;
    private CardView addButtonCard;
    private TextView addButtonText;
    /**
     * Description views of the provider links built by rebuildProviderLinks, cleared on each
     * rebuild; completeOrShowErrors turns them to the error colour.
     */
    private ArrayList<TextView> errorViews = new ArrayList<>();
    /**
     * Maps each field view at an index above zero to the separator bar placed before it; filled by
     * commit in setupFields and read by applyVisibility.
     */
    private Map<View, View> viewMap;
    /**
     * Visibilities requested through applyVisibility before a view's separator existed; commit
     * applies them when it creates that separator.
     */
    private Map<View, ModifyVisibility.Visibility> visibilityMap;
    /*Data*/
    private SPU spu;
    /**
     * Resolved from the action type and spu; supplies the field wrappers, required providers,
     * header look and texts.
     */
    private ActionWrapper<S> actionWrapper;
    private ProviderCache.ProviderDataStore providerCache;
    private ButtonsCache.Provider buttonCache;
    private AbstractTaskCache.TaskCacheBuilder taskCache;
    private String deviceId;
    private int deviceType;
    private List<FieldWrapper> fieldWrappers;
    private Action<S> action;
    private Set<String> requiredProviders;
    private Button buttonConfig;
    private Color color;
    private Manager.Task.Color taskColor;
    /**
     * Header colours: first fills the anchor and the collapsed toolbar, third colours the status
     * bar once collapsed; isWhiteOrYellow also inspects it.
     */
    private Triple<Integer, Integer, Integer> colorPair;
    /**
     * Replaced on each provider cache update and read for readiness by updateAddButton,
     * completeOrShowErrors and rebuildProviderLinks.
     */
    private ProviderCacheIndex providerView;
    /**
     * Replaced on each task cache update; load only checks that deviceId names a task in it.
     */
    private TaskIndex taskView;

    /**
     * The same code goes to requestPermissions, to the app-details settings launch in
     * showPermissionDialog, and to the check in onRequestPermissionsResult, so all three stay in
     * step.
     */
    private final int permissionRequestCode = 3098;

    /**
     * A resultCode of 0 is RESULT_CANCELED and is dropped. Without a resolved wrapper
     * fieldWrappers was never set, so the screen finishes instead of routing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0) return;

        if (actionWrapper == null) {
            finish();
            return;
        }

        // The loop breaks at the first wrapper whose matchesRequestCode accepts the code, so each
        // result reaches only that wrapper.
        for (FieldWrapper f : fieldWrappers) {
            if (f.matchesRequestCode(requestCode)) {
                f.onActivityResult(ConfigureActionActivity.this, requestCode, resultCode, data);
                break;
            }
        }
        if (action == null) {
            finish();
            return;
        }

    }

    /**
     * Hides the keyboard, then picks how to leave: the wake-up configuration action cancels, a
     * null spu or FLIC, UNKNOWN, LIGHT and AUDIO take the default back, and find-my-phone,
     * attention and selfie take the default back only while BLE is connected, cancelling
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (action.getType().equals(AlarmProviderWrapper.WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION.toString())) {
            cancelAndFinish();
            cancelAndFinish();
            return;
        }
        if (spu == null) {
            super.onBackPressed();
            return;
        }
        switch (spu) {
            case FLIC:
            case UNKNOWN:
            case LIGHT:
            case AUDIO:
                super.onBackPressed();
                break;
            case FIND_MY_PHONE:
            case ATTENTION:
            case SELFIE:
                if (MirrorConnector.getInstance().isBleConnected()) {
                    super.onBackPressed();
                } else {
                    cancelAndFinish();
                }
                break;
        }
    }

    /**
     * An empty intent with RESULT_CANCELED, so the caller receives no action.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Removes the listeners addObserver registered. The key here must equal Linkable.getKey there,
     * with the same prefix and this activity's identity hash, or the listeners stay bound after
     * the screen is gone. onDestroyView is sent only when a wrapper was resolved, since
     * fieldWrappers is unset otherwise.
     */
    @Override
    public void onBeforeUnload() {
        if (action != null) {
            for (Bindable bindable : action.getData().getChildren())
                bindable.removeListener("ConfigureActionActivity.updateFields" + System.identityHashCode(this));
        }
        if (actionWrapper != null) {
            for (FieldWrapper f : fieldWrappers) {
                f.onDestroyView();
            }
        }
    }


    /**
     * Stores what onCreate needs to rebuild. deviceType is stored boxed and read back with getInt.
     * The "color" entry's type depends on deviceType, and nothing is stored under it for alarm or
     * config types because onCreate derives their colours. The action travels wrapped in an
     * ActionParcel.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("device_type", deviceType);
        if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
            outState.putSerializable("color", taskColor);
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            outState.putSerializable("color", color);
        }
        outState.putParcelable("action", new ActionParcel(action));
        outState.putString("device_id", deviceId);
        outState.putSerializable("spu", spu);
    }

    /**
     * Header height is half the first display dimension, or in landscape half the larger one: a
     * 1920 by 1080 display gives 960. Skipped until setupViews has assigned anchorView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (anchorView != null) {
            int dimension = (HelpFunctions.getDisplaySize(this).first / 2);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                dimension = (HelpFunctions.getDisplaySize(this).first > HelpFunctions.getDisplaySize(this).second ? HelpFunctions.getDisplaySize(this).first : HelpFunctions.getDisplaySize(this).second) / 2;
            }
            RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension);


            anchorView.setLayoutParams(anchorParams);
            anchorView.setMinimumHeight(dimension);
            headerImage.setLayoutParams(anchorParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The progress dialog shown here stays up until onLoaded hides it. The window flags show the
     * screen over the lock screen, dismiss the keyguard and wake the display; they are set before
     * super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        showProgressDialog();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_action);
        delayButton = (LinearLayout) findViewById(R.id.toolbar_configure_action_delay);

        // Saved state takes priority over the launching intent, so a recreated activity keeps the
        // action as edited, including any delay.
        if (savedInstanceState != null) {
            deviceType = savedInstanceState.getInt("device_type");
            deviceId = savedInstanceState.getString("device_id");
            // The "color" entry holds a Manager.Task.Color for DEVICE_TYPE_TASK and a Color for
            // DEVICE_TYPE_BUTTON, so the cast must follow deviceType.
            if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                taskColor = (Manager.Task.Color) savedInstanceState.getSerializable("color");
            } else if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                color = (Color) savedInstanceState.getSerializable("color");
            }
            ActionParcel actionParcel = savedInstanceState.getParcelable("action");
            spu = (SPU) savedInstanceState.getSerializable("spu");
            if (actionParcel != null) {
                action = actionParcel.action;
                actionWrapper = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), spu);
            }
        } else {

            deviceType = getIntent().getIntExtra("device_type", -1);
            deviceId = getIntent().getStringExtra("device_id");
            if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                taskColor = (Manager.Task.Color) getIntent().getSerializableExtra("color");
            } else if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                color = (Color) getIntent().getSerializableExtra("color");
            }
            ActionParcel actionParcel = getIntent().getExtras().getParcelable("action");
            spu = (SPU) getIntent().getExtras().getSerializable("spu");

            if (actionParcel != null) {
                action = actionParcel.action;
                actionWrapper = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), spu);
            }
        }

        // Without an action there is nothing to edit; returning here skips the wrapper and view
        // setup below, which dereference it.
        if (action == null) {
            finish();
            return;
        }
        // The wrappers are built over action.getData(), the same data whose isValid decides the
        // add button colour and whether a save succeeds.
        fieldWrappers = actionWrapper.getFieldWrappers(action.getData());

        // Fixed for the life of the screen. load reads it to build the provider selector, and
        // rebuildProviderLinks and updateAddButton iterate it.
        requiredProviders = actionWrapper.requiredProviders();
        providersContainer = (LinearLayout) findViewById(R.id.activity_configure_action_providers);

        // colorPair comes from the task colour for tasks, the button colour for buttons, and the
        // config colour for alarm and config types.
        if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
            colorPair = TaskInterface.getInstance().getColor(taskColor);
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            colorPair = HelpFunctions.getButtonColors(color);
            // Only find-my-phone, attention and selfie react here: with BLE disconnected they swap
            // the delay button for settings and open the read-more text.
            switch (spu) {

                case UNKNOWN:
                    break;
                case FLIC:
                    break;
                case LIGHT:

                    break;
                case FIND_MY_PHONE:
                    if (!MirrorConnector.getInstance().isBleConnected()) {
                        needsSettingsOverlay = true;
                        readMoreExpanded = true;
                    }
                    break;


                case ATTENTION:
                    if (!MirrorConnector.getInstance().isBleConnected()) {
                        needsSettingsOverlay = true;
                        readMoreExpanded = true;
                    }
                    break;

                case AUDIO:

                    break;
                case SELFIE:
                    if (!MirrorConnector.getInstance().isBleConnected()) {
                        needsSettingsOverlay = true;
                        readMoreExpanded = true;
                    }
                    break;
            }
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_ALARM) {
            // DEVICE_TYPE_ALARM also sets color, so later reads of color see the config color.
            color = Color.CONFIG_COLOR;
            colorPair = HelpFunctions.getButtonColors(Color.CONFIG_COLOR);
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_CONFIG) {
            colorPair = HelpFunctions.getButtonColors(Color.CONFIG_COLOR);
        }

        LinearLayout overlay = (LinearLayout) findViewById(R.id.activity_configure_action_overlay);
        LinearLayout settingsOverlay = (LinearLayout) findViewById(R.id.activity_configure_action_settings_overlay);
        findViewById(R.id.activity_configure_action_read_more_border).setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
        overlay.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));

        settingsOverlay.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
        titleText = (TextView) findViewById(R.id.toolbar_configure_action_text);
        titleText.setText(actionWrapper.getName());
        titleText.setTypeface(UiService.Fonts.fontRegular);

        // The status bar starts at the header gradient colour; onScrollChanged later blends it
        // toward colorPair.third as the header collapses.
        HelpFunctions.setStatusBarColor(this, actionWrapper.getHeaderGradientColor());

        settingsButton = (LinearLayout) findViewById(R.id.spinner_button_settings);

        // A BLE-dependent button without a connection is offered settings instead of a delay.
        if (needsSettingsOverlay) {
            delayButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.VISIBLE);
        }
        addButtonText = (TextView) findViewById(R.id.activity_configure_action_add_text);
        headerImage = (ImageView) findViewById(R.id.activity_configure_action_obs_image);

        headerImage.setBackground(actionWrapper.getHeaderBackground());


        // Half the first display dimension: the same height setupViews gives the anchor and
        // onScrollChanged treats as the full header.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HelpFunctions.getDisplaySize(this).first / 2);
        headerImage.setLayoutParams(params);
        // Runs after titleText, delayButton, settingsButton and headerImage are found, because
        // setupViews uses them.
        initializeViews();

        // The wake-up configuration action offers no delay and hides the read-more content.
        if (action.getType().equals(AlarmProviderWrapper.WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION.toString())) {
            delayButton.setVisibility(View.GONE);
            findViewById(R.id.activity_configure_action_read_more_content).setVisibility(View.GONE);
        }

    }

    /**
     * Subscribes to the caches this screen needs and builds each index from the subscription's
     * data right after update, so providerView and buttonConfig exist before onLoaded reads them.
     * Returns false when a task's device id is not in the task cache; otherwise it validates the
     * field wrappers and returns true.
     */
    @Override
    public boolean load() throws ServiceException {

        // For each required provider type the selector asks for READY and DISABLED; every update
        // replaces providerView with a new index over the data it delivers.
        providerCache = new ProviderCache.ProviderDataStore(
                new ProviderSelector(
                        new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {
                            {
                                // Reads requiredProviders, which onCreate sets, so load must run
                                // after onCreate.
                                for (final String typeId : ConfigureActionActivity.this.requiredProviders)
                                    put(
                                            typeId, new ProviderSelector.ProviderFieldSelector(new HashMap<Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {
                                        {

                                            put(Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                                            put(Field.DISABLED, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));

                                        }
                                    })
                                    );
                            }
                        })
                ), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                providerView = new ProviderCacheIndex(data);
            }
        });
        CacheMirror.getInstance().getProviders().update(providerCache, true);
        // Built from getData straight away, so providerView is set even before the first onUpdate
        // arrives.
        providerView = new ProviderCacheIndex((Data) providerCache.getData());
        if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
            // Only buttons subscribe, to the SPU, colour and config of deviceId alone.
            buttonCache = new ButtonsCache.Provider(
                    new ButtonSelector(
                            new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {
                                {
                                    put(deviceId,
                                            new ButtonSelector.ButtonFieldSelector(new HashMap<io.selrera.service.cache.buttons.Field, ButtonSelector.ButtonFieldSelector.FlagField>() {
                                                {
                                                    put(io.selrera.service.cache.buttons.Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                                    put(io.selrera.service.cache.buttons.Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                                    put(io.selrera.service.cache.buttons.Field.CONFIG, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                                }
                                            }));
                                }
                            })
                    ), new ButtonsCache.Spec() {
                        @Override
                        public void onUpdate(final Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.buttons.Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.buttons.Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> buttonsData,
                                             Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.buttons.Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                            // Handled on the UI thread. An update without deviceId is ignored. A
                            // config that differs from the buttonConfig captured in load stores
                            // the new action count in the three EditActionsActivity counters and
                            // then finishes the screen.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!buttonsData.items.containsKey(deviceId)) return;
                                    ButtonList buttonList = new ButtonList(buttonsData);
                                    Button button = buttonList.getById(deviceId);

                                    if (!buttonConfig.getConfig().equals(button.getConfig())) {
                                        EditActionsActivity.onClickSize = button.getConfig().getActionSet().getActions().size();
                                        EditActionsActivity.onDoubleClickSize = button.getConfig().getActionSet().getActions().size();
                                        EditActionsActivity.onHoldSize = button.getConfig().getActionSet().getActions().size();
                                        finish();
                                    }
                                }
                            });
                        }
                    }

            );
            CacheMirror.getInstance().getButtons().update(buttonCache, true);
            ButtonList buttonList = new ButtonList((Data) buttonCache.getData());
            // buttonConfig is the baseline the update callback compares against.
            buttonConfig = buttonList.getById(deviceId);
        } else if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {

            // Tasks subscribe to the colour field only; each update replaces taskView.
            taskCache = new AbstractTaskCache.TaskCacheBuilder(
                    new TaskSelector(
                            new TaskSelector.TaskSelectorBuilder(
                                    new TaskSelector.TaskFieldMap(new HashMap<io.selrera.service.cache.tasks.Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {
                                        {
                                            put(io.selrera.service.cache.tasks.Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));

                                        }
                                    })
                            )
                    ),
                    new AbstractTaskCache.TaskCacheItem() {
                        @Override
                        public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.tasks.Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> data,
                                             Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
                            ConfigureActionActivity.this.taskView = new TaskIndex(data);
                        }
                    }

            );
            CacheMirror.getInstance().getTasks().update(taskCache, true);

            taskView = new TaskIndex((Data) taskCache.getData());
            // A missing task makes load return false before initFieldWrappers runs.
            if (taskView.findTask(deviceId) == null) return false;

        }

        initFieldWrappers();

        return true;
    }

    @Override
    public void unload() throws ServiceException {

        FlicManagerMirror.getInstance().renameButton("ConfigureActionActivity.load" + System.identityHashCode(this), deviceId);
        if (providerCache != null) CacheMirror.getInstance().getProviders().unsubscribe(providerCache);
        if (buttonCache != null) CacheMirror.getInstance().getButtons().unsubscribe(buttonCache);
        if (taskCache != null) CacheMirror.getInstance().getTasks().unsubscribe(taskCache);
        unloadFieldWrappers();
    }

    /**
     * Runs after a successful load: builds the field views, provider links and add button colours,
     * then hides the progress dialog that onCreate showed.
     */
    @Override
    public void onLoaded() {

        if (!addButtonShown) {
            findViewById(R.id.activity_configure_action_add_button_wrapper).setVisibility(View.VISIBLE);
            addButtonShown = true;
        }
        setupFields();
        rebuildProviderLinks();
        updateAddButton();
        hideProgressDialog();
    }

    /**
     * Handles only this screen's request code. WRITE_SETTINGS and ACCESS_NOTIFICATION_POLICY are
     * skipped because they are granted on their own settings screens, which onAddButtonClicked
     * checks. A result of -1 is PERMISSION_DENIED. If every other permission is granted the save
     * continues in completeOrShowErrors; otherwise showPermissionDialog explains.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            final ArrayList<String> deniedPermissions = new ArrayList<>();
            boolean permissionsGranted = true;
            boolean permissionsNeverAskAgain = false;
            // Example: CAMERA and WRITE_SETTINGS, both -1, with no rationale to show:
            // WRITE_SETTINGS is skipped, CAMERA clears permissionsGranted, and since
            // shouldShowRequestPermissionRationale is false it counts as never-ask-again and is
            // listed.
            for (int i = 0; i < permissions.length; i++) {

                if (permissions[i].equals("android.permission.WRITE_SETTINGS") || permissions[i].equals("android.permission.ACCESS_NOTIFICATION_POLICY")) continue;
                if (grantResults[i] == -1) {
                    permissionsGranted = false;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ConfigureActionActivity.this, permissions[i])) {
                        deniedPermissions.add(permissions[i]);
                        permissionsNeverAskAgain = true;
                    }
                }
            }
            if (permissionsGranted) {
                completeOrShowErrors();
            } else {
                showPermissionDialog(permissionsNeverAskAgain, deniedPermissions);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Joins the rationale text of each permission with a comma and space: three permissions give
     * "A, B, C", one gives just "A", and an empty list gives an empty string.
     */
    private String joinPermissionNames(List<String> permissions) {
        if (permissions.isEmpty()) return "";
        String names = "";
        for (int i = 0; i < permissions.size()-1; i++) {
            names += Permissions.getInstance().getRationale(permissions.get(i)) + ", ";
        }
        names += Permissions.getInstance().getRationale(permissions.get(permissions.size()-1));
        return names;
    }

    /**
     * The message lists every permission the action requires. With never-ask-again it also names
     * the blocked ones, and the positive button opens this app's details page in system settings.
     * Otherwise the positive button asks for all required permissions again, and the answer
     * returns to onRequestPermissionsResult.
     */
    private void showPermissionDialog(boolean deniedPermissionsNeverAsk, ArrayList<String> deniedPermissions) {
        final String[] permissions = action.getData().getRequiredPermissions();

        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(ConfigureActionActivity.this);
        permissionDialog.setTitle(Html.fromHtml("<b>Flic Permissions</b>"));


        if (deniedPermissionsNeverAsk) {
            permissionDialog.setMessage("Flic needs access to " + joinPermissionNames(Arrays.asList(permissions)) + " to successfully use this action.\n\nYou have however blocked Flic from being able to request for access to " + joinPermissionNames(deniedPermissions) + ". You need to allow access via Settings.");

            permissionDialog.setPositiveButton("Settings", (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, permissionRequestCode);
            });
        } else {
            permissionDialog.setMessage("Flic needs access to " + joinPermissionNames(Arrays.asList(permissions)) + " to successfully use this action.");
            permissionDialog.setPositiveButton("Try again", (dialog, which) -> ActivityCompat.requestPermissions(ConfigureActionActivity.this, permissions, permissionRequestCode));
        }

        permissionDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        permissionDialog.show();
    }

    /**
     * Saves only when the action data is valid and every required provider is ready. On success
     * each wrapper gets onPause, then the action, device id and the caller's trigger_type go back
     * as RESULT_OK. On failure the wrappers show validation errors, and if a provider was not
     * ready the provider link texts turn the error colour.
     */
    private void completeOrShowErrors() {

        boolean completed = true;
        for (String requiredProvider : actionWrapper.requiredProviders()) {
            if (!providerView.getEntry(requiredProvider).isReady()) {
                completed = false;
                break;
            }
        }
        // When this runs on the UI thread, as it does from the add button, runOnUiThread builds
        // the links at once, so errorViews holds the fresh descriptions before the loop below
        // recolours them.
        rebuildProviderLinks();

        if (action.getData().isValid() && completed) {

            for (FieldWrapper f : fieldWrappers) {
                f.onPause();
            }

            Intent intent = new Intent();
            intent.putExtra("action", new ActionParcel(action));
            intent.putExtra("device_id", deviceId);
            // trigger_type is not read here; it is copied from the launching intent back to the
            // caller unchanged.
            intent.putExtra("trigger_type", getIntent().getSerializableExtra("trigger_type"));
            setResult(RESULT_OK, intent);

            finish();
        } else {
            for (FieldWrapper f : fieldWrappers) {
                f.showValidationError(false);
            }
            if (!completed) {
                for (TextView tv : errorViews) {
                    tv.setTextColor(
                            ContextCompat.getColor(
                                    Android.getInstance().getApplication(),
                                    R.color.error
                            )
                    );
                }
            }
        }

    }

    void showMenu() {
        ActionBarMenuDialog menuDialog = ActionBarMenuDialog.newInstance(7, "");
        menuDialog.show(getSupportFragmentManager(), "myDialogFragment");
    }

    /**
     * Dialog for the action's delay. It reads the action from the host activity and fills the
     * toggle and three inputs from its params. Apply builds a Manager.Duration and hands it to
     * applyDelay; cancel dismisses without changes.
     */
    static public class DelayDialogFragment extends DialogFragment {
        private Action action;
        private MaterialEditText minutesInput;
        private MaterialEditText secondsInput;
        private MaterialEditText millisecondsInput;

        /**
         * Keeps each input to an optionally signed integer of at most two characters: text that is
         * not such an integer is cleared, and anything past the second character is cut, so "123"
         * becomes "12" and "-45" becomes "-4".
         */
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("^-?\\d+$")) {
                    s.clear();
                }
                if (s.length() > 2) {

                    s.delete(2, s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // FEATURE_NO_TITLE has to be requested before setContentView. The transparent window
            // background leaves only the layout's own drawing visible.
            final Dialog delayDialog = new Dialog(getActivity(), 0);
            delayDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            delayDialog.setContentView(R.layout.popup_configure_action_delay);
            delayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Works only when the host is ConfigureActionActivity; the cast fails otherwise.
            action = ((ConfigureActionActivity) getActivity()).getAction();


            delayDialog.getWindow().setGravity(Gravity.CENTER);
            TextView title = (TextView) delayDialog.findViewById(R.id.popup_configure_action_delay_title);
            title.setTypeface(UiService.Fonts.fontRegular);
            minutesInput = (MaterialEditText) delayDialog.findViewById(R.id.popup_configure_action_delay_time_minutes);
            secondsInput = (MaterialEditText) delayDialog.findViewById(R.id.popup_configure_action_delay_time_seconds);
            millisecondsInput = (MaterialEditText) delayDialog.findViewById(R.id.popup_configure_action_delay_time_milli_seconds);



            minutesInput.addTextChangedListener(inputWatcher);

            secondsInput.addTextChangedListener(inputWatcher);
            millisecondsInput.addTextChangedListener(inputWatcher);


            CheckBox toggle = (CheckBox) delayDialog.findViewById(R.id.popup_configure_action_delay_toggle);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setEditable(isChecked);
                }
            });
            TextView cancel = (TextView) delayDialog.findViewById(R.id.popup_configure_action_delay_button_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DelayDialogFragment.this.dismiss();
                }
            });

            TextView apply = (TextView) delayDialog.findViewById(R.id.popup_configure_action_delay_button_apply);
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An input counts as set only when it is non-empty and its digits are not
                    // exactly "0". Everything except digits and dots is stripped before parsing,
                    // so "-5" parses as 5.
                    int minutes = 0;
                    int seconds = 0;
                    int milliSeconds = 0;
                    boolean validMinutes = false;
                    boolean validSeconds = false;
                    boolean validMs = false;

                    if (!minutesInput.getText().toString().equals("")) {
                        minutes = Integer.parseInt(minutesInput.getText().toString().replaceAll("[^\\d.]", ""));
                        if (!minutesInput.getText().toString().replaceAll("[^\\d.]", "").equals("0")) {
                            validMinutes = true;
                        }
                    }
                    if (!secondsInput.getText().toString().equals(""))
                    {
                        seconds = Integer.parseInt(secondsInput.getText().toString().replaceAll("[^\\d.]", ""));
                        if (!secondsInput.getText().toString().replaceAll("[^\\d.]", "").equals("0")) {
                            validSeconds = true;
                        }
                    }
                    if (!millisecondsInput.getText().toString().equals("")) {
                        milliSeconds = Integer.parseInt(millisecondsInput.getText().toString().replaceAll("[^\\d.]", ""));
                        if (!millisecondsInput.getText().toString().replaceAll("[^\\d.]", "").equals("0")) {
                            validMs = true;
                        }
                    }


                    // The delay is active only when the toggle is on and at least one input is
                    // set: toggle on with 0, 0 and 0 gives an inactive delay, and toggle on with
                    // 0, 30 and 0 gives an active one.
                    boolean active = toggle.isChecked();
                    if (active && !(!validMinutes && !validSeconds && !validMs)) {
                        active = true;
                    } else {
                        active = false;
                    }

                    // The typed values are passed even when the delay is inactive.
                    Manager.Duration delay = new Manager.Duration(minutes,
                            seconds,
                            milliSeconds,
                            active

                    );
                    ((ConfigureActionActivity) getActivity()).applyDelay(delay);

                    DelayDialogFragment.this.dismiss();

                }
            });


            cancel.setTypeface(UiService.Fonts.fontRegular);
            apply.setTypeface(UiService.Fonts.fontRegular);
            // Toggle and editability start from the stored activated flag; the check listener set
            // above keeps them in step afterwards.
            toggle.setChecked(action.getParams().activated);
            minutesInput.setText("" + action.getParams().hours);
            secondsInput.setText("" + action.getParams().minutes);
            millisecondsInput.setText("" + action.getParams().seconds);
            setEditable(action.getParams().activated);


            delayDialog.show();

            return delayDialog;
        }

        /**
         * Locks or unlocks all three inputs together. When the delay is on they are focusable and
         * coloured gray2; when it is off they are unfocusable and coloured gray3, so values cannot
         * be typed while the toggle is off.
         */
        private void setEditable(boolean active) {
            if (active) {
                millisecondsInput.setFocusable(true);
                millisecondsInput.setFocusableInTouchMode(true);
                millisecondsInput.setTextColor(
                        ContextCompat.getColor(
                                Android.getInstance().getApplication(),
                                R.color.gray2
                        )
                );
                secondsInput.setFocusable(true);
                secondsInput.setFocusableInTouchMode(true);

                secondsInput.setTextColor(
                        ContextCompat.getColor(
                                Android.getInstance().getApplication(),
                                R.color.gray2
                        )
                );
                minutesInput.setFocusable(true);
                minutesInput.setFocusableInTouchMode(true);

                minutesInput.setTextColor(
                        ContextCompat.getColor(
                                Android.getInstance().getApplication(),
                                R.color.gray2
                        )
                );
            } else {
                millisecondsInput.setFocusable(false);
                millisecondsInput.setFocusableInTouchMode(false);

                millisecondsInput.setTextColor(
                        ContextCompat.getColor(
                                Android.getInstance().getApplication(),
                                R.color.gray3
                        )
                );
                secondsInput.setFocusable(false);
                secondsInput.setFocusableInTouchMode(false);

                secondsInput.setTextColor(
                        ContextCompat.getColor(
                                Android.getInstance().getApplication(),
                                R.color.gray3
                        )
                );
                minutesInput.setFocusable(false);
                minutesInput.setFocusableInTouchMode(false);

                minutesInput.setTextColor(
                        ContextCompat.getColor(
                                Android.getInstance().getApplication(),
                                R.color.gray3
                        )
                );
            }

        }

        /**
         * Hides the keyboard the inputs may have opened; getActivity is null once the fragment is
         * detached, hence the check.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    void showDelayDialog() {
        ConfigureActionActivity.DelayDialogFragment dialogFragment = new ConfigureActionActivity.DelayDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "myDialogFragment");
    }

    /**
     * Reached only through the settings button, which onCreate makes visible only when
     * needsSettingsOverlay is set for a button, so the popup is always given the button device
     * type.
     */
    void showSettingsPopup() {
        SettingsPopupDialog dialog = SettingsPopupDialog.newInstance(HelpFunctions.DEVICE_TYPE_BUTTON, deviceId);
        dialog.show(getSupportFragmentManager(), "settingsPopup");
    }

    /**
     * Mixes two colours channel by channel, weighting color1 by ratio and color2 by the remainder:
     * ratio 0.25 with red channels of 200 and 0 gives 50. Each channel is truncated to an int.
     */
    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (android.graphics.Color.alpha(color1) * ratio) + (android.graphics.Color.alpha(color2) * inverseRatio);
        float r = (android.graphics.Color.red(color1) * ratio) + (android.graphics.Color.red(color2) * inverseRatio);
        float g = (android.graphics.Color.green(color1) * ratio) + (android.graphics.Color.green(color2) * inverseRatio);
        float b = (android.graphics.Color.blue(color1) * ratio) + (android.graphics.Color.blue(color2) * inverseRatio);
        return android.graphics.Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Drives the collapsing header. With H half the first display dimension, progress is scrollY
     * divided by H minus 60dp: with H 540 and dpToPx(60) at 180, a scroll of 180 gives 0.5. The
     * anchor's alpha follows progress, and the header image moves at half the scroll speed.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (!fieldsReady) return;
        final int deviceColorPrimary = colorPair.first;
        float view_height = (Math.max(0, HelpFunctions.getDisplaySize(this).first / 2) - HelpFunctions.dpToPx(60));
        float progress = 1f - ((view_height - scrollY) / (HelpFunctions.getDisplaySize(this).first / 2 - HelpFunctions.dpToPx(60)));
        anchorView.setBackgroundColor(ScrollUtils.getColorWithAlpha(progress, deviceColorPrimary));
        com.nineoldandroids.view.ViewHelper.setTranslationY(headerImage, scrollY / 2);


        // offset is how far the scroll has gone past the collapse point. Past that point the
        // toolbar is solid and the shadow slides in over the first 5dp: an offset of 2dp shifts it
        // up 3dp, and an offset of 5dp or more leaves it at 0.
        float offset = scrollY - ((HelpFunctions.getDisplaySize(this).first / 2) - HelpFunctions.dpToPx(60));
        if (scrollY > (HelpFunctions.getDisplaySize(this).first / 2) - HelpFunctions.dpToPx(60)) {
            toolbarFrame.setBackgroundColor(deviceColorPrimary);

            if (offset < HelpFunctions.dpToPx(5)) {
                findViewById(R.id.activity_configure_action_temp_shadow).setTranslationY(-(HelpFunctions.dpToPx(5) - offset));
            } else {
                findViewById(R.id.activity_configure_action_temp_shadow).setTranslationY(0);
            }
            findViewById(R.id.activity_configure_action_temp_shadow).setVisibility(View.VISIBLE);
            HelpFunctions.setStatusBarColor(this, colorPair.third);

        } else if (scrollY > 10) {

            // Between 10 and the collapse point the status bar blends from the header gradient
            // toward colorPair.third, weighting the gradient by 1 minus progress: at progress 0.25
            // it is three quarters gradient. At 10 or less it shows the plain gradient colour.
            int finalColor = blendColors(actionWrapper.getHeaderGradientColor(), colorPair.third, 1f - progress);
            HelpFunctions.setStatusBarColor(this, finalColor);

            toolbarFrame.setBackgroundColor(0x00000000);
            findViewById(R.id.activity_configure_action_temp_shadow).setVisibility(View.INVISIBLE);
        } else {
            HelpFunctions.setStatusBarColor(this, actionWrapper.getHeaderGradientColor());
            toolbarFrame.setBackgroundColor(0x00000000);
        }
        // Past half the collapse distance, white or yellow headers switch to grey icons and the
        // title fades in: progress is remapped to 2p minus 1, so 0.5 gives 0 and 0.75 gives 0.5.
        // Below that point the title stays fully transparent.
        if (scrollY > ((HelpFunctions.getDisplaySize(this).first / 2) - HelpFunctions.dpToPx(60)) / 2) {
            if (!darkIcons) {
                if (HelpFunctions.isWhiteOrYellow(colorPair)) {
                    darkIcons = true;
                    findViewById(R.id.configure_action_back_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_back_arrow_icon_grey));
                    findViewById(R.id.configure_action_menu_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_menu_icon_grey));
                    findViewById(R.id.configure_action_delay_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_delay_icon_grey));
                    findViewById(R.id.toolbar_configure_action_settings).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_config_icon_grey));
                }

            }
            progress = progress * 2 - 1;
        } else {
            if (darkIcons) {
                if (HelpFunctions.isWhiteOrYellow(colorPair)) {
                    darkIcons = false;
                    findViewById(R.id.configure_action_back_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_back_arrow_icon_white));
                    findViewById(R.id.configure_action_menu_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_menu_icon_white));
                    findViewById(R.id.configure_action_delay_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_delay_icon_white));
                    findViewById(R.id.toolbar_configure_action_settings).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_config_icon));
                }
            }
            progress = 0;

        }

        // On white or yellow headers the title uses gray2, otherwise white, in both cases with the
        // alpha from the remapped progress.
        if (HelpFunctions.isWhiteOrYellow(colorPair)) {
            titleText.setTextColor(ScrollUtils.getColorWithAlpha(progress, ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2)));
        } else {
            titleText.setTextColor(ScrollUtils.getColorWithAlpha(progress, 0xffffffff));
        }

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Applies the same two checks as completeOrShowErrors, valid action data and every required
     * provider ready, to colour the button pink or grey. Only the colours change; the button stays
     * clickable either way.
     */
    void updateAddButton() {
        Boolean canTrigger = action.getData().isValid();
        Boolean providersComplete = true;

        for (String requiredProvider : requiredProviders) {
            if (!providerView.getEntry(requiredProvider).isReady()) {
                providersComplete = false;
                break;
            }
        }
        if (providersComplete && canTrigger) {

            addButtonCard.setCardBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.pink));
            addButtonText.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));

        } else {
            addButtonCard.setCardBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
            addButtonText.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));
        }

    }

    /**
     * Rebuilds the provider section from scratch. Each required provider that is not ready gets a
     * link with the inactivated name and description. A ready one gets the activated texts only
     * when the wrapper's showModifyProviderLink allows it. Each link is followed by a 1dp
     * separator. The screen finishes if this runs before providersContainer exists.
     */
    private void rebuildProviderLinks() {
        if (providersContainer == null) {
            finish();
            return;
        }
        providersContainer.removeAllViews();
        errorViews.clear();
        // stays true only while no provider link has been added
        boolean providerCompleted = true;
        for (final String providerName : requiredProviders) {
            if (!providerView.getEntry(providerName).isReady()) {
                // runOnUiThread runs at once on the UI thread and queues otherwise, so when this
                // is called from another thread the links and errorViews fill in after the method
                // has returned.
                runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {

                        final ProviderWrapper providerWrapper = ProviderWrapper.Registry.findByType(providerName);
                        ProviderLinkView view = new ProviderLinkView(providerView.getEntry(providerName), providerWrapper.getInactivatedButtonName(), providerWrapper.getInactivatedDescription());
                        View v = view.createView(ConfigureActionActivity.this, rootLayout);
                        providersContainer.setVisibility(View.VISIBLE);

                        View sepBar = new View(ConfigureActionActivity.this);
                        sepBar.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1));
                        sepBar.setLayoutParams(params);
                        TextView tv = (TextView) v.findViewById(R.id.provider_link_description);
                        errorViews.add(tv);
                        providersContainer.addView(v);
                        providersContainer.addView(sepBar);
                    }
                });
            } else {
                // A ready provider without a modify link is skipped before providerCompleted is
                // cleared.
                if (!actionWrapper.showModifyProviderLink()) {
                    continue;
                }
                runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        final ProviderWrapper providerWrapper = ProviderWrapper.Registry.findByType(providerName);
                        ProviderLinkView view = new ProviderLinkView(providerView.getEntry(providerName), providerWrapper.getActivatedButtonName(), providerWrapper.getActivatedDescription());
                        View v = view.createView(ConfigureActionActivity.this, rootLayout);
                        providersContainer.setVisibility(View.VISIBLE);


                        View sepBar = new View(ConfigureActionActivity.this);
                        sepBar.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1));
                        sepBar.setLayoutParams(params);

                        TextView tv = (TextView) v.findViewById(R.id.provider_link_description);
                        errorViews.add(tv);
                        providersContainer.addView(v);
                        providersContainer.addView(sepBar);
                    }
                });
            }
            providerCompleted = false;

        }
        // Hides the container when no link was added, for example when every provider is ready and
        // none shows a modify link.
        if (providerCompleted) {

            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {

                    providersContainer.setVisibility(View.GONE);
                    providersContainer.invalidate();
                    providersContainer.requestLayout();
                }
            });

        }

    }

    /**
     * Binds a listener to a field's bindable. On the UI thread, and only while the activity is in
     * the foreground, it rebuilds the provider links and the add button colours. A null bindable
     * is ignored. getKey must equal the key onBeforeUnload removes.
     */
    private <T> void addObserver(Bindable<T> bindable) {
        Linkable<T> linkable = new Linkable<T>() {
            @Override
            public void link(Bindable<T> bindable) {
                ConfigureActionActivity.this.runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {

                        if (UiService.getInstance().isActivityForeground()) {
                            rebuildProviderLinks();
                            updateAddButton();
                        }

                    }
                });


            }

            @Override
            public String getKey() {
                return "ConfigureActionActivity.updateFields" + System.identityHashCode(ConfigureActionActivity.this);
            }
        };
        if (bindable != null) bindable.bind(linkable);

    }

    /**
     * Each wrapper validates once after the caches have loaded. A ServiceException is swallowed
     * per wrapper, so one failure still leaves the rest validated.
     */
    private void initFieldWrappers() {
        for (FieldWrapper fieldWrapper : fieldWrappers) {
            try {
                fieldWrapper.validate();
            } catch (ServiceException ignored) {

            }
        }
    }

    /**
     * Commits every wrapper on unload, continuing past a ServiceException.
     */
    private void unloadFieldWrappers() {
        for (FieldWrapper fieldWrapper : fieldWrappers) {
            try {
                fieldWrapper.commit();
            } catch (ServiceException ignored) {

            }
        }
    }

    /**
     * Asks each wrapper to create its view, possibly asynchronously. views keeps the results in
     * wrapper order, and remaining counts the wrappers still pending. Each non-null view or error
     * counts down under a lock, and the last one triggers commit, which lays out every view at
     * once. With two wrappers, one of which fails, commit lays out only the other view.
     */
    private void setupFields() {
        viewMap = new HashMap<>();
        visibilityMap = new HashMap<>();


        for (FieldWrapper fieldWrapper : fieldWrappers) {
            addObserver(fieldWrapper.getField());
        }
        final View[] views = new View[fieldWrappers.size()];
        // A one-element array so the anonymous callback can decrement it; it also serves as the
        // lock.
        final int[] remaining = {fieldWrappers.size()};

        int i = 0;
        for (final FieldWrapper fieldWrapper : fieldWrappers) {

            final int finalI = i;
            fieldWrapper.createView(ConfigureActionActivity.this, settingsContainer, new FieldWrapper.ViewCallback() {

                @Override
                public void onError() {
                    synchronized (remaining) {
                        remaining[0]--;
                        if (remaining[0] == 0) {
                            commit();
                        }
                    }
                }

                // Changes the separator placed before a field view, looked up in viewMap. Before
                // commit has made that separator, the request is stored in visibilityMap and
                // applied once commit creates it.
                @Override
                public void applyVisibility(final View field, final ModifyVisibility.Visibility visibility) {
                    if (viewMap.get(field) == null) {
                        visibilityMap.put(field, visibility);
                        return;
                    }

                    switch (visibility) {
                        case VISIBLE:
                            viewMap.get(field).setVisibility(View.VISIBLE);
                            break;
                        case INVISIBLE:
                            viewMap.get(field).setVisibility(View.INVISIBLE);
                            break;
                        case GONE:
                            viewMap.get(field).setVisibility(View.GONE);
                            break;
                    }
                }

                // Clears the container and adds views in wrapper order, skipping nulls. Every
                // index above zero gets a separator before its view, even when earlier views were
                // null, and the separator starts with any visibility stored for that view.
                private void commit() {
                    ConfigureActionActivity.this.runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            settingsContainer.removeAllViewsInLayout();
                            for (int i = 0; i < views.length; i++) {
                                View v = views[i];
                                if (v == null) continue;
                                if (i > 0) {
                                    View sepBar = new View(ConfigureActionActivity.this);
                                    sepBar.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1));
                                    sepBar.setLayoutParams(params);
                                    settingsContainer.addView(sepBar);

                                    if (visibilityMap.get(v) != null) {
                                        if (visibilityMap.get(v) == ModifyVisibility.Visibility.GONE)
                                            sepBar.setVisibility(View.GONE);
                                        else if (visibilityMap.get(v) == ModifyVisibility.Visibility.INVISIBLE)
                                            sepBar.setVisibility(View.INVISIBLE);
                                        else if (visibilityMap.get(v) == ModifyVisibility.Visibility.VISIBLE)
                                            sepBar.setVisibility(View.VISIBLE);

                                    }

                                    viewMap.put(v, sepBar);

                                }
                                settingsContainer.addView(v);
                            }
                        }
                    });
                }

                @Override
                public void onViewCreated(View view) {
                    if (view != null) {
                        // setPadding takes pixels, not dp.
                        view.setPadding(40, 40, 40, 40);
                        views[finalI] = view;
                        synchronized (remaining) {
                            remaining[0]--;
                            if (remaining[0] == 0) {
                                commit();
                            }
                        }
                    }
                }
            });
            ++i;
        }
    }

    /**
     * fieldsReady turns true only after setupViews, which calls onScrollChanged before it assigns
     * toolbarFrame and anchorView. The early return in onScrollChanged depends on this order.
     */
    private void initializeViews() {


        setupViews();

        fieldsReady = true;
    }

    /**
     * Wires the toolbar buttons, ripple backgrounds, read-more toggle, save button, keyboard
     * detector and scroll callbacks, and sizes the anchor to the header height. It needs
     * titleText, delayButton and settingsButton to be set by onCreate first.
     */
    private void setupViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.activity_configure_action);
        tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(ConfigureActionActivity.this);


        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        settingsContainer = (LinearLayout) findViewById(R.id.activity_configure_action_settings);

        // The title starts fully transparent; onScrollChanged fades it in.
        titleText.setTextColor(0);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.toolbar_configure_action_back);

        /*Back button*/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigureActionActivity.this.onBackPressed();
            }
        });

        /*Menu button*/
        LinearLayout menuButton = (LinearLayout) findViewById(R.id.toolbar_configure_action_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigureActionActivity.this.showMenu();
            }
        });


        /*Delay button*/
        delayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigureActionActivity.this.showDelayDialog();
            }
        });

        /*Settings button*/
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigureActionActivity.this.showSettingsPopup();
            }
        });


        // Ripple backgrounds are only set from API 21, and only for DEVICE_TYPE_TASK,
        // DEVICE_TYPE_BUTTON and DEVICE_TYPE_CONFIG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (deviceType == HelpFunctions.DEVICE_TYPE_TASK) {
                backButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskColor)));
                delayButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskColor)));
                menuButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(taskColor)));
            } else if (deviceType == HelpFunctions.DEVICE_TYPE_BUTTON) {
                backButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
                delayButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
                menuButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
            } else if (deviceType == HelpFunctions.DEVICE_TYPE_CONFIG) {
                backButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
                delayButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
                menuButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
            }
        }

        readMoreText = (TextView) findViewById(R.id.activity_configure_action_read_more_text);

        readMoreText.setText(actionWrapper.getReadMoreText());

        readMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        readMoreButton = (TextView) findViewById(R.id.activity_configure_action_read_more);

        // The read-more label depends on whether the text starts expanded and on whether the
        // action is the EON type, which has its own strings.
        if (readMoreExpanded) {
            readMoreText.setVisibility(View.VISIBLE);
            if (action.getType().equals(EonAction.Type.EON.toString())) {

                readMoreButton.setText(Android.getInstance().getApplication().getResources().getText(R.string.provider_eon_read_less));
            } else {

                readMoreButton.setText(Android.getInstance().getApplication().getResources().getText(R.string.global_read_less));
            }


        } else {
            if (action.getType().equals(EonAction.Type.EON.toString())) {
                readMoreButton.setText(Android.getInstance().getApplication().getResources().getText(R.string.activity_eon_read_more));
            } else {
                readMoreButton.setText(Android.getInstance().getApplication().getResources().getText(R.string.activity_configure_action_read_more));
            }


        }
        LinearLayout readMoreContainer = (LinearLayout) findViewById(R.id.activity_configure_action_read_more_wrapper);
        // Toggles the text. Collapsing passes the read-more label to collapseView; expanding sets
        // the read-less label here.
        readMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readMoreText.getVisibility() == View.VISIBLE) {

                    String collapseText = "";
                    if (action.getType().equals(EonAction.Type.EON.toString()))
                        collapseText = Android.getInstance().getApplication().getResources().getString(R.string.activity_eon_read_more);
                    else
                        collapseText = Android.getInstance().getApplication().getString(R.string.global_read_more);


                    HelpFunctions.collapseView(readMoreText, readMoreButton, readMoreText, collapseText);
                } else {
                    HelpFunctions.expandView(readMoreText);
                    if (action.getType().equals(EonAction.Type.EON.toString())) {

                        readMoreButton.setText(Android.getInstance().getApplication().getResources().getText(R.string.provider_eon_read_less));
                    } else {

                        readMoreButton.setText(getResources().getString(R.string.global_read_less));
                    }
                }
            }
        });

        addButtonCard = (CardView) findViewById(R.id.activity_configure_action_add_button);
        // A click goes through the permission flow in onAddButtonClicked before any save.
        addButtonCard.setOnClickListener(this::onAddButtonClicked);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootLayout.getRootView().getHeight();

                        // keypadHeight is the part of the root view outside the visible frame: a
                        // root of 2000 px with a visible frame of 1200 gives 800, or 40 percent,
                        // so the wrappers are told the keyboard is shown.
                        int keypadHeight = screenHeight - (r.bottom - r.top);

                        float ratio = (float) keypadHeight / screenHeight;
                        int softKeyboardVisible = Math.round(ratio * 100);

                        // Above 20% the keyboard counts as open. The else branch runs on every
                        // layout pass while the keyboard is closed, so onKeyboardHidden
                        // reaches each wrapper many times.
                        if (softKeyboardVisible > 20) {

                            for (FieldWrapper f : fieldWrappers) {
                                f.onKeyboardShown();
                            }
                        } else {


                            for (FieldWrapper f : fieldWrappers) {
                                f.onKeyboardHidden(ConfigureActionActivity.this);
                            }
                        }
                    }
                });

        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.activity_configure_action_scroll_container);


        // This onScrollChanged(0) call returns early because fieldsReady is still false.
        scrollView.setScrollViewCallbacks(this);
        onScrollChanged(0, false, false);

        scrollView.scrollVerticallyTo(0);


// Set background color of toolbar as transparent.
// The background will be filled in later based on the scroll position.
        toolbarFrame = (FrameLayout) findViewById(R.id.activity_configure_action_toolbar);
        toolbarFrame.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        addButtonText = (TextView) findViewById(R.id.activity_configure_action_add_text);
        if (action.getType().equals(EonAction.Type.EON.toString())) {
            addButtonText.setText(getResources().getString(R.string.provider_eon_save));
        } else if (action.getType().equals(AlarmProviderWrapper.WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION.toString())) {


            addButtonText.setText("SAVE ALARM");
        } else {
            addButtonText.setText(getResources().getString(R.string.activity_configure_action_save_action_button));
        }

        anchorView = findViewById(R.id.activity_configure_action_anchor);
        // The anchor height matches the header image height set in onCreate, the full header
        // height in onScrollChanged.
        RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HelpFunctions.getDisplaySize(this).first / 2);
        anchorView.setLayoutParams(anchorParams);

        anchorView.setMinimumHeight(HelpFunctions.getDisplaySize(this).first / 2);

        ImageView icon = (ImageView) findViewById(R.id.activity_configure_action_icon);
        TextView description = (TextView) findViewById(R.id.activity_configure_action_description);

        readMoreContainer.setVisibility(View.VISIBLE);

        icon.setBackground(actionWrapper.getIcon());
        description.setText(actionWrapper.getName());


    }

    /**
     * With BLE connected, permissions are not checked. Otherwise the action's required permissions
     * decide. With none, or all already held, the save runs directly. Missing Do Not Disturb
     * access on N and later, or missing system write access on M and later, opens a dialog leading
     * to the matching settings screen and stops. Anything else is requested at runtime, and
     * onRequestPermissionsResult continues.
     */
    private void onAddButtonClicked(View v) {
        if (MirrorConnector.getInstance().isBleConnected()) {
            completeOrShowErrors();
            return;
        }
        final String[] permissions = action.getData().getRequiredPermissions();
        if (permissions.length > 0) {
            // hasPermissions is checked before the special cases, so when it passes the special
            // settings screens are never offered.
            if (Permissions.getInstance().hasPermissions(permissions)) {

                completeOrShowErrors();
                return;
            }
            // ACCESS_NOTIFICATION_POLICY is granted on the Do Not Disturb access screen, not in
            // the runtime dialog, and isNotificationPolicyAccessGranted exists from N on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && Arrays.asList(permissions).contains("android.permission.ACCESS_NOTIFICATION_POLICY")) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    AlertDialog.Builder permissionDialog = new AlertDialog.Builder(ConfigureActionActivity.this);
                    permissionDialog.setTitle(Html.fromHtml("<b>Permission required</b>"));

                    permissionDialog.setMessage("Flic needs write access to Do Not Disturb Settings to successfully use this action. \n\nPlease allow via the Settings menu.");
                    permissionDialog.setPositiveButton("Settings", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                       });

                    permissionDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                    permissionDialog.show();
                    return;
                }
            }
            // WRITE_SETTINGS is granted on the app's own manage-write-settings page, opened with a
            // package URI; Settings.System.canWrite exists from M on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Arrays.asList(permissions).contains("android.permission.WRITE_SETTINGS")
                    && !Settings.System.canWrite(this)) {
                AlertDialog.Builder permissionDialog = new AlertDialog.Builder(ConfigureActionActivity.this);
                permissionDialog.setTitle(Html.fromHtml("<b>Permission required</b>"));

                permissionDialog.setMessage("Flic needs write access to the System Settings to successfully use this action. \n\nPlease allow via the Settings menu.");
                permissionDialog.setPositiveButton("Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                });

                permissionDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                permissionDialog.show();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
                return;
            }
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            completeOrShowErrors();
        }
    }
}
