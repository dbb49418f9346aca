/*
 * Keeps a local ProviderCache in step with a remote IProviderCache. The constructor registers a
 * CacheListener whose onCacheChanged calls triggerRefresh. The fetchData and applyChanges hooks
 * then pull data through getCache and query. Each reply is a parcel, and only its patch field is
 * returned to the cache. RemoteExceptions from these data calls are rethrown as RuntimeExceptions
 * because the overridden hooks declare no checked exceptions.
 */
package io.selrera.service.aidl.providers;

import android.os.RemoteException;

import io.selrera.cache.Changes;
import io.selrera.cache.State;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.aidl.aidl.cache.providers.SelectorParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.Field;

public class ProviderCacheClient extends ProviderCache {

    /**
     * Binder interface for all remote calls; assigned before the listener is registered.
     */
    private final IProviderCache remote;

    @Override
    protected Changes applyChanges(Changes changes) {
        // changes must be a Selector.SelectorPatch, or the raw cast throws ClassCastException
        // before the remote query is made.
        return queryData((Selector.SelectorPatch) changes);
    }

    @Override
    protected State createEmptyState() {
        // Starts from a ProviderSelector built on Selector.SelectorNone, the same kind of object
        // that createSelector returns.
        return createSelector();
    }

    @Override
    protected Changes fetchData() {
        return fetchCache();
    }

    public ProviderCacheClient(IProviderCache remote) throws RemoteException {
        // Set before registering, so a change callback that arrives during registration sees
        // remote already assigned.
        this.remote = remote;

        // The registration is a blocking remote call; if it fails, the RemoteException leaves the
        // constructor and no client is created.
        remote.registerCallback(new CacheListener.Stub() {
            @Override
            public void onCacheChanged() throws RemoteException {
                triggerRefresh();
            }
        });
    }

    protected Selector<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> createSelector() {
        return new ProviderSelector(new Selector.SelectorNone());
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> fetchCache() {
        try {
            // Keeps only the patch field of the ProviderPatchParcel returned by getCache.
            return remote.getCache().patch;
        } catch (RemoteException e) {
            // Unchecked wrapping lets the failure pass through fetchData, which declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> queryData(Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> selector) {
        try {
            // The selector patch is wrapped in a SelectorItemParcel for marshalling, and only the
            // patch field of the returned ProviderPatchParcel is kept.
            return remote.query(new SelectorParcel.SelectorItemParcel(selector)).patch;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

}
