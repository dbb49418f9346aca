/*
 * Builds a two-level cache model: Items maps item keys to Fields, and each Fields maps field names
 * to single string ObjectValues. Selectors pick items and, per item, fields. ItemCache defers
 * fetching and state changes to ItemSource, which reads from a plain table that the tests edit
 * directly. covered turns a selector into the sorted "item.field" strings it lets through of a
 * full change, and values flattens data into sorted maps, so that tests compare plain collections.
 * The tests check selector merge, diff, apply and subtract, data diff and apply, and the cache's
 * delivery of changes to subscribers.
 */
package io.selrera.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Items (buttons "a", "b", "c") with fields ("name", "color"), selected per item and per field, as
 * the button, provider and task caches use them.
 */
public class SyncedCacheTest {
    // The item data: a field map of single values
    static class Fields extends io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>> {
        /**
         * The field's patch carries the field's value, and createField turns such a patch back
         * into a field. Diff and apply rely on this pair to move a value in both directions.
         */
        @Override
        protected ObjectValue.ObjectValuePatch<String> createFieldPatch(ObjectValue<String> field) {
            return new ObjectValue.ObjectValuePatch<>(field.value);
        }

        @Override
        protected ObjectValue<String> createField(ObjectValue.ObjectValuePatch<String> patch) {
            return new ObjectValue<>(patch.value);
        }
    }

    /**
     * itemFromPatch builds an item by applying the patch to empty Fields. newItemPatch diffs empty
     * Fields against the item, so the patch for a newly appearing item carries every one of its
     * fields.
     */
    static class Items extends Data<String, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>> {
        @Override
        protected io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>> itemFromPatch(io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>> patch) {
            return new Fields().apply(patch);
        }

        @Override
        protected io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>> newItemPatch(io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>> item) {
            return new Fields().diff(item);
        }
    }

    // The cache's type arguments, in the order SyncedCache and CacheSource take them
    static class ItemCache extends SyncedCache<Selector<String, FieldSelector<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, FieldSelector.FieldSelectorPatch<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>,
            Selector.SelectorPatch<String, FieldSelector<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, FieldSelector.FieldSelectorPatch<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>,
            Data<String, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>,
            Data.Patch<String, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>> {
        /**
         * Every data fetch and state change of the cache is passed to this source, so edits to
         * source.table show up on the next refresh.
         */
        final ItemSource source;

        ItemCache(ItemSource source) {
            this.source = source;
        }

        @Override
        protected Items createEmptyData() {
            return new Items();
        }

        /**
         * The empty state is the none selector, so a new cache selects nothing until a
         * subscriber's state is merged in.
         */
        @Override
        protected Selector createEmptyState() {
            return new Selector<>(new Selector.SelectorNone());
        }

        @Override
        protected Data.Patch applyChanges(Selector.SelectorPatch changes) {
            return source.applyChanges(changes);
        }

        @Override
        protected Data.Patch fetchData() {
            return source.fetch();
        }
    }

    // The side that holds the data: it hands out what the cache's state selects of its table
    static class ItemSource extends CacheSource<Selector<String, FieldSelector<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, FieldSelector.FieldSelectorPatch<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>,
            Selector.SelectorPatch<String, FieldSelector<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, FieldSelector.FieldSelectorPatch<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>,
            Data<String, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>,
            Data.Patch<String, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>> {
        /**
         * Rows are keyed by item key, then by field name. stored records each state handed to
         * storeState, in call order, so a test can read the latest one.
         */
        final Map<String, Map<String, String>> table = new HashMap<>();
        final List<Selector> stored = new ArrayList<>();

        @Override
        protected Items createEmptyData() {
            return new Items();
        }

        @Override
        protected Selector createEmptyState() {
            return new Selector<>(new Selector.SelectorNone());
        }

        @Override
        protected void storeState(Selector state) {
            stored.add(state);
        }

        /**
         * The state argument is not read, so this always returns every row of the table. Each cell
         * becomes an ObjectValue, and a field missing from a row is missing from the item.
         */
        @Override
        protected Items extractData(Selector state) {
            Items items = new Items();
            for (Map.Entry<String, Map<String, String>> row : table.entrySet()) {
                Fields fields = new Fields();
                for (Map.Entry<String, String> cell : row.getValue().entrySet())
                    fields.fields.put(cell.getKey(), new ObjectValue<>(cell.getValue()));
                items.items.put(row.getKey(), fields);
            }
            return items;
        }
    }

