/*
 * Tests AbstractTaskCache with a subclass whose fetchData hands out patches queued by the test and
 * whose applyChanges answers an empty patch. A listener that selects every Field sees two
 * single-field patches for task t1 merged into one entry. After removeListener, a further refresh
 * does not reach it.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.Data.Patch.FieldPatch;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Data.Patch.ItemPatch;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.tasks.TaskCacheData.TaskFieldData.TaskFieldValue;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@SuppressWarnings({"unchecked", "rawtypes"})
public class TaskCacheTest {

    // Builds a generic set patch with one item update for uuid that carries a single field update
    // with the given value.
    private static Changes patch(String uuid, Field field, TaskFieldValue value) {
        Map fields = new HashMap();
        fields.put(field, new FieldPatch(new FieldPatch.Update(new ObjectValue.ObjectValuePatch<>(value))));
        Map items = new HashMap();
        items.put(uuid, new ItemPatch(new ItemPatch.Update(new io.selrera.cache.field.Data.Patch(fields))));
        return new Data.Patch(items);
    }

    /**
     * A screen listening on the task cache sees a fetched task with its fields merged in, and hears
     * nothing more once it has removed itself.
     */
    @Test
    public void taskCacheTellsItsListenersUntilTheyAreRemoved() {
        final Deque<Changes> fetched = new ArrayDeque<>();
        AbstractTaskCache cache = new AbstractTaskCache() {
            @Override
            protected Changes applyChanges(Changes changes) {
                return new Data.Patch(new HashMap());
            }

            @Override
            protected Changes fetchData() {
                return fetched.poll();
            }
        };
        final int[] updates = {0};
        Map<Field, TaskSelector.TaskFieldMap.TaskFieldFlag> all = new HashMap<>();
        // A true flag for every Field, so the listener is sent each field of each task.
        for (Field field : Field.values()) all.put(field, new TaskSelector.TaskFieldMap.TaskFieldFlag(true));
        AbstractTaskCache.TaskCacheBuilder listener = new AbstractTaskCache.TaskCacheBuilder(
                new TaskSelector(new TaskSelector.TaskSelectorBuilder(new TaskSelector.TaskFieldMap(all))),
                new AbstractTaskCache.TaskCacheItem() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        updates[0]++;
                    }
                });
        cache.addListener(listener, true);

        ButtonConfig config = new ButtonConfig(new ActionList(), new ActionList(), new ActionList());
        fetched.add(patch("t1", Field.NAME, TaskFieldValue.ofName("Lights off")));
        cache.refresh();
        // This patch carries only CONFIG; the name found below still comes from the first patch,
        // which shows field patches merge.
        fetched.add(patch("t1", Field.CONFIG, TaskFieldValue.ofConfig(config)));
        cache.refresh();
        TaskEntry task = new TaskIndex((Data) listener.getData()).findTask("t1");
        assertEquals("Lights off", task.getName());
        assertEquals(config, task.getConfig());
        // Two updates, one per refresh, so addListener did not call onUpdate.
        assertEquals(2, updates[0]);

        cache.removeListener(listener);
        fetched.add(patch("t1", Field.NAME, TaskFieldValue.ofName("Lights on")));
        // The refresh still applies the queued patch, but the count stays at 2 because the
        // listener has been removed.
        cache.refresh();
        assertEquals(2, updates[0]);
    }
}
