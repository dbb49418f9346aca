/*
 * Keeps a local task cache in step with a remote CacheService. The constructor registers a
 * Notifier stub whose onChanged callback calls the inherited triggerRefresh. A full load goes
 * through fetchData and loadPatch to service.getSummary. A partial load goes through applyChanges
 * and queryPatch to service.getPage, with the selector wrapped in a TaskSelectorParcel. Both paths
 * keep only the reply's patch field and turn a RemoteException into a RuntimeException.
 */
package io.selrera.service.jidl.tasks;

import io.selrera.cache.Changes;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.RemoteException;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.jidl.jidl.parcels.cache.patch.TaskPatchParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;
import io.selrera.service.jidl.jidl.cache.CacheService;

public class TasksCacheClient extends AbstractTaskCache {
    /**
     * Remote service behind both loads; it is set before the notifier is registered, so it is in
     * place once callbacks can arrive.
     */
    private final CacheService service;

    /**
     * Only a Selector.SelectorPatch is accepted; any other Changes subtype throws
     * ClassCastException here, and the generic arguments are not checked at runtime.
     */
    @Override
    protected Changes applyChanges(Changes patch) {
        return queryPatch((Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>) patch);
    }

    @Override
    protected Changes fetchData() {
        return loadPatch();
    }

    /**
     * Throws RemoteException if registering the notifier fails.
     */
    public TasksCacheClient(CacheService service) throws RemoteException {
        this.service = service;
        this.service.registerNotifier(new Notifier.Stub(){
            @Override
            public void onChanged() throws RemoteException {
                triggerRefresh();
            }
        });
    }

    /**
     * Data here is the imported io.selrera.cache.set.Data, while the field-level types carry the
     * full io.selrera.cache.field.Data name because both share the simple name Data.
     */
    protected Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> loadPatch() {
        try {
            return service.getSummary().patch;
        } catch (RemoteException e) {
            // The original exception is kept as the cause.
            throw new RuntimeException(e);
        }
    }

    protected Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> queryPatch(Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> selector) {
        try {
            // Only the patch of the page reply is returned to the cache.
            return service.getPage(new TaskPatchParcel.TaskSelectorParcel(selector)).patch;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
