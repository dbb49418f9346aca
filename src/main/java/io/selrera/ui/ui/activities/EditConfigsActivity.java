/*
 * Shows one stored button config as an editable list of actions grouped under three triggers:
 * click, double click and hold. load() subscribes to the provider and task caches and resolves the
 * config by its id. onLoaded() then builds the views, fills each trigger's section, and pushes the
 * result through save(). Every later change goes through save(), which rebuilds the config from
 * the three sections and posts it to the remote config provider on an RPC thread: returned
 * pick/configure results, drags between positions, removals, and name edits when the keyboard
 * closes or Back is pressed. Each TriggerSection keeps its actions and their row views in parallel
 * lists, and these lists must stay index-aligned with the rows in the drag layout.
 */
package io.selrera.ui.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.common.collect.ImmutableList;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.actions.android.actions.ExecuteTaskAction;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Executor.FlicButton.TriggerType;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.java.cache.providers.ButtonProviders.ButtonConfigProvider;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.actions.DeviceSettingAction;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.dialogs.SettingsPopupDialog;
import io.selrera.ui.ui.views.DragLinearLayout;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the scroll callback of the observable scroll view in onLoaded, so
 * onScrollChanged drives the collapsing header.
 */
public class EditConfigsActivity extends BaseActivity implements ObservableScrollViewCallbacks {
    /**
     * Created once in onLoaded with a SingleTapListener; each action row's settings area feeds it
     * touches to decide when to open the action menu.
     */
    private GestureDetector gestureDetector;

    /**
     * Holds the most recently opened row menu so that onPause can dismiss it and the menu's own
     * listeners can close it after acting.
     */
    private ActionMenuFragment actionMenu = null;
    /**
     * Subscription to the provider cache; its listener rebuilds cacheProvider on every snapshot,
     * and unload removes it.
     */
    private ProviderCache.ProviderDataStore configCache;

    /**
     * Name received at creation, either from the intent or from the saved state, and written back
     * into the saved state unchanged.
     */
    String configName;
    /**
     * Subscription to the task cache; its listener replaces taskProvider with a fresh index on
     * every snapshot.
     */
    private AbstractTaskCache.TaskCacheBuilder taskCache;
    /**
     * Index used to look up tasks referenced by execute-task actions, both when a row is drawn and
     * when it is tapped.
     */
    private TaskIndex taskProvider;
    /**
     * Index over the provider cache; save() reads the CONFIG provider entry from it at the time of
     * each save.
     */
    private ProviderCacheIndex cacheProvider;
    /**
     * Current config snapshot. save() replaces it with a new anonymous instance carrying the
     * latest name and actions, and onBackPressed compares its name with the edit field.
     */
    private ButtonProviders.ButtonConfig configEntry;

    /**
     * Header view whose background fades from transparent to the palette's first colour as the
     * list scrolls.
     */
    private View anchorView;
    /**
     * Header image that moves at half the scroll speed to give a parallax effect.
     */
    private LinearLayout observableImage;
    private RelativeLayout toolbarLayout;
    private TextView titleText;
    private LinearLayout settingsButton;
    private RelativeLayout rootLayout;
    private LinearLayout focusLayout;
    private DragLinearLayout dragLayout;
    private DialogFragment settingsPopup;
    private MaterialEditText nameEdit;

    private RelativeLayout onClickContainer, doubleClickContainer, holdContainer;
    private ImageView onClickIcon, doubleClickIcon, holdIcon;
    private View onClickLine, doubleClickLine, holdLine;
    /**
     * Running heights in pixels of each trigger's vertical connector line. Each row shown adds
     * actionHeight and each row removed subtracts it, so a value of 0 means the section is empty.
     * actionHeight stays 0 until the first row has been measured.
     */
    private int clickLineHeight = 0, doubleClickLineHeight = 0, holdLineHeight = 0, actionHeight = 0;

    /**
     * Colours derived from Color.CONFIG_COLOR: first fills the backgrounds and header, second
     * tints the status bar and the connector lines.
     */
    private Triple<Integer, Integer, Integer> colorPalette;
    private Color color;

    /**
     * Maps each action's UUID to the trigger it currently sits under. It is updated on add, remove
     * and cross-section drags, and is passed to ConfigureActionActivity so an edited action comes
     * back under the right trigger.
     */
    private HashMap<String, TriggerType> triggerTypes = new HashMap<>();
    /**
     * Set by the first row's layout pass once actionHeight is known; rows added before then defer
     * their line growth to their own layout listener.
     */
    private boolean sizeMeasured = false;

    /**
     * Guards the one-time view setup in onLoaded, so that later load cycles only refresh focus and
     * the default-name check.
     */
    private boolean initialized = false;
    private String configId;

    /**
     * The three sections' lists are kept in drag-layout order, which is what save() relies on when
     * it rebuilds the button.
     */
    private TriggerSection clickSection, doubleClickSection, holdSection;

    private static final Logger logger = LoggerFactory.getLogger(EditConfigsActivity.class);

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // P below stands for dpToPx(130), the scroll distance over which the header fades in.
        int baseColor = colorPalette.first;
        // At scrollY 0 the term is P/P, giving alpha 0; once scrollY reaches P the max clamps to
        // 0, giving alpha 1.
        float alpha = 1 - (Math.max(0, HelpFunctions.dpToPx(200 - 70) - scrollY)) / (HelpFunctions.dpToPx(200 - 70));
        anchorView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Moving the image down by half of scrollY makes it scroll at half speed, which produces
        // the parallax.
        com.nineoldandroids.view.ViewHelper.setTranslationY(observableImage, scrollY / 2);

        // Past P the toolbar takes the solid colour and the shadow is shown; before P the toolbar
        // stays transparent so the header shows through.
        if (scrollY > HelpFunctions.dpToPx(200 - 70)) {
            toolbarLayout.setBackgroundColor(colorPalette.first);
            // For the first 5 dp past P the shadow slides in from above. For example, 2 dp past P
            // gives a translation of -(5 - 2) = -3 dp; from 5 dp onward it sits at 0.
            if (scrollY - HelpFunctions.dpToPx(200 - 70) < HelpFunctions.dpToPx(5)) {
                findViewById(R.id.activity_edit_configs_temp_shadow).setTranslationY( - (HelpFunctions.dpToPx(5) - (scrollY - HelpFunctions.dpToPx(200 - 70))));
            } else {
                findViewById(R.id.activity_edit_configs_temp_shadow).setTranslationY(0);
            }
            findViewById(R.id.activity_edit_configs_temp_shadow).setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setBackgroundColor(0x00000000);
            findViewById(R.id.activity_edit_configs_temp_shadow).setVisibility(View.INVISIBLE);
        }

