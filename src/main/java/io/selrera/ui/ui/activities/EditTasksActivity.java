/*
 * Edits one task: its name, its color and the ordered list of actions it runs on click. onCreate
 * takes the name, color and identifier from the intent or from saved state and colors the screen.
 * load creates the task first when it is new, subscribes to the task cache, finds the task entry
 * and copies its config into taskMirror. onLoaded then builds the UI once: a drag list of action
 * rows, scroll-driven header effects and the name editor. Every change to the action list edits
 * taskMirror's press-action list and then posts setTaskActions on RPCThreads. ActionGroup keeps
 * holders and row views index-aligned with drag positions, offset by one.
 */
package io.selrera.ui.ui.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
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

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.mirrors.actions.ActionSnapshot;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.dialogs.SettingsPopupDialog;
import io.selrera.ui.ui.views.DragLinearLayout;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditTasksActivity extends BaseActivity implements ObservableScrollViewCallbacks {

    /**
     * Number of actions the task had when the rows were built, refreshed in onPause.
     * handleActivityResult inserts a picked action at this index, which appends it to the end of
     * taskMirror's list. Being static, it outlives a recreated activity instance.
     */
    private static int actionCount = 0;
    private static final Logger logger = LoggerFactory.getLogger(EditTasksActivity.class);

    /**
     * lineHeight is the current length of the vertical on-click line, grown or shrunk by one
     * actionHeight per row. actionHeight is measured from a laid-out row plus 15dp.
     */
    private int lineHeight = 0, actionHeight = 0;

    /**
     * When non-null, a back press removes this view from rootLayout and restores the stored task
     * color instead of leaving the screen.
     */
    public FrameLayout overlayView;
    private RelativeLayout toolbar, onClickLayout;
    public RelativeLayout rootLayout;
    private View anchorView, onClickLine;
    private LinearLayout observableImageLayout, menuButton, backButton;
    private ImageView onClickIcon;
    private TextView titleText;

    /**
     * Colors for the current task color. first fills the header, toolbar and root backgrounds;
     * third colors the status bar and the on-click line.
     */
    private Triple<Integer, Integer, Integer> taskColors;

    /**
     * The only action group. Every trigger switch in this class accepts just ON_CLICK.
     */
    private ActionGroup actionList;

    private MaterialEditText nameEdit;
    private LinearLayout focusLayout;

    /**
     * Cache subscription created in load and released in unload.
     */
    private AbstractTaskCache.TaskCacheBuilder cacheSub;
    /**
     * Index over the subscribed cache data. It is used to look up the task by identifier, for
     * example to read its stored color.
     */
    private TaskIndex taskStore;

    private LinearLayout settingsButton;
    private DialogFragment settingsDialog;

    /**
     * Row menu currently shown, if any. onPause dismisses it.
     */
    private ActionMenuFragment actionMenu = null;

    /**
     * Built with SingleTapListener in onLoaded. It decides whether a touch on a row's settings
     * area is a tap that opens the row menu.
     */
    private GestureDetector gestureDetector;

    private Manager.Task.Color color;

    private DragLinearLayout dragView;
    /**
     * Becomes true once the first row has been measured, so that actionHeight is known and later
     * rows can extend the line at once.
     */
    private boolean laidOut = false;

    /**
     * Read from the intent only when there is no saved state. Because it is not saved, a recreated
     * activity reuses the saved identifier and does not create another task.
     */
    boolean isNew = false;

    /**
     * Maps each action uuid to the trigger its row belongs to. The map is passed on to
     * ConfigureActionActivity and used when a row is removed.
     */
    private HashMap<String, Executor.FlicButton.TriggerType> triggerTypes = new HashMap<String, Executor.FlicButton.TriggerType>();

    /**
     * Guards the one-time UI setup in onLoaded, so that a repeated onLoaded only runs the
     * default-name check at its end.
     */
    private boolean inited = false;

    private String name, identifier;
    /**
     * Editable copy of the task config. Its press-action list is the order that setTaskActions
     * sends, so it must stay in step with the rows.
     */
    private ManagerMirror.ActionSets taskMirror;
    private TaskEntry taskData;

    /**
     * Fades the header in over the first 130dp of scroll: alpha = 1 - max(0, 130dp - scrollY) /
     * 130dp. At 0 it is 0, at 65dp it is 0.5, and from 130dp on it is 1. The toolbar turns opaque
     * and the shadow appears only past 130dp. The title stays hidden up to 65dp, then uses alpha *
     * 2 - 1, so at 97.5dp (alpha 0.75) it is 0.5 and at 130dp it is fully shown.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = taskColors.first;
        float alpha = 1f - Math.max(0, HelpFunctions.dpToPx(130) - scrollY) / HelpFunctions.dpToPx(130);
        anchorView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

        // Parallax: the header image moves at half the scroll speed
        observableImageLayout.setTranslationY(scrollY / 2);

        if (scrollY > HelpFunctions.dpToPx(130)) {
            toolbar.setBackgroundColor(taskColors.first);

            // During the first 5dp past the threshold, the shadow slides down from -5dp to 0. At
            // 132dp of scroll its offset is -3dp.
            if (scrollY - HelpFunctions.dpToPx(130) < HelpFunctions.dpToPx(5)) {
                findViewById(R.id.activity_edit_task_temp_shadow).setTranslationY(-(HelpFunctions.dpToPx(5) - (scrollY - HelpFunctions.dpToPx(130))));
            } else {
                findViewById(R.id.activity_edit_task_temp_shadow).setTranslationY(0f);
            }

            findViewById(R.id.activity_edit_task_temp_shadow).setVisibility(View.VISIBLE);
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.activity_edit_task_temp_shadow).setVisibility(View.INVISIBLE);
        }

        if (scrollY <= HelpFunctions.dpToPx(65)) {
            alpha = 0f;
        } else {
            alpha = alpha * 2f - 1f;
        }

        // Light task colors get a gray title, because white text would not stand out against them.
        if (HelpFunctions.isWhiteOrYellow(taskColors)) {
            titleText.setTextColor(ScrollUtils.getColorWithAlpha(alpha, ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2)));
        }else{
            titleText.setTextColor(ScrollUtils.getColorWithAlpha(alpha, Color.WHITE));
        }
    }

    /**
     * Touch start and end need no handling, because every header effect depends only on the scroll
     * offset.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Opens the task's action-bar menu dialog for this task identifier.
     */
    void showTaskMenu() {
        ActionBarMenuDialog settingsDialog = ActionBarMenuDialog.newInstance(10, identifier);
        settingsDialog.show(getSupportFragmentManager(), "myDialogFragment");
    }

    /**
     * Changes only the local mirror. Callers must post setTaskActions afterwards for the change to
     * be stored.
     */
    private void addActionAt(ActionSnapshot action, int index) {
        taskMirror.getPressActions().getActions().add(index, action);
    }

    /**
     * Removes the first action whose uuid matches and returns the index it had. When nothing
     * matches, nothing is removed and the result equals the list size, so a following addActionAt
     * appends.
     */
    private int removeAction(String action) {
        Iterator<ActionSnapshot> iterator = taskMirror.getPressActions().getActions().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (iterator.next().getUuid().equals(action)) {
                iterator.remove();
                break;
            }

            index++;
        }
        return index;
    }

    /**
     * Request 1 comes from PickActionActivity (a new action) and request 2 from
     * ConfigureActionActivity (an edited one). Both update taskMirror first, post the whole list
     * to the service, and only then touch the rows. Other result codes are ignored.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Executor.FlicButton.TriggerType trigger = (Executor.FlicButton.TriggerType) data.getSerializableExtra("trigger_type");

                ActionParcel action = data.getParcelableExtra("action");

                // actionCount matches the list length, so the new action goes last, just as
                // addActionView with a null index appends its row last.
                int index = actionCount;

                addActionAt(HelpFunctions.toMirrorAction(action.action), index);
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ManagerMirror.getInstance().setTaskActions(identifier, taskMirror);
                        } catch (ServiceException e) {
                            logger.error("onActivityResult", e);
                        }
                    }
                });

                // When the rows have not been built, the activity finishes instead of adding a
                // row.
                if (actionList == null || actionList.actionViews == null){
                    finish();
                } else {
                    addActionView(action.action, trigger, null);
                }
            } else if (requestCode == 2) {
                Executor.FlicButton.TriggerType trigger = (Executor.FlicButton.TriggerType) data.getSerializableExtra("trigger_type");

                ActionParcel action = data.getParcelableExtra("action");

                // The edited action replaces the old entry at the same index in the mirror.
                // addAction then puts its row back at the same drag position.
                int index = removeAction(action.action.getUuid());
                addActionAt(HelpFunctions.toMirrorAction(action.action), index);
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ManagerMirror.getInstance().setTaskActions(identifier, taskMirror);
                        } catch (ServiceException e) {
                            logger.error("onActivityResult", e);
                        }
                    }
                });

                if (actionList == null || actionList.actionViews == null){
                    finish();
                } else {
                    addAction(action.action, trigger);
                }
            }
        }
    }

    /**
     * With an overlay open, back only closes it and restores the task's stored color. Otherwise
     * the name is saved before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (overlayView != null) {
            applyColor(taskStore.findTask(identifier).getColor());
            rootLayout.removeView(overlayView);
            overlayView = null;
        } else {
            saveName();
            super.onBackPressed();
        }
    }

    /**
     * Recolors the header, the toolbar, the root, the status bar and the on-click line. It needs
     * all these views to be found first, which is why onCreate calls it last.
     */
    public void applyColor(Manager.Task.Color value){
        color = value;
        taskColors = TaskInterface.getInstance().getColor(color);

        observableImageLayout.setBackgroundColor(taskColors.first);
        toolbar.setBackgroundColor(taskColors.first);
        rootLayout.setBackgroundColor(taskColors.first);

        findViewById(R.id.activity_edit_task_frame).setBackgroundColor(HelpFunctions.toTranslucent(taskColors.first));

        HelpFunctions.setStatusBarColor(this, taskColors.third);

        onClickLine.setBackgroundColor(taskColors.third);

        // The ripple drawables are loaded with Context.getDrawable, which needs API 21, so older
        // devices keep their default backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(color)));
            backButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(color)));
            settingsButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(color)));
        }
    }

    /**
     * Saves the identifier, name and color so that onCreate can restore them without reading the
     * intent again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("identifier", identifier);
        outState.putString("name", name);
        outState.putSerializable("color", color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);

        settingsButton = (LinearLayout) findViewById(R.id.spinner_button_settings);
        titleText = (TextView) findViewById(R.id.edit_task_text);
        nameEdit = (MaterialEditText) findViewById(R.id.toolbar_edit_task_button_name);

        // A fresh start reads the intent. A new task has no identifier yet, because load creates
        // it.
        if (savedInstanceState == null) {
            isNew = getIntent().getBooleanExtra("new", false);

            name = getIntent().getStringExtra("name");
            color = (Manager.Task.Color) getIntent().getSerializableExtra("color");

            if (!isNew) {
                identifier = getIntent().getStringExtra("identifier");
            }
        } else {
            name = savedInstanceState.getString("name");
            identifier = savedInstanceState.getString("identifier");
            color = (Manager.Task.Color) savedInstanceState.getSerializable("color");
        }

        taskColors = TaskInterface.getInstance().getColor(color);

        // On light colors the name field, the title and both toolbar icons switch to gray for
        // contrast.
        if (HelpFunctions.isWhiteOrYellow(taskColors)) {
            titleText.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            nameEdit.setBaseColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            nameEdit.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));

            findViewById(R.id.edit_task_back_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_back_arrow_icon_grey));
            findViewById(R.id.edit_task_menu_icon).setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.navbar_menu_icon_grey));
        }

        nameEdit.setText(name);
        focusLayout = (LinearLayout) findViewById(R.id.activity_edit_task_linearLayout_focus);
        // Gives focus to a neutral layout so the name field is not focused and the keyboard stays
        // closed at start.
        focusLayout.requestFocus();
        anchorView = findViewById(R.id.activity_edit_task_anchor);
        observableImageLayout = (LinearLayout) findViewById(R.id.activity_edit_task_obs_image);
        toolbar = (RelativeLayout) findViewById(R.id.activity_edit_task_toolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_edit_task);
        onClickLine = findViewById(R.id.activity_edit_task_onclick_line);
        menuButton = (LinearLayout) findViewById(R.id.spinner_button_menu);
        backButton = (LinearLayout) findViewById(R.id.spinner_button_back);

        applyColor(color);
    }

    /**
     * Opens the settings popup for this task and keeps it in settingsDialog.
     */
    void showSettingsPopup() {
        settingsDialog = SettingsPopupDialog.newInstance(HelpFunctions.DEVICE_TYPE_TASK, identifier);
        settingsDialog.show(getSupportFragmentManager(), "settingsPopup");
    }

    /**
     * Dismisses an open row menu and records the current number of rows, so a pick result that
     * arrives later appends at the end.
     */
    @Override
    public void onPause() {
        if (actionMenu != null) {
            actionMenu.dismiss();
        }

        if (actionList != null){
            actionCount =  actionList.actions.size();
        }

        super.onPause();
    }

    /**
     * The static menu listeners are anonymous classes that refer to this activity. Clearing them
     * drops those references when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        ActionMenuFragment.editClickListener = null;
        ActionMenuFragment.removeClickListener = null;
        super.onDestroy();
    }

    /**
     * Returns false when the task cannot be found, and true once taskMirror has been built from
     * the task's config. For a new task, it first adds an empty TaskSpec and takes the identifier
     * from its uuid, so every later call refers to the created task.
     */
    @Override
    public boolean load() throws ServiceException {
        if (isNew) {
            ManagerMirror.TaskSpec task = new ManagerMirror.TaskSpec();
            ManagerMirror.getInstance().addTask(task);
            identifier = task.getUuid();
        }

        // Subscribes to the color, config and name fields. The update callback does nothing, so
        // the data is read directly through taskStore instead.
        cacheSub = new AbstractTaskCache.TaskCacheBuilder(new TaskSelector(new TaskSelector.TaskSelectorBuilder(
            new TaskSelector.TaskFieldMap(new HashMap<Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {{
                    put(Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                    put(Field.CONFIG, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                    put(Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                }})
        )), new AbstractTaskCache.TaskCacheItem() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> d, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {}
        });

        CacheMirror.getInstance().getTasks().update(cacheSub, true);

        taskStore = new TaskIndex((Data) cacheSub.getData());

        // A RuntimeException from the lookup is logged and leaves taskData unchanged, which on a
        // first load is null and leads to the false result.
        try {
            taskData = taskStore.findTask(identifier);
        } catch(RuntimeException e) {
            logger.error("load", e);
        }

        if (taskData == null){
            return false;
        }

        taskMirror = HelpFunctions.toMirrorButton(taskData.getConfig());

        return true;
    }

    /**
     * Ends the cache subscription if load created one.
     */
    @Override
    public void unload() throws ServiceException {
        if (cacheSub != null) {
            CacheMirror.getInstance().getTasks().unsubscribe(cacheSub);
        }
    }

    /**
     * Returning true from onSingleTapUp makes GestureDetector.onTouchEvent report true on the up
     * event of a plain tap, which is when the row menu opens. Down, move and scroll events return
     * false.
     */
    private static class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * The setup block runs once, guarded by inited. The default-name check after it runs on every
     * call.
     */
    @Override
    public void onLoaded() {
        if (!inited){
            gestureDetector = new GestureDetector(this, new SingleTapListener());

            dragView = (DragLinearLayout) findViewById(R.id.activity_edit_task_drag_linear);

            // Child 0 of the drag list is not an action row, so only the children after it become
            // draggable, each acting as its own handle. This offset is why a drag position minus
            // one gives a list index.
            for (int i = 1; i < dragView.getChildCount(); i++) {
                View v = dragView.getChildAt(i);
                dragView.setViewDraggable(v, v);
            }

            actionCount = taskData.getConfig().getButton().getActions().size();

            dragView.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                @Override
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    swapActions(firstPosition, secondPosition);
                }
            });

            ObservableScrollView scrollLayout = (ObservableScrollView) findViewById(R.id.activity_edit_task_scroll_container);

            dragView.setContainerScrollView(scrollLayout);

            titleText.setText(TaskInterface.getInstance().translate(taskData.getName()));
            // The title starts transparent. onScrollChanged shows it only after the header has
            // been scrolled past 65dp.
            titleText.setTextColor(Color.TRANSPARENT);

            // Any touch on the scroll area hides the keyboard and moves focus away from the name
            // field. Returning false lets the scroll view still handle the touch.
            scrollLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    findViewById(R.id.activity_edit_task_linearLayout_focus).requestFocus();
                    return false;
                }
            });

            scrollLayout.setScrollViewCallbacks(this);
            // Applies the scroll-0 state once, before the user has scrolled.
            onScrollChanged(0, false, false);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTaskMenu();
                }
            });

            onClickLayout = (RelativeLayout) findViewById(R.id.activity_edit_task_onclick);
            onClickIcon = (ImageView) findViewById(R.id.activity_edit_task_onclick_icon);
            actionList = new ActionGroup(findViewById(R.id.activity_edit_task_onclick_add), new ArrayList<RelativeLayout>(), Executor.FlicButton.TriggerType.ON_CLICK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onClickLayout.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(color)));
            }
            onClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPickAction(Executor.FlicButton.TriggerType.ON_CLICK);
                }
            });

            List<Action> actions = taskData.getConfig().getButton().getActions();

            // Existing actions are appended in stored order, so row i + 1 matches entry i of
            // taskMirror.
            for (Action action : actions) {
                addActionView(action, Executor.FlicButton.TriggerType.ON_CLICK, null);
            }

            nameEdit.setSelection(nameEdit.getText().length());

            nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    titleText.setText(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Done, search or a pressed Enter key closes the keyboard. The layout listener below
            // then notices the closed keyboard and saves the name.
            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_SEARCH ||
                            event != null &&
                                    event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                        focusLayout.requestFocus();

                        return true;
                    }
                    return false;
                }
            });

            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean wasOpened = false;

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();

                    rootLayout.getWindowVisibleDisplayFrame(r);

                    // Example: a 2000px root view with a visible frame of 1400px gives a
                    // difference of 600px, which rounds to 30%, so the keyboard counts as open.
                    int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);

                    int pxDiff = Math.round((float) heightDiff / rootLayout.getRootView().getHeight() * 100);

                    // The soft keyboard counts as open when it hides more than 20% of the screen;
                    // the name is saved once it closes again
                    boolean isOpen = pxDiff > 20;
                    if (isOpen) {
                        wasOpened = true;
                    } else if (wasOpened) {
                        wasOpened = false;

                        saveName();
                        focusLayout.requestFocus();
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsPopup();
                }
            });

            inited = true;
        }

        // A task still carrying the default name has its field emptied and focused so the user can
        // type a real name.
        if (nameEdit.getText().toString().equals(getResources().getString(R.string.task_default_name))) {
            nameEdit.setText("");
            nameEdit.requestFocus();
        }
    }

    /**
     * Names longer than 15 characters are not sent to the service. The text is captured before
     * posting, and the call runs on an RPC thread.
     */
    private void saveName() {
        final String name = nameEdit.getText().toString();

        if (name.length() > 15) return;

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ManagerMirror.getInstance().setTaskName(identifier, name);
                } catch (ServiceException e) {
                    logger.error("saveName", e);
                }
            }
        });
    }

    /**
     * Converts dp using densityDpi / 160. At 480dpi the factor is 3, so 1dp becomes 3px.
     */
    private float dpToPx(float dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }


    private int getActionHeight() {
        return actionHeight;
    }

    /**
     * Only ON_CLICK has a line. Any other trigger throws.
     */
    private void showTriggerLine(Executor.FlicButton.TriggerType trigger) {
        switch (trigger) {
            case ON_CLICK:
                showOnClickLine();
                break;
            default:
                throw new RuntimeException("Invalid trigger type");
        }
    }

    private void hideTriggerLine(Executor.FlicButton.TriggerType trigger) {
        switch (trigger) {
            case ON_CLICK:
                hideOnClickLine();
                break;
            default:
                throw new RuntimeException("Invalid trigger type");
        }
    }

    /**
     * Grows the line by one row height. Its left margin centers it under the icon, and its top
     * margin starts it at the icon's middle. For example, a 48px-wide icon with a 16px left margin
     * in a 72px-high layout gives left 40 and top 24 + 12 = 36. The icon switches to its active
     * drawable.
     */
    private void showOnClickLine() {
        lineHeight += getActionHeight();

        RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams((int) dpToPx(1), lineHeight);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
        LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams) onClickLayout.getLayoutParams();

        paramsLine.leftMargin = layoutParam.width / 2 + layoutParam.leftMargin;
        paramsLine.topMargin = layoutParam.width / 2 + (layoutParam2.height - layoutParam.width) / 2;
        paramsLine.bottomMargin = (int) HelpFunctions.dpToPx(40);
        onClickLine.setLayoutParams(paramsLine);
        onClickLine.setVisibility(View.VISIBLE);

        onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_active));
    }

    /**
     * Shrinks the line by one row height. The icon goes back to inactive only when no row length
     * remains.
     */
    private void hideOnClickLine() {
        lineHeight -= getActionHeight();

        RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams((int) dpToPx(1), lineHeight);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
        LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams) onClickLayout.getLayoutParams();

        paramsLine.leftMargin = layoutParam.width / 2 + layoutParam.leftMargin;
        paramsLine.topMargin = layoutParam.width / 2 + (layoutParam2.height - layoutParam.width) / 2;
        paramsLine.bottomMargin = (int) HelpFunctions.dpToPx(40);
        onClickLine.setLayoutParams(paramsLine);

        if (lineHeight == 0) {
            onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_inactive));
        }
    }

    /**
     * Builds one action row and inserts it at drag position actionIndex. When actionIndex is null
     * the row goes after the last one (size + 1, since drag child 0 is fixed). The holder and the
     * view are inserted into the group's lists at index - 1, and the trigger line grows.
     */
    void addActionView(final Action action, final Executor.FlicButton.TriggerType trigger, Integer actionIndex) {
        final ActionGroup actionGroup;
        switch (trigger) {
            case ON_CLICK:
                actionGroup = actionList;
                break;
            default:
                throw new RuntimeException("Invalid trigger type");
        }
        int index = actionIndex != null ? actionIndex : actionGroup.actionViews.size() + 1;


        // The row is inflated against dragView for its layout params but is not attached yet.
        // addDragView attaches it below.
        final RelativeLayout actionView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_edit_actions_action, dragView, false);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click opens ConfigureActionActivity with request code 2, which
                // handleActivityResult treats as an edit.
                runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EditTasksActivity.this, ConfigureActionActivity.class);
                        intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_TASK);
                        intent.putExtra("action", new ActionParcel(action));
                        intent.putExtra("color", taskStore.findTask(identifier).getColor());
                        intent.putExtra("device_id", identifier);
                        intent.putExtra("trigger_type", triggerTypes.get(action.getUuid()));
                        startActivityForResult(intent, 2);
                    }
                });
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionView.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getTaskRippleColor(color)));
        }

        final TextView nameText = (TextView) actionView.findViewById(R.id.activity_edit_actions_action_name);
        final TextView descText = (TextView) actionView.findViewById(R.id.activity_edit_actions_action_desc);
        final ImageView iconView = (ImageView) actionView.findViewById(R.id.activity_edit_actions_action_icon);
        final ImageView delayIcon = (ImageView) actionView.findViewById(R.id.activity_edit_actions_action_delay_icon);
        final TextView delayText = (TextView) actionView.findViewById(R.id.activity_edit_actions_action_delay_text);
        final LinearLayout settingsLayout = (LinearLayout) actionView.findViewById(R.id.activity_edit_actions_action_settings);

        nameText.setTypeface(UiService.Fonts.fontRegular);
        delayText.setTypeface(UiService.Fonts.fontRegular);

        // Inactive delays hide the delay views. Otherwise each non-zero part of hours, minutes and
        // seconds is followed by its string suffix and zero parts are left out, so 0h 5m 30s shows
        // only the minute and second parts.
        if (action.getParams().activated == false) {
            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {
                    delayIcon.setVisibility(View.GONE);
                    delayText.setVisibility(View.GONE);
                }
            });
        } else {
            String delayTextString = "";

            if (action.getParams().hours != 0) {
                delayTextString += action.getParams().hours + Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_m_text) + " ";
            }

            if (action.getParams().minutes != 0) {
                delayTextString += action.getParams().minutes + Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_s_text) + " ";
            }

            if (action.getParams().seconds != 0) {
                delayTextString += action.getParams().seconds + Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_ms_text);
            }

            final String finalDelayTextString = delayTextString;
            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {
                    delayText.setText(finalDelayTextString);
                }
            });
        }

        // The wrapper supplies the row's name, its small icon and either a custom description,
        // when the action data is valid, or the generic one.
        final ActionWrapper actionWrapper = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), SPU.FLIC);
        final String name = actionWrapper.getName();

        final String desc;
        if (action.getData().isValid()) {
            desc = actionWrapper.getCustomDescription(action.getData());
        } else {
            desc = actionWrapper.getDescription();
        }

        final Drawable smallIcon = actionWrapper.getSmallIcon();

        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                nameText.setText(name);
                descText.setText(desc);
                iconView.setImageDrawable(smallIcon);
            }
        });

        final ActionGroup.ActionHolder holder = new ActionGroup.ActionHolder(action, nameText, descText, iconView, actionView);

        // Requires index between 1 and the current size plus 1. The holder and the view go to the
        // same list index, index - 1, which keeps the two lists aligned.
        actionGroup.actions.add(index - 1, holder);
        triggerTypes.put(holder.action.getUuid(), trigger);

        // The settings area consumes every touch, so it never triggers the row's own click. Only a
        // tap opens the edit/remove menu at the touch's raw position.
        settingsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    actionMenu = ActionMenuFragment.newInstance(motionEvent.getRawX(), motionEvent.getRawY(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            runOnUiThread(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(EditTasksActivity.this, ConfigureActionActivity.class);
                                    intent.putExtra("action", new ActionParcel(action));
                                    intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_TASK);
                                    intent.putExtra("color", taskStore.findTask(identifier).getColor());
                                    intent.putExtra("trigger_type", triggerTypes.get(holder.action.getUuid()));
                                    intent.putExtra("device_id", identifier);
                                    startActivityForResult(intent, 2);
                                    actionMenu.dismiss();
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal updates the mirror and posts it first. removeActionView then
                            // drops the row and shrinks the line, and the trigger mapping is
                            // cleared last because removeActionView still reads it.
                            removeAction(action.getUuid());
                            RPCThreads.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ManagerMirror.getInstance().setTaskActions(identifier, taskMirror);
                                    } catch (ServiceException e) {
                                        logger.error("addAction", e);
                                    }
                                }
                            });
                            removeActionView(action.getUuid(), triggerTypes.get(holder.action.getUuid()));
                            triggerTypes.remove(holder.action.getUuid());
                            actionMenu.dismiss();
                        }
                    });
                    actionMenu.show(getSupportFragmentManager(), "myDialogFragment");
                }
                return true;
            }
        });

        actionGroup.actionViews.add(index - 1, actionView);

        // The drag position equals index, one past the list index, because of the fixed child 0.
        dragView.addDragView(actionView, actionView, index);

        // A row's height is only known after layout, so the first row waits for its own global
        // layout before extending the line. The listener removes itself so it fires once. Rows
        // added before that first layout each register their own listener.
        if (!laidOut) {
            actionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    actionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    laidOut = true;
                    actionHeight = actionView.getHeight() + (int) HelpFunctions.dpToPx(15);

                    showTriggerLine(trigger);
                }
            });
        } else {
            showTriggerLine(trigger);
        }
    }

    /**
     * Replaces a row in place: removeActionView returns the old drag position, and the new row is
     * inserted there.
     */
    private void addAction(final Action action, Executor.FlicButton.TriggerType trigger) {
        int index = removeActionView(action.getUuid(), trigger);
        addActionView(action, trigger, index);
    }

    /**
     * Shrinks the line first, then finds the row by uuid. It returns the row's drag position (list
     * index + 1) and throws when no row matches. The view is taken from dragView before its list
     * entry is removed, while the reference is still at index i.
     */
    private int removeActionView(String action, Executor.FlicButton.TriggerType trigger) {
        hideTriggerLine(trigger);

        switch (trigger) {
            case ON_CLICK:
                ActionGroup actionGroup = actionList;
                for (int i = 0; i < actionGroup.actions.size(); i++) {
                    if (actionGroup.actions.get(i).action.getUuid().equals(action)) {
                        actionGroup.actions.remove(i);
                        dragView.removeDragView(actionGroup.actionViews.get(i));
                        actionGroup.actionViews.remove(i);

                        return i + 1;
                    }
                }
                throw new RuntimeException("Invalid action");
            default:
                throw new RuntimeException("Invalid trigger type");
        }
    }

    /**
     * Request code 1 marks the result as a newly picked action in handleActivityResult.
     */
    private void startPickAction(Executor.FlicButton.TriggerType triggerType) {
        Intent intent = new Intent(this, PickActionActivity.class);
        intent.putExtra("trigger_type", triggerType);
        intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_TASK);
        intent.putExtra("color", color);
        intent.putExtra("device_id", identifier);
        startActivityForResult(intent, 1);
    }

    /**
     * Receives drag positions. Example with rows A, B, C and a swap of positions 1 and 2:
     * actionIndex gives 0 and 1; removing A from the mirror leaves [B, C], and inserting A at 1
     * gives [B, A, C]. The holder list and the view list are then swapped at indexes 0 and 1 to
     * match.
     */
    private void swapActions(int firstPosition, int secondPosition) {
        boolean fromOnClick = firstPosition < secondPosition;

        if (!getActionGroup(firstPosition, fromOnClick).trigger.equals(getActionGroup(secondPosition, fromOnClick).trigger)) {
            throw new RuntimeException();
        }

        ActionGroup.ActionHolder firstHolder = getActionGroup(firstPosition, fromOnClick).actions.get(actionIndex(firstPosition));
        int secondActionIndex = actionIndex(secondPosition);

        removeAction(firstHolder.action.getUuid());

        addActionAt(HelpFunctions.toMirrorAction(firstHolder.action), secondActionIndex);
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ManagerMirror.getInstance().setTaskActions(identifier, taskMirror);
                } catch (ServiceException e) {
                    logger.error("makeSawp", e);
                }
            }
        });

        getActionGroup(firstPosition, fromOnClick).actions.set(actionIndex(firstPosition), getActionGroup(firstPosition, fromOnClick).actions.get(actionIndex(secondPosition)));
        getActionGroup(firstPosition, fromOnClick).actions.set(actionIndex(secondPosition), firstHolder);

        RelativeLayout firstView = getActionGroup(firstPosition, fromOnClick).actionViews.get(viewIndex(firstPosition));

        getActionGroup(firstPosition, fromOnClick).actionViews.set(viewIndex(firstPosition), getActionGroup(firstPosition, fromOnClick).actionViews.get(viewIndex(secondPosition)));
        getActionGroup(firstPosition, fromOnClick).actionViews.set(viewIndex(secondPosition), firstView);
    }

    /**
     * Turns a drag position into an index in actionViews by subtracting the fixed child 0.
     * getActionGroup throws when the position is past the last row.
     */
    private int viewIndex(int index) {
        switch (getActionGroup(index, true).trigger) {
            case ON_CLICK:
                return index - 1;
            default:
                throw new RuntimeException("Invalid position");
        }
    }

    /**
     * Same offset as viewIndex, applied to the holder list.
     */
    private int actionIndex(int index) {
        switch (getActionGroup(index, true).trigger) {
            case ON_CLICK:
                return index - 1;
            default:
                throw new RuntimeException("Invalid position");
        }
    }

    /**
     * Bounds check on a drag position. With 3 rows, fromOnClick accepts positions 0 to 3,
     * otherwise 0 to 4. Both branches return actionList.
     */
    private ActionGroup getActionGroup(int index, boolean fromOnClick) {
        if (fromOnClick) {
            if (index < actionList.actionViews.size() + 1) {
                return actionList;
            } else {
                throw new RuntimeException("Invalid trigger");
            }
        } else {
            if (index < actionList.actionViews.size() + 1 + 1) {
                return actionList;
            } else {
                throw new RuntimeException("Invalid trigger");
            }
        }
    }

    /**
     * Small edit/remove popup placed at the touch point. Its position and listeners live in static
     * fields set by newInstance, so only one configuration exists at a time and a recreated
     * fragment uses the last values.
     */
    public static class ActionMenuFragment extends DialogFragment {
        static float x = 0, y = 0;

        static View.OnClickListener removeClickListener = null;
        static View.OnClickListener editClickListener = null;

        public static ActionMenuFragment newInstance(float x, float y, View.OnClickListener editClickListener, View.OnClickListener removeClickListener) {
            ActionMenuFragment frag = new ActionMenuFragment();
            Bundle args = new Bundle();
            args.putString("title", "My Fragment");
            frag.setArguments(args);
            ActionMenuFragment.x = x;
            ActionMenuFragment.y = y;
            ActionMenuFragment.editClickListener = editClickListener;
            ActionMenuFragment.removeClickListener = removeClickListener;


            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // requestFeature must run before setContentView, or Android rejects it. Top-left
            // gravity makes the x and y offsets count from the screen corner, matching the raw
            // touch coordinates.
            Dialog dialog = new Dialog(getActivity(), 0);

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_edit_actions_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

            // Show the menu at the touch position
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.x = (int) x;
            layoutParams.y = (int) y - (int)HelpFunctions.pxToDp(400);

            TextView txtView = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_edit);
            txtView.setOnClickListener(editClickListener);
            txtView = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
            txtView.setOnClickListener(removeClickListener);

            // The preview entry is hidden. Only edit and remove remain.
            txtView = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_preview);
            txtView.setVisibility(View.GONE);

            dialog.getWindow().setAttributes(layoutParams);

            // The ripple backgrounds need the API 21 Context.getDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                txtView = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_edit);
                txtView.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));

                txtView = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
                txtView.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));

                txtView = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_preview);
                txtView.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
            }

            dialog.show();

            return dialog;
        }

        /**
         * Keeps the dim-behind flag but sets its amount to zero, so the screen behind the popup is
         * not darkened.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    /**
     * Holds the rows of one trigger as two parallel lists. Entry i of actions and of actionViews
     * both describe drag position i + 1, and every insert, remove and swap changes both lists at
     * the same index.
     */
    private static class ActionGroup {
        public final List<RelativeLayout> actionViews;
        public final List<ActionHolder> actions;
        public final Executor.FlicButton.TriggerType trigger;

        public ActionGroup(View actionLayout, List<RelativeLayout> actionViews, Executor.FlicButton.TriggerType trigger) {
            this.actionViews = actionViews;
            this.trigger = trigger;

            this.actions = new ArrayList<>();
        }

        /**
         * Pairs an action with the views of its row, so that removal and swapping can find the row
         * again by the action's uuid.
         */
        public static class ActionHolder {
            public final Action action;
            public final TextView nameText, descText;
            public final ImageView iconView;
            public final View view;

            public ActionHolder(Action action, TextView nameText, TextView descText, ImageView iconView, View view) {
                this.action = action;
                this.nameText = nameText;
                this.descText = descText;
                this.iconView = iconView;
                this.view = view;
            }
        }
    }
}
