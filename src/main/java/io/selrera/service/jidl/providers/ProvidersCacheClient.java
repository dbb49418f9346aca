/*
 * Keeps a local provider cache in step with a remote ProviderStore service. The constructor
 * registers a Notifier stub whose onChanged callback calls the inherited triggerRefresh. A full
 * load runs fetchData and then loadPatch, which asks the service for every provider. A partial
 * load runs applyChanges and then queryPatch, which sends the selector wrapped in a
 * StateSelectorParcel. Either path keeps only the patch field of the reply and rethrows a
 * RemoteException as a RuntimeException. The empty state is the same kind of selector that
 * createSelector builds.
 */
package io.selrera.service.jidl.providers;

import io.selrera.cache.Changes;
import io.selrera.cache.State;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.RemoteException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderStateParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;
import io.selrera.service.jidl.jidl.services.cache.providerservice.ProviderStore;

public class ProvidersCacheClient extends ProviderCache {
    /**
     * Remote store behind every load; it is assigned before the notifier is registered.
     */
    private final ProviderStore service;

    /**
     * The cast is to the raw SelectorPatch type, so only that class is checked at runtime; any
     * other Changes subtype fails with ClassCastException before the service is called.
     */
    @Override
    protected Changes applyChanges(Changes patch) {
        return queryPatch((Selector.SelectorPatch) patch);
    }

    /**
     * Each call builds a new selector through createSelector, so separate empty states do not
     * share an instance.
     */
    @Override
    protected State createEmptyState() {
        return createSelector();
    }

    @Override
    protected Changes fetchData() {
        return loadPatch();
    }

    /**
     * Throws RemoteException when registerNotifier fails on the service side.
     */
    public ProvidersCacheClient(ProviderStore service) throws RemoteException {
        this.service = service;
        this.service.registerNotifier(new Notifier.Stub(){
            @Override
            public void onChanged() throws RemoteException {
                triggerRefresh();
            }
        });
    }

    /**
     * Builds a ProviderSelector over Selector.SelectorNone; createEmptyState relies on it for the
     * empty state.
     */
    protected Selector<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> createSelector() {
        return new ProviderSelector(new Selector.SelectorNone());
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> loadPatch() {
        try {
            return service.getProvider().patch;
        } catch (RemoteException e) {
            // The RemoteException is kept as the cause of the unchecked exception.
            throw new RuntimeException(e);
        }
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> queryPatch(Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> selector) {
        try {
            // Only the reply's patch is returned; the rest of the reply is dropped.
            return service.findProvider(new ProviderStateParcel.StateSelectorParcel(selector)).patch;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
