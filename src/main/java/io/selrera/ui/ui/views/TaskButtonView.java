/*
 * A framed button for one task on the main screen. bind inflates the button layout and fills in
 * the translated name, an action count with a singular or plural label, and the task colour and
 * icon. It then wires two taps: the body posts a release of the task on the RPC thread and
 * vibrates, while the configure area opens EditTasksActivity for a result. inactiveClickListener
 * builds a dialog that explains why a task is inactive by checking the providers its actions need
 * and the actions themselves.
 */
package io.selrera.ui.ui.views;

import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.actions.java.actions.UnknownAction;
import io.selrera.actions.java.actions.UnsupportedAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.buttons.SPU;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.cache.value.ObjectValue;
import io.selrera.cache.set.Data;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.EditTasksActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskButtonView
  extends FrameLayout
{
  private static final Logger logger = LoggerFactory.getLogger(TaskButtonView.class);
  private BaseActivity activity;
  private TaskEntry task;
  private Boolean enabled;
  private View.OnClickListener inactiveClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View clickedView)
    {
      // Copying into a set drops duplicate actions before both checks below.
      HashSet actions = new HashSet();
      actions.addAll(TaskButtonView.this.task.getConfig().getValue().getActions());
      HashSet requiredProviders = new HashSet();
      Iterator<Action> actionIterator = actions.iterator();
      while (actionIterator.hasNext()) {
        // Each action's wrapper names the providers it needs, and the union is collected as
        // provider keys.
        requiredProviders.addAll(ActionWrapper.ActionWrapperRegistry.findByType(actionIterator.next().getType(), SPU.FLIC).requiredProviders());
      }
      // A one-off store that selects providers by their READY and DISABLED fields; its update
      // callback does nothing, because the data is read straight after the update call below.
      ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorItem(new ProviderSelector.ProviderFieldSelector(new HashMap<Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {
        {
          put(Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
          put(Field.DISABLED, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
        }
      }))), new ProviderCache.ProviderCacheValue()
      {
        @Override
        public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {}
      });
      ProviderCacheIndex providerCacheIndex;
      try
      {
        // Fills the store, indexes the result by provider, then unsubscribes the store; on a
        // ServiceException the dialog is not shown at all.
        CacheMirror.getInstance().getProviders().update(providerDataStore, true);
        providerCacheIndex = new ProviderCacheIndex((Data)providerDataStore.getData());
        CacheMirror.getInstance().getProviders().unsubscribe(providerDataStore);
      }
      catch (io.selrera.service.ServiceException e)
      {
        return;
      }
      boolean providerProblem = false;
      Iterator<String> providerIterator = requiredProviders.iterator();
      while (providerIterator.hasNext())
      {
        ProviderCacheEntry providerEntry = providerCacheIndex.getEntry(providerIterator.next());
        // A single provider that is not ready, or that is disabled, is enough to report the
        // provider problem.
        if ((!providerEntry.isReady()) || (providerEntry.isDisabled()))
        {
          providerProblem = true;
          break;
        }
      }
      boolean actionProblem = false;
      Iterator<Action> actionCheckIterator = actions.iterator();
      while (actionCheckIterator.hasNext())
      {
         Action action = actionCheckIterator.next();
        // An action is faulty if its type is the unsupported or unknown one, or if its data fails
        // validation.
        if ((action.getType().equals(UnsupportedAction.Type.UNSUPPORTED.toString())) || (action.getType().equals(UnknownAction.Type.UNKNOWN.toString())) || (!action.getData().isValid()))
        {
          actionProblem = true;
          break;
        }
      }
      // With both problems the two sentences are separated by three newlines; with neither,
      // details stays empty and only the generic inactive text is shown.
      String details = "";
      if (providerProblem)
      {
        String providerDetails = details + "\n\nOne or more providers are not configured";
        details = providerDetails;
        if (actionProblem) {
          details = providerDetails + "\n";
        }
      }
      if (actionProblem) {
        details = details + "\n\nOne or more actions have errors";
      }
      // Title is the translated task name followed by the inactive title; the body is the generic
      // inactive text followed by details.
      UiService.getInstance().showDialog(TaskInterface.getInstance().translate(TaskButtonView.this.task.getName()) + " " + TaskButtonView.this.activity.getResources().getString(R.string.activity_main_status_inactive_title), TextUtils.concat(new CharSequence[] { TaskButtonView.this.activity.getResources().getText(R.string.activity_main_status_inactive_text), details }), null, null, true);
    }
  };
  
  public TaskButtonView(BaseActivity activity, TaskEntry task)
  {
    super(activity);
    this.activity = activity;
    this.task = task;
  }
  
  /**
   * Can be called again for another task: each call replaces the fields and drops the previously
   * inflated content before building it afresh.
   */
  public void bind(Boolean enabled, TaskEntry task)
  {
    this.enabled = enabled;
    this.task = task;
    removeAllViewsInLayout();
    // Inflated with no parent, so the root's own layout attributes are dropped and FrameLayout
    // defaults apply when it is added.
    LinearLayout layout = (LinearLayout)((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(R.layout.main_task_button_view_background, null);
    TextView nameView = (TextView)layout.findViewById(R.id.main_task_button_view_action_name);
    nameView.setText(TaskInterface.getInstance().translate(task.getName()));
    nameView.setTypeface(UiService.Fonts.fontRegular);
    TextView descriptionView = (TextView)layout.findViewById(R.id.main_task_button_view_action_description);
    // Text is the count followed directly by a string resource; e.g. exactly one action uses
    // R.string.action, and any other count, 0 included, uses R.string.actions.
    StringBuilder descriptionBuilder = new StringBuilder().append(task.getConfig().getValue().getActions().size()).append("");
    int actionsLabel;
    if (task.getConfig().getValue().getActions().size() == 1) {
      actionsLabel = R.string.action;
    } else {
      actionsLabel = R.string.actions;
    }
    descriptionView.setText(descriptionBuilder.append(Android.getInstance().getApplication().getString(actionsLabel)).toString());
    ((LinearLayout)layout.findViewById(R.id.main_task_button_view_action_icon_configure_background)).setBackgroundColor(TaskInterface.getInstance().getColor(task.getColor()).second.intValue());
    addView(layout);
    ((ImageView)layout.findViewById(R.id.main_task_button_view_action_icon)).setBackground(HelpFunctions.createTaskIconDrawable(this.activity, task));
    layout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        // The release is posted off the UI thread and failures are only logged; the 400 ms
        // vibration runs on the tap itself, without waiting for the release.
        RPCThreads.getInstance().post(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              ExecutorMirror.getInstance().release(TaskButtonView.this.task.getUuid());
            }
            catch (io.selrera.service.ServiceException e)
            {
              TaskButtonView.logger.error("refresh", e);
            }
          }
        });
        ((Vibrator)TaskButtonView.this.activity.getSystemService("vibrator")).vibrate(400L);
      }
    });
    View configureView = layout.findViewById(R.id.main_task_button_view_action_icon_configure_ripple);
    // The ripple background is set only on Lollipop and later, where Context.getDrawable exists;
    // older versions keep the layout's background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      configureView.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
    }
    configureView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        // Passes the task's uuid, colour and name; request code 1 lets the hosting activity
        // recognise the result.
        Intent intent = new Intent(TaskButtonView.this.activity, EditTasksActivity.class);
        intent.putExtra("identifier", TaskButtonView.this.task.getUuid());
        intent.putExtra("color", TaskButtonView.this.task.getColor());
        intent.putExtra("name", TaskButtonView.this.task.getName());
        TaskButtonView.this.activity.startActivityForResult(intent, 1);
      }
    });
    // The content was swapped with removeAllViewsInLayout, which requests neither a redraw nor a
    // relayout, so both are asked for here.
    invalidate();
    requestLayout();
  }
}
