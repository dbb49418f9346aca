/*
 * Hosts the overview fragment and lists the user's tasks as draggable rows of TaskButtonView
 * buttons, kept in step with the task cache. load subscribes a cache item that asks for the icon,
 * color, name and config fields. Its onUpdate callback and the first load both replace the stored
 * TaskIndex and call refreshTasks, which rebuilds every row on the UI thread. unload drops the
 * subscription, and onResume must have found the layouts before any refresh runs.
 */
package io.selrera.ui.ui.activities.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.selrera.cache.value.ObjectValue;
import io.selrera.cache.set.Data;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.views.DragLinearLayout;
import io.selrera.ui.ui.views.TaskButtonView;

import java.util.ArrayList;
import java.util.HashMap;

public class TasksContainerActivity extends BaseActivity {

    private LinearLayout noButtonsView;
    private DragLinearLayout dragLayout;
    /**
     * Rows created by the last refresh; cleared on every refresh and replaced with a new list on
     * each resume.
     */
    private ArrayList<LinearLayout> rows;
    private LinearLayout currentRow;
    /**
     * Number of buttons placed so far in the current refresh; it decides when a new row starts.
     */
    private Integer itemCount = 0;
    /**
     * Latest task index; onUpdate compares it with the incoming data before replacing it.
     */
    private TaskIndex tasks;

    AbstractTaskCache.TaskCacheBuilder tasksCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_container);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The overview fragment goes into the container once, when the activity is created.
        ft.add(R.id.tasksContainer, new OverviewTabFragment());
        ft.commit();

        LinearLayout tb = (LinearLayout) findViewById(R.id.toolbar_main_shop);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://vendor.example/shop/"));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(TasksContainerActivity.this, "No browser found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tb = (LinearLayout) findViewById(R.id.toolbar_main_menu);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionBarPopup();
            }
        });
    }

    @Override
    public boolean load() throws ServiceException {

        // The selector asks the cache for four fields per task, each flagged true.
        tasksCache = new AbstractTaskCache.TaskCacheBuilder(
                new TaskSelector(new TaskSelector.TaskSelectorBuilder(new TaskSelector.TaskFieldMap(new HashMap<Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {{
                    put(Field.ICON, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                    put(Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                    put(Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                    put(Field.CONFIG, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
                }}))), new AbstractTaskCache.TaskCacheItem() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>,
                                         io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> oldData,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
                TaskIndex oldTasks = new TaskIndex(oldData);
                // True only when the stored index was empty and the incoming data holds exactly
                // one task: 0 stored and 1 incoming gives true, 0 and 2 gives false, 1 and 2 gives
                // false.
                boolean showInfoView = tasks.listTasks().size() == 0 && oldTasks.listTasks().size() - tasks.listTasks().size() == 1;

                // Computed before tasks is replaced, because the check needs the previous index.
                postInfoVisibility(showInfoView);
                tasks = new TaskIndex(oldData);
                refreshTasks();
            }
        });
        // The data is read only after subscribing, so the first refresh uses whatever the cache
        // holds at that point. A ServiceException is printed and load returns false.
        try {
            CacheMirror.getInstance().getTasks().subscribe(tasksCache, true);
            tasks = new TaskIndex((Data) tasksCache.getData());
            refreshTasks();
        } catch (ServiceException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void unload() throws ServiceException {
        if (tasksCache != null) {
            // Skipped when load never built the cache item, so there is nothing to unsubscribe.
            CacheMirror.getInstance().getTasks().unsubscribe(tasksCache);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshTasks uses these three fields, so they must be set here before any refresh
        // reaches the UI thread.
        rows = new ArrayList<LinearLayout>();
        noButtonsView = (LinearLayout) findViewById(R.id.main_activity_virtual_no_buttons_view);
        dragLayout = (DragLinearLayout) findViewById(R.id.activity_main_virtual_connected);
    }

    private void refreshTasks() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing everything first makes each refresh a full rebuild; noButtonsView is
                // shown here and hidden again by the first addTaskView, so it stays visible only
                // when there are no tasks.
                dragLayout.removeAllViews();
                noButtonsView.setVisibility(View.VISIBLE);
                rows.clear();
                itemCount = 0;

                // The copy gives the loop a fixed snapshot of the index's list.
                ArrayList<TaskEntry> activeTasks = new ArrayList<>(tasks.listTasks());

                for (int i = 0; i < activeTasks.size(); i++) {
                    addTaskView(activeTasks.get(i));
                }

                dragLayout.invalidate();
                dragLayout.requestLayout();
            }
        });
    }

    private void postInfoVisibility(boolean visible) {
        // setInfoVisible touches views, so the call is moved to the UI thread.
        runOnUiThread(() -> {
            setInfoVisible(visible);
        });
    }

    private void setInfoVisible(boolean enable) {
        View view = findViewById(R.id.tasks_widget_info);
        // Only ever shows the info view; false leaves it in whatever state it already has.
        if (enable)
            view.setVisibility(View.VISIBLE);
    }

    private void addTaskView(TaskEntry task) {
        TaskButtonView button = new TaskButtonView(this, task);

        noButtonsView.setVisibility(View.GONE);

        int orientation = getResources().getConfiguration().orientation;
        // Two buttons per row in landscape, one otherwise.
        int noButtonsInRowPortrait = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        //for horizontal view
        if (itemCount % noButtonsInRowPortrait == 0) {
            currentRow = new LinearLayout(this);
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            // The row is registered with the drag layout as its own drag handle, so a whole row
            // moves as one.
            dragLayout.addDragView(currentRow, currentRow);
            rows.add(currentRow);
        }
        itemCount++;
        currentRow.addView(button);

        // The first flag is true only for the first button of a refresh, because itemCount was
        // reset to zero and has just been incremented.
        button.bind(itemCount == 1, task);

    }

    void showActionBarPopup() {
        // The popup is shown through the support fragment manager under the tag
        // "taskActionBarPopup".
        ActionBarMenuDialog.newInstance(12, "").show(getSupportFragmentManager(), "taskActionBarPopup");
    }

}