    /**
     * Each named field gets a BooleanSelector set to true. A repeated name collapses into one map
     * entry.
     */
    static FieldSelector<String, BooleanSelector<String>, BooleanSelector.BooleanPatch, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>> fields(String... names) {
        Map<String, BooleanSelector<String>> selectors = new HashMap<>();
        for (String name : names)
            selectors.put(name, new BooleanSelector<>(true));
        return new FieldSelector<>(selectors);
    }

    /**
     * The arguments alternate between item key and field selector. For example, set("a",
     * fields("name"), "b", fields("name", "color")) maps a to {name} and b to {name, color}. A
     * repeated key keeps its last selector, and an odd argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Selector set(Object... keysAndFields) {
        Map<String, Object> items = new HashMap<>();
        for (int i = 0; i < keysAndFields.length; i += 2)
            items.put((String) keysAndFields[i], keysAndFields[i + 1]);
        return new Selector<>(new Selector.SelectorSet(items));
    }

    static Selector all(FieldSelector fields) {
        return new Selector<>(new Selector.SelectorAll<>(fields));
    }

    /**
     * The set part is taken from a Selector built by set, through its selectorSet, and joined to
     * an all-items part that uses the given fields.
     */
    static Selector combined(FieldSelector fields, Object... keysAndFields) {
        return new Selector<>(new Selector.SelectorCombined<>(new Selector.SelectorAll<>(fields), set(keysAndFields).selectorSet));
    }

    // What a selector lets through of a change to every field of items a, b and c
    static TreeSet<String> covered(Selector selector) {
        // none is empty, and every holds name and color for each of a, b and c. So
        // none.diff(every) adds six fields, and projectAux keeps only the selected part of that
        // patch. For example, set("a", fields("name")) yields {"a.name"}.
        Items none = new Items();
        Items every = new Items();
        for (String item : Arrays.asList("a", "b", "c")) {
            Fields fields = new Fields();
            fields.fields.put("name", new ObjectValue<>(item + "-name"));
            fields.fields.put("color", new ObjectValue<>(item + "-color"));
            every.items.put(item, fields);
        }
        Data.Patch<String, io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>> patch = selector.projectAux(none.diff(every));
        // A TreeSet keeps the strings sorted, so assertEquals compares contents regardless of the
        // order of the underlying HashMaps.
        TreeSet<String> result = new TreeSet<>();
        for (Map.Entry<String, Data.Patch.ItemPatch<io.selrera.cache.field.Data.Patch<String, ObjectValue.ObjectValuePatch<String>>>> item : patch.items.entrySet())
            for (String field : item.getValue().update.payload.fields.keySet())
                result.add(item.getKey() + "." + field);
        return result;
    }

    /**
     * TreeMaps make the result independent of HashMap order. The wildcard patch type lets the same
     * helper read both Items and patched results.
     */
    static Map<String, Map<String, String>> values(Data<String, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>, ?> data) {
        Map<String, Map<String, String>> result = new TreeMap<>();
        for (Map.Entry<String, io.selrera.cache.field.Data<String, ObjectValue<String>, ObjectValue.ObjectValuePatch<String>>> item : data.items.entrySet()) {
            Map<String, String> fields = new TreeMap<>();
            for (Map.Entry<String, ObjectValue<String>> field : item.getValue().fields.entrySet())
                fields.put(field.getKey(), field.getValue().value);
            result.put(item.getKey(), fields);
        }
        return result;
    }

    /**
     * Null arguments leave the field out rather than storing null, so "no color" means the row has
     * no color field at all.
     */
    static Map<String, String> row(String name, String color) {
        Map<String, String> row = new HashMap<>();
        if (name != null)
            row.put("name", name);
        if (color != null)
            row.put("color", color);
        return row;
    }

