/*
 * Fits a synced cache to provider state: a set keyed by String whose items map each Field to an
 * ObjectValue holding one FieldData. The cache's empty data comes from createStore, so
 * ProviderDataSet's conversions decide how items and fields turn into patches and back.
 * ProviderDataStore ties a subscriber to exactly that shape: it takes a selector of
 * ProviderSelector's type and a callback typed on the set-level data and patch. ProviderCacheValue
 * lets a callback implement either the raw or the typed onUpdate, because each default forwards to
 * the other. addListener and removeListener forward to the inherited update and unsubscribe.
 */
package io.selrera.service.cache.providers;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.SyncedCache;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

/**
 * Declares no abstract method of its own yet stays abstract, so any cache object is a subclass
 * instance, and that subclass may override createStore to change the set class.
 */
public abstract class ProviderCache extends SyncedCache {

    /**
     * UpdateCallback for the provider set, in the raw or the set-level typed form.
     */
    public interface ProviderCacheValue extends UpdateCallback {
        // Callers write either form; each hands on to the other, so an implementation overrides one.
        @Override
        default void onUpdate(Mergeable data, Changes changes) {
            // Casting to the raw set-level Data and Patch makes overload resolution pick the typed
            // method. If the cache hands over a Mergeable or Changes of another class, the cast
            // throws ClassCastException before any callback code runs.
            onUpdate((io.selrera.cache.set.Data) data, (io.selrera.cache.set.Data.Patch) changes);
        }

        /**
         * Takes the set-level data and patch with full generic arguments, the same as the callback
         * parameter of ProviderDataStore's constructor, so an override reads items and their
         * fields without casts.
         */
        default void onUpdate(
                io.selrera.cache.set.Data<String, Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                io.selrera.cache.set.Data.Patch<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
            // The upcasts to Mergeable and Changes route this call to the raw overload; without
            // them it would resolve to this same method. An implementation that overrides neither
            // method makes the two defaults call each other until the stack overflows.
            onUpdate((Mergeable) data, (Changes) patch);
        }
    }

    /**
     * Whenever SyncedCache asks for empty data it gets a ProviderDataSet, so converting items to
     * and from patches goes through that class's newItemPatch and itemFromPatch overrides.
     */
    @Override
    protected Mergeable createEmptyData() {
        return createStore();
    }

    /**
     * Hook for subclasses; the ProviderDataSet return type keeps any replacement inside the
     * provider item shape. The base version builds a new ProviderDataSet on each call, so no
     * instance is shared between calls.
     */
    protected ProviderDataSet createStore() {
        return new ProviderDataSet();
    }

    /**
     * Subscriber bound to the provider cache shape. The four type arguments are, in order: the
     * selector, the selector patch, the data and the data patch. The outer level is a set keyed by
     * String, the same key ProviderCacheIndex.getEntry looks up as the provider type. Each item is
     * a field map keyed by Field, where every value is an ObjectValue wrapping one FieldData and
     * patches as an ObjectValuePatch of FieldData. On the selector side, each String key maps to a
     * FieldSelector that holds one BooleanSelector per Field. These arguments must stay identical
     * to the ones in ProviderSelector, ProviderDataSet and ProviderCacheIndex. Any mismatch stops
     * a ProviderSelector, or the set data produced by ProviderDataSet, from being passed here
     * without casts. Since Data in this file is the field-level type, the set-level types are
     * written out in full as io.selrera.cache.set.Data.
     */
    public static class ProviderDataStore extends
            Subscriber<
                    Selector<
                            String,
                            FieldSelector<
                                    Field,
                                    BooleanSelector<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    BooleanSelector.BooleanPatch,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            FieldSelector.FieldSelectorPatch<
                                    Field,
                                    BooleanSelector<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    BooleanSelector.BooleanPatch,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            Data<
                                    Field,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            Data.Patch<
                                    Field,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>>,
                    Selector.SelectorPatch<
                            String,
                            FieldSelector<
                                    Field,
                                    BooleanSelector<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    BooleanSelector.BooleanPatch,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            FieldSelector.FieldSelectorPatch<
                                    Field,
                                    BooleanSelector<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    BooleanSelector.BooleanPatch,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            Data<
                                    Field,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            Data.Patch<
                                    Field,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>>,
                    io.selrera.cache.set.Data<
                            String,
                            Data<
                                    Field,
                                    ObjectValue<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>,
                            Data.Patch<
                                    Field,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>>,
                    io.selrera.cache.set.Data.Patch<
                            String,
                            Data.Patch<
                                    Field,
                                    ObjectValue.ObjectValuePatch<
                                            ProviderDataSet.ProviderFieldData.FieldData
                                    >>>> {
        // The selector parameter accepts a ProviderSelector and the callback parameter matches
        // ProviderCacheValue's typed overload. A ProviderCacheValue, being a raw UpdateCallback
        // subtype, passes here only through unchecked conversion.
        public ProviderDataStore(
                Selector<
                        String,
                        FieldSelector<
                                Field,
                                BooleanSelector<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >,
                                BooleanSelector.BooleanPatch,
                                ObjectValue<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >,
                                ObjectValue.ObjectValuePatch<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >>,
                        FieldSelector.FieldSelectorPatch<
                                Field,
                                BooleanSelector<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >,
                                BooleanSelector.BooleanPatch,
                                ObjectValue<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >,
                                ObjectValue.ObjectValuePatch<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >>,
                        Data<
                                Field,
                                ObjectValue<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >,
                                ObjectValue.ObjectValuePatch<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >>,
                        Data.Patch<
                                Field,
                                ObjectValue.ObjectValuePatch<
                                        ProviderDataSet.ProviderFieldData.FieldData
                                >>>
                        selector,
                UpdateCallback<
                        io.selrera.cache.set.Data<
                                String,
                                Data<
                                        Field,
                                        ObjectValue<
                                                ProviderDataSet.ProviderFieldData.FieldData
                                        >,
                                        ObjectValue.ObjectValuePatch<
                                                ProviderDataSet.ProviderFieldData.FieldData
                                        >>,
                                Data.Patch<
                                        Field,
                                        ObjectValue.ObjectValuePatch<
                                                ProviderDataSet.ProviderFieldData.FieldData
                                        >>>,
                        io.selrera.cache.set.Data.Patch<
                                String,
                                Data.Patch<
                                        Field,
                                        ObjectValue.ObjectValuePatch<
                                                ProviderDataSet.ProviderFieldData.FieldData
                                        >>>> callback) {
            // Both arguments go to Subscriber unchanged; the class adds no state, only the fixed
            // type arguments.
            super(selector, callback);
        }
    }

    // The forms the screens call: adding a listener is update, removing one is unsubscribe.
    public void addListener(Subscriber subscriber, boolean forceUpdate) {
        // Takes a raw Subscriber, so a ProviderDataStore or any other Subscriber compiles here.
        // forceUpdate reaches update unchanged, so its meaning is whatever update gives it.
        update(subscriber, forceUpdate);
    }

    /**
     * Also raw, like addListener, and passes the subscriber to unsubscribe as is.
     */
    public void removeListener(Subscriber subscriber) {
        unsubscribe(subscriber);
    }
}
