/*
 * Lets the user view, add, edit, reorder and remove the actions bound to one button's three
 * triggers (click, double click and hold), and rename the button. load subscribes to the buttons
 * cache (and to the tasks cache when not BLE-connected) and turns the button's config into the
 * mirror object held in manager; onLoaded then wires the views once and fills a drag layout with
 * one row per action, grouped under a header per trigger. Picking and configuring actions happen
 * in other activities, started with request codes 1 and 2, whose results return through
 * handleActivityResult; drags return through swapActions. Each edit changes manager (drags also
 * change the cached config) and then posts the whole of manager to the service through
 * setButtonActions on the RPC thread. Each cache update for this device clears and rebuilds all
 * rows, unless a drag is in progress.
 */
package io.selrera.ui.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.actions.android.actions.ExecuteTaskAction;
import io.selrera.cache.set.Data;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.mirrors.actions.ActionListMirror;
import io.selrera.service.mirrors.actions.ActionSnapshot;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.actions.DeviceSettingAction;
import io.selrera.settings.android.fields.TaskIdField;
import io.selrera.ui.R;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.UiConstants;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.main.buttons.BitmapCache;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.dialogs.SettingsPopupDialog;
import io.selrera.ui.ui.views.DragLinearLayout;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.cache.value.ObjectValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditActionsActivity extends BaseActivity implements ObservableScrollViewCallbacks {
	private static final Logger logger = LoggerFactory.getLogger(EditActionsActivity.class);

	/**
	 * Its background fades from transparent to colors.first as the view scrolls, in
	 * onScrollChanged.
	 */
	private View anchorView;

	/**
	 * Transparent until the scroll passes 130dp, then filled with colors.first.
	 */
	private RelativeLayout toolbar;
	private RelativeLayout rootLayout;
	private RelativeLayout imageLayout;
	/**
	 * Shows the button name, following nameEdit as it is typed; its alpha is driven by the scroll
	 * position.
	 */
	private TextView titleText;
	private MaterialEditText nameEdit;
	/**
	 * Starts at half alpha and goes fully opaque in onLoaded only when the button is ready and not
	 * actively disconnected.
	 */
	private View actionImage;

	/**
	 * Read from the intent; picks the header gradient and row ripples, and is passed on to every
	 * child activity this screen starts.
	 */
	private Color color;
	/**
	 * Read from the intent; chooses the colour palette, the action wrappers and how
	 * handleActivityResult treats results from the configure screen.
	 */
	private SPU spu;
	/**
	 * Taken from the intent, but a saved instance state takes priority.
	 */
	private String name;
	private String deviceId;

	/**
	 * Set in load; applyColors and the icon loading in onLoaded read it.
	 */
	Button buttonRef;

	/**
	 * Children are ordered as: position 0 the click header, then the click rows, then the
	 * double-click header, then its rows, then the hold header, then its rows. With 2 click rows,
	 * 1 double-click row and no hold rows: 0 click header, 1-2 click rows, 3 double-click header,
	 * 4 its row, 5 hold header. addActionView, removeActionView, actionIndex, listIndex and
	 * listForPosition all compute positions with this layout.
	 */
	private DragLinearLayout dragLayout;

	private LinearLayout focusLayout;

	/**
	 * True only while the last touch event on dragLayout was ACTION_MOVE; the buttons observer
	 * skips its rebuild while it is set, so rows are not replaced under the user's finger.
	 */
	boolean dragging;

	/**
	 * Working copy of the button's press, double and hold action lists; every edit changes it in
	 * place and then the whole object is sent through setButtonActions.
	 */
	private ManagerMirror.ActionSets manager;
	/**
	 * Replaced on each cache update for this device; swapActions also edits the config inside it
	 * so it matches manager between updates.
	 */
	private ButtonList buttonsCache;
	/**
	 * Only filled when not BLE-connected; otherwise it stays null and task rows fall back to the
	 * unknown-task display.
	 */
	private TaskIndex tasksCache;

	private ButtonsCache.Provider buttonsObserver;
	private AbstractTaskCache.TaskCacheBuilder tasksObserver;

	private ObservableScrollView scrollView;

	/**
	 * From its use here, first colours the backgrounds, toolbar and dividers, and third colours
	 * the trigger lines and spinner strokes.
	 */
	private Triple<Integer, Integer, Integer> colors;

	/**
	 * Current height in px of each trigger's vertical line; each row adds stepHeight and each
	 * removal takes it away again.
	 */
	private int onClickOffset = 0;
	private int onDoubleClickOffset = 0;
	private int onHoldOffset = 0;

	/**
	 * Row counts per trigger, recorded in onPause and in the saved instance state;
	 * handleActivityResult uses them as the insert index for a newly picked action, so it lands
	 * after the last row. Being static, they outlive this instance.
	 */
	public static int onClickSize;
	public static int onDoubleClickSize;
	public static int onHoldSize;

	/**
	 * Height in px of one row step, measured once from the first row that is laid out, plus 15dp;
	 * zero until that layout pass.
	 */
	private int stepHeight = 0;

	private RelativeLayout onClickLayout;
	private RelativeLayout onDoubleClickLayout;
	private RelativeLayout onHoldLayout;

	private ImageView onClickIcon;
	private ImageView onDoubleClickIcon;
	private ImageView onHoldIcon;

	private View onClickLine;
	private View onDoubleClickLine;
	private View onHoldLine;

	private View onClickCircle;
	private View onDoubleClickCircle;
	private View onHoldCircle;

	private DonutProgress onClickSpinner;
	private DonutProgress onDoubleClickSpinner;
	private DonutProgress onHoldSpinner;

	private GestureDetector gestureDetector;
	/**
	 * Last row menu shown; onPause dismisses it.
	 */
	private MenuDialogFragment menuDialog = null;

	private DialogFragment settingsPopup;
	private LinearLayout settingsButton;

	/**
	 * One list per trigger, created in onCreate; their sizes set the drag positions of every
	 * header and row.
	 */
	private ActionList onClickList;
	private ActionList onDoubleClickList;
	private ActionList onHoldList;

	/**
	 * Maps each action uuid to the trigger it currently sits under; row listeners read it when
	 * they fire, rather than the trigger they were created with, because a drag can move a row to
	 * another trigger.
	 */
	private HashMap<String, Executor.FlicButton.TriggerType> triggerTypes = new HashMap<>();

	private boolean actionsAdded = false;

	/**
	 * Holds two parallel lists per trigger: actions.get(i) and views.get(i) describe the same row,
	 * and removeActionView and swapActions index both with the same i, so they must always change
	 * together.
	 */
	private static class ActionList {
		public final List<RelativeLayout> views;
		public final Executor.FlicButton.TriggerType triggerType;
		public final List<ActionEntry> actions;

		public ActionList(View layout, List<RelativeLayout> views, Executor.FlicButton.TriggerType triggerType) {
			this.views = views;
			this.triggerType = triggerType;
			this.actions = new ArrayList<>();
		}

		/**
		 * Pairs an action with the name, description and icon views of the row that displays it.
		 */
		public static class ActionEntry {
			public final Action action;
			public final TextView nameView;
			public final TextView descView;
			public final ImageView iconView;

			public ActionEntry(Action action, TextView nameView, TextView descView, ImageView iconView, View view) {
				this.action = action;
				this.nameView = nameView;
				this.descView = descView;
				this.iconView = iconView;
			}
		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * Drives the collapsing header: it fades the anchor background in, moves the image at half the
	 * scroll speed, switches the toolbar between transparent and solid at 130dp, and fades in the
	 * title text.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = colors.first;
		// alpha rises from 0 at the top to 1 at 130dp, then stays at 1 because the max clamps the
		// gap at zero. With 130dp = 390px, scrollY 195 gives 1 - 195/390 = 0.5.
		float alpha = 1 - Math.max(0, HelpFunctions.dpToPx(130) - scrollY) / HelpFunctions.dpToPx(130);
		anchorView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// Moving the image down by half the scroll makes it scroll up at half speed; the integer
		// division rounds down, so scrollY 101 gives 50.
		com.nineoldandroids.view.ViewHelper.setTranslationY(imageLayout, scrollY / 2);
		if (scrollY > HelpFunctions.dpToPx(130)) {
			toolbar.setBackgroundColor(colors.first);
			// In the first 5dp past 130dp the shadow slides in from above. With 5dp = 15px and a
			// scroll 6px past the line, the translation is -(15 - 6) = -9.
			if ((scrollY - HelpFunctions.dpToPx(130)) < HelpFunctions.dpToPx(5))
				findViewById(R.id.activity_edit_actions_temp_shadow).setTranslationY(-(HelpFunctions.dpToPx(5) - (scrollY - HelpFunctions.dpToPx(130))));
			else
				findViewById(R.id.activity_edit_actions_temp_shadow).setTranslationY(0);
			findViewById(R.id.activity_edit_actions_temp_shadow).setVisibility(View.VISIBLE);
		} else {
			toolbar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			findViewById(R.id.activity_edit_actions_temp_shadow).setVisibility(View.INVISIBLE);
		}


		// The title stays invisible until 65dp and then fades over the second half of the range:
		// alpha 0.5 at 65dp gives 2*0.5-1 = 0, and alpha 1 at 130dp gives 1.
		float textAlpha = 0;
		if (scrollY > HelpFunctions.dpToPx(65))
			textAlpha = alpha * 2 - 1;


		// White and yellow palettes use gray2 for the title; every other palette uses white.
		if (HelpFunctions.isWhiteOrYellow(colors))
			titleText.setTextColor(ScrollUtils.getColorWithAlpha(textAlpha, ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2)));
		else
			titleText.setTextColor(ScrollUtils.getColorWithAlpha(textAlpha, android.graphics.Color.WHITE));


	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	void showMainDialog() {
		DialogFragment newFragment = ActionBarMenuDialog.newInstance(6, deviceId);
		newFragment.show(getSupportFragmentManager(), "myDialogFragment");
	}

	/**
	 * The popup is kept in a field so that onPause can reach it.
	 */
	void showSettingsPopup() {
		settingsPopup = SettingsPopupDialog.newInstance(HelpFunctions.DEVICE_TYPE_BUTTON, deviceId);
		settingsPopup.show(getSupportFragmentManager(), "settingsPopup");
	}

	/**
	 * Small popup menu with edit, remove and preview entries for one row. newInstance stores the
	 * listeners and the touch point in static fields, so each call overwrites what an earlier
	 * instance would read; onCreateDialog uses whatever was stored last, and the activity's
	 * onDestroy clears the listeners.
	 */
	public static class MenuDialogFragment extends DialogFragment {

		static View.OnClickListener editListener;
		static View.OnClickListener removeListener;
		static View.OnClickListener previewListener;

		static float touchX;
		static float touchY;

		public static MenuDialogFragment newInstance(float x, float y, View.OnClickListener editListener, View.OnClickListener removeListener, View.OnClickListener previewListener) {
			MenuDialogFragment frag = new MenuDialogFragment();
			Bundle args = new Bundle();
			args.putString("title", "My Fragment");
			frag.setArguments(args);
			touchX = x;
			touchY = y;
			MenuDialogFragment.editListener = editListener;
			MenuDialogFragment.removeListener = removeListener;
			MenuDialogFragment.previewListener = previewListener;
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity(), 0);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_edit_actions_menu);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// With top-left gravity, x and y become offsets from the window's top-left corner, so
			// the menu opens at the raw touch x and somewhat above the raw touch y.
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.x = (int) touchX;
			// The vertical offset subtracts pxToDp(400) from the touch y.
			params.y = (int) touchY - (int) HelpFunctions.pxToDp(400);

			TextView settings = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_edit);
			settings.setOnClickListener(editListener);
			TextView remove = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_remove);
			remove.setOnClickListener(removeListener);
			TextView preview = (TextView) dialog.findViewById(R.id.popup_edit_actions_menu_preview);
			preview.setOnClickListener(previewListener);
			// The edited params are applied only after the listeners are set; until this call the
			// position changes have no effect on the window.
			dialog.getWindow().setAttributes(params);
			// Ripple backgrounds are only set from Lollipop on, where Context.getDrawable exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				settings.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
				remove.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));
				preview.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_white));

			}

			dialog.show();
			return dialog;
		}

		/**
		 * Setting FLAG_DIM_BEHIND with a dim amount of 0 leaves the screen behind the menu
		 * undimmed.
		 */
		@Override
		public void onStart() {
			super.onStart();
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.dimAmount = 0.0f;
			windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(windowParams);
		}
	}

	/**
	 * ON_CLICK goes to the manager's press actions, ON_DOUBLE_CLICK to its double actions and
	 * ON_HOLD to its hold actions. populateActions, moveAction, replaceAction and
	 * removeActionFromManager all use the same pairing, so changing it means changing all of them.
	 * index must lie between 0 and the list size, or add throws.
	 */
	private void addActionToManager(ActionSnapshot action, Executor.FlicButton.TriggerType triggerType, int index) {
		(triggerType == Executor.FlicButton.TriggerType.ON_CLICK ? manager.getPressActions() : (triggerType == Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK ? manager.getDoubleActions() : manager.getHoldActions())).getActions().add(index, action);
	}

	/**
	 * Searches all three manager lists and replaces the first snapshot with the given uuid in each
	 * list where it occurs, keeping its place in that list.
	 */
	private void replaceAction(String actionUuid, ActionSnapshot action) {
		ManagerMirror.ActionSets actionSets = manager;

		for (ActionListMirror actionList : Arrays.asList(actionSets.getPressActions(), actionSets.getHoldActions(), actionSets.getDoubleActions())) {
			ListIterator<ActionSnapshot> iterator = actionList.getActions().listIterator();
			while (iterator.hasNext()) {
				ActionSnapshot snapshot = iterator.next();
				if (snapshot.getUuid().equals(actionUuid)) {
					// After remove, ListIterator.add inserts at the cursor, which is the removed
					// element's slot, so [A, B, C] with B replaced becomes [A, B', C].
					iterator.remove();
					iterator.add(action);
					break;
				}
			}
		}
	}

	/**
	 * Removes the first snapshot with the uuid, searching the press, hold and double lists in that
	 * order, and returns its index within the list that held it; addActionEntry reinserts the
	 * edited action at that index. For press [A, B], removing B returns 1. If no list holds the
	 * uuid, i ends as the size of the double list, which is scanned last.
	 */
	private int removeActionFromManager(String actionUuid) {
		ManagerMirror.ActionSets actionSets = manager;

		int i = 0;
		for (ActionListMirror actionList : Arrays.asList(actionSets.getPressActions(), actionSets.getHoldActions(), actionSets.getDoubleActions())) {
			// the index counts within the list that holds the action
			i = 0;
			boolean done = false;
			for (Iterator<ActionSnapshot> iterator = actionList.getActions().iterator(); iterator.hasNext(); ) {
				ActionSnapshot snapshot = iterator.next();
				if (snapshot.getUuid().equals(actionUuid)) {
					done = true;
					iterator.remove();
					break;
				}
				i++;
			}
			if (done)
				break;
		}
		return i;
	}

	/**
	 * Moves one snapshot between manager lists in one of two steps. Nothing happens unless
	 * indexFrom is below the source size; indexTo is then checked against the destination size
	 * after the removal, so moving within one list of 2 from 0 to 1 works on a list of size 1.
	 */
	private void moveAction(Executor.FlicButton.TriggerType triggerTypeFrom, int indexFrom, Executor.FlicButton.TriggerType triggerTypeTo, int indexTo) {
		ManagerMirror.ActionSets actionSets = manager;

		ActionSnapshot fromAction = null;
		switch (triggerTypeFrom) {
			case ON_CLICK:
				if (actionSets.getPressActions().getActions().size() > indexFrom)
					fromAction = actionSets.getPressActions().getActions().remove(indexFrom);
				break;
			case ON_HOLD:
				if (actionSets.getHoldActions().getActions().size() > indexFrom)
					fromAction = actionSets.getHoldActions().getActions().remove(indexFrom);
				break;
			case ON_DOUBLE_CLICK:
				if (actionSets.getDoubleActions().getActions().size() > indexFrom)
					fromAction = actionSets.getDoubleActions().getActions().remove(indexFrom);
				break;
		}
		// The insert only runs when a snapshot was actually taken out.
		if (fromAction != null) {
			switch (triggerTypeTo) {
				case ON_CLICK:
					if (actionSets.getPressActions().getActions().size() >= indexTo)
						actionSets.getPressActions().getActions().add(indexTo, fromAction);
					break;
				case ON_HOLD:
					if (actionSets.getHoldActions().getActions().size() >= indexTo)
						actionSets.getHoldActions().getActions().add(indexTo, fromAction);
					break;
				case ON_DOUBLE_CLICK:
					if (actionSets.getDoubleActions().getActions().size() >= indexTo)
						actionSets.getDoubleActions().getActions().add(indexTo, fromAction);
					break;
			}
		}
	}

	/**
	 * Request code 1 comes back from PickActionActivity (openPickAction); code 2 comes back from
	 * ConfigureActionActivity, started by a row click, the row menu's edit entry or applyColors.
	 * Results with any other result code are ignored.
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Executor.FlicButton.TriggerType triggerType = ((Executor.FlicButton.TriggerType) data.getSerializableExtra("trigger_type"));
				Action action = data.<ActionParcel>getParcelableExtra("action").action;
				// The saved count is the list length when the screen was left, so the pick is
				// appended: with 2 click actions, onClickSize is 2 and the new action goes in at
				// index 2.
				int position = 0;
				switch (triggerType) {
					case ON_CLICK:
						position = onClickSize;
						break;
					case ON_DOUBLE_CLICK:
						position = onDoubleClickSize;
						break;
					case ON_HOLD:
						position = onHoldSize;
						break;
				}
				// No row is created here; the updated manager is sent to the service, and rows
				// appear when the buttons observer sees the change and reruns populateActions.
				addActionToManager(HelpFunctions.toMirrorAction(action), triggerType, position);
				RPCThreads.getInstance().post(new Runnable() {
					@Override
					public void run() {
						try {
							ManagerMirror.getInstance().setButtonActions(deviceId, manager);
						} catch (ServiceException e) {
							logger.error("onActivityResult", e);
						}
					}
				});
				// onCreate always creates onClickList with a views list, so this only finishes if
				// those fields have been cleared.
				if (onClickList == null || onClickList.views == null)
					finish();
			} else if (requestCode == 2) {
				Executor.FlicButton.TriggerType triggerType = ((Executor.FlicButton.TriggerType) data.getSerializableExtra("trigger_type"));
				Action action = data.<ActionParcel>getParcelableExtra("action").action;
				// UNKNOWN, LIGHT and AUDIO rebuild the edited row in place through addActionEntry;
				// the other cases replace the action only in manager and send it. FIND_MY_PHONE,
				// SELFIE and ATTENTION then finish, since applyColors may open the configure
				// screen straight away for them and this screen only passes the result through.
				switch (spu) {
					case UNKNOWN:
						addActionEntry(triggerType, action);
						break;
					case FLIC:
						replaceAction(action.getUuid(), HelpFunctions.toMirrorAction(action));
						RPCThreads.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {
									ManagerMirror.getInstance().setButtonActions(deviceId, manager);
								} catch (ServiceException e) {
									logger.error("onActivityResult", e);
								}
							}
						});
						break;
					case FIND_MY_PHONE:
						replaceAction(action.getUuid(), HelpFunctions.toMirrorAction(action));
						RPCThreads.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {
									ManagerMirror.getInstance().setButtonActions(deviceId, manager);
								} catch (ServiceException e) {
									logger.error("onActivityResult", e);
								}
							}
						});
						finish();
						break;
					case LIGHT:
						addActionEntry(triggerType, action);
						break;
					case SELFIE:
						replaceAction(action.getUuid(), HelpFunctions.toMirrorAction(action));
						RPCThreads.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {
									ManagerMirror.getInstance().setButtonActions(deviceId, manager);
								} catch (ServiceException e) {
									logger.error("onActivityResult", e);
								}
							}
						});
						finish();
						break;
					case ATTENTION:
						replaceAction(action.getUuid(), HelpFunctions.toMirrorAction(action));
						RPCThreads.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {
									ManagerMirror.getInstance().setButtonActions(deviceId, manager);
								} catch (ServiceException e) {
									logger.error("onActivityResult", e);
								}
							}
						});
						finish();
						break;
					case AUDIO:
						addActionEntry(triggerType, action);
						break;
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled pick or configure result closes the screen only for these spu values;
			// for the rest the screen stays open.
			switch (spu) {
				case UNKNOWN:
					finish();
					break;
				case FIND_MY_PHONE:
					finish();
					break;
				case SELFIE:
					finish();
					break;
				case ATTENTION:
					finish();
					break;
			}
		}
	}

	@Override
	public boolean load() throws ServiceException {
		showProgressDialog();
		// The selector asks for these ten fields of this one device only.
		buttonsObserver = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsMapSelector(new HashMap<String, ButtonSelector.ButtonFieldSelector>() {{
			put(deviceId, new ButtonSelector.ButtonFieldSelector(new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {{
				put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.CONFIG, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.USER_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.EXCLUSIVELY_PAUSED, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.READY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.COLOR, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.ACTIVE_DISCONNECT, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.HAS_KEY, new ButtonSelector.ButtonFieldSelector.FlagField(true));
				put(Field.UUID, new ButtonSelector.ButtonFieldSelector.FlagField(true));
			}}));
		}})), new ButtonsCache.Spec() {
			@Override
			public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
				// Updates that do not contain this device are ignored.
				if (data.items.containsKey(deviceId)) {
					// Skipped while a drag is in progress; the next update after the drag rebuilds
					// the rows.
					if (!dragging) {
						buttonsCache = new ButtonList(data);
						manager = HelpFunctions.toMirrorButton(buttonsCache.getById(deviceId).getConfig());
						// A synthetic ACTION_UP at (0, 0) is dispatched to dragLayout before the
						// rows are cleared, which ends any drag it still tracks so that it does
						// not keep a view that is about to be removed.
						final MotionEvent upEvt = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0);
						runOnUiThread(new Android.ServiceTask() {
							@Override
							public void run() {
								dragLayout.dispatchTouchEvent(upEvt);
								clearActionViews();
								populateActions();
							}
						});
					}
				} else {
					return;
				}
			}
		});
		// After update registers the observer, the initial data is read straight from it.
		CacheMirror.getInstance().getButtons().update(buttonsObserver, true);
		buttonsCache = new ButtonList((Data) buttonsObserver.getData());

		// Tasks are only observed without a BLE connection; with one, tasksCache stays null and
		// task rows take the unknown-task path in addActionView.
		if (!MirrorConnector.getInstance().isBleConnected()) {
			tasksObserver = new AbstractTaskCache.TaskCacheBuilder(new TaskSelector(new TaskSelector.TaskSelectorBuilder(new TaskSelector.TaskFieldMap(new HashMap<io.selrera.service.cache.tasks.Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {{
				put(io.selrera.service.cache.tasks.Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
				put(io.selrera.service.cache.tasks.Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
				put(io.selrera.service.cache.tasks.Field.CONFIG, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
				put(io.selrera.service.cache.tasks.Field.ICON, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
			}}))), new AbstractTaskCache.TaskCacheItem() {
				@Override
				public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.tasks.Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
					tasksCache = new TaskIndex(data);
				}
			});
			CacheMirror.getInstance().getTasks().update(tasksObserver, true);
			tasksCache = new TaskIndex((Data) tasksObserver.getData());
		}

		// Any RuntimeException from the lookup, for example when the device is missing, makes load
		// fail rather than throw.
		try {
			buttonRef = buttonsCache.getById(deviceId);
			manager = HelpFunctions.toMirrorButton(buttonRef.getConfig());
		} catch (RuntimeException e) {
			hideProgressDialog();
			return false;
		}
		hideProgressDialog();
		// applyColors may start ConfigureActionActivity for some spu values instead of changing
		// colours.
		applyColors();
		return true;
	}

	/**
	 * Set at the end of the first onLoaded so that view wiring, listeners and the scan run only
	 * once per instance.
	 */
	private boolean firstLoadDone = false;

	@Override
	public void unload() throws ServiceException {
		if (buttonsObserver != null)
			CacheMirror.getInstance().getButtons().unsubscribe(buttonsObserver);
		if (tasksObserver != null)
			CacheMirror.getInstance().getTasks().unsubscribe(tasksObserver);
	}

	/**
	 * Replaces an edited action in both manager and the row list at the same place: it removes the
	 * old snapshot (keeping its index), inserts the new one there, swaps the row view, and sends
	 * manager to the service. Without a row list it just finishes.
	 */
	private void addActionEntry(Executor.FlicButton.TriggerType triggerType, Action action) {
		int index = removeActionFromManager(action.getUuid());
		addActionToManager(HelpFunctions.toMirrorAction(action), triggerType, index);

		if (onClickList != null && onClickList.views != null) {

			// i is the drag position the old row held; it is looked up only under the result's
			// triggerType, so a row that sits under another trigger is not found.
			final int i = removeActionView(action.getUuid(), triggerType);

			// 0 is the click header's position and never a row's, so removeActionView uses it to
			// mean not found; the uuids of all three lists are logged and the screen closes.
			if (i == 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("onClick: \n");
				for (ActionList.ActionEntry actionEntry : onClickList.actions) {
					sb.append(actionEntry.action.getUuid());
				}
				sb.append("onDoubleClick: \n");
				for (ActionList.ActionEntry actionEntry : onDoubleClickList.actions) {
					sb.append(actionEntry.action.getUuid());
				}
				sb.append("onHold: \n");
				for (ActionList.ActionEntry actionEntry : onHoldList.actions) {
					sb.append(actionEntry.action.getUuid());

				}
				logger.error("", new Exception("Saving action failed " + action.getUuid() + ", action list: \n" + sb.toString()));
				Toast.makeText(this, "Could not save action, please try again", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// The new row goes back at the same drag position i and list index, so for a
			// double-click row at position 4 and index 0 the order on screen does not change.
			addActionView(action, triggerType, i, index);

			RPCThreads.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						ManagerMirror.getInstance().setButtonActions(deviceId, manager);
					} catch (ServiceException e) {
						logger.error("refreshAction", e);
					}
				}
			});
		} else
			finish();
	}

	/**
	 * Sends a rename only when the edit text differs from the cached name and is at most 15
	 * characters; a 13-character name is sent, a 16-character one is not, and nothing is shown for
	 * the longer one.
	 */
	private void saveName() {
		if (nameEdit == null)
			return;
		if (buttonsCache == null)
			return;
		final String newName = nameEdit.getText().toString();
		if (Objects.equals(newName, buttonsCache.getById(deviceId).getName()))
			return;

		if (newName.length() <= 15)
			RPCThreads.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						ManagerMirror.getInstance().renameButton(deviceId, newName);
					} catch (ServiceException e) {
						logger.error("refreshAction", e);
					}
				}
			});
	}

	@Override
	public void onBeforeUnload() {
		RPCThreads.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					FlicManagerMirror.getInstance().renameButton("EditActionsActivity.onCreate" + System.identityHashCode(EditActionsActivity.this), deviceId);
				} catch (ServiceException e) {
					Log.d("EditActionsActivity", "onFlicDestroy");
				}
			}
		});
	}

	/**
	 * Maps a button colour to its trigger-circle drawable; null, white, GITD and any colour not
	 * listed get the white circle.
	 */
	private int getTriggerCircle(Color color) {
		int res = R.drawable.edit_actions_white_trigger_circle;
		if (color == null)
			return res;
		switch (color) {
			case FLIC_COLOR_YELLOW:
				res = R.drawable.edit_actions_yellow_trigger_circle;
				break;
			case FLIC_COLOR_TURQUOISE:
				res = R.drawable.edit_actions_teal_trigger_circle;
				break;
			case FLIC_COLOR_BLACK:
				res = R.drawable.edit_actions_black_trigger_circle;
				break;
			case FLIC_COLOR_GREEN:
				res = R.drawable.edit_actions_green_trigger_circle;
				break;
			case FLIC_COLOR_WHITE:
				res = R.drawable.edit_actions_white_trigger_circle;
				break;
			case FLIC_COLOR_GITD:
				res = R.drawable.edit_actions_white_trigger_circle;
				break;
		}
		return res;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("name", name);
		savedInstanceState.putInt("onClickSize", onClickSize);
		savedInstanceState.putInt("onDoubleClickSize", onDoubleClickSize);
		savedInstanceState.putInt("onHoldSize", onHoldSize);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_actions);
		settingsButton = ((LinearLayout) findViewById(R.id.spinner_button_settings));

		deviceId = (String) getIntent().getSerializableExtra("device_id");
		spu = ((SPU) getIntent().getSerializableExtra("spu"));
		name = (String) getIntent().getSerializableExtra("name");
		color = ((Color) getIntent().getSerializableExtra("color"));
		// On recreation the saved name and counts replace the intent values.
		if (savedInstanceState != null) {
			name = savedInstanceState.getString("name");
			onClickSize = savedInstanceState.getInt("onClickSize");
			onDoubleClickSize = savedInstanceState.getInt("onDoubleClickSize");
			onHoldSize = savedInstanceState.getInt("onHoldSize");

		}
		onHoldLayout = (RelativeLayout) findViewById(R.id.activity_edit_actions_onhold);
		titleText = ((TextView) findViewById(R.id.edit_actions_text));
		nameEdit = ((MaterialEditText) findViewById(R.id.toolbar_edit_action_button_name));
		imageLayout = ((RelativeLayout) findViewById(R.id.activity_edit_actions_obs_image));
		rootLayout = ((RelativeLayout) findViewById(R.id.activity_edit_actions));

		GradientDrawable gradientDrawable;

		// Each colour gets a status bar colour and a top-left to bottom-right gradient; GITD
		// shares white, and any other value uses the turquoise pair.
		switch (color) {
			case FLIC_COLOR_BLACK:
				HelpFunctions.setStatusBarColor(this, android.graphics.Color.parseColor("#727474"));


				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TL_BR,
						new int[]{0xff727474, 0xff161717});
				break;
			case FLIC_COLOR_GITD:
			case FLIC_COLOR_WHITE:
				HelpFunctions.setStatusBarColor(this, android.graphics.Color.parseColor("#DCDCDC"));


				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TL_BR,
						new int[]{0xffffffff, 0xffdcdcdc});
				break;
			case FLIC_COLOR_TURQUOISE:
				HelpFunctions.setStatusBarColor(this, android.graphics.Color.parseColor("#71D9D7"));


				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TL_BR,
						new int[]{0xff71d9d7, 0xff41a3a2});
				break;
			case FLIC_COLOR_YELLOW:
				HelpFunctions.setStatusBarColor(this, android.graphics.Color.parseColor("#F3ED77"));


				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TL_BR,
						new int[]{0xfff3ed77, 0xffcbbd3f});
				break;
			case FLIC_COLOR_GREEN:
				HelpFunctions.setStatusBarColor(this, android.graphics.Color.parseColor("#9AD971"));


				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TL_BR,
						new int[]{0xff9ad971, 0xff5f962e});
				break;
			default:
				HelpFunctions.setStatusBarColor(this, android.graphics.Color.parseColor("#71D9D7"));


				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TL_BR,
						new int[]{0xff71d9d7, 0xff41a3a2});
				break;
		}
		imageLayout.setBackground(gradientDrawable);

		// The lists start empty; rows are added by populateActions once data is loaded.
		onClickList = new ActionList(findViewById(R.id.activity_edit_actions_onclick_add), new ArrayList<RelativeLayout>(), Executor.FlicButton.TriggerType.ON_CLICK);
		onDoubleClickList = new ActionList(findViewById(R.id.activity_edit_actions_ondoubleclick_add), new ArrayList<RelativeLayout>(), Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK);
		onHoldList = new ActionList(findViewById(R.id.activity_edit_actions_onhold_add), new ArrayList<RelativeLayout>(), Executor.FlicButton.TriggerType.ON_HOLD);

		actionImage = findViewById(R.id.toolbar_edit_action_button_image);
		actionImage.setAlpha(0.5f);

		// Only the first case takes the palette from the button's colour; every other spu uses the
		// white palette.
		switch (spu) {
			case FLIC:
				colors = HelpFunctions.getButtonColors(color);
				break;
			case UNKNOWN:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case FIND_MY_PHONE:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case LIGHT:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case SELFIE:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case ATTENTION:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case AUDIO:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			default:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
		}
		rootLayout.setBackgroundColor(colors.first);

		toolbar = (RelativeLayout) findViewById(R.id.activity_edit_action_toolbar);
		toolbar.setBackgroundColor(colors.first);
		// White and yellow palettes swap the title, name field and toolbar icons to their grey
		// variants; the other palettes keep the defaults.
		if (HelpFunctions.isWhiteOrYellow(colors)) {
			titleText.setTextColor(ContextCompat.getColor(this, R.color.gray2));
			nameEdit.setBaseColor(ContextCompat.getColor(this, R.color.gray2));
			nameEdit.setTextColor(ContextCompat.getColor(this, R.color.gray2));
			findViewById(R.id.edit_actions_back_icon).setBackground(ContextCompat.getDrawable(this, R.drawable.navbar_back_arrow_icon_grey));
			findViewById(R.id.edit_actions_menu_icon).setBackground(ContextCompat.getDrawable(this, R.drawable.navbar_menu_icon_grey));
			findViewById(R.id.edit_actions_share_icon).setBackground(ContextCompat.getDrawable(this, R.drawable.navbar_share_icon_grey));
			findViewById(R.id.toolbar_edit_actions_load_config).setBackground(ContextCompat.getDrawable(this, R.drawable.navbar_config_icon_grey));
		}

		titleText.setText(ButtonNames.resolveName(name, spu));
		titleText.setTypeface(UiService.Fonts.fontRegular);
		nameEdit.setText(name);

		nameEdit.setTypeface(UiService.Fonts.fontRegular);

		dragLayout = ((DragLinearLayout) findViewById(R.id.activity_edit_actions_drag_linear));
		scrollView = ((ObservableScrollView) findViewById(R.id.activity_edit_actions_scroll_container));
		dragLayout.setContainerScrollView(scrollView);
		anchorView = findViewById(R.id.activity_edit_actions_anchor);
		// Any touch on the scroll view hides the soft keyboard and moves focus to the focus
		// layout, which takes the cursor out of the name field; returning false lets the scroll
		// still handle the touch.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//hide keyboard
				InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null)
					keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

				findViewById(R.id.activity_edit_actions_linearLayout_focus).requestFocus();
				return false;
			}
		});

		scrollView.setScrollViewCallbacks(this);
		// Called once with scroll 0 so the toolbar starts transparent and the title invisible
		// before any scroll event.
		onScrollChanged(0, false, false);

		nameEdit.setSelection(nameEdit.getText().length());
		// 6 is EditorInfo.IME_ACTION_DONE, which the editor listener set in onLoaded handles.
		nameEdit.setImeOptions(6);

		focusLayout = ((LinearLayout) findViewById(R.id.activity_edit_actions_linearLayout_focus));
		// Giving focus to the plain layout keeps the name field from holding focus, and so opening
		// the keyboard, when the screen appears.
		focusLayout.requestFocus();

		onClickLayout = (RelativeLayout) findViewById(R.id.activity_edit_actions_onclick);
		onClickIcon = (ImageView) findViewById(R.id.activity_edit_actions_onclick_icon);
		onClickLine = findViewById(R.id.activity_edit_actions_onclick_line);
		onClickLine.setBackgroundColor(colors.third);

		onDoubleClickLayout = (RelativeLayout) findViewById(R.id.activity_edit_actions_ondoubleclick);
		onDoubleClickIcon = (ImageView) findViewById(R.id.activity_edit_actions_ondoubleclick_icon);
		onDoubleClickLine = findViewById(R.id.activity_edit_actions_ondoubleclick_line);
		onDoubleClickLine.setBackgroundColor(colors.third);

		onHoldLayout = (RelativeLayout) findViewById(R.id.activity_edit_actions_onhold);
		onHoldIcon = (ImageView) findViewById(R.id.activity_edit_actions_onhold_icon);
		onHoldLine = findViewById(R.id.activity_edit_actions_onhold_line);
		onHoldLine.setBackgroundColor(colors.third);
	}

	/**
	 * Empties each non-empty trigger list, removes its views from the drag layout and resets its
	 * line and icon; empty lists are left as they are. The buttons observer calls it right before
	 * populateActions so that rows are not doubled.
	 */
	public void clearActionViews() {
		ActionList actionList = onClickList;
		if (!actionList.actions.isEmpty()) {
			actionList.actions.clear();
			for (View view : actionList.views)
				dragLayout.removeDragView(view);
			actionList.views.clear();
			resetOnClick();
		}
		actionList = onDoubleClickList;
		if (!actionList.actions.isEmpty()) {
			actionList.actions.clear();
			for (View view : actionList.views)
				dragLayout.removeDragView(view);
			actionList.views.clear();
			resetOnDoubleClick();
		}
		actionList = onHoldList;
		if (!actionList.actions.isEmpty()) {
			actionList.actions.clear();
			for (View view : actionList.views)
				dragLayout.removeDragView(view);
			actionList.views.clear();
			resetOnHold();
		}
	}

	/**
	 * Appends one row per manager action, in list order. Hold actions feed the hold row and
	 * double actions feed the double-click row, matching addActionToManager.
	 */
	public void populateActions() {

		for (final ActionSnapshot action : manager.getPressActions().getActions()) {
			addActionView(HelpFunctions.toCacheAction(action), Executor.FlicButton.TriggerType.ON_CLICK, null, null);
		}
		for (final ActionSnapshot action : manager.getHoldActions().getActions()) {
			addActionView(HelpFunctions.toCacheAction(action), Executor.FlicButton.TriggerType.ON_HOLD, null, null);
		}
		for (final ActionSnapshot action : manager.getDoubleActions().getActions()) {
			addActionView(HelpFunctions.toCacheAction(action), Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, null, null);
		}
	}

	@Override
	public void onPause() {
		if (settingsPopup != null)
			settingsPopup.getShowsDialog();
		if (menuDialog != null)
			menuDialog.dismiss();

		// These counts are what handleActivityResult uses as the insert index for a picked action,
		// so they must be taken when the screen is left.
		if (onClickList != null) {
			onClickSize = onClickList.actions.size();
			onDoubleClickSize = onDoubleClickList.actions.size();
			onHoldSize = onHoldList.actions.size();
		}

		// The name is saved on every pause, not only when editing ends.
		saveName();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MenuDialogFragment.editListener = null;
		MenuDialogFragment.removeListener = null;
		MenuDialogFragment.previewListener = null;
		super.onDestroy();
	}

	/**
	 * Picks the palette from the loaded button's spu. For FIND_MY_PHONE and ATTENTION (first hold
	 * action) and SELFIE (first press action) without a BLE connection, it opens
	 * ConfigureActionActivity for that single action with request code 2 and leaves colors
	 * unchanged; those lists must then hold at least one action.
	 */
	private void applyColors() {

		switch (SPU.getSPUEnum(buttonRef.getSpu())) {
			case FLIC:
				colors = HelpFunctions.getButtonColors(buttonRef.getColor());
				break;
			case UNKNOWN:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case FIND_MY_PHONE:
				if (MirrorConnector.getInstance().isBleConnected())
					colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				else {
					Intent intent = new Intent(this, ConfigureActionActivity.class);
					intent.putExtra("action", new ActionParcel(buttonRef.getConfig().getHoldActions().getActions().get(0)));
					intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
					intent.putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_HOLD);
					intent.putExtra("color", color);
					intent.putExtra("spu", spu);
					intent.putExtra("device_id", deviceId);

					startActivityForResult(intent, 2);
					return;
				}
				break;
			case LIGHT:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
			case SELFIE:
				if (MirrorConnector.getInstance().isBleConnected())
					colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				else {
					Intent intent = new Intent(this, ConfigureActionActivity.class);
					intent.putExtra("action", new ActionParcel(buttonRef.getConfig().getPressActions().getActions().get(0)));
					intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
					intent.putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_CLICK);
					intent.putExtra("color", color);
					intent.putExtra("spu", spu);
					intent.putExtra("device_id", deviceId);
					startActivityForResult(intent, 2);
					return;
				}
				break;
			case ATTENTION:
				if (MirrorConnector.getInstance().isBleConnected())
					colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				else {
					Intent intent = new Intent(this, ConfigureActionActivity.class);
					intent.putExtra("action", new ActionParcel(buttonRef.getConfig().getHoldActions().getActions().get(0)));
					intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
					intent.putExtra("trigger_type", Executor.FlicButton.TriggerType.ON_HOLD);
					intent.putExtra("color", color);
					intent.putExtra("spu", spu);
					intent.putExtra("device_id", deviceId);
					startActivityForResult(intent, 2);
					return;
				}
				break;
			case AUDIO:
				colors = HelpFunctions.getButtonColors(Color.FLIC_COLOR_WHITE);
				break;
		}
	}

	@Override
	public void onLoaded() {
		if (!firstLoadDone) {
			// The device may have been removed by the time this runs; then the screen closes.
			if (buttonsCache.getById(deviceId) == null) {
				finish();
				return;
			}

			BitmapCache.getInstance().loadIcon(this, buttonRef, new BitmapCache.DrawableCallback() {
				private void setActionImage(Drawable drawable) {
					actionImage.setBackground(drawable);
				}

				@Override
				public void onDrawableReady(final Drawable drawable) {
					// The drawable may arrive on another thread, so it is applied through post on
					// the image view.
					actionImage.post(() -> setActionImage(drawable));
				}
			});

			// Full opacity only when the button is ready and not actively disconnected; otherwise
			// it stays dimmed.
			if (buttonRef.isReady() && !buttonsCache.getById(deviceId).isActiveDisconnect())
				actionImage.setAlpha(1f);
			else
				actionImage.setAlpha(0.5f);


			onClickSpinner = (DonutProgress) findViewById(R.id.activity_edit_actions_onclick_spinner);
			onDoubleClickSpinner = (DonutProgress) findViewById(R.id.activity_edit_actions_ondoubleclick_spinner);
			onHoldSpinner = (DonutProgress) findViewById(R.id.activity_edit_actions_onhold_spinner);

			onClickSpinner.setFinishedStrokeColor(colors.third);
			onDoubleClickSpinner.setFinishedStrokeColor(colors.third);
			onHoldSpinner.setFinishedStrokeColor(colors.third);

			onClickCircle = findViewById(R.id.activity_edit_actions_onclick_circle);
			onDoubleClickCircle = findViewById(R.id.activity_edit_actions_ondoubleclick_circle);
			onHoldCircle = findViewById(R.id.activity_edit_actions_onhold_circle);


			// All three circles use the drawable that getTriggerCircle picks for the button's
			// current colour.
			onClickCircle.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), getTriggerCircle(buttonsCache.getById(deviceId).getColor())));
			onDoubleClickCircle.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), getTriggerCircle(buttonsCache.getById(deviceId).getColor())));
			onHoldCircle.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), getTriggerCircle(buttonsCache.getById(deviceId).getColor())));


			gestureDetector = new GestureDetector(this, new SingleTapListener());

			// Starting at 1 keeps the click header at position 0 fixed, so nothing can be dragged
			// above it; the double-click and hold headers are draggable, which is how a drag
			// crosses from one trigger to another.
			for (int i = 1; i < dragLayout.getChildCount(); ++i) {
				final View child = dragLayout.getChildAt(i);
				dragLayout.setViewDraggable(child, child);
			}
			dragLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
				@Override
				public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
					// The positions are drag-layout positions; swapActions turns them into list
					// indexes and trigger changes.
					swapActions(firstPosition, secondPosition);
				}
			});

			dragLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any event other than ACTION_MOVE resets the flag, so it is false again once
					// the finger lifts.
					dragging = (MotionEvent.ACTION_MOVE == event.getAction());
					return false;
				}
			});

			LinearLayout menuButton = ((LinearLayout) findViewById(R.id.spinner_button_menu));
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showMainDialog();
				}
			});

			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSettingsPopup();
				}
			});
			findViewById(R.id.activity_edit_actions_divider_1).setBackgroundColor(colors.first);
			findViewById(R.id.activity_edit_actions_divider_2).setBackgroundColor(colors.first);
			findViewById(R.id.activity_edit_actions_frame).setBackgroundColor(HelpFunctions.toTranslucent(colors.first));


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				onClickLayout.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonsCache.getById(deviceId).getColor())));
				onDoubleClickLayout.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonsCache.getById(deviceId).getColor())));
				onHoldLayout.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonsCache.getById(deviceId).getColor())));
			}

			onClickLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openPickAction(Executor.FlicButton.TriggerType.ON_CLICK);
				}
			});
			onDoubleClickLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openPickAction(Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK);
				}
			});

			onHoldLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openPickAction(Executor.FlicButton.TriggerType.ON_HOLD);
				}
			});

			// Rows are built here on first load; later rebuilds come from the buttons observer.
			if (!actionsAdded)
				populateActions();

			nameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// An empty field shows the default name in the title instead of a blank one.
					if (s.toString().equals(""))
						titleText.setText(Android.getInstance().getApplication().getResources().getString(R.string.activity_main_default_name));
					else
						titleText.setText(s);

				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});

			nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// && binds tighter than ||, so this fires on Done or Search, or on a non-null
					// Enter key-down event.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_ACTION_DONE)
						|| event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

						InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

						focusLayout.requestFocus();
						handled = true;
					}
					return handled;
				}
			});

			// Treats the keyboard as visible when more than 20% of the root height lies outside
			// the visible frame: a 2000px root with a 1200px visible frame gives 800px, which is
			// 40%. When it changes from visible to hidden, focus moves to the focus layout so the
			// cursor leaves the name field.
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean keyBoardVisible = false;

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					rootLayout.getWindowVisibleDisplayFrame(r);

					int screenHeight = rootLayout.getRootView().getHeight();
					int keypadHeight = screenHeight - (r.bottom - r.top);

					int heightPercentage = Math.round(((float) keypadHeight / screenHeight) * 100);

					// more than 20% of the screen covered means the keyboard is shown
					boolean isVisible = heightPercentage > 20;

					if (isVisible) {
						keyBoardVisible = true;
					} else {
						if (keyBoardVisible) {
							focusLayout.requestFocus();
							keyBoardVisible = false;
						}

					}
				}
			});
			LinearLayout buttonBack = ((LinearLayout) findViewById(R.id.spinner_button_back));
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				menuButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonsCache.getById(deviceId).getColor())));
				buttonBack.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonsCache.getById(deviceId).getColor())));
				settingsButton.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(buttonsCache.getById(deviceId).getColor())));
			}

			RPCThreads.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						// Starts a scan for this device, tagged with this instance's identity
						// hash; of its listener callbacks only onScanResult does anything.
						FlicManagerMirror.getInstance().runScanWizard("EditActionsActivity.onCreate" + System.identityHashCode(EditActionsActivity.this), deviceId, false, true, false, false, false, new FlicManagerMirror.ScanListener() {
							@Override
							public void onConnect(boolean moreToComplete, int overallProgress, boolean animate, boolean instantFinish) {

							}

							@Override
							public void onDisconnect() {

							}

							@Override
							public void onPairing(boolean moreToComplete, int overallProgress, boolean animate, boolean instantFinish) {

							}

							@Override
							public void onButtonFound(String uuid) {

							}

							@Override
							public void onScanResult(boolean moreToComplete, int overallProgress, boolean animate, boolean instantFinish) {
								runOnUiThread(new Android.ServiceTask() {
									@Override
									public void run() {
										// When the result asks for animation, the button image
										// plays a rubber-band bounce on the UI thread.
										if (animate)
											runOnUiThread(new Android.ServiceTask() {
												@Override
												public void run() {
													YoYo.with(Techniques.RubberBand).duration(UiConstants.rubberBandDurationMs).playOn(actionImage);
												}
											});
									}
								});
							}

							@Override
							public void onScanComplete(boolean moreToComplete, int overallProgress, boolean animate, boolean instantFinish, boolean success) {

							}

							@Override
							public void onScanProgress(int progressBeats) {

							}

							@Override
							public void onScanTimeout(int timeInSeconds) {

							}
						});
					} catch (ServiceException e) {
						Log.e("EditActionsActivity", "AddButtonActionListener", e);
					}
				}
			});

			firstLoadDone = true;
		}

		// Runs on every load: a name equal to the default name is cleared and focused so the user
		// types a new one.
		if (nameEdit.getText().toString().equals(getResources().getString(R.string.activity_main_default_name))) {
			nameEdit.setText("");
			nameEdit.requestFocus();
		}
	}

	/**
	 * Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true on the
	 * finger-up of a tap, which is when a row's menu opens; drags and long presses return false
	 * and open nothing.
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
	 * Converts dp to px using densityDpi over the 160dpi baseline: 1dp on a 480dpi screen is 1 *
	 * 480/160 = 3px.
	 */
	private float toPx(float dp) {

		float logicalDensity = getResources().getDisplayMetrics().densityDpi;
		return dp * (logicalDensity / 160);
	}


	private int getStepHeight() {
		return stepHeight;
	}

	/**
	 * Grows the line of the given trigger by one row; any other trigger type throws.
	 */
	private void activateTrigger(Executor.FlicButton.TriggerType triggerType) {
		switch (triggerType) {
			case ON_CLICK:
				activateOnClick();
				break;
			case ON_DOUBLE_CLICK:
				activateOnDoubleClick();
				break;
			case ON_HOLD:
				activateOnHold();
				break;
			default:
				throw new RuntimeException("Invalid trigger type");
		}
	}

	/**
	 * Shrinks the line of the given trigger by one row; any other trigger type throws.
	 */
	private void deactivateTrigger(Executor.FlicButton.TriggerType triggerType) {
		switch (triggerType) {
			case ON_CLICK:
				deactivateOnClick();
				break;
			case ON_DOUBLE_CLICK:
				deactivateOnDoubleClick();
				break;
			case ON_HOLD:
				deactivateOnHold();
				break;
			default:
				throw new RuntimeException("Invalid trigger type");
		}
	}

	/**
	 * Sets the click line to zero height and hides it, and switches the icon to inactive;
	 * clearActionViews calls it when the click list is emptied.
	 */
	private void resetOnClick() {
		this.onClickOffset = 0;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onClickOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onClickLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// The top margin puts the line's top at the icon's centre: a 100px-high header with a 40px
		// icon gives 20 + (100 - 40)/2 = 50.
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		onClickLine.setLayoutParams(params);
		onClickLine.setVisibility(View.GONE);
		onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_inactive));
	}

	private void resetOnDoubleClick() {
		this.onDoubleClickOffset = 0;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onDoubleClickOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onDoubleClickIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onDoubleClickLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		onDoubleClickLine.setLayoutParams(params);
		onDoubleClickLine.setVisibility(View.GONE);
		onDoubleClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_double_click_icon_inactive));
	}

	private void resetOnHold() {
		this.onHoldOffset = 0;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onHoldOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onHoldIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onHoldLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		onHoldLine.setLayoutParams(params);
		onHoldLine.setVisibility(View.GONE);
		onHoldIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_hold_icon_inactive));
	}

	private void activateOnClick() {
		this.onClickOffset += getStepHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onClickOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onClickLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		params.bottomMargin = (int) HelpFunctions.dpToPx(40);
		onClickLine.setLayoutParams(params);
		onClickLine.setVisibility(View.VISIBLE);
		onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_active));
	}

	private void activateOnDoubleClick() {
		this.onDoubleClickOffset += getStepHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onDoubleClickOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onDoubleClickIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onDoubleClickLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		params.bottomMargin = (int) HelpFunctions.dpToPx(40);
		onDoubleClickLine.setLayoutParams(params);
		onDoubleClickLine.setVisibility(View.VISIBLE);
		onDoubleClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_double_click_icon_active));
	}

	private void activateOnHold() {
		this.onHoldOffset += getStepHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onHoldOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onHoldIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onHoldLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		params.bottomMargin = (int) HelpFunctions.dpToPx(40);
		onHoldLine.setLayoutParams(params);
		onHoldLine.setVisibility(View.VISIBLE);
		onHoldIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_hold_icon_active));
	}

	/**
	 * Takes one stepHeight off the hold line; the icon turns inactive only when the offset comes
	 * back to zero, and the line is not hidden here.
	 */
	private void deactivateOnHold() {
		this.onHoldOffset -= getStepHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onHoldOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onHoldIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onHoldLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		params.bottomMargin = (int) HelpFunctions.dpToPx(40);
		onHoldLine.setLayoutParams(params);
		if (onHoldOffset == 0)
			onHoldIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_hold_icon_inactive));
	}

	/**
	 * Same as deactivateOnHold for the click line.
	 */
	private void deactivateOnClick() {
		this.onClickOffset -= getStepHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onClickOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onClickIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onClickLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		params.bottomMargin = (int) HelpFunctions.dpToPx(40);
		onClickLine.setLayoutParams(params);
		if (onClickOffset == 0)
			onClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_click_icon_inactive));
	}

	/**
	 * Same as deactivateOnHold for the double-click line.
	 */
	private void deactivateOnDoubleClick() {
		this.onDoubleClickOffset -= getStepHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) toPx(1), onDoubleClickOffset);
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) onDoubleClickIcon.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onDoubleClickLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		params.topMargin = iconParams.width / 2 + (layoutParams.height - iconParams.width) / 2;
		params.bottomMargin = (int) HelpFunctions.dpToPx(40);
		onDoubleClickLine.setLayoutParams(params);
		if (onDoubleClickOffset == 0)
			onDoubleClickIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.edit_actions_double_click_icon_inactive));
	}

	/**
	 * Builds one row for an action and inserts it into the drag layout and into its trigger's
	 * list. position is the drag-layout position and index the index within the trigger's list;
	 * null for either means the end of that trigger's group. It then grows the trigger line,
	 * waiting for the first layout if no row has been measured yet.
	 */
	void addActionView(final Action action, final Executor.FlicButton.TriggerType triggerType, Integer position, Integer index) {
		int defaultPosition;
		ActionList list;

		switch (triggerType) {
			case ON_CLICK:
				list = onClickList;
				// The default places the row just before the next header: with 2 click rows a
				// click row goes to 3, and with 1 double-click row a double-click row goes to
				// 2+1+1+1 = 5.
				defaultPosition = (onClickList.views.size() + 1);
				break;
			case ON_DOUBLE_CLICK:
				list = onDoubleClickList;
				defaultPosition = (onClickList.views.size() + 1 + 1 + onDoubleClickList.views.size());
				break;
			case ON_HOLD:
				list = onHoldList;
				defaultPosition = (onClickList.views.size() + 1 + 1 + onDoubleClickList.views.size() + 1 + onHoldList.views.size());
				break;
			default:
				throw new RuntimeException("Invalid trigger type");
		}

		int dragPosition;
		if (position != null) {
			dragPosition = position;
		} else {
			dragPosition = defaultPosition;
		}

		RelativeLayout view = ((RelativeLayout) getLayoutInflater().inflate(R.layout.activity_edit_actions_action, dragLayout, false));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			view.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(color)));
		final TextView nameView = (TextView) view.findViewById(R.id.activity_edit_actions_action_name);
		TextView descView = (TextView) view.findViewById(R.id.activity_edit_actions_action_desc);
		ImageView iconView = (ImageView) view.findViewById(R.id.activity_edit_actions_action_icon);
		ImageView delayIconView = (ImageView) view.findViewById(R.id.activity_edit_actions_action_delay_icon);
		TextView delayText = (TextView) view.findViewById(R.id.activity_edit_actions_action_delay_text);
		LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.activity_edit_actions_action_settings);

		// The delay line is hidden unless delay params are activated; otherwise each non-zero
		// hours, minutes and seconds part is followed by its string resource, so hours 0, minutes
		// 2 and seconds 30 give the minutes part, a space, then the seconds part.
		if (!action.getParams().activated) {
			delayIconView.setVisibility(View.GONE);
			delayText.setVisibility(View.GONE);
		} else {
			String newString = "";
			if (action.getParams().hours != 0) {
				newString = newString + action.getParams().hours + Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_m_text) + " ";
			}
			if (action.getParams().minutes != 0) {
				newString = newString + action.getParams().minutes + Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_s_text) + " ";
			}
			if (action.getParams().seconds != 0) {
				newString = newString + action.getParams().seconds + Android.getInstance().getApplication().getString(R.string.activity_edit_actions_delay_ms_text);
			}
			delayText.setText(newString);
		}

		// Task actions show the task's name, action count and icon; if the lookup fails for any
		// reason, including a null tasksCache, the catch shows the unknown-task name and icon with
		// an empty description.
		if (action.getType().equals(ExecuteTaskAction.Type.EXECUTE_TASK.toString())) {
			TaskIdField.TaskIdValue taskIdValue = ((DeviceSettingAction) action.getData()).getDeviceSetting().getValue();
			String taskId = taskIdValue.taskId;
			try {
				TaskEntry task = tasksCache.findTask(taskId);
				String name = "(" + Android.getInstance().getApplication().getResources().getString(R.string.task_default) + ") " + TaskInterface.getInstance().translate(task.getName());
				// The count picks the singular resource only for exactly one action, so 3 gives
				// "3" followed by the plural resource.
				String desc = "" + task.getConfig().getActionList().getActions().size() + (task.getConfig().getActionList().getActions().size() == 1 ? Android.getInstance().getApplication().getResources().getString(R.string.action) : Android.getInstance().getApplication().getResources().getString(R.string.actions));
				Drawable icon = HelpFunctions.createTaskIconDrawable(this, task);
				nameView.setText(name);
				descView.setText(desc);
				iconView.setImageDrawable(icon);
			} catch (Exception e) {
				String name = Android.getInstance().getApplication().getResources().getString(R.string.unkown_task);
				Drawable icon = ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unknown_icon_small);
				nameView.setText(name);
				descView.setText("");
				iconView.setImageDrawable(icon);
			}
		} else {
			// Other actions take their name and icon from the wrapper for their type and spu, and
			// a custom description only when the action data is valid.
			ActionWrapper wrapper = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), spu);
			String name = wrapper.getName();
			String desc = action.getData().isValid() ? wrapper.getCustomDescription(action.getData()) : wrapper.getDescription();
			Drawable icon = wrapper.getSmallIcon();

			nameView.setText(name);
			descView.setText(desc);
			iconView.setImageDrawable(icon);
		}

		final ActionList.ActionEntry entry = new ActionList.ActionEntry(action, nameView, descView, iconView, view);
		// The entry and the view are inserted at the same index so the two lists stay parallel.
		if (index != null) {
			list.actions.add(index, entry);
		} else {
			list.actions.add(entry);
		}

		// Recorded here and changed by swapActions when the row changes trigger; the listeners
		// below read the trigger from this map.
		triggerTypes.put(entry.action.getUuid(), triggerType);

		if (action.getType().equals(ExecuteTaskAction.Type.EXECUTE_TASK.toString())) {
			// Tapping a task row opens the task editor, or does nothing when the task cannot be
			// found.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaskEntry task = null;
					TaskIdField.TaskIdValue taskIdValue = ((DeviceSettingAction) action.getData()).getDeviceSetting().getValue();
					String taskId = taskIdValue.taskId;
					task = tasksCache == null ? null : tasksCache.findTask(taskId);
					if (task == null) {
						return;
					}
					Intent intent = new Intent(EditActionsActivity.this, EditTasksActivity.class);
					intent.putExtra("identifier", task.getUuid());
					intent.putExtra("color", task.getColor());
					intent.putExtra("name", task.getName());
					startActivity(intent);
				}
			});
		} else
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With a BLE connection an action the hub's API version does not support opens
					// an update dialog instead of the editor.
					if (MirrorConnector.getInstance().isBleConnected()) {
						ActionWrapper wrapper = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), spu);
						if (!wrapper.availableForHubApiVersion(MirrorConnector.getInstance().supportedVersion)) {
							String description = "You need to upgrade your Hub to the latest version before editing the " + wrapper.getName() + " action.";
							Pair2<CharSequence, Runnable> action1 = new Pair2<>("UPDATE", new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(EditActionsActivity.this, HubFirmwareUpdateActivity.class);
									intent.putExtra("must_update", false);
									startActivity(intent);
								}
							});
							Pair2<CharSequence, Runnable> action2 = new Pair2<>("CLOSE", new Runnable() {
								@Override
								public void run() {
								}
							});
							UiService.getInstance().showDialog("Hub update needed", description, action1, action2);
							return;
						}
					}

					Intent intent = new Intent(EditActionsActivity.this, ConfigureActionActivity.class);
					intent.putExtra("action", new ActionParcel(action));
					intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
					intent.putExtra("color", color);
					// The trigger is read when the tap happens, so a row dragged to another
					// trigger opens under its new one.
					intent.putExtra("trigger_type", triggerTypes.get(entry.action.getUuid()));
					intent.putExtra("device_id", deviceId);
					intent.putExtra("spu", spu);

					startActivityForResult(intent, 2);
				}
			});

		// Consumes every touch on the row's settings area; only a tap recognised by
		// gestureDetector opens the menu at the raw touch point.
		settingsLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					menuDialog = EditActionsActivity.MenuDialogFragment.newInstance(event.getRawX(), event.getRawY(),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (action.getType().equals(ExecuteTaskAction.Type.EXECUTE_TASK.toString())) {
										TaskEntry task = null;
										TaskIdField.TaskIdValue taskIdValue = ((DeviceSettingAction) action.getData()).getDeviceSetting().getValue();
										String taskId = taskIdValue.taskId;
										task = tasksCache == null ? null : tasksCache.findTask(taskId);
										if (task == null) {
											return;
										}
										Intent intent = new Intent(EditActionsActivity.this, EditTasksActivity.class);
										intent.putExtra("identifier", task.getUuid());
										intent.putExtra("color", task.getColor());
										intent.putExtra("name", task.getName());
										startActivity(intent);
									} else {
										if (MirrorConnector.getInstance().isBleConnected()) {
											ActionWrapper wrapper = ActionWrapper.ActionWrapperRegistry.findByType(action.getType(), spu);
											if (!wrapper.availableForHubApiVersion(MirrorConnector.getInstance().supportedVersion)) {
												String description = "You need to upgrade your Hub to the latest version before editing the " + wrapper.getName() + " action.";
												Pair2<CharSequence, Runnable> action1 = new Pair2<>("UPDATE", new Runnable() {
													@Override
													public void run() {
														Intent intent = new Intent(EditActionsActivity.this, HubFirmwareUpdateActivity.class);
														intent.putExtra("must_update", false);
														startActivity(intent);
													}
												});
												Pair2<CharSequence, Runnable> action2 = new Pair2<>("CLOSE", new Runnable() {
													@Override
													public void run() {
													}
												});
												UiService.getInstance().showDialog("Hub update needed", description, action1, action2);
												menuDialog.dismiss();
												return;
											}
										}
										Intent intent = new Intent(EditActionsActivity.this, ConfigureActionActivity.class);
										intent.putExtra("action", new ActionParcel(action));
										intent.putExtra("trigger_type", triggerTypes.get(entry.action.getUuid()));
										intent.putExtra("device_id", deviceId);
										intent.putExtra("color", color);
										intent.putExtra("spu", spu);
										intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
										startActivityForResult(intent, 2);
										menuDialog.dismiss();
									}
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Removes the action from manager, sends manager, then removes
									// the row and its trigger mapping; the row is looked up under
									// its current trigger from the map.
									removeActionFromManager(action.getUuid());
									RPCThreads.getInstance().post(new Runnable() {
										@Override
										public void run() {
											try {
												ManagerMirror.getInstance().setButtonActions(deviceId, manager);
											} catch (ServiceException e) {
												logger.error("addAction", e);
											}
										}
									});
									removeActionView(action.getUuid(), triggerTypes.get(entry.action.getUuid()));
									triggerTypes.remove(entry.action.getUuid());
									menuDialog.dismiss();
								}
							},
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									RPCThreads.getInstance().post(new Runnable() {
										@Override
										public void run() {
											try {
												// Preview asks the executor mirror, on the RPC
												// thread, to run bind with this device and action
												// uuid.
												ExecutorMirror.getInstance().bind(deviceId, action.getUuid(), false);
											} catch (ServiceException e) {
												logger.error("execute action", e);
											}
										}
									});
									menuDialog.dismiss();
								}
							});
					// FragmentManager throws IllegalStateException when showing a dialog after the
					// state is saved; then the tap shows nothing.
					try {
						menuDialog.show(getSupportFragmentManager(), "myDialogFragment");
					} catch (IllegalStateException e) {

					}
				}
				return true;
			}
		});

		if (index != null) {
			list.views.add(index, view);
		} else {
			list.views.add(view);
		}

		// dragPosition must match the layout order described at dragLayout, or rows end up under
		// the wrong header.
		dragLayout.addDragView(view, view, dragPosition);

		// Until a row has been laid out stepHeight is 0, so activation waits for this row's first
		// layout pass; each row added before that registers its own listener and still activates
		// once.
		if (!layoutMeasured) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					layoutMeasured = true;
					// One step is the row height plus 15dp: a 150px row at 3x density gives 150 +
					// 45 = 195px.
					stepHeight = view.getHeight() + (int) HelpFunctions.dpToPx(15);
					activateTrigger(triggerType);
				}
			});


		} else {
			activateTrigger(triggerType);
		}

	}

	/**
	 * Once set it stays true, so stepHeight keeps the value from the first measured row.
	 */
	private boolean layoutMeasured = false;

	/**
	 * Removes a row by uuid from the given trigger's lists and returns the drag position it held:
	 * click gives 1+i, double click gives clickCount+2+i, hold gives clickCount+doubleCount+3+i.
	 * With 2 click rows, a double-click row at i 0 returns 4; 0 means not found.
	 */
	private int removeActionView(String uuid, Executor.FlicButton.TriggerType triggerType) {
		int result = 0;
		// The line shrinks before the search, so it shrinks even when no row matches.
		deactivateTrigger(triggerType);
		ActionList list;
		switch (triggerType) {
			case ON_CLICK:
				result += 1;
				list = this.onClickList;
				break;
			case ON_DOUBLE_CLICK:
				result += onClickList.actions.size() + 2;
				list = this.onDoubleClickList;
				break;
			case ON_HOLD:
				result += onClickList.actions.size() + 3 + onDoubleClickList.actions.size();
				list = this.onHoldList;
				break;
			default:
				throw new RuntimeException("Invalid trigger type");
		}

		for (int i = 0; i < list.actions.size(); ++i) {
			if (list.actions.get(i).action.getUuid().equals(uuid)) {
				list.actions.remove(i);
				dragLayout.removeDragView(list.views.get(i));
				list.views.remove(i);
				return result + i;
			}
		}

		return 0;
	}

	/**
	 * Opens the action picker for a trigger; its result returns with request code 1.
	 */
	private void openPickAction(Executor.FlicButton.TriggerType triggerType) {

		Intent intent = new Intent(this, PickActionActivity.class);
		intent.putExtra("device_type", HelpFunctions.DEVICE_TYPE_BUTTON);
		intent.putExtra("trigger_type", triggerType);
		intent.putExtra("color", color);
		intent.putExtra("device_id", deviceId);

		startActivityForResult(intent, 1);
	}

	/**
	 * Removes the first action with the uuid from each list of the cached button config, not from
	 * manager; swapActions uses it to keep the cache in step with manager.
	 */
	public void removeActionFromConfig(String actionUuid) {
		for (io.selrera.service.cache.buttons.ActionList actionList : Arrays.asList(buttonsCache.getById(deviceId).getConfig().getPressActions(), buttonsCache.getById(deviceId).getConfig().getDoubleActions(), buttonsCache.getById(deviceId).getConfig().getHoldActions())) {
			for (Iterator<Action> iterator = actionList.getActions().iterator(); iterator.hasNext(); ) {
				Action action = iterator.next();
				if (action.getUuid().equals(actionUuid)) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Same trigger-to-list pairing as addActionToManager, applied to the cached config; index must
	 * lie between 0 and the list size.
	 */
	public void addActionToConfig(Action action, Executor.FlicButton.TriggerType triggerType, int index) {
		(triggerType == Executor.FlicButton.TriggerType.ON_CLICK ? buttonsCache.getById(deviceId).getConfig().getPressActions() : (triggerType == Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK ? buttonsCache.getById(deviceId).getConfig().getDoubleActions() : buttonsCache.getById(deviceId).getConfig().getHoldActions())).getActions().add(index, action);
	}

	/**
	 * Applies a drag-layout swap to the config cache, manager, triggerTypes and the row lists.
	 * dragUpwards is true when positionFrom is the lower number, and it shifts the header
	 * boundaries in listForPosition. Within one trigger the two rows trade places; across a header
	 * one row moves to the adjacent trigger.
	 */
	private void swapActions(int positionFrom, int positionTo) {
		boolean dragUpwards = positionFrom < positionTo;
		// Example: click rows [A, B] and A dragged from 1 to 2 puts both positions in the click
		// list, so actionIndex gives 0 and 1, and config, manager, entries and views all become
		// [B, A].
		if (listForPosition(positionFrom, dragUpwards).triggerType.equals(listForPosition(positionTo, dragUpwards).triggerType)) {
			//Take action from original place
			ActionList.ActionEntry actionFrom = listForPosition(positionFrom, dragUpwards).actions.get(actionIndex(positionFrom));
			removeActionFromConfig(actionFrom.action.getUuid());
			addActionToConfig(actionFrom.action, listForPosition(positionFrom, dragUpwards).triggerType, actionIndex(positionTo));
			Executor.FlicButton.TriggerType type = listForPosition(positionFrom, dragUpwards).triggerType;
			// manager gets the same move as the cached config so that the snapshot sent below has
			// the new order.
			moveAction(type, actionIndex(positionFrom), type, actionIndex(positionTo));

			//Send to service
			RPCThreads.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						ManagerMirror.getInstance().setButtonActions(deviceId, manager);
					} catch (ServiceException e) {
						logger.error("makeSwap", e);
					}
				}
			});

			//switch action entries
			listForPosition(positionFrom, dragUpwards).actions.set(actionIndex(positionFrom), listForPosition(positionFrom, dragUpwards).actions.get(actionIndex(positionTo)));
			// Together with the line above it this swaps the two entries; actionFrom holds the
			// first one since it is overwritten.
			listForPosition(positionFrom, dragUpwards).actions.set(actionIndex(positionTo), actionFrom);

			//switch views
			RelativeLayout view = listForPosition(positionFrom, dragUpwards).views.get(listIndex(positionFrom));
			// Views are swapped with listIndex, which counts from the views lists, to keep them
			// parallel with the entries.
			listForPosition(positionFrom, dragUpwards).views.set(listIndex(positionFrom), listForPosition(positionFrom, dragUpwards).views.get(listIndex(positionTo)));
			listForPosition(positionFrom, dragUpwards).views.set(listIndex(positionTo), view);

		} else {
			// the action crossed a trigger boundary, so it moves to the neighbouring trigger list
			switch (listForPosition(positionTo, dragUpwards).triggerType) {
				// With 2 click rows and 1 double-click row X, dragging X from 4 to 3 gives double
				// click as the source and click as the target, so X becomes the last click row and
				// the double-click header moves to 4.
				case ON_CLICK:
					//onDoubleClickList --> onClickList
					int newActionIndex = onClickList.actions.size();
					//Note: we move one item at a time
					removeActionFromConfig(onDoubleClickList.actions.get(0).action.getUuid());
					addActionToConfig(onDoubleClickList.actions.get(0).action, Executor.FlicButton.TriggerType.ON_CLICK, onClickList.actions.size());

					moveAction(Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, 0, Executor.FlicButton.TriggerType.ON_CLICK, newActionIndex);

					RPCThreads.getInstance().post(new Runnable() {
						@Override
						public void run() {
							try {
								ManagerMirror.getInstance().setButtonActions(deviceId, manager);
							} catch (ServiceException e) {
								logger.error("makeSwap", e);
							}
						}
					});

					triggerTypes.put(onDoubleClickList.actions.get(0).action.getUuid(), Executor.FlicButton.TriggerType.ON_CLICK);

					onClickList.actions.add(onDoubleClickList.actions.get(0));
					onDoubleClickList.actions.remove(0);

					onClickList.views.add(onDoubleClickList.views.get(0));
					onDoubleClickList.views.remove(0);

					// The click line gains a row and the double-click line loses one, matching the
					// moved entry.
					activateOnClick();
					deactivateOnDoubleClick();
					break;
				// Reached from either neighbour: the last click row moves to the front of the
				// double-click list, or the first hold row moves to its end.
				case ON_DOUBLE_CLICK:
					// Double click gains a row in both sub-cases, so its line grows before the
					// branch.
					activateOnDoubleClick();
					// With 2 click rows, dragging the row at 2 onto the double-click header at 3
					// makes click the source, so that row becomes the first double-click row.
					if (listForPosition(positionFrom, dragUpwards).triggerType.equals(Executor.FlicButton.TriggerType.ON_CLICK)) {
						//onClickList --> onDoubleClickList

						int newActionIndex2 = onClickList.actions.size() - 1;
						removeActionFromConfig(onClickList.actions.get(onClickList.actions.size() - 1).action.getUuid());
						addActionToConfig(onClickList.actions.get(onClickList.actions.size() - 1).action, Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, 0);

						moveAction(Executor.FlicButton.TriggerType.ON_CLICK, newActionIndex2, Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, 0);

						RPCThreads.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {
									ManagerMirror.getInstance().setButtonActions(deviceId, manager);
								} catch (ServiceException e) {
									logger.error("makeSwap", e);
								}
							}
						});

						triggerTypes.put(onClickList.actions.get(onClickList.actions.size() - 1).action.getUuid(), Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK);

						onDoubleClickList.actions.add(0, onClickList.actions.get(onClickList.actions.size() - 1));
						onClickList.actions.remove(onClickList.actions.size() - 1);

						onDoubleClickList.views.add(0, onClickList.views.get(onClickList.views.size() - 1));
						onClickList.views.remove(onClickList.views.size() - 1);

						deactivateOnClick();
					} else {
						//onHoldList --> onDoubleClickList

						int newActionIndex2 = onDoubleClickList.actions.size();
						removeActionFromConfig(onHoldList.actions.get(0).action.getUuid());
						addActionToConfig(onHoldList.actions.get(0).action, Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, onDoubleClickList.actions.size());

						moveAction(Executor.FlicButton.TriggerType.ON_HOLD, 0, Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, newActionIndex2);

						RPCThreads.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {
									ManagerMirror.getInstance().setButtonActions(deviceId, manager);
								} catch (ServiceException e) {
									logger.error("makeSwap", e);
								}
							}
						});

						triggerTypes.put(onHoldList.actions.get(0).action.getUuid(), Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK);

						onDoubleClickList.actions.add(onHoldList.actions.get(0));
						onHoldList.actions.remove(0);

						onDoubleClickList.views.add(onHoldList.views.get(0));
						onHoldList.views.remove(0);

						deactivateOnHold();
					}
					break;
				// The last double-click row moves to the front of the hold list, as when it is
				// dragged onto the hold header.
				case ON_HOLD:
					//onDoubleClickList --> onHoldList

					int newActionIndex2 = onDoubleClickList.actions.size() - 1;
					removeActionFromConfig(onDoubleClickList.actions.get(onDoubleClickList.actions.size() - 1).action.getUuid());
					addActionToConfig(onDoubleClickList.actions.get(onDoubleClickList.actions.size() - 1).action, Executor.FlicButton.TriggerType.ON_HOLD, 0);

					moveAction(Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, newActionIndex2, Executor.FlicButton.TriggerType.ON_HOLD, 0);

					RPCThreads.getInstance().post(new Runnable() {
						@Override
						public void run() {
							try {
								ManagerMirror.getInstance().setButtonActions(deviceId, manager);
							} catch (ServiceException e) {
								logger.error("makeSwap", e);
							}
						}
					});

					triggerTypes.put(onDoubleClickList.actions.get(onDoubleClickList.actions.size() - 1).action.getUuid(), Executor.FlicButton.TriggerType.ON_HOLD);

					onHoldList.actions.add(0, onDoubleClickList.actions.get(onDoubleClickList.actions.size() - 1));
					onDoubleClickList.actions.remove(onDoubleClickList.actions.size() - 1);

					onHoldList.views.add(0, onDoubleClickList.views.get(onDoubleClickList.views.size() - 1));
					onDoubleClickList.views.remove(onDoubleClickList.views.size() - 1);

					activateOnHold();
					deactivateOnDoubleClick();
					break;
			}
		}
	}

	/**
	 * Turns a drag position into an index in its trigger's views list, counting rows from the
	 * views lists: with 2 click rows, position 4 is double-click index 4-2-2 = 0. It always uses
	 * the dragUpwards=true boundaries.
	 */
	private int listIndex(int position) {
		switch (listForPosition(position, true).triggerType) {
			case ON_CLICK:
				return position - 1;
			case ON_DOUBLE_CLICK:
				return position - onClickList.views.size() - 2;
			case ON_HOLD:
				return position - onClickList.views.size() - onDoubleClickList.views.size() - 3;
			default:
				throw new RuntimeException("Invalid position");
		}
	}

	/**
	 * Same as listIndex but counts rows from the actions lists, which match the views lists while
	 * they stay parallel.
	 */
	private int actionIndex(int position) {
		switch (listForPosition(position, true).triggerType) {
			case ON_CLICK:
				return position - 1;
			case ON_DOUBLE_CLICK:
				return position - onClickList.actions.size() - 2;
			case ON_HOLD:
				return position - onClickList.actions.size() - onDoubleClickList.actions.size() - 3;
			default:
				throw new RuntimeException("Invalid position");
		}
	}

	/**
	 * Returns the trigger list a drag position falls in. With 2 click, 1 double-click and 0 hold
	 * rows: when true, 0-2 are click, 3-4 double click and 5 hold; when false, every boundary
	 * shifts up by one, giving 0-3 click, 4-5 double click and 6 hold. Positions past the last
	 * boundary throw.
	 */
	private ActionList listForPosition(int position, boolean dragUpwards) {
		if (dragUpwards) {
			if (position < (onClickList.views.size() + 1))
				return onClickList;
			else if (position < (onClickList.views.size() + onDoubleClickList.views.size() + 2)) {
				return onDoubleClickList;
			} else if (position < (onClickList.views.size() + onDoubleClickList.views.size() + onHoldList.views.size() + 3)) {
				return onHoldList;
			} else
				throw new RuntimeException("Invalid trigger");
		} else {
			if (position < (onClickList.views.size() + 1) + 1)
				return onClickList;
			else if (position < (onClickList.views.size() + onDoubleClickList.views.size() + 2) + 1) {
				return onDoubleClickList;
			} else if (position < (onClickList.views.size() + onDoubleClickList.views.size() + onHoldList.views.size() + 3) + 1) {
				return onHoldList;
			} else
				throw new RuntimeException("Invalid trigger");
		}
	}
}