        float text_alpha = 0;
        // The title fades in only after 65 dp of scroll. Mapping alpha through 2·alpha−1 turns
        // alpha 0.5 into 0 and alpha 1 into 1, so the title reaches full opacity together with the
        // header.
        if (scrollY > HelpFunctions.dpToPx(135 - 70)) {
            text_alpha = 2*alpha - 1;
        }

        // Light palettes get gray text instead of white to keep the title readable.
        if (HelpFunctions.isWhiteOrYellow(colorPalette)) {
            titleText.setTextColor(ScrollUtils.getColorWithAlpha(text_alpha, ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2)));
        } else {
            titleText.setTextColor(ScrollUtils.getColorWithAlpha(text_alpha, 0xffffffff));
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    void showMenuDialog() {
        // Passes configId so the menu dialog acts on this config.
        ActionBarMenuDialog dialog = ActionBarMenuDialog.newInstance(9, configId);
        dialog.show(getSupportFragmentManager(), "myDialogFragment");
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from openPickAction and appends a new row. Request 2 comes from
        // ConfigureActionActivity and replaces the row whose UUID matches, keeping its position.
        // Both save right after. Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                TriggerType triggerType = (TriggerType) data.getSerializableExtra("trigger_type");
                ActionParcel action = data.getParcelableExtra("action");
                addActionView(action.action, triggerType, null);
                save();

            } else if (requestCode == 2) {
                TriggerType triggerType = (TriggerType) data.getSerializableExtra("trigger_type");
                ActionParcel action = data.getParcelableExtra("action");
                // The returned action's own UUID is used to find the row to replace, so it must
                // already exist under triggerType or removeActionAt throws.
                addAction(action.action.getUuid(), action.action, triggerType);
                save();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a changed name is saved here; action changes have already been saved when they
        // happened.
        if (!configEntry.getName().equals(nameEdit.getText().toString())) {
            save();
        }
        super.onBackPressed();
    }

    void showSettingsPopup() {
        // Passes the config id so the popup acts on this config.
        settingsPopup = SettingsPopupDialog.newInstance(HelpFunctions.DEVICE_TYPE_CONFIG, configId);
        settingsPopup.show(getSupportFragmentManager(), "settingsPopup");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_configs);

        settingsButton = (LinearLayout) findViewById(R.id.spinner_button_settings);
        titleText = (TextView) findViewById(R.id.edit_configs_text);
        nameEdit = (MaterialEditText) findViewById(R.id.toolbar_edit_configs_button_name);


        // On a fresh start the id and name come from the intent extras "config_id" and "name";
        // after recreation they come from the bundle written by onSaveInstanceState under the same
        // keys.
        if (savedInstanceState == null) {
            configId = getIntent().getStringExtra("config_id");
            configName = getIntent().getStringExtra("name");
        } else {
            configId = savedInstanceState.getString("config_id");
            configName = savedInstanceState.getString("name");
        }

        color = Color.CONFIG_COLOR;

        // The palette is fixed to the config colour, so every config screen uses the same colours.
        colorPalette = HelpFunctions.getButtonColors(color);

        // Light palettes switch the title, name field and toolbar icons to gray variants;
        // otherwise the layout defaults apply.
        if (HelpFunctions.isWhiteOrYellow(colorPalette)) {
            titleText.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            nameEdit.setBaseColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            nameEdit.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            findViewById(R.id.edit_configs_back_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_back_arrow_icon_grey));
            findViewById(R.id.edit_configs_menu_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_menu_icon_grey));
        }

        observableImage = (LinearLayout) findViewById(R.id.activity_edit_configs_obs_image);
        observableImage.setBackgroundColor(colorPalette.first);

        toolbarLayout = (RelativeLayout) findViewById(R.id.activity_edit_configs_toolbar);
        toolbarLayout.setBackgroundColor(colorPalette.first);

        // The second palette colour is used for the status bar.
        HelpFunctions.setStatusBarColor(EditConfigsActivity.this, colorPalette.second);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_edit_configs);
        rootLayout.setBackgroundColor(colorPalette.first);

        focusLayout = (LinearLayout) findViewById(R.id.activity_edit_configs_linearLayout_focus);

        findViewById(R.id.activity_edit_configs_divider_1).setBackgroundColor(colorPalette.first);
        findViewById(R.id.activity_edit_configs_divider_2).setBackgroundColor(colorPalette.first);

        // The frame behind the list uses a translucent form of the base colour.
        findViewById(R.id.activity_edit_configs_frame).setBackgroundColor(HelpFunctions.toTranslucent(colorPalette.first));

        // Each section takes its add view and an empty layout list. Its rows are only added in
        // onLoaded, after load() has resolved the config.
        clickSection = new TriggerSection(
                findViewById(R.id.activity_edit_configs_onclick_add),
                new ArrayList<RelativeLayout>(),
                TriggerType.ON_CLICK);
        doubleClickSection = new TriggerSection(
                findViewById(R.id.activity_edit_configs_ondoubleclick_add),
                new ArrayList<RelativeLayout>(),
                TriggerType.ON_DOUBLE_CLICK);
        holdSection = new TriggerSection(
                findViewById(R.id.activity_edit_configs_onhold_add),
                new ArrayList<RelativeLayout>(),
                TriggerType.ON_HOLD);

        // The cursor is placed at the end of the prefilled name, the keyboard's action is set to
        // Done, and focus is moved to the neutral focus layout so the keyboard does not open on
        // start.
        nameEdit.setText(configName);
        nameEdit.setSelection(nameEdit.getText().length());
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        focusLayout.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keeps the same keys that onCreate reads back when it is given a saved bundle.
        savedInstanceState.putString("config_id", configId);
        savedInstanceState.putString("name", configName);
    }

    @Override
    public void onDestroy() {
        // Clears the static menu listeners so the row callbacks, and the activity they capture,
        // are no longer held by ActionMenuFragment after destruction.
        ActionMenuFragment.onEditClick = null;
        ActionMenuFragment.onRemoveClick = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (settingsPopup != null) {
            settingsPopup.getShowsDialog();
        }
        // Closes an open row menu before the activity is paused.
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean load() throws ServiceException {
        // Subscribes to the provider cache with a selector over the READY and REMOTE fields. The
        // anonymous listener rebuilds cacheProvider on every snapshot, so later saves see the
        // latest provider entries.
        this.configCache = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorItem(new ProviderSelector.ProviderFieldSelector(new HashMap<Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {{
            put(Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
        }}))), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> snapshot, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                cacheProvider = new ProviderCacheIndex(snapshot);
            }
        });
        // After adding the listener, the index is also built straight from the store's current
        // data, so the config lookup below does not depend on when the first update arrives.
        CacheMirror.getInstance().getProviders().addListener(this.configCache, true);
        cacheProvider = new ProviderCacheIndex(configCache.getData());
        // Casts the remote of the CONFIG provider entry to ButtonConfigProvider and asks it for
        // the config with this id; a null result falls through to the empty placeholder below.
        this.configEntry = ((ButtonConfigProvider) cacheProvider.getEntry(ConfigProvider.Type.CONFIG.toString()).getRemote()).getConfig(configId);
        if (configEntry == null) {
            // Fall back to an empty config when none is stored
            configEntry = new ButtonProviders.ButtonConfig() {
                @Override
                public String getSerial() {
                    return configId;
                }

                @Override
                public ButtonConfig getButton() {
                    return new ButtonConfig();
                }

                @Override
                public String getName() {
                    return "";
                }
            };
        }

        // Subscribes to the task cache, selecting COLOR, NAME, ICON and CONFIG. These are the
        // fields the rows read to label, colour and describe execute-task actions.
        this.taskCache = new AbstractTaskCache.TaskCacheBuilder(new TaskSelector(new TaskSelector.TaskSelectorBuilder(new TaskSelector.TaskFieldMap(new HashMap<io.selrera.service.cache.tasks.Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {{
            put(io.selrera.service.cache.tasks.Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(io.selrera.service.cache.tasks.Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(io.selrera.service.cache.tasks.Field.ICON, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(io.selrera.service.cache.tasks.Field.CONFIG, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
        }}))), new AbstractTaskCache.TaskCacheItem() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.tasks.Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> snapshot, Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
                taskProvider = new TaskIndex(snapshot);
            }
        });
        CacheMirror.getInstance().getTasks().addListener(this.taskCache, true);
        // Builds the task index from the current data as well, so rows drawn in onLoaded can
        // resolve tasks immediately.
        taskProvider = new TaskIndex(taskCache.getData());

        return true;
    }

    @Override
    public void unload() throws ServiceException {
        // Either subscription may be missing if load did not reach it, so each one is removed only
        // when it was created.
        if (configCache != null) {
            CacheMirror.getInstance().getProviders().removeListener(configCache);
        }
        if (taskCache != null) {
            CacheMirror.getInstance().getTasks().removeListener(taskCache);
        }
    }

    @Override
    public void onLoaded() {
        // Everything inside this block runs once per activity instance. It needs load() to have
        // set configEntry, cacheProvider and taskProvider.
        if (!initialized) {
            gestureDetector = new GestureDetector(this, new SingleTapListener());

            dragLayout = (DragLinearLayout) findViewById(R.id.activity_edit_configs_drag_linear);

            // Starts at index 1, so every existing child except the first is registered as
            // draggable with itself as the handle.
            for (int i = 1; i < dragLayout.getChildCount(); i++) {
                View v = dragLayout.getChildAt(i);
                dragLayout.setViewDraggable(v, v);
            }

            // The swap callback keeps the sections' lists in step with the visual reorder and then
            // saves.
            dragLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                @Override
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    onViewSwapped(firstPosition, secondPosition);
                }

            });


            ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.activity_edit_configs_scroll_container);
            // Giving the drag layout the scroll container lets drags scroll the list.
            dragLayout.setContainerScrollView(scrollView);

            // Shows the stored name, or the default configuration name when the stored name is
            // null or empty.
            titleText.setText((configEntry.getName() != null && !configEntry.getName().isEmpty()) ? configEntry.getName() : Android.getInstance().getApplication().getString(R.string.activity_main_configuration_default_name));

            // The title starts fully transparent; the onScrollChanged(0, …) call below sets its
            // real colour for the top position.
            titleText.setTextColor(0);

            anchorView = findViewById(R.id.activity_edit_configs_anchor);

            // Touching the list hides the soft keyboard and moves focus away from the name field.
            // Returning false lets the scroll view still handle the touch.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    findViewById(R.id.activity_edit_configs_linearLayout_focus).requestFocus();
                    return false;
                }
            });

            scrollView.setScrollViewCallbacks(this);


            // Applies the scroll styling for the top position once, before any scroll has
            // happened.
            onScrollChanged(0, false, false);

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsPopup();
                }
            });

            LinearLayout menuButton = (LinearLayout) findViewById(R.id.spinner_button_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuDialog();
                }
            });

            onClickContainer = (RelativeLayout) findViewById(R.id.activity_edit_configs_onclick);
            onClickIcon = (ImageView) findViewById(R.id.activity_edit_configs_onclick_icon);
            onClickLine = findViewById(R.id.activity_edit_configs_onclick_line);
            onClickLine.setBackgroundColor(colorPalette.second);

            doubleClickContainer = (RelativeLayout) findViewById(R.id.activity_edit_configs_ondoubleclick);
            doubleClickIcon = (ImageView) findViewById(R.id.activity_edit_configs_ondoubleclick_icon);
            doubleClickLine = findViewById(R.id.activity_edit_configs_ondoubleclick_line);
            doubleClickLine.setBackgroundColor(colorPalette.second);

            holdContainer = (RelativeLayout) findViewById(R.id.activity_edit_configs_onhold);
            holdIcon = (ImageView) findViewById(R.id.activity_edit_configs_onhold_icon);
            holdLine = findViewById(R.id.activity_edit_configs_onhold_line);
            holdLine.setBackgroundColor(colorPalette.second);

            // Ripple backgrounds are only set on Lollipop and later, where getDrawable(int) on a
            // Context exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onClickContainer.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
                doubleClickContainer.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
                holdContainer.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
            }

            // Tapping a trigger header opens the action picker for that trigger; its result
            // returns through request code 1.
            onClickContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPickAction(TriggerType.ON_CLICK);
                }
            });

            doubleClickContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPickAction(TriggerType.ON_DOUBLE_CLICK);
                }
            });

            holdContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPickAction(TriggerType.ON_HOLD);
                }
            });

            // The button's three action lists map, in order, to click, hold and double click.
            for (Action a : configEntry.getButton().getFirst().getActions()) {
                addActionView(a, TriggerType.ON_CLICK, null);
            }

            for (Action a : configEntry.getButton().getThird().getActions()) {
                addActionView(a, TriggerType.ON_DOUBLE_CLICK, null);
            }

            for (Action a : configEntry.getButton().getSecond().getActions()) {
                addActionView(a, TriggerType.ON_HOLD, null);
            }

            // Mirrors every keystroke into the toolbar title. The name itself is only persisted by
            // save().
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    titleText.setText(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Search, Done, or a hardware Enter key-down closes the keyboard and clears
                    // focus and consumes the event; any other action is passed on.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) ||
                            (event != null &&
                                    event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                        focusLayout.requestFocus();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Keyboard visibility is inferred from layout changes, because Android offers no
            // direct callback for it.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean keyboardShown = false;

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    // Compares the root view height with the visible frame. For example, a root of
                    // 2000 px with a visible frame of 1400 px gives a difference of 600 px, which
                    // is 30 %.
                    int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                    int heightDiffPercentage = Math.round(((float) heightDiff / (float) rootLayout.getRootView().getHeight()) * 100);

                    // More than 20 % of the height hidden counts as the keyboard being open. When
                    // it closes again, the name is saved and focus leaves the field, once per
                    // close.
                    if (heightDiffPercentage > 20) {
                        keyboardShown = true;
                    } else {
                        if (keyboardShown) {
                            keyboardShown = false;
                            save();
                            focusLayout.requestFocus();
                        }
                    }
                }
            });

            LinearLayout backButton = (LinearLayout) findViewById(R.id.spinner_button_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                menuButton.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
                backButton.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
                settingsButton.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
            }

            // Saves immediately after the rows are built, so the remote provider receives the
            // config in the form this screen rebuilds it, including the placeholder when none was
            // stored.
            save();
            initialized = true;
        }

        focusLayout.requestFocus();

        // A name still equal to the default config string is cleared and focused so the user types
        // a new name instead of editing the default.
        if (nameEdit.getText().toString().equals(getResources().getString(R.string.config_default))) {
            nameEdit.setText("");
            nameEdit.requestFocus();
        }
    }

    /**
     * Rebuilds the config from the three sections in their displayed order, swaps in a new
     * configEntry, and posts the upload to an RPC thread so it does not block the UI.
     */
    private void save() {
        List<Action> clickActions = new ArrayList<>();
        for (TriggerSection.ActionEntry action : this.clickSection.actions) {
            clickActions.add(action.action);
        }
        ActionList clickActionList = new ActionList(ImmutableList.copyOf(clickActions));
        List<Action> doubleClickActions = new ArrayList<>();
        for (TriggerSection.ActionEntry action : this.doubleClickSection.actions) {
            doubleClickActions.add(action.action);
        }
        ActionList doubleClickActionList = new ActionList(ImmutableList.copyOf(doubleClickActions));
        List<Action> holdActions = new ArrayList<>();
        for (TriggerSection.ActionEntry action : this.holdSection.actions) {
            holdActions.add(action.action);
        }
        ActionList holdActionList = new ActionList(ImmutableList.copyOf(holdActions));
        // The constructor takes click, hold and double click in that order, matching how onLoaded
        // reads getFirst, getSecond and getThird.
        final ButtonConfig button = new ButtonConfig(clickActionList, holdActionList, doubleClickActionList);

        if (configEntry != null) {
            String oldName = configEntry.getName();
            // Names longer than 15 characters are not stored; the previous name is kept. For
            // example, a 16-character entry leaves configEntry's old name in place.
            if (nameEdit.getText().toString().length() <= 15) {
                oldName = nameEdit.getText().toString();
            }
            final String newName = oldName;
            final String serial = configEntry.getSerial();
            // The new entry captures the name, serial and button as final values, so later edits
            // do not change a snapshot that has already been handed to the provider.
            configEntry = new ButtonProviders.ButtonConfig() {
                @Override
                public String getName() {
                    return newName;
                }

                @Override
                public String getSerial() {
                    return serial;
                }

                @Override
                public ButtonConfig getButton() {
                    return button;
                }
            };

            // The provider entry is read on the UI thread at save time. The runnable reads the
            // configEntry field when it runs, so it sends the entry current at that moment.
            final ProviderCacheEntry providerEntry = cacheProvider.getEntry(ConfigProvider.Type.CONFIG.toString());
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((ButtonConfigProvider) providerEntry.getRemote()).loadConfig(configEntry);
                    } catch (ServiceException e) {
                        // Upload failures are only logged; the screen keeps its local state either
                        // way.
                        logger.error("save", e);
                    }
                }
            });
        }
    }

    /**
     * Converts dp to px from the screen density in dpi. For example, at 480 dpi the factor is
     * 480/160 = 3, so 1 dp becomes 3 px.
     */
    private float dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    private int getActionHeight() {
        // Returns 0 until the first row has been laid out and measured.
        return actionHeight;
    }

    /**
     * Dispatches by trigger to grow that section's connector line by one row. The enum has only
     * these three values, so the default branch is only a guard.
     */
    private void showLine(TriggerType triggerType) {
        switch (triggerType) {
            case ON_CLICK:
                showClickLine();
                break;
            case ON_DOUBLE_CLICK:
                showDoubleClickLine();
                break;
            case ON_HOLD:
                showHoldLine();
                break;
            default:
                throw new RuntimeException("Invalid trigger type");
        }
    }

    /**
     * Dispatches by trigger to shrink that section's connector line by one row; it is called
     * before a row leaves a section.
     */
    private void hideLine(TriggerType triggerType) {
        switch (triggerType) {
            case ON_CLICK:
                hideClickLine();
                break;
            case ON_DOUBLE_CLICK:
                hideDoubleClickLine();
                break;
            case ON_HOLD:
                hideHoldLine();
                break;
            default:
                throw new RuntimeException("Invalid trigger type");
        }
    }

    /**
     * Grows the click line by one row height and anchors it at the icon's centre. For example, a
     * 48 px icon with a left margin of 16 px in a 72 px header gives a left margin of 24 + 16 = 40
     * px and a top margin of 24 + (72 − 48)/2 = 36 px. The icon is also switched to its active
     * drawable.
     */
    private void showClickLine() {
        clickLineHeight += getActionHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1), clickLineHeight);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) onClickContainer.getLayoutParams();
        layoutParams.leftMargin = iconLayoutParams.width / 2 + iconLayoutParams.leftMargin;
        layoutParams.topMargin = iconLayoutParams.width / 2 + (viewLayoutParams.height - iconLayoutParams.width) / 2;
        layoutParams.bottomMargin = (int) HelpFunctions.dpToPx(40);
        onClickLine.setLayoutParams(layoutParams);
        onClickLine.setVisibility(View.VISIBLE);
        onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_active));
    }

    /**
     * Same geometry as showClickLine, applied to the double-click header, line and icon.
     */
    private void showDoubleClickLine() {
        doubleClickLineHeight += getActionHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1), doubleClickLineHeight);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) doubleClickIcon.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) doubleClickContainer.getLayoutParams();
        layoutParams.leftMargin = iconLayoutParams.width / 2 + iconLayoutParams.leftMargin;
        layoutParams.topMargin = iconLayoutParams.width / 2 + (viewLayoutParams.height - iconLayoutParams.width) / 2;
        layoutParams.bottomMargin = (int) HelpFunctions.dpToPx(40);
        doubleClickLine.setLayoutParams(layoutParams);
        doubleClickLine.setVisibility(View.VISIBLE);
        doubleClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_double_click_icon_active));
    }

    /**
     * Same geometry as showClickLine, applied to the hold header, line and icon.
     */
    private void showHoldLine() {
        holdLineHeight += getActionHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1), holdLineHeight);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) holdIcon.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) holdContainer.getLayoutParams();
        layoutParams.leftMargin = iconLayoutParams.width / 2 + iconLayoutParams.leftMargin;
        layoutParams.topMargin = iconLayoutParams.width / 2 + (viewLayoutParams.height - iconLayoutParams.width) / 2;
        layoutParams.bottomMargin = (int) HelpFunctions.dpToPx(40);
        holdLine.setLayoutParams(layoutParams);
        holdLine.setVisibility(View.VISIBLE);
        holdIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_hold_icon_active));
    }

    /**
     * Shrinks the hold line by one row; the line stays visible, and the icon returns to inactive
     * once the height reaches 0, meaning no hold rows remain.
     */
    private void hideHoldLine() {
        holdLineHeight -= getActionHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1), holdLineHeight);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) holdIcon.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) holdContainer.getLayoutParams();
        layoutParams.leftMargin = iconLayoutParams.width / 2 + iconLayoutParams.leftMargin;
        layoutParams.topMargin = iconLayoutParams.width / 2 + (viewLayoutParams.height - iconLayoutParams.width) / 2;
        layoutParams.bottomMargin = (int) HelpFunctions.dpToPx(40);
        holdLine.setLayoutParams(layoutParams);
        if (holdLineHeight == 0) {
            holdIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_hold_icon_inactive));
        }
    }

    /**
     * Mirror of hideHoldLine for the click section.
     */
    private void hideClickLine() {
        clickLineHeight -= getActionHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1), clickLineHeight);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) onClickContainer.getLayoutParams();
        layoutParams.leftMargin = iconLayoutParams.width / 2 + iconLayoutParams.leftMargin;
        layoutParams.topMargin = iconLayoutParams.width / 2 + (viewLayoutParams.height - iconLayoutParams.width) / 2;
        layoutParams.bottomMargin = (int) HelpFunctions.dpToPx(40);
        onClickLine.setLayoutParams(layoutParams);
        if (clickLineHeight == 0) {
            onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_inactive));
        }
    }

    /**
     * Mirror of hideHoldLine for the double-click section.
     */
    private void hideDoubleClickLine() {
        doubleClickLineHeight -= getActionHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1), doubleClickLineHeight);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) doubleClickIcon.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) doubleClickContainer.getLayoutParams();
        layoutParams.leftMargin = iconLayoutParams.width / 2 + iconLayoutParams.leftMargin;
        layoutParams.topMargin = iconLayoutParams.width / 2 + (viewLayoutParams.height - iconLayoutParams.width) / 2;
        layoutParams.bottomMargin = (int) HelpFunctions.dpToPx(40);
        doubleClickLine.setLayoutParams(layoutParams);
        if (doubleClickLineHeight == 0) {
            doubleClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_double_click_icon_inactive));
        }
    }

    /**
     * Inflates one action row, wires its taps and menu, registers it in its section and the drag
     * layout, and grows that section's line. With a null position the row is appended at the end
     * of its section; otherwise position is an absolute drag-layout index, as returned by
     * removeActionAt.
     */
    void addActionView(Action action, final TriggerType triggerType, Integer position) {
        int defaultPosition;
        TriggerSection triggerSection;

        // Default positions count one header before each section. With 2 click rows and 1
        // double-click row, click appends at 3, double click at 2 + 2 + 1 = 5, and hold with 0
        // rows at 3 + 2 + 1 + 0 = 6.
        switch (triggerType) {
            case ON_CLICK: {
                defaultPosition = 1 + clickSection.layouts.size();
                triggerSection = clickSection;
                break;
            }
            case ON_DOUBLE_CLICK: {
                defaultPosition = 2 + clickSection.layouts.size() + doubleClickSection.layouts.size();
                triggerSection = doubleClickSection;
                break;
            }
            case ON_HOLD: {
                defaultPosition = 3 + clickSection.layouts.size() + doubleClickSection.layouts.size() + holdSection.layouts.size();
                triggerSection = holdSection;
                break;
            }
            default:
                throw new RuntimeException("Invalid trigger type");
        }

        // A given position is assumed to lie inside this trigger's section.
        int index = (position != null) ? position : defaultPosition;

        // Inflated with dragLayout as parent for layout params, but not attached; addDragView
        // attaches it below.
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_edit_actions_action, dragLayout, false);

        // Execute-task rows open the referenced task editor when tapped; a task missing from the
        // index makes the tap do nothing.
        if(action.getType().equals(ExecuteTaskAction.Type.EXECUTE_TASK.toString())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action data is cast to DeviceSettingAction to read the task id, so any
                    // EXECUTE_TASK action must carry that data type.
                    String uuid = ((DeviceSettingAction) action.getData()).getDeviceSetting().getValue().taskId;
                    TaskEntry task = taskProvider.findTask(uuid);
                    if(task == null) {
                        return;
                    }

                    Intent intent = new Intent(EditConfigsActivity.this, EditTasksActivity.class);
                    intent.putExtra("identifier", task.getUuid());
                    intent.putExtra("color", task.getColor());
                    startActivity(intent);
                }
            });
        } else {
            // Other rows open ConfigureActionActivity with request code 2, passing the action's
            // current trigger from triggerTypes so the result comes back to the right section.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(EditConfigsActivity.this, ConfigureActionActivity.class);
                            intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_CONFIG);
                            intent.putExtra("action", new ActionParcel(action));
                            intent.putExtra("trigger_type", triggerTypes.get(action.getUuid()));
                            startActivityForResult(intent, 2);
                        }
                    });
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
        }

        final TextView nameText = (TextView) view.findViewById(R.id.activity_edit_actions_action_name);
        final TextView descText = (TextView) view.findViewById(R.id.activity_edit_actions_action_desc);
        final ImageView iconView = (ImageView) view.findViewById(R.id.activity_edit_actions_action_icon);
        final ImageView delayIcon = (ImageView) view.findViewById(R.id.activity_edit_actions_action_delay_icon);
        final TextView delayText = (TextView) view.findViewById(R.id.activity_edit_actions_action_delay_text);
        LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.activity_edit_actions_action_settings);

        nameText.setTypeface(UiService.Fonts.fontRegular);
        delayText.setTypeface(UiService.Fonts.fontRegular);

        // Inactive delay parameters hide the delay icon and text.
        if (!action.getParams().activated) {
            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {
                    delayIcon.setVisibility(View.GONE);
                    delayText.setVisibility(View.GONE);
                }
            });
        } else {
            // Builds the delay label from the nonzero parts only, each followed by its string
            // resource. For example, 0 hours, 5 minutes and 0 seconds gives "5" plus the minutes
            // resource and a space.
            final String delayString = (action.getParams().hours!=0 ? action.getParams().hours+ Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_m_text)+ " " :"") +
                    (action.getParams().minutes!=0 ? action.getParams().minutes+ Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_s_text)+ " " :"") +
                    (action.getParams().seconds!=0 ? action.getParams().seconds+ Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_ms_text) :"");
            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {
                    delayText.setText(delayString);
                }
            });
        }

        // Task rows are labelled from the task index. An unknown task id gets the unknown-task
        // name and icon and an empty description.
        if(action.getType().equals(ExecuteTaskAction.Type.EXECUTE_TASK.toString())) {
            String uuid = ((DeviceSettingAction) action.getData()).getDeviceSetting().getValue().taskId;
            final TaskEntry task = taskProvider.findTask(uuid);
            if(task == null) {
                final String name = Android.getInstance().getApplication().getResources().getString(R.string.unkown_task);
                final Drawable icon = ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unknown_icon_small);
                runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        nameText.setText(name);
                        descText.setText("");
                        iconView.setImageDrawable(icon);
                    }
                });
            } else {
                final String name = "("+ Android.getInstance().getApplication().getResources().getString(R.string.task_default)+") "+
                        TaskInterface.getInstance().translate(task.getName());
                // The description is the number of actions in the task's first action list
                // followed by a resource suffix; for example, 3 actions gives "3" plus that
                // suffix.
                final String desc = task.getConfig().getFirst().getActions().size()
                        + Android.getInstance().getApplication().getResources().getString(R.string.task_default_extension);
                final Drawable icon = HelpFunctions.createTaskIconDrawable(this, task);
                runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        nameText.setText(name);
                        descText.setText(desc);
                        iconView.setImageDrawable(icon);
                    }
                });
            }

        } else {
            // Other rows take their name, icon and description from the wrapper registered for the
            // action's type. A valid data object gets a custom description built from it;
            // otherwise the generic one is used.
            ActionWrapper wrapperAction = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), SPU.FLIC);
            final String name = wrapperAction.getName();
            final String info = (action.getData().isValid()) ? wrapperAction.getCustomDescription(action.getData()) : wrapperAction.getDescription();
            final Drawable icon = wrapperAction.getSmallIcon();
            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {
                    nameText.setText(name);
                    descText.setText(info);
                    iconView.setImageDrawable(icon);
                }
            });
        }

        // The entry pairs the action with its row views so the section's lists can be reordered
        // and saved together.
        final TriggerSection.ActionEntry actionEntry = new TriggerSection.ActionEntry(action, nameText, descText, iconView, view);

        // Offset arithmetic: with position null, index equals defaultPosition and this appends at
        // size(). With a position from removeActionAt it restores the old slot; for example, click
        // row i gives index 1 + i and defaultPosition 1 + size, so the insertion index is i.
        triggerSection.actions.add(index - defaultPosition + triggerSection.actions.size(), actionEntry);
        // Records the trigger under the action's UUID; a re-added action overwrites its previous
        // entry.
        triggerTypes.put(actionEntry.action.getUuid(), triggerType);

        settingsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch the gesture detector reports as a single tap opens the menu,
                // positioned at the raw screen coordinates. The listener returns true in every
                // case, so the settings area consumes all its touches.
                if (gestureDetector.onTouchEvent(event)) {
                    actionMenu = ActionMenuFragment.newInstance(event.getRawX(), event.getRawY(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // Edit opens the task editor for task rows, or
                                            // ConfigureActionActivity with request code 2 for
                                            // other rows. Only the second path dismisses the menu.
                                            if(action.getType().equals(ExecuteTaskAction.Type.EXECUTE_TASK.toString())) {
                                                String uuid = ((DeviceSettingAction) action.getData()).getDeviceSetting().getValue().taskId;
                                                TaskEntry task = taskProvider.findTask(uuid);
                                                if(task == null) {
                                                    return;
                                                }

                                                Intent intent = new Intent(EditConfigsActivity.this, EditTasksActivity.class);
                                                intent.putExtra("identifier", task.getUuid());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(EditConfigsActivity.this, ConfigureActionActivity.class);
                                                intent.putExtra("action", new ActionParcel(action));
                                                intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_CONFIG);
                                                intent.putExtra("trigger_type", triggerTypes.get(actionEntry.action.getUuid()));
                                                startActivityForResult(intent, 2);
                                                actionMenu.dismiss();
                                            }
                                        }
                                    });
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Remove takes the row out of its current section using the
                                    // trigger recorded for its UUID, drops the mapping, saves, and
                                    // closes the menu.
                                    removeActionAt(action.getUuid(), triggerTypes.get(actionEntry.action.getUuid()));
                                    triggerTypes.remove(actionEntry.action.getUuid());
                                    save();
                                    actionMenu.dismiss();
                                }
                            });
                    actionMenu.show(getSupportFragmentManager(), "myDialogFragment");
                }
                return true;
            }
        });

        // The row is added to the layout list at the same section index as its action entry,
        // keeping the two lists aligned, and then inserted into the drag layout at the absolute
        // index.
        triggerSection.layouts.add(index - defaultPosition + triggerSection.layouts.size(), view);
        dragLayout.addDragView(view, view, index);

        // Before the first measurement, the row waits for its layout pass to learn its height.
        // Rows added before that pass each register a listener, so each still grows its line once
        // by the measured height.
        if (!sizeMeasured) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    sizeMeasured = true;
                    // Row pitch is the measured height plus 15 dp of spacing; every line change
                    // uses this value from then on.
                    actionHeight = view.getHeight() + (int) HelpFunctions.dpToPx(15);
                    showLine(triggerType);
                }
            });
        } else {
            showLine(triggerType);
        }
    }

    /**
     * Replaces an action in place: the old row's absolute position from removeActionAt becomes the
     * insertion position of the new row.
     */
    private void addAction(String newUUID, Action action, TriggerType triggerType) {
        addActionView(action, triggerType, removeActionAt(newUUID, triggerType));
    }

    /**
     * Removes the row whose action has this UUID from the given section and the drag layout, and
     * returns the row's former absolute drag-layout position.
     */
    private int removeActionAt(final String uuid, TriggerType triggerType) {
        // The line shrinks before the search, so it is adjusted even if no matching row is found
        // and the exception below is thrown.
        hideLine(triggerType);

        int startIndex;
        TriggerSection triggerSection;

        // Each section's first row sits one past its header. With 2 click rows, double-click rows
        // start at 2 + 2 = 4 and hold rows at 3 + 2 + (double-click count).
        switch (triggerType) {
            case ON_CLICK: {
                startIndex = 1;
                triggerSection = clickSection;
                break;
            }
            case ON_DOUBLE_CLICK: {
                startIndex = 2 + clickSection.actions.size();
                triggerSection = doubleClickSection;
                break;
            }
            case ON_HOLD: {
                startIndex = 3 + clickSection.actions.size() + doubleClickSection.actions.size();
                triggerSection = holdSection;
                break;
            }
            default:
                throw new RuntimeException("Invalid trigger type");
        }

        // Actions and layouts share indexes, so the same i removes both the entry and its row
        // view.
        for (int i = 0; i < triggerSection.actions.size(); i++) {
            final TriggerSection.ActionEntry actionEntry = triggerSection.actions.get(i);
            if (actionEntry.action.getUuid().equals(uuid)) {
                triggerSection.actions.remove(i);
                dragLayout.removeDragView(triggerSection.layouts.get(i));
                triggerSection.layouts.remove(i);
                return startIndex + i;
            }
        }
        // A UUID that is not in the section is treated as an error rather than ignored.
        throw new RuntimeException("Invalid action");
    }

    /**
     * Opens the action picker for one trigger with this config's id, device type and colour; the
     * result arrives in handleActivityResult with request code 1.
     */
    private void openPickAction(TriggerType triggerType) {
        Intent intent = new Intent(this, PickActionActivity.class);
        intent.putExtra("trigger_type", triggerType);
        intent.putExtra("device_id", configId);
        intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_CONFIG);
        intent.putExtra("color", color);
        startActivityForResult(intent, 1);
    }

    /**
     * Mirrors one drag-layout swap into the section lists. A swap inside a section exchanges two
     * entries. A swap across a header moves the crossing row into the neighbouring section and
     * adjusts both lines. Then saves.
     */
    private void onViewSwapped(int firstPosition, int secondPosition) {
        // The direction changes how getSection assigns a header position: moving down, a header
        // counts toward the section below it; moving up, it counts toward the section above.
        boolean isSwapDown = (firstPosition < secondPosition);

        // Same section: the two rows' actions and layouts are exchanged at their section indexes.
        // For example, with 3 click rows, swapping positions 1 and 2 exchanges indexes 0 and 1.
        if (getSection(firstPosition, isSwapDown).triggerType.equals(getSection(secondPosition, isSwapDown).triggerType)) {
            TriggerSection.ActionEntry actionEntry = getSection(firstPosition, isSwapDown).actions.get(getActionIndex(firstPosition));
            getSection(firstPosition, isSwapDown).actions.set(getActionIndex(firstPosition), getSection(firstPosition, isSwapDown).actions.get(getActionIndex(secondPosition)));
            getSection(firstPosition, isSwapDown).actions.set(getActionIndex(secondPosition), actionEntry);
            RelativeLayout viewLayout = getSection(firstPosition, isSwapDown).layouts.get(getLayoutIndex(firstPosition));
            getSection(firstPosition, isSwapDown).layouts.set(getLayoutIndex(firstPosition), getSection(firstPosition, isSwapDown).layouts.get(getLayoutIndex(secondPosition)));
            getSection(firstPosition, isSwapDown).layouts.set(getLayoutIndex(secondPosition), viewLayout);
        } else {
            // Different sections: the branch is chosen by the section the row moved into, and
            // assumes the row came from the adjacent section.
            switch (getSection(secondPosition, isSwapDown).triggerType) {
                // Into click, which is only reachable moving up: the first double-click row
                // becomes the last click row. For example, with 2 click rows, the row at 4 swaps
                // with the header at 3.
                case ON_CLICK: {
                    triggerTypes.put(doubleClickSection.actions.get(0).action.getUuid(), TriggerType.ON_CLICK);
                    clickSection.actions.add(doubleClickSection.actions.get(0));
                    doubleClickSection.actions.remove(0);

                    clickSection.layouts.add(doubleClickSection.layouts.get(0));
                    doubleClickSection.layouts.remove(0);

                    showClickLine();
                    hideDoubleClickLine();
                    break;
                }
                // Into double click: the last click row arrives moving down, and the first hold
                // row arrives moving up.
                case ON_DOUBLE_CLICK: {
                    showDoubleClickLine();
                    // Moving down, the last click row goes to the front of the double-click lists.
                    if (getSection(firstPosition, isSwapDown).triggerType.equals(TriggerType.ON_CLICK)) {
                        triggerTypes.put(clickSection.actions.get(clickSection.actions.size() - 1).action.getUuid(), TriggerType.ON_DOUBLE_CLICK);
                        doubleClickSection.actions.add(0, clickSection.actions.get(clickSection.actions.size() - 1));
                        clickSection.actions.remove(clickSection.actions.size() - 1);

                        doubleClickSection.layouts.add(0, clickSection.layouts.get(clickSection.layouts.size() - 1));
                        clickSection.layouts.remove(clickSection.layouts.size() - 1);

                        hideClickLine();
                    } else {
                        // Moving up, the first hold row goes to the end of the double-click lists.
                        triggerTypes.put(holdSection.actions.get(0).action.getUuid(), TriggerType.ON_DOUBLE_CLICK);
                        doubleClickSection.actions.add(holdSection.actions.get(0));
                        holdSection.actions.remove(0);

                        doubleClickSection.layouts.add(holdSection.layouts.get(0));
                        holdSection.layouts.remove(0);

                        hideHoldLine();
                    }
                    break;
                }
                // Into hold, which is only reachable moving down: the last double-click row
                // becomes the first hold row.
                case ON_HOLD: {
                    triggerTypes.put(doubleClickSection.actions.get(doubleClickSection.actions.size() - 1).action.getUuid(), TriggerType.ON_HOLD);
                    holdSection.actions.add(0, doubleClickSection.actions.get(doubleClickSection.actions.size() - 1));
                    doubleClickSection.actions.remove(doubleClickSection.actions.size() - 1);

                    holdSection.layouts.add(0, doubleClickSection.layouts.get(doubleClickSection.layouts.size() - 1));
                    doubleClickSection.layouts.remove(doubleClickSection.layouts.size() - 1);

                    showHoldLine();
                    hideDoubleClickLine();
                    break;
                }
            }
        }
        // Each swap is persisted immediately, so the stored order follows every step of a drag.
        save();
    }

    /**
     * Converts an absolute drag position to an index in its section's layout list by subtracting
     * the headers and earlier rows. For example, with 2 click rows, position 4 in double click
     * gives 4 − 2 − 2 = 0.
     */
    private int getLayoutIndex(int position) {
        switch (getSection(position, true).triggerType) {
            case ON_CLICK:
                return position - 1;
            case ON_DOUBLE_CLICK:
                return position - clickSection.layouts.size() - 2;
            case ON_HOLD:
                return position - clickSection.layouts.size() - doubleClickSection.layouts.size() - 3;
            default: {
                throw new RuntimeException("Invalid position");
            }
        }
    }

    /**
     * Same conversion as getLayoutIndex, counted with the action lists, which have the same sizes.
     */
    private int getActionIndex(int position) {
        switch (getSection(position, true).triggerType) {
            case ON_CLICK:
                return position - 1;
            case ON_DOUBLE_CLICK:
                return position - clickSection.actions.size() - 2;
            case ON_HOLD:
                return position - clickSection.actions.size() - doubleClickSection.actions.size() - 3;
            default: {
                throw new RuntimeException("Invalid position");
            }
        }
    }

    /**
     * Maps an absolute drag position to its section using the current list sizes. With isSwapDown
     * the header before a section belongs to that section; without it, the header belongs to the
     * section above. Positions past the last hold row throw.
     */
    private TriggerSection getSection(int position, boolean isSwapDown) {
        if (isSwapDown) {
            if (position < 1 + clickSection.layouts.size()) {
                return clickSection;
            } else if (position < 2 + clickSection.layouts.size() + doubleClickSection.layouts.size()) {
                return doubleClickSection;
            } else if (position < 3 + clickSection.layouts.size() + doubleClickSection.layouts.size() + holdSection.layouts.size()) {
                return holdSection;
            } else {
                throw new RuntimeException("Invalid trigger");
            }
        } else {
            // The bounds are one higher than in the down case. For example, with 2 click rows,
            // position 3, the double-click header, counts as click.
            if (position < 2 + clickSection.layouts.size()) {
                return clickSection;
            } else if (position < 3 + clickSection.layouts.size() + doubleClickSection.layouts.size()) {
                return doubleClickSection;
            } else if (position < 4 + clickSection.layouts.size() + doubleClickSection.layouts.size() + holdSection.layouts.size()) {
                return holdSection;
            } else {
                throw new RuntimeException("Invalid trigger");
            }
        }
    }

    /**
     * Reports true for a confirmed single tap and for the up event of a tap, so onTouchEvent
     * signals a tap to the row's settings touch listener.
     */
    private static class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }
    }

    /**
     * Small popup menu with Edit and Remove entries, placed at the touch point. Its position and
     * listeners are static and set by newInstance, so only the last created menu's values are
     * used.
     */
    public static class ActionMenuFragment extends DialogFragment {
        /**
         * Raw screen coordinates of the touch that opened the menu, read in onCreateDialog to
         * position the window.
         */
        static float x, y;
        static View.OnClickListener onEditClick, onRemoveClick;

        public ActionMenuFragment() {
        }

        /**
         * Stores the position and listeners in the static fields before returning, because
         * onCreateDialog reads them from there.
         */
        public static ActionMenuFragment newInstance(float x, float y, View.OnClickListener onEditClick, View.OnClickListener onRemoveClick) {
            ActionMenuFragment fragment = new ActionMenuFragment();

            Bundle args = new Bundle();
            args.putString("title", "My Fragment");
            fragment.setArguments(args);

            ActionMenuFragment.x = x;
            ActionMenuFragment.y = y;
            ActionMenuFragment.onEditClick = onEditClick;
            ActionMenuFragment.onRemoveClick = onRemoveClick;
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Untitled, transparent dialog anchored at the top-left of the screen, so params.x and
            // params.y act as absolute offsets.
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_edit_actions_menu);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = (int) x;
            // The vertical offset is lifted by HelpFunctions.pxToDp(400) from the touch point.
            params.y = (int) y - (int) HelpFunctions.pxToDp(400);

            TextView editText = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_edit);
            editText.setOnClickListener(onEditClick);
            TextView removeText = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            removeText.setOnClickListener(onRemoveClick);
            TextView previewText = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_preview);
            // The preview entry is hidden, leaving only Edit and Remove.
            previewText.setVisibility(View.GONE);

            dialog.getWindow().setAttributes(params);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editText.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
                removeText.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
                previewText.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dim amount 0 together with FLAG_DIM_BEHIND leaves the screen behind undimmed.
            params.dimAmount = 0;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    /**
     * Groups one trigger's actions and their row views. Index i in actions and index i in layouts
     * always describe the same row, in drag-layout order.
     */
    private static class TriggerSection {

        /**
         * Binds an action to the views that display it; the fields are final, so replacing an
         * action means building a new entry.
         */
        public static class ActionEntry {
            public final Action action;
            public final TextView nameText;
            public final TextView descText;
            public final ImageView iconView;
            public final View view;

            public ActionEntry(Action action, TextView nameText, TextView descText, ImageView iconView, View view) {
                this.action = action;
                this.nameText = nameText;
                this.descText = descText;
                this.iconView = iconView;
                this.view = view;
            }
        }

        /**
         * Row views in display order; addActionView, removeActionAt and onViewSwapped update them
         * in step with actions.
         */
        public final List<RelativeLayout> layouts;
        public final TriggerType triggerType;
        public final List<ActionEntry> actions;

        /**
         * The add view is accepted but not stored; the actions list starts empty and is filled
         * through addActionView.
         */
        public TriggerSection(View addView, List<RelativeLayout> layouts, TriggerType triggerType) {
            this.layouts = layouts;
            this.triggerType = triggerType;
            this.actions = new ArrayList<>();
        }

    }

}
