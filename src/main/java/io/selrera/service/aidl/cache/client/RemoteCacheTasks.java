/*
 * Adapts the remote cache interface to AbstractTaskCache. The constructor subscribes a callback
 * that triggers a refresh whenever the remote side reports a change. Both binder calls return a
 * PatchParcel whose patch field becomes the local change set, and binder failures surface as
 * unchecked exceptions.
 */
package io.selrera.service.aidl.cache.client;

import android.os.RemoteException;

import io.selrera.cache.Changes;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.aidl.aidl.cache.parcel.SelectorParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;
import io.selrera.service.cache.tasks.AbstractTaskCache;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;

/**
 * Task cache whose data lives in another process behind IRemoteCache. fetchData pulls the whole
 * remote cache and applyChanges asks only for the selected entries.
 */
public class RemoteCacheTasks extends AbstractTaskCache {
    private final IRemoteCache remote;

    @Override
    protected Changes applyChanges(Changes selectors) {
        // The cast does not check the generic parameters; a Changes that is not a SelectorPatch
        // throws ClassCastException here.
        return requestPatch((Selector.SelectorPatch) selectors);
    }

    @Override
    protected Changes fetchData() {
        return getRemotePatch();
    }

    public RemoteCacheTasks(IRemoteCache remote) throws RemoteException {
        this.remote = remote;
        // Registration happens in the constructor, so a failed binder call aborts construction
        // with RemoteException and no instance is created.
        this.remote.registerListener(new CacheListener.Stub() {
            @Override
            public void onCacheChanged() throws RemoteException {
                // The callback carries no data; it only hands control to the base class's
                // triggerRefresh.
                triggerRefresh();
            }
        });
    }

    /**
     * Returns the patch held in the PatchParcel from getCache, which is the full cache contents as
     * the remote side sees them.
     */
    protected Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> getRemotePatch() {
        try {
            return remote.getCache().patch;
        } catch (RemoteException e) {
            // The overridden fetchData and applyChanges declare no checked exceptions, so binder
            // failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    protected Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> requestPatch(Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> selector) {
        try {
            // The selector is wrapped in a SelectorEntryParcel so it can cross the binder, and
            // only the patch field of the reply is kept.
            return remote.fetchCache(new SelectorParcel.SelectorEntryParcel(selector)).patch;
        } catch (RemoteException e) {
            // This is the same unchecked rethrow as in getRemotePatch.
            throw new RuntimeException(e);
        }
    }
}
