/*
 * Maps each field key to its own per-field selector and lifts the selector operations (merge,
 * subtract, diff, applyChanges, projectAux) from single fields to the whole key set. Each
 * operation builds its result in a new HashMap and wraps it in a new instance rather than writing
 * into selectors. diff yields an add selector and a subtract selector, which applyChanges consumes
 * in that order. projectAux filters a Data.Patch down to the keys this selector holds, running
 * each Update delta through that field's selector.
 */
package io.selrera.cache.field;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.field.Data.Patch.FieldPatch;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public class FieldSelector<F, FS extends State<FS, FSP, FD, FDP>, FSP extends Changes, FD extends Mergeable<FD, FDP>, FDP extends Changes> implements State<FieldSelector<F, FS, FSP, FD, FDP>, FieldSelector.FieldSelectorPatch<F, FS, FSP, FD, FDP>, Data<F, FD, FDP>, Data.Patch<F, FDP>> {
    /**
     * Entries may hold empty selectors, for example after applyChanges, so emptiness has to be
     * tested with isEmpty rather than the map size.
     */
    public final Map<F, ? extends FS> selectors;

    public FieldSelector(Map<F, ? extends FS> selectors) {
        this.selectors = selectors;
    }

    /**
     * Union by key: keys in both are combined with the field selector's merge, and keys in only
     * one are copied over as they are.
     */
    public FieldSelector<F, FS, FSP, FD, FDP> merge(FieldSelector<F, FS, FSP, FD, FDP> other) {
        Map<F, FS> fields = new HashMap<>(selectors);
        for (Entry<F, ? extends FS> entry : other.selectors.entrySet())
            if (fields.containsKey(entry.getKey()))
                fields.put(entry.getKey(), fields.get(entry.getKey()).merge(entry.getValue()));
            else
                fields.put(entry.getKey(), entry.getValue());

        return new FieldSelector<F, FS, FSP, FD, FDP>(fields);
    }

    // Removes from each field selector what the other one selects; fields left empty are dropped.
    public FieldSelector<F, FS, FSP, FD, FDP> subtract(FieldSelector<F, FS, FSP, FD, FDP> other) {
        Map<F, FS> fields = new HashMap<>(selectors);
        for (Entry<F, ? extends FS> entry : other.selectors.entrySet())
            if (fields.containsKey(entry.getKey())) {
                FS intersection = fields.get(entry.getKey()).subtract(entry.getValue());
                if (!intersection.isEmpty())
                    fields.put(entry.getKey(), intersection);
                else
                    fields.remove(entry.getKey());
            }

        return new FieldSelector<F, FS, FSP, FD, FDP>(fields);
    }

    /**
     * Example with BooleanSelector fields: this {a:true, b:true} and other {a:false, c:true} give
     * add {c:true} and sub {a:true, b:true}. For a, o.subtract(true) is false and is dropped,
     * while true.subtract(false) stays true.
     */
    public FieldSelector.FieldSelectorPatch<F, FS, FSP, FD, FDP> diff(FieldSelector<F, FS, FSP, FD, FDP> other) {
        Map<F, FS> add = new HashMap<>();
        Map<F, FS> sub = new HashMap<>();
        for (Entry<F, ? extends FS> entry : selectors.entrySet()) {
            if (other.selectors.containsKey(entry.getKey())) {
                FS o = other.selectors.get(entry.getKey());
                // subtract removes the argument's selection, so this is o without what this one
                // selects.
                FS a = o.subtract(entry.getValue());
                // The reverse: what this one selects that o does not. Empty results in either
                // direction are kept out of both maps.
                FS s = entry.getValue().subtract(o);
                if (!a.isEmpty())
                    add.put(entry.getKey(), a);
                if (!s.isEmpty())
                    sub.put(entry.getKey(), s);
            } else
                sub.put(entry.getKey(), entry.getValue());
        }

        // Keys only in other go into add whole, so together with the loop above every key of
        // either side is covered.
        for (Entry<F, ? extends FS> entry : other.selectors.entrySet())
            if (!selectors.containsKey(entry.getKey()))
                add.put(entry.getKey(), entry.getValue());

        return new FieldSelectorPatch<F, FS, FSP, FD, FDP>(new FieldSelector<>(add), new FieldSelector<>(sub));
    }

    /**
     * Applying the earlier example's patch to {a:true, b:true} merges in c:true, then subtracts a
     * and b, giving {a:false, b:false, c:true}.
     */
    public FieldSelector<F, FS, FSP, FD, FDP> applyChanges(FieldSelectorPatch<F, FS, FSP, FD, FDP> patch) {
        Map<F, FS> fields = new HashMap<>(selectors);
        for (Entry<F, ? extends FS> entry : patch.add.selectors.entrySet())
            if (fields.containsKey(entry.getKey()))
                fields.put(entry.getKey(), fields.get(entry.getKey()).merge(entry.getValue()));
            else
                fields.put(entry.getKey(), entry.getValue());

        // Runs after the additions; keys missing here are skipped. A field emptied by subtraction
        // stays in the map, unlike in subtract.
        for (Entry<F, ? extends FS> entry : patch.subtract.selectors.entrySet())
            if (fields.containsKey(entry.getKey()))
                fields.put(entry.getKey(), fields.get(entry.getKey()).subtract(entry.getValue()));

        return new FieldSelector<>(fields);
    }

    /**
     * Keeps only patch entries whose key has a selector here, even an empty one. A Delete passes
     * unchanged, while an Update delta goes through that field's projectAux and is dropped if
     * nothing remains. Example: selectors {a:false, b:true} turn {a:Update, b:Update, c:Delete}
     * into {b:Update}, since a projects to empty and c has no selector.
     */
    public Data.Patch<F, FDP> projectAux(Data.Patch<F, FDP> patch) {
        Map<F, FieldPatch<FDP>> fields = new HashMap<>();
        for (Entry<F, Data.Patch.FieldPatch<FDP>> entry : patch.fields.entrySet())
            if (selectors.containsKey(entry.getKey())) {
                FS selector = selectors.get(entry.getKey());
                if (entry.getValue().type == FieldPatch.Type.DELETE)
                    fields.put(entry.getKey(), entry.getValue());
                else
                    Optional.of(selector.projectAux(entry.getValue().update.delta))
                            .filter(cs -> !cs.isEmpty())
                            .map(FieldPatch.Update<FDP>::new)
                            .map(FieldPatch<FDP>::new)
                            .ifPresent(fp -> fields.put(entry.getKey(), fp));
            }

        return new Data.Patch<>(fields);
    }

    @Override
    public boolean isEmpty() {
        // A map holding only empty selectors reports empty just like one with no keys, so a
        // selector reduced to nothing by applyChanges is treated the same.
        for (Entry<F, ? extends FS> entry : selectors.entrySet())
            if (!entry.getValue().isEmpty())
                return false;

        return true;
    }

    @Override
    public String toString() {
        return "Selector{fields=" + selectors + "}";
    }

    /**
     * Pairs the selection to add with the selection to remove. applyChanges merges add first and
     * then removes subtract.
     */
    public static class FieldSelectorPatch<F, FS extends State<FS, FSP, FD, FDP>, FSP extends Changes, FD extends Mergeable<FD, FDP>, FDP extends Changes> implements Changes {
        public final FieldSelector<F, FS, FSP, FD, FDP> add;
        public final FieldSelector<F, FS, FSP, FD, FDP> subtract;

        public FieldSelectorPatch(FieldSelector<F, FS, FSP, FD, FDP> add, FieldSelector<F, FS, FSP, FD, FDP> subtract) {
            this.add = add;
            this.subtract = subtract;
        }

        @Override
        public boolean isEmpty() {
            // Both halves use FieldSelector.isEmpty, so entries holding only empty selectors do
            // not make the patch non-empty.
            return add.isEmpty() && subtract.isEmpty();
        }

        @Override
        public String toString() {
            return "Patch{add=" + add + ", subtract=" + subtract + "}";
        }
    }
}
