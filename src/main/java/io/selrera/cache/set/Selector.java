/*
 * Tracks which parts of a keyed item collection are selected. The type tag picks one of four
 * shapes: nothing, a per-key map of item states, one item state applied to every key, or that
 * all-keys state plus per-key extras. add and remove compute union and difference case by case
 * over both operands' shapes. patchTo derives an add/subtract pair that apply replays as add then
 * remove, and filterPatch narrows a Data.Patch to what the selection covers by projecting each
 * item update through the matching item state. The State overrides route merge, subtract, diff,
 * applyChanges and projectAux to these methods, and no operation ever puts into an operand's map,
 * though results may share parts of an operand or be the operand itself.
 */
package io.selrera.cache.set;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;

import java.util.HashMap;
import java.util.Map;

public class Selector<I, IS extends State<IS, ISP, ID, IDP>, ISP extends Changes,
        ID extends Mergeable<ID, IDP>,
        IDP extends Changes> implements State<Selector<I, IS, ISP, ID, IDP>, Selector.SelectorPatch<I, IS, ISP, ID, IDP>, Data<I, ID, IDP>, Data.Patch<I, IDP>> {
    /**
     * Names which of the four variant fields is populated; every method branches on it for this
     * selector and, in binary operations, also for the other operand.
     */
    public enum Type {
        NONE,
        SET,
        ALL,
        COMBINED
    }

    /**
     * Set by the same constructor that sets the matching variant field, so the tag and the
     * populated field agree for the object's whole life.
     */
    public final Type type;

    /**
     * Each constructor fills only the field that matches type and nulls the other three, so code
     * must read only the field named by the tag.
     */
    public final SelectorNone selectorNone;
    public final SelectorSet<I, IS> selectorSet;
    public final SelectorAll<IS> selectorAll;
    public final SelectorCombined<I, IS> selectorCombined;

    /**
     * The shape is fixed at construction by which constructor is called; no method changes it, and
     * operations return new selectors instead.
     */
    public Selector(SelectorNone selectorNone) {
        this.type = Type.NONE;
        this.selectorNone = selectorNone;

        this.selectorSet = null;
        this.selectorAll = null;
        this.selectorCombined = null;
    }

    public Selector(SelectorSet<I, IS> selectorSet) {
        this.type = Type.SET;
        this.selectorSet = selectorSet;

        this.selectorNone = null;
        this.selectorAll = null;
        this.selectorCombined = null;
    }

    public Selector(SelectorAll<IS> selectorAll) {
        this.type = Type.ALL;
        this.selectorAll = selectorAll;

        this.selectorNone = null;
        this.selectorSet = null;
        this.selectorCombined = null;
    }

    public Selector(SelectorCombined<I, IS> selectorCombined) {
        this.type = Type.COMBINED;
        this.selectorCombined = selectorCombined;

        this.selectorNone = null;
        this.selectorSet = null;
        this.selectorAll = null;
    }

    // The State operations delegate to the selector operations below.
    @Override
    public Selector<I, IS, ISP, ID, IDP> merge(Selector<I, IS, ISP, ID, IDP> other) {
        return add(other);
    }

    @Override
    public Selector<I, IS, ISP, ID, IDP> subtract(Selector<I, IS, ISP, ID, IDP> other) {
        return remove(other);
    }

    @Override
    public SelectorPatch<I, IS, ISP, ID, IDP> diff(Selector<I, IS, ISP, ID, IDP> other) {
        return patchTo(other);
    }

    @Override
    public Selector<I, IS, ISP, ID, IDP> applyChanges(SelectorPatch<I, IS, ISP, ID, IDP> changes) {
        return apply(changes);
    }

    @Override
    public Data.Patch<I, IDP> projectAux(Data.Patch<I, IDP> aux) {
        // Narrows an item-level data patch to what this selection covers; the work is done in
        // filterPatch.
        return filterPatch(aux);
    }

    /**
     * Union of two selectors. NONE on either side returns the other operand unchanged. In the
     * COMBINED results built here, each per-key entry is reduced by an all-keys state before being
     * stored, and entries that become empty are dropped, so the set part holds only per-key extras
     * beyond a shared state rather than repeating it.
     */
    public Selector<I, IS, ISP, ID, IDP> add(Selector<I, IS, ISP, ID, IDP> other) {
        if(type == Type.NONE) {
            return other;
        } else if(type == Type.SET) {
            if(other.type == Type.NONE) {
                return this;
            } else if(other.type == Type.SET) {
                // Both SET: copy this map, then merge other's state into any shared key; keys
                // found on only one side are taken as they are.
                HashMap<I, IS> merged = new HashMap<>(selectorSet.itemFields);
                for(Map.Entry<I, ? extends IS> entry : other.selectorSet.itemFields.entrySet()) {
                    if(merged.containsKey(entry.getKey())) {
                        merged.put(entry.getKey(), merged.get(entry.getKey()).merge(entry.getValue()));
                    } else {
                        merged.put(entry.getKey(), entry.getValue());
                    }
                }
                return new Selector<>(new SelectorSet<>(merged));
            } else if(other.type == Type.ALL) {
                // SET plus ALL: each per-key state is reduced by the all-keys state, and if no key
                // keeps anything the ALL operand alone is the union. For example, with keys a and
                // b where only a selects something outside the ALL state, the result is COMBINED
                // with a set holding just a's remainder.
                Map<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(other.selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        split.put(entry.getKey(), subtracted);
                    }
                }
                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(other.selectorAll, new SelectorSet<>(split)));
                }
                return other;
            } else {
                // SET plus COMBINED: start from other's per-key extras, then fold in this
                // selector's entries reduced by other's all-keys state. The result stays COMBINED
                // even when that set comes out empty.
                Map<I, IS> split = new HashMap<>(other.selectorCombined.selectorSet.itemFields);
                for(Map.Entry<I, ? extends IS> entry : selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(other.selectorCombined.selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        if(split.containsKey(entry.getKey())) {
                            split.put(entry.getKey(), split.get(entry.getKey()).merge(subtracted));
                        } else {
                            split.put(entry.getKey(), subtracted);
                        }
                    }
                }
                // Other's all-keys part is reused as is; this selector only contributes per-key
                // remainders.
                return new Selector<>(new SelectorCombined<>(other.selectorCombined.selectorAll, new SelectorSet<>(split)));
            }
        } else if(type == Type.ALL) {
            if(other.type == Type.NONE) {
                return this;
            } else if(other.type == Type.SET) {
                // ALL plus SET mirrors SET plus ALL, but returns this selector itself when no key
                // has anything outside its all-keys state.
                Map<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : other.selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        split.put(entry.getKey(), subtracted);
                    }
                }

                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(selectorAll, new SelectorSet<>(split)));
                } else {
                    return this;
                }
            } else if(other.type == Type.ALL) {
                // Both ALL: the union is one merged all-keys state.
                IS combined =  selectorAll.itemState.merge(other.selectorAll.itemState);
                return new Selector<>(new SelectorAll<>(combined));
            } else {
                // ALL plus COMBINED: other's extras are reduced by this selector's all-keys state
                // only, then the two all-keys states are merged; with no remainder left the result
                // collapses to a plain ALL.
                Map<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : other.selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        split.put(entry.getKey(), subtracted);
                    }
                }
                IS combined = selectorAll.itemState.merge(other.selectorCombined.selectorAll.itemState);
                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(new SelectorAll<>(combined), new SelectorSet<>(split)));
                } else {
                    return new Selector<>(new SelectorAll<>(combined));
                }
            }
        } else {
            if(other.type == Type.NONE) {
                return this;
            } else if(other.type == Type.SET) {
                // COMBINED plus SET: keep this selector's extras and merge in other's entries
                // reduced by this all-keys state; the all-keys part is kept unchanged.
                HashMap<I, IS> split = new HashMap<>(selectorCombined.selectorSet.itemFields);
                for(Map.Entry<I, ? extends IS> entry : other.selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(selectorCombined.selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        if(split.containsKey(entry.getKey())) {
                            split.put(entry.getKey(), split.get(entry.getKey()).merge(subtracted));
                        } else {
                            split.put(entry.getKey(), subtracted);
                        }
                    }
                }
                return new Selector<>(new SelectorCombined<>(selectorCombined.selectorAll, new SelectorSet<>(split)));
            } else if(other.type == Type.ALL) {
                // COMBINED plus ALL: this selector's extras are reduced by other's all-keys state,
                // the two all-keys states are merged, and the result falls back to ALL if no extra
                // survives.
                HashMap<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(other.selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        split.put(entry.getKey(), subtracted);
                    }
                }
                IS combined = other.selectorAll.itemState.merge(selectorCombined.selectorAll.itemState);
                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(new SelectorAll<>(combined), new SelectorSet<>(split)));
                } else {
                    return new Selector<>(new SelectorAll<>(combined));
                }
            } else {
                // Both COMBINED: each side's extras are reduced by the opposite side's all-keys
                // state, the remainders are merged per key, and the two all-keys states are
                // merged. This branch returns COMBINED even if the set comes out empty.
                HashMap<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(other.selectorCombined.selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        split.put(entry.getKey(), subtracted);
                    }
                }
                for(Map.Entry<I, ? extends IS> entry : other.selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS subtracted = entry.getValue().subtract(selectorCombined.selectorAll.itemState);
                    if(!subtracted.isEmpty()) {
                        if(split.containsKey(entry.getKey())) {
                            split.put(entry.getKey(), subtracted.merge(split.get(entry.getKey())));
                        } else {
                            split.put(entry.getKey(), subtracted);
                        }
                    }
                }
                IS combined = selectorCombined.selectorAll.itemState.merge(other.selectorCombined.selectorAll.itemState);
                return new Selector<>(new SelectorCombined<>(new SelectorAll<>(combined), new SelectorSet<>(split)));
            }
        }
    }

    /**
     * Difference of two selectors. Per-key states are subtracted only where both sides hold the
     * key, and other's all-keys part is subtracted only from this selector's all-keys part.
     * Other's all-keys state is never applied against this selector's per-key entries, nor other's
     * per-key entries against this all-keys state. Whatever remains is returned in the smallest
     * shape that holds it, down to NONE.
     */
    public Selector<I, IS, ISP, ID, IDP> remove(Selector<I, IS, ISP, ID, IDP> other) {
        // Nothing selected stays nothing, whatever is removed.
        if(type == Type.NONE) {
            return this;
        } else if(type == Type.SET) {
            if(other.type == Type.NONE) {
                return this;
            } else if(other.type == Type.SET) {
                // Both SET: keys absent from other keep their state, a key whose difference is
                // empty is dropped, and if no key remains the result is NONE rather than an empty
                // SET.
                Map<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorSet.itemFields.entrySet()) {
                    IS is = entry.getValue();
                    if(other.selectorSet.itemFields.containsKey(entry.getKey())) {
                        is = is.subtract(other.selectorSet.itemFields.get(entry.getKey()));
                    }

                    if(!is.isEmpty()) {
                        split.put(entry.getKey(), is);
                    }
                }

                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorSet<>(split));
                } else {
                    return new Selector<>(new SelectorNone());
                }
            } else if(other.type == Type.ALL) {
                // Other's all-keys state is not subtracted from per-key entries here, so this
                // selector comes back unchanged.
                return this;
            } else {
                // Only other's per-key extras are subtracted; other's all-keys part plays no role,
                // and the rest matches the SET-minus-SET branch.
                Map<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorSet.itemFields.entrySet()) {
                    IS is = entry.getValue();
                    if(other.selectorCombined.selectorSet.itemFields.containsKey(entry.getKey())) {
                        is = is.subtract(other.selectorCombined.selectorSet.itemFields.get(entry.getKey()));
                    }

                    if(!is.isEmpty()) {
                        split.put(entry.getKey(), is);
                    }
                }

                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorSet<>(split));
                } else {
                    return new Selector<>(new SelectorNone());
                }
            }
        } else if(type == Type.ALL) {
            if(other.type == Type.NONE) {
                return this;
            } else if(other.type == Type.SET) {
                // Per-key entries are not subtracted from an all-keys state, so this selector is
                // returned as is.
                return this;
            } else if(other.type == Type.ALL) {
                // Both ALL: the state difference, or NONE when nothing remains.
                IS subtracted = selectorAll.itemState.subtract(other.selectorAll.itemState);
                if(!subtracted.isEmpty()) {
                    return new Selector<>(new SelectorAll<>(subtracted));
                } else {
                    return new Selector<>(new SelectorNone());
                }
            } else {
                // Against COMBINED only the two all-keys parts are compared; other's per-key
                // extras are ignored.
                IS subtracted = selectorAll.itemState.subtract(other.selectorCombined.selectorAll.itemState);
                if(!subtracted.isEmpty()) {
                    return new Selector<>(new SelectorAll<>(subtracted));
                } else {
                    return new Selector<>(new SelectorNone());
                }
            }
        } else {
            if(other.type == Type.NONE) {
                return this;
            } else if(other.type == Type.SET) {
                // COMBINED minus SET: subtract from the extras only, keeping the all-keys part as
                // it is.
                Map<I, IS> split = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS is = entry.getValue();
                    if(other.selectorSet.itemFields.containsKey(entry.getKey())) {
                        is = is.subtract(other.selectorSet.itemFields.get(entry.getKey()));
                    }

                    if(!is.isEmpty()) {
                        split.put(entry.getKey(), is);
                    }
                }
                if(!split.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(selectorCombined.selectorAll, new SelectorSet<>(split)));
                } else {
                    // No extras left: the kept all-keys part is returned alone as a plain ALL.
                    return new Selector<>(selectorCombined.selectorAll);
                }
            } else if(other.type == Type.ALL) {
                // COMBINED minus ALL: subtract from the all-keys part only; the extras are kept
                // unchanged and become a plain SET if the all-keys part empties.
                IS subtracted = selectorCombined.selectorAll.itemState.subtract(other.selectorAll.itemState);
                if(!subtracted.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(new SelectorAll<>(subtracted), selectorCombined.selectorSet));
                } else {
                    return new Selector<>(selectorCombined.selectorSet);
                }
            } else {
                // Both COMBINED: the all-keys parts and the per-key parts are subtracted
                // independently of each other.
                IS subtractedAll = selectorCombined.selectorAll.itemState.subtract(other.selectorCombined.selectorAll.itemState);
                Map<I, IS> subtractedSet = new HashMap<>();
                for(Map.Entry<I, ? extends IS> entry : selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS is = entry.getValue();
                    if(other.selectorCombined.selectorSet.itemFields.containsKey(entry.getKey())) {
                        is = is.subtract(other.selectorCombined.selectorSet.itemFields.get(entry.getKey()));
                    }

                    if(!is.isEmpty()) {
                        subtractedSet.put(entry.getKey(), is);
                    }
                }

                // The four empty/non-empty outcomes pick COMBINED, ALL, SET or NONE; for example,
                // an empty all-keys difference with some key still holding an extra gives a plain
                // SET of those extras.
                if(!subtractedAll.isEmpty() && !subtractedSet.isEmpty()) {
                    return new Selector<>(new SelectorCombined<>(new SelectorAll<>(subtractedAll), new SelectorSet<>(subtractedSet)));
                } else if(!subtractedAll.isEmpty()) {
                    return new Selector<>(new SelectorAll<>(subtractedAll));
                } else if(!subtractedSet.isEmpty()) {
                    return new Selector<>(new SelectorSet<>(subtractedSet));
                } else {
                    return new Selector<>(new SelectorNone());
                }
            }
        }
    }

    @Override
    public String toString() {
        // The text names the tag and only the populated variant, so null fields are never printed.
        switch(type) {
            case NONE: {
                return "Selector{type=" + type + ", selectorNone=" + selectorNone + "}";
            }
            case SET: {
                return "Selector{type=" + type + ", selectorSet=" + selectorSet + "}";
            }
            case ALL: {
                return "Selector{type=" + type + ", selectorAll=" + selectorAll + "}";
            }
            case COMBINED: {
                return "Selector{type=" + type + ", selectorCombined=" + selectorCombined + "}";
            }
            // Reached only if Type gains a constant that has no case here.
            default: return "Selector{type=" + type + "}";
        }
    }

    /**
     * Change between two selectors: add is unioned in first and subtract is then removed from the
     * result, as apply does. patchTo always fills both halves with a selector, using NONE for a
     * half with nothing in it.
     */
    public static class SelectorPatch<I, IS extends State<IS, ISP, D, DP>, ISP extends Changes, D extends Mergeable<D, DP>, DP extends Changes> implements Changes {
        public final Selector<I, IS, ISP, D, DP> add;
        public final Selector<I, IS, ISP, D, DP> subtract;

        public SelectorPatch(Selector<I, IS, ISP, D, DP> add, Selector<I, IS, ISP, D, DP> subtract) {
            this.add = add;
            this.subtract = subtract;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when neither half selects anything; reads both halves, so neither may be
            // null.
            return add.isEmpty() && subtract.isEmpty();
        }

        @Override
        public String toString() {
            return "Patch{add=" + add + ", subtract=" + subtract + "}";
        }
    }


    /**
     * Variant with no data, standing for an empty selection.
     */
    public static class SelectorNone {
        @Override
        public String toString() {
            return "SelectorNone{}";
        }
    }
    /**
     * Variant mapping each selected key to the state selected for that key; keys absent from the
     * map are not selected.
     */
    public static class SelectorSet<I, IS> {
        /**
         * Held by reference as passed in; the selector methods only read it and copy it into a new
         * map before building a changed one.
         */
        public final Map<I, ? extends IS> itemFields;

        public SelectorSet(Map<I, ? extends IS> itemFields) {
            this.itemFields = itemFields;
        }

        @Override
        public String toString() {
            return "SelectorSet{itemFields=" + itemFields + "}";
        }
    }

    /**
     * Variant applying one item state to every key; filterPatch uses it for every key of a patch,
     * with no per-key lookup.
     */
    public static class SelectorAll<IS> {
        public final IS itemState;

        public SelectorAll(IS itemState) {
            this.itemState = itemState;
        }

        @Override
        public String toString() {
            return "SelectorAll{is=" + itemState + "}";
        }
    }

    /**
     * Variant pairing an all-keys state with per-key extras; a key's effective state is the
     * all-keys state merged with its extra, as filterPatch computes it.
     */
    public static class SelectorCombined<I, IS> {
        public final SelectorAll<IS> selectorAll;
        public final SelectorSet<I, IS> selectorSet;

        public SelectorCombined(SelectorAll<IS> selectorAll, SelectorSet<I, IS> selectorSet) {
            this.selectorAll = selectorAll;
            this.selectorSet = selectorSet;
        }

        @Override
        public String toString() {
            return "SelectorCombined{" +
                    "selectorAll=" + selectorAll +
                    ", selectorSet=" + selectorSet +
                    '}';
        }
    }

    /**
     * Diff from this selector to next, returned as an add half and a subtract half that apply
     * replays on this selector in that order. Per-key states are diffed in both directions with
     * subtract, keys on one side only go wholly into add or subtract, and an empty half becomes
     * NONE. When the shapes differ, an all-keys part or a set part with no counterpart on the
     * other side is carried whole into add or subtract.
     */
    public SelectorPatch<I, IS, ISP, ID, IDP> patchTo(Selector<I, IS, ISP, ID, IDP> next) {
        if(type == Type.NONE) {
            // From NONE everything in next must be added and nothing removed.
            return new SelectorPatch<>(next, new Selector<>(new SelectorNone()));
        } else if(type == Type.SET) {
            if(next.type == Type.NONE) {
                // Going to NONE removes the whole current selection.
                return new SelectorPatch<>(new Selector<>(new SelectorNone()), this);
            } else if(next.type == Type.SET) {
                // Both SET, for example this has keys a and b and next has a and c. b goes whole
                // into the subtract map, c goes whole into the add map, and a contributes
                // next-minus-this to add and this-minus-next to subtract, each only if non-empty.
                HashMap<I, IS> patchAdd = new HashMap<>();
                HashMap<I, IS> patchDel = new HashMap<>();
                for(Map.Entry<I, ? extends IS> merged : selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(next.selectorSet.itemFields.containsKey(merged.getKey())) {
                        IS nextState = next.selectorSet.itemFields.get(merged.getKey());

                        IS add = nextState.subtract(state);
                        IS subtract = state.subtract(nextState);

                        if(!add.isEmpty()) {
                            patchAdd.put(merged.getKey(), add);
                        }

                        if(!subtract.isEmpty()) {
                            patchDel.put(merged.getKey(), subtract);
                        }
                    } else {
                        patchDel.put(merged.getKey(), state);
                    }
                }

                // Second pass picks up keys only next holds; shared keys were already handled
                // above.
                for(Map.Entry<I, ? extends IS> merged : next.selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(!selectorSet.itemFields.containsKey(merged.getKey())) {
                        patchAdd.put(merged.getKey(), state);
                    }
                }
                Selector<I, IS, ISP, ID, IDP> add = patchAdd.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchAdd));
                Selector<I, IS, ISP, ID, IDP> subtract = patchDel.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchDel));
                return new SelectorPatch<>(add, subtract);
            } else if(next.type == Type.ALL) {
                // SET to ALL: add is next itself, and subtract keeps per key only what the current
                // state selects beyond next's all-keys state, since the union with next would
                // otherwise still hold that part as an extra.
                Map<I, IS> patchDel = new HashMap<>();
                for(Map.Entry<I, ? extends IS> merged : selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue().subtract(next.selectorAll.itemState);
                    if(!state.isEmpty()) {
                        patchDel.put(merged.getKey(), state);
                    }
                }
                Selector<I, IS, ISP, ID, IDP> add = next;
                Selector<I, IS, ISP, ID, IDP> subtract = patchDel.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchDel));

                return new SelectorPatch<>(add, subtract);
            } else {
                // SET to COMBINED: the per-key diff runs against next's extras, exactly as in SET
                // to SET.
                HashMap<I, IS> patchAdd = new HashMap<>();
                HashMap<I, IS> patchDel = new HashMap<>();
                for(Map.Entry<I, ? extends IS> merged : selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(next.selectorCombined.selectorSet.itemFields.containsKey(merged.getKey())) {
                        IS nextState = next.selectorCombined.selectorSet.itemFields.get(merged.getKey());

                        IS add = nextState.subtract(state);
                        IS subtract = state.subtract(nextState);

                        if(!add.isEmpty()) {
                            patchAdd.put(merged.getKey(), add);
                        }

                        if(!subtract.isEmpty()) {
                            patchDel.put(merged.getKey(), subtract);
                        }
                    } else {
                        patchDel.put(merged.getKey(), state);
                    }
                }

                for(Map.Entry<I, ? extends IS> merged : next.selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(!selectorSet.itemFields.containsKey(merged.getKey())) {
                        patchAdd.put(merged.getKey(), state);
                    }
                }
                // add always carries next's all-keys part, alone as ALL when no key needs adding
                // and as COMBINED otherwise.
                Selector<I, IS, ISP, ID, IDP> add = patchAdd.isEmpty() ? new Selector<>(next.selectorCombined.selectorAll) : new Selector<>(new SelectorCombined<>(next.selectorCombined.selectorAll, new SelectorSet<>(patchAdd)));
                Selector<I, IS, ISP, ID, IDP> subtract = patchDel.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchDel));
                return new SelectorPatch<>(add, subtract);
            }
        } else if(type == Type.ALL) {
            if(next.type == Type.NONE) {
                return new SelectorPatch<>(new Selector<>(new SelectorNone()), this);
            } else if(next.type == Type.SET) {
                // ALL to SET: next's entries are unioned in and the current all-keys state is
                // removed whole.
                return new SelectorPatch<>(next, this);
            } else if(next.type == Type.ALL) {
                // Both ALL: two-way difference of the all-keys states, each empty side becoming
                // NONE.
                IS add = next.selectorAll.itemState.subtract(selectorAll.itemState);
                IS subtract = selectorAll.itemState.subtract(next.selectorAll.itemState);

                Selector<I, IS, ISP, ID, IDP> added = add.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorAll<>(add));
                Selector<I, IS, ISP, ID, IDP> removed = subtract.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorAll<>(subtract));
                return new SelectorPatch<>(added, removed);
            } else {
                // ALL to COMBINED: the all-keys states are diffed in both directions, and next's
                // extras go whole into add.
                IS add = next.selectorCombined.selectorAll.itemState.subtract(selectorAll.itemState);
                IS subtract = selectorAll.itemState.subtract(next.selectorCombined.selectorAll.itemState);

                // If the added all-keys difference is empty, add is next's extras alone as a plain
                // SET; otherwise it is COMBINED with that difference.
                Selector<I, IS, ISP, ID, IDP> added = add.isEmpty() ? new Selector<>(next.selectorCombined.selectorSet) : new Selector<>(new SelectorCombined<>(new SelectorAll<>(add), next.selectorCombined.selectorSet));
                Selector<I, IS, ISP, ID, IDP> removed = subtract.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorAll<>(subtract));
                return new SelectorPatch<>(added, removed);
            }
        } else {
            if(next.type == Type.NONE) {
                return new SelectorPatch<>(new Selector<>(new SelectorNone()), this);
            } else if(next.type == Type.SET) {
                // COMBINED to SET: this selector's extras are diffed per key against next's
                // entries, as in SET to SET.
                Map<I, IS> patchAdd = new HashMap<>();
                Map<I, IS> patchDel = new HashMap<>();
                for(Map.Entry<I, ? extends IS> merged : selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(next.selectorSet.itemFields.containsKey(merged.getKey())) {
                        IS nextState = next.selectorSet.itemFields.get(merged.getKey());

                        IS add = nextState.subtract(state);
                        IS subtract = state.subtract(nextState);

                        if(!add.isEmpty()) {
                            patchAdd.put(merged.getKey(), add);
                        }

                        if(!subtract.isEmpty()) {
                            patchDel.put(merged.getKey(), subtract);
                        }
                    } else {
                        patchDel.put(merged.getKey(), state);
                    }
                }

                for(Map.Entry<I, ? extends IS> merged : next.selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(!selectorCombined.selectorSet.itemFields.containsKey(merged.getKey())) {
                        patchAdd.put(merged.getKey(), state);
                    }
                }

                Selector<I, IS, ISP, ID, IDP> add = patchAdd.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchAdd));
                // The current all-keys part always goes into subtract because next has none; with
                // no per-key deletions it is subtracted alone as ALL.
                Selector<I, IS, ISP, ID, IDP> subtract = patchDel.isEmpty() ? new Selector<>(selectorCombined.selectorAll) : new Selector<>(new SelectorCombined<>(selectorCombined.selectorAll, new SelectorSet<>(patchDel)));
                return new SelectorPatch<>(add, subtract);
            } else if(next.type == Type.ALL) {
                // COMBINED to ALL: the all-keys states are diffed, and the current extras always
                // go whole into removed because next has none.
                IS add = next.selectorAll.itemState.subtract(selectorCombined.selectorAll.itemState);
                IS subtract = selectorCombined.selectorAll.itemState.subtract(next.selectorAll.itemState);
                Selector<I, IS, ISP, ID, IDP> added = add.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorAll<>(add));
                // With no all-keys difference to remove, removed is the current extras alone as a
                // plain SET.
                Selector<I, IS, ISP, ID, IDP> removed = subtract.isEmpty() ? new Selector<>(selectorCombined.selectorSet) : new Selector<>(new SelectorCombined<>(new SelectorAll<>(subtract), selectorCombined.selectorSet));
                return new SelectorPatch<>(added, removed);
            } else {
                // Both COMBINED: the all-keys parts and the per-key extras are diffed separately
                // and reassembled below.
                IS add = next.selectorCombined.selectorAll.itemState.subtract(selectorCombined.selectorAll.itemState);
                IS subtract = selectorCombined.selectorAll.itemState.subtract(next.selectorCombined.selectorAll.itemState);

                Map<I, IS> patchAdd = new HashMap<>();
                Map<I, IS> patchDel = new HashMap<>();
                for(Map.Entry<I, ? extends IS> merged : selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(next.selectorCombined.selectorSet.itemFields.containsKey(merged.getKey())) {
                        IS nextState = next.selectorCombined.selectorSet.itemFields.get(merged.getKey());

                        IS entryAdd = nextState.subtract(state);
                        IS entrySubtract = state.subtract(nextState);

                        if(!entryAdd.isEmpty()) {
                            patchAdd.put(merged.getKey(), entryAdd);
                        }

                        if(!entrySubtract.isEmpty()) {
                            patchDel.put(merged.getKey(), entrySubtract);
                        }
                    } else {
                        patchDel.put(merged.getKey(), state);
                    }
                }

                for(Map.Entry<I, ? extends IS> merged : next.selectorCombined.selectorSet.itemFields.entrySet()) {
                    IS state = merged.getValue();
                    if(!selectorCombined.selectorSet.itemFields.containsKey(merged.getKey())) {
                        patchAdd.put(merged.getKey(), state);
                    }
                }

                // Each half takes its shape from which parts are non-empty: both give COMBINED,
                // only the all-keys difference gives ALL, only per-key entries give SET, and
                // neither gives NONE. The removed half below follows the same four-way choice.
                Selector<I, IS, ISP, ID, IDP> added =
                        add.isEmpty() ? (
                                patchAdd.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchAdd))
                        ) : patchAdd.isEmpty() ? new Selector<>(new SelectorAll<>(add)) : new Selector<>(new SelectorCombined<>(new SelectorAll<>(add), new SelectorSet<>(patchAdd))
                        );
                Selector<I, IS, ISP, ID, IDP> removed =
                        subtract.isEmpty() ? (
                                patchDel.isEmpty() ? new Selector<>(new SelectorNone()) : new Selector<>(new SelectorSet<>(patchDel))
                        ) : patchDel.isEmpty() ? new Selector<>(new SelectorAll<>(subtract)) : new Selector<>(new SelectorCombined<>(new SelectorAll<>(subtract), new SelectorSet<>(patchDel)));
                return new SelectorPatch<>(added, removed);
            }
        }
    }

    /**
     * Narrows a data patch to the items and item parts this selection covers. DELETE item patches
     * for covered keys pass through unchanged, while update payloads go through the key's
     * effective item state's projectAux and are dropped if the projection is empty. A NONE
     * selector matches no branch and yields an empty patch.
     */
    public Data.Patch<I, IDP> filterPatch(Data.Patch<I, IDP> patch) {
        HashMap<I, Data.Patch.ItemPatch<IDP>> filteredPatch = new HashMap<>();
        // SET: only keys present in the map are considered; patches for any other key are left out
        // of the result.
        if(type == Type.SET) {
            for(Map.Entry<I, Data.Patch.ItemPatch<IDP>> entry : patch.items.entrySet()) {
                if(selectorSet.itemFields.containsKey(entry.getKey())) {
                    IS state = selectorSet.itemFields.get(entry.getKey());
                    // Deletes are passed on without projection, whatever state is selected for the
                    // key.
                    if(entry.getValue().type == Data.Patch.ItemPatch.Type.DELETE) {
                        filteredPatch.put(entry.getKey(), entry.getValue());
                    } else {
                        IDP itemUpdate = state.projectAux(entry.getValue().update.payload);
                        if(!itemUpdate.isEmpty()) {
                            filteredPatch.put(entry.getKey(), new Data.Patch.ItemPatch<>(new Data.Patch.ItemPatch.Update<>(itemUpdate)));
                        }
                    }
                }
            }
        } else if(type == Type.ALL) {
            // ALL: every key of the patch is covered, and each update is projected with the same
            // state.
            IS state = selectorAll.itemState;
            for(Map.Entry<I, Data.Patch.ItemPatch<IDP>> entry : patch.items.entrySet()) {
                if(entry.getValue().type == Data.Patch.ItemPatch.Type.DELETE) {
                    filteredPatch.put(entry.getKey(), entry.getValue());
                } else {
                    IDP itemUpdate = state.projectAux(entry.getValue().update.payload);
                    if(!itemUpdate.isEmpty()) {
                        filteredPatch.put(entry.getKey(), new Data.Patch.ItemPatch<>(new Data.Patch.ItemPatch.Update<>(itemUpdate)));
                    }
                }
            }
        } else if(type == Type.COMBINED) {
            IS state = selectorCombined.selectorAll.itemState;
            for(Map.Entry<I, Data.Patch.ItemPatch<IDP>> entry : patch.items.entrySet()) {
                // Effective state per key: the all-keys state, merged with that key's extra when
                // one exists. For example, key a with an extra projects through the all-keys state
                // merged with a's extra, while key b without one uses the all-keys state alone.
                IS itemState = state;
                if(selectorCombined.selectorSet.itemFields.containsKey(entry.getKey())) {
                    itemState = itemState.merge(selectorCombined.selectorSet.itemFields.get(entry.getKey()));
                }
                if(entry.getValue().type == Data.Patch.ItemPatch.Type.DELETE) {
                    filteredPatch.put(entry.getKey(), entry.getValue());
                } else {
                    IDP itemUpdate = itemState.projectAux(entry.getValue().update.payload);
                    if(!itemUpdate.isEmpty()) {
                        filteredPatch.put(entry.getKey(), new Data.Patch.ItemPatch<>(new Data.Patch.ItemPatch.Update<>(itemUpdate)));
                    }
                }
            }
        }
        // Results are collected in a fresh map, so the incoming patch's map is never written to.
        return new Data.Patch<>(filteredPatch);
    }

    /**
     * Replays a patch from patchTo: the add half is unioned in first, then the subtract half is
     * removed from that union; applyChanges relies on this order.
     */
    public Selector apply(SelectorPatch patch) {
        return add(patch.add).remove(patch.subtract);
    }

    /**
     * A selection is empty when it selects nothing for any key.
     */
    @Override
    public boolean isEmpty() {
        if(type == Type.NONE) {
            return true;
        } else if(type == Type.SET) {
            // A SET counts as empty when every entry is empty, which includes a map with no
            // entries.
            for(Map.Entry<I, ? extends IS> itemEntry : selectorSet.itemFields.entrySet()) {
                if(!itemEntry.getValue().isEmpty()) {
                    return false;
                }
            }
            return true;
        } else if(type == Type.ALL) {
            return selectorAll.itemState.isEmpty();
        } else {
            // COMBINED is empty only if every extra and the all-keys state are empty.
            for(Map.Entry<I, ? extends IS> itemEntry : selectorCombined.selectorSet.itemFields.entrySet()) {
                if(!itemEntry.getValue().isEmpty()) {
                    return false;
                }
            }
            return selectorCombined.selectorAll.itemState.isEmpty();
        }
    }
}
