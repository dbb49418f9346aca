/*
 * Names the selector types for the task set. A TaskSelector is built either from SelectorNone, the
 * form both cache factories use, or from a SelectorAll over a per-field selector. The nested types
 * chain by type: TaskFieldFlag values keyed by Field make a TaskFieldMap, a TaskFieldMap makes a
 * TaskSelectorBuilder, and that builder fits the SelectorAll constructor.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

import java.util.Map;

public class TaskSelector extends Selector<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> {
    public TaskSelector(Selector.SelectorNone selectorNone) {
        super(selectorNone);
    }

    /**
     * Accepts any SelectorAll over the task FieldSelector, TaskSelectorBuilder included.
     */
    public TaskSelector(SelectorAll<FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> selectorAll) {
        super(selectorAll);
    }

    public static class TaskSelectorBuilder extends Selector.SelectorAll<FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> {
        public TaskSelectorBuilder(FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> selector) {
            super(selector);
        }
    }

    public static class TaskFieldMap extends FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> {
        /**
         * Carries one boolean per field and hands it to BooleanSelector as given.
         */
        public static class TaskFieldFlag extends BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> {
            public TaskFieldFlag(boolean value) {
                super(value);
            }
        }

        /**
         * The wildcard lets a map whose values are TaskFieldFlag be passed directly.
         */
        public TaskFieldMap(Map<Field, ? extends BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>> fields) {
            super(fields);
        }
    }
}
