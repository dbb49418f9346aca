/*
 * Mirrors a remote button cache in this process by mapping the ButtonsCache hooks onto calls to an
 * IButtonCache binder interface. The constructor registers a CacheListener, so each onCacheChanged
 * from the remote side calls triggerRefresh. fetchData pulls a whole patch through getCache.
 * applyChanges sends the selector patch through query and returns the patch that comes back.
 * Remote failures surface as unchecked RuntimeExceptions wrapping the RemoteException.
 */
package io.selrera.service.aidl.buttons;

import android.os.RemoteException;

import io.selrera.cache.Changes;
import io.selrera.cache.State;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.aidl.aidl.cache.buttons.ButtonFieldParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;

public class ButtonCacheClient extends ButtonsCache {

    /**
     * Binder interface that every data request goes through; it is set once, in the constructor,
     * before the callback is registered.
     */
    private final IButtonCache remote;

    @Override
    protected Changes applyChanges(Changes changes) {
        // The raw cast requires changes to be a Selector.SelectorPatch; any other Changes type
        // throws ClassCastException here, before the remote is contacted.
        return queryData((Selector.SelectorPatch) changes);
    }

    @Override
    protected State createEmptyState() {
        // The empty state is a fresh ButtonSelector built on Selector.SelectorNone, the same kind
        // of object that createSelector hands out.
        return createSelector();
    }

    @Override
    protected Changes fetchData() {
        return fetchCache();
    }

    public ButtonCacheClient(IButtonCache remote) throws RemoteException {
        // Assigned before registerCallback so that a change notification arriving while
        // registration is still in progress finds remote already set.
        this.remote = remote;

        // Registration is a blocking binder call, and its RemoteException propagates out of the
        // constructor, so no client object exists if the remote cannot be reached.
        remote.registerCallback(new CacheListener.Stub() {
            @Override
            public void onCacheChanged() throws RemoteException {
                triggerRefresh();
            }
        });
    }

    @Override
    protected Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> createSelector() {
        return new ButtonSelector(new Selector.SelectorNone());
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> fetchCache() {
        try {
            // Keeps only the patch field of the FieldPatchParcel that getCache returns.
            return remote.getCache().patch;
        } catch (RemoteException e) {
            // Wrapped because fetchData, which calls this, declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> queryData(Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> selector) {
        try {
            // The selector is wrapped in a SelectorParcel so it can be marshalled for the query
            // call, and only the patch field of the reply is kept.
            return remote.query(new ButtonFieldParcel.SelectorParcel(selector)).patch;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