    @Test
    public void stateGrownByMergeIsReachedByItsPatch() {
        // each state adds a selection of another shape, as subscribers come to a cache
        List<Selector> added = Arrays.asList(
                set("a", fields("name")),
                set("a", fields("color"), "b", fields("name")),
                all(fields("name")),
                set("c", fields("color")),
                combined(fields("color"), "b", fields("name")));
        // The loop walks the list, merging each selector into the state. At each step, the merge
        // must cover the union of everything added so far, and patching the old state toward the
        // merge must reach the same coverage.
        Selector state = new Selector<>(new Selector.SelectorNone());
        TreeSet<String> expected = new TreeSet<>();
        for (Selector selector : added) {
            Selector merged = state.merge(selector);
            expected.addAll(covered(selector));
            assertEquals(expected, covered(merged));

            // Applying the diff to the old state must give a selector whose own diff to the merge
            // is empty, not just one with equal coverage.
            Selector reached = state.applyChanges(state.diff(merged));
            assertEquals(state + " -> " + merged, expected, covered(reached));
            assertTrue(reached.diff(merged).isEmpty());
            // Applying the diff from the merge toward none must empty the selector.
            assertTrue(merged.applyChanges(merged.diff(new Selector<>(new Selector.SelectorNone()))).isEmpty());
            state = merged;
        }
        // By the end, the union covers all six fields, because all of name and the combined all of
        // color together reach every item. Subtracting all of color therefore leaves the three
        // names.
        assertEquals(new TreeSet<>(Arrays.asList("a.name", "b.name", "c.name")), covered(state.subtract(all(fields("color")))));
    }

    @Test
    public void dataDiffAppliedGivesTheOtherData() {
        // Between the two snapshots, a's name changes, b is removed and c appears with only a
        // color. The diff therefore has to carry a change, a removal and an addition.
        ItemSource source = new ItemSource();
        source.table.put("a", row("lamp", "red"));
        source.table.put("b", row("speaker", null));
        Items before = source.extractData(null);
        source.table.put("a", row("lamp 2", "red"));
        source.table.remove("b");
        source.table.put("c", row(null, "blue"));
        Items after = source.extractData(null);

        assertEquals(values(after), values(before.apply(before.diff(after))));
        // The reverse diff, taken after applying the patch, must also be empty. This also rules
        // out extra or leftover fields that values might hide.
        assertTrue(after.diff(before.apply(before.diff(after))).isEmpty());
    }

    @Test
    public void subscribersGetWhatTheirStateSelectsAndOnlyTheirChanges() {
        // The table holds a and b with both fields, and two subscribers select overlapping parts
        // of it: a's name, and every item's color.
        ItemSource source = new ItemSource();
        source.table.put("a", row("lamp", "red"));
        source.table.put("b", row("speaker", "blue"));
        ItemCache cache = new ItemCache(source);

        List<Map<String, Map<String, String>>> names = new ArrayList<>();
        List<Map<String, Map<String, String>>> colors = new ArrayList<>();
        SyncedCache.Subscriber nameOfA = new SyncedCache.Subscriber(set("a", fields("name")), (data, changes) -> names.add(values((Data) data)));
        SyncedCache.Subscriber allColors = new SyncedCache.Subscriber(all(fields("color")), (data, changes) -> colors.add(values((Data) data)));

        // Neither subscriber's callback runs during these updates; both lists stay empty, as the
        // checks that follow assert. The subscriber's data still holds only its own selection.
        cache.update(nameOfA, false);
        assertEquals(Map.of("a", Map.of("name", "lamp")), values((Data) nameOfA.getData()));
        cache.update(allColors, false);
        assertEquals(Map.of("a", Map.of("color", "red"), "b", Map.of("color", "blue")), values((Data) allColors.getData()));
        // the source now holds the merge of both states
        assertEquals(new TreeSet<>(Arrays.asList("a.color", "a.name", "b.color", "c.color")), covered(source.stored.get(source.stored.size() - 1)));
        assertTrue(names.isEmpty());

        // Only a's name changes, so only nameOfA is called back. allColors sees the same colors
        // and gets no call.
        source.table.put("a", row("lamp 2", "red"));
        cache.refresh();
        assertEquals(Arrays.asList(Map.of("a", Map.of("name", "lamp 2"))), names);
        assertTrue(colors.isEmpty());

        // Adding c changes only what all of color selects. The colors callback then receives its
        // full selection, including the unchanged a and b, while names stays at its single call.
        source.table.put("c", row("button", "green"));
        cache.refresh();
        assertEquals(Arrays.asList(Map.of("a", Map.of("color", "red"), "b", Map.of("color", "blue"), "c", Map.of("color", "green"))), colors);
        assertEquals(1, names.size());
    }
}
