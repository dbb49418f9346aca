/*
 * Names the selector types a provider subscriber is built with, using the same type arguments as
 * the data side so they plug into ProviderDataStore without casts. A ProviderSelector wraps a
 * SelectorNone, a SelectorSet or a SelectorAll. ProviderSelectorMap maps provider type strings to
 * ProviderFieldSelector instances, and each of those maps Field constants to ProviderFieldBool
 * values. For example, new ProviderSelector(new ProviderSelectorMap(Map.of(type, new
 * ProviderFieldSelector(Map.of(Field.READY, new ProviderFieldBool(true)))))) assembles a selector
 * for one type and one field.
 */
package io.selrera.service.cache.providers;

import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

import java.util.Map;

/**
 * Each public constructor takes one of the three forms, so the choice of constructor is the choice
 * of form. The outer key is the provider type string that ProviderCacheIndex.getEntry looks up.
 */
public class ProviderSelector extends Selector<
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
        io.selrera.cache.field.Data<
                Field,
                ObjectValue<
                        ProviderDataSet.ProviderFieldData.FieldData
                >,
                ObjectValue.ObjectValuePatch<
                        ProviderDataSet.ProviderFieldData.FieldData
                >>,
        io.selrera.cache.field.Data.Patch<
                Field,
                ObjectValue.ObjectValuePatch<
                        ProviderDataSet.ProviderFieldData.FieldData
                >>> {

    // Passes the SelectorNone to the base constructor as is.
    public ProviderSelector(SelectorNone none) {
        super(none);
    }

    // Accepts any SelectorSet of this shape, ProviderSelectorMap included.
    public ProviderSelector(
            SelectorSet<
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
                            >>
                    > set) {
        super(set);
    }

    // Accepts any SelectorAll of this shape, ProviderSelectorItem included.
    public ProviderSelector(
            SelectorAll<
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
                            >>
                    > all) {
        super(all);
    }

    // Map form, with one FieldSelector per provider type key.
    public static class ProviderSelectorMap extends SelectorSet<String,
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
                    >>> {
        /**
         * The wildcard lets a Map<String, ProviderFieldSelector> be passed as is, with no copy
         * into a map of the wider value type.
         */
        public ProviderSelectorMap(
                final Map<
                        String,
                        ? extends FieldSelector<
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
                                >>
                        > selectors) {
            super(selectors);
        }
    }

    // Holds a single FieldSelector with no key, unlike ProviderSelectorMap, which takes one per
    // type.
    public static class ProviderSelectorItem extends SelectorAll<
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
                    >>> {
        public ProviderSelectorItem(FieldSelector<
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
                >> selector) {
            super(selector);
        }
    }

    // Field-level selector holding one BooleanSelector of FieldData per Field constant; its value
    // pair matches the ObjectValue<FieldData> that ProviderFieldData stores.
    public static class ProviderFieldSelector extends FieldSelector<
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
            >> {
        /**
         * The wildcard serves the same purpose as in ProviderSelectorMap: a Map<Field,
         * ProviderFieldBool> passes without conversion.
         */
        public ProviderFieldSelector(
                Map<
                        Field,
                        ? extends BooleanSelector<
                                ProviderDataSet.ProviderFieldData.FieldData
                        >
                        > selectors) {
            super(selectors);
        }

        /**
         * A named BooleanSelector of FieldData, so callers can write new ProviderFieldBool(true)
         * instead of the full generic type.
         */
        public static class ProviderFieldBool extends BooleanSelector<
                ProviderDataSet.ProviderFieldData.FieldData
                > {
            public ProviderFieldBool(boolean selector) {
                super(selector);
            }
        }
    }

}
