/*
 * Keeps a local button cache in step with a remote ItemStore service. The constructor registers a
 * Notifier stub whose onChanged callback calls the inherited triggerRefresh. Full loads go from
 * fetchData to loadPatch, which asks the service for the whole item set. Partial loads go from
 * applyChanges to queryPatch, which sends a selector patch wrapped in a SelectorPatchParcel. Both
 * paths return only the patch field of the service reply and turn a RemoteException into an
 * unchecked RuntimeException, so the cache overrides never declare the checked exception.
 */
package io.selrera.service.jidl.buttons;

import io.selrera.cache.Changes;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.RemoteException;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.jidl.jidl.parcels.cache.buttons.SelectorParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;
import io.selrera.service.jidl.jidl.services.cache.items.ItemStore;

public class ButtonsCacheClient extends ButtonsCache {
    /**
     * Remote store that supplies all data. It is set once in the constructor and read by both
     * loadPatch and queryPatch.
     */
    private final ItemStore service;

    /**
     * The incoming Changes must be a Selector.SelectorPatch; any other Changes subtype fails the
     * cast with ClassCastException before the service is called. The generic arguments of the cast
     * are not checked at runtime.
     */
    @Override
    protected Changes applyChanges(Changes patch) {
        return queryPatch((Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>) patch);
    }

    @Override
    protected Changes fetchData() {
        return loadPatch();
    }

    /**
     * Throws RemoteException if registering the notifier with the service fails, so construction
     * can fail on the remote side.
     */
    public ButtonsCacheClient(ItemStore service) throws RemoteException {
        this.service = service;
        // The field is assigned before this call, so the service reference is in place by the time
        // the service can call back through the stub.
        this.service.registerNotifier(new Notifier.Stub(){
            @Override
            public void onChanged() throws RemoteException {
                triggerRefresh();
            }
        });
    }

    @Override
    protected Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> createSelector() {
        // A new ButtonSelector over Selector.SelectorNone is built on each call; nothing is kept
        // here.
        return new ButtonSelector(new Selector.SelectorNone());
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> loadPatch() {
        try {
            return service.getItem().patch;
        } catch (RemoteException e) {
            // Wrapping keeps the original RemoteException as the cause, so callers can still
            // inspect it.
            throw new RuntimeException(e);
        }
    }

    protected io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> queryPatch(Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> selector) {
        try {
            // The selector is wrapped in SelectorPatchParcel so it can be sent across the service
            // boundary; only the patch of the reply is kept.
            return service.findItem(new SelectorParcel.SelectorPatchParcel(selector)).patch;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
