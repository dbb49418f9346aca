/*
 * Offers the tasks held in the shared task cache as choices for a single string select field, with
 * each task's uuid as the value and its name as the label. validate must run first: it binds a
 * cache subscription asking for the icon, color, name and config fields, then builds taskCache
 * from the data the binding holds right after the update call. Later cache updates replace
 * taskCache through the binding's onUpdate callback, so getItems always reads the newest index.
 * commit unsubscribes that same binding after the parent commit.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskEntry;
import io.selrera.service.cache.tasks.TaskIndex;
import io.selrera.service.cache.tasks.TaskSelector;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class CacheTaskFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, ScalarValue<String>> {
    private TaskIndex taskCache;
    AbstractTaskCache.TaskCacheBuilder cacheBinding;

    public CacheTaskFieldWrapper(SingleStringSelectField field, String title, Notice notice) {
        super(field, title, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Every field flag is true, so the subscription requests all four listed fields of each
        // task.
        cacheBinding = new AbstractTaskCache.TaskCacheBuilder(new TaskSelector(new TaskSelector.TaskSelectorBuilder(new TaskSelector.TaskFieldMap(new HashMap<Field, TaskSelector.TaskFieldMap.TaskFieldFlag>() {{
            put(Field.ICON, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(Field.COLOR, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(Field.NAME, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
            put(Field.CONFIG, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
        }}))), new AbstractTaskCache.TaskCacheItem() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
                // Swaps in a fresh index over the full data instead of patching the old one; the
                // patch argument is not used.
                taskCache = new TaskIndex(data);
            }
        });
        // The binding is kept in a field so commit can unsubscribe the very same object later.
        CacheMirror.getInstance().getTasks().update(cacheBinding, false);
        // Raw cast to Data; reads the snapshot the binding already holds, so items exist before
        // any onUpdate call.
        taskCache = new TaskIndex((Data) cacheBinding.getData());
    }

    @Override
    public void commit() throws ServiceException {
        super.commit();

        // Covers a commit without a prior validate, when no binding was ever made.
        if (cacheBinding != null) {
            CacheMirror.getInstance().getTasks().unsubscribe(cacheBinding);
        }
    }

    @Override
    public ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<ScalarValue<String>, String>> b = new ImmutableList.Builder<>();
        // If validate never ran, taskCache is still null and this loop throws
        // NullPointerException.
        for (final TaskEntry task : taskCache.listTasks()) {
            b.add(new Pair2<ScalarValue<String>, String>(new ScalarValue<>(task.getUuid()), task.getName()));
        }
        return b.build();
    }

    @Override
    protected boolean isEmptyAllowed() {
        // Returning true marks an empty selection as allowed for this field.
        return true;
    }
}
