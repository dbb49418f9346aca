/*
 * Keeps a keyed set of items that can be compared and patched. diff walks both maps and records,
 * per key, a Delete, an Update carrying the item's own diff, or an Update built by newItemPatch
 * for a key only the other side has. apply replays such a Patch onto a fresh instance: it keeps
 * untouched items, drops deleted keys and builds new ones with itemFromPatch. Subclasses supply
 * only those two conversions, and a.apply(a.diff(b)) always ends with exactly b's keys.
 */
package io.selrera.cache.set;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;

import java.util.HashMap;
import java.util.Map;

/**
 * Items are keyed by I, and each item is itself Mergeable, so per-item diffs and applies go
 * through the item's own diff and apply.
 */
public abstract class Data<I, ID extends Mergeable<ID, IDP>, IDP extends Changes> implements Mergeable<Data<I, ID, IDP>, Data.Patch<I, IDP>> {
    /**
     * Public and mutable; apply fills the new instance's map directly through this field.
     */
    public final Map<I, ID> items = new HashMap<>();

    @Override
    public Patch<I, IDP> diff(Data<I, ID, IDP> other) {
        Patch<I, IDP> diff = new Patch<>(new HashMap<I, Patch.ItemPatch<IDP>>());

        for (Map.Entry<I, ID> x : items.entrySet()) {
            if (other.items.containsKey(x.getKey())) {
                // The item diff runs from this side's item toward the other side's item, the same
                // direction apply later replays it.
                Changes p = x.getValue().diff(other.items.get(x.getKey()));
                // An unchanged item leaves no entry, so a key missing from the patch means keep as
                // is. The cast to IDP is unchecked.
                if (!p.isEmpty()) diff.items.put(x.getKey(), new Patch.ItemPatch<>(new Patch.ItemPatch.Update<>((IDP) p)));
            } else {
                // Example: this {a:1, b:2} against other {b:3, c:4} gives a→Delete here,
                // b→Update(diff of 2 to 3) above, and c→Update(newItemPatch(4)) below.
                diff.items.put(x.getKey(), new Patch.ItemPatch<IDP>(new Patch.ItemPatch.Delete()));
            }
        }

        for (Map.Entry<I, ID> x : other.items.entrySet()) {
            if (!items.containsKey(x.getKey())) {
                IDP d = newItemPatch(x.getValue());
                // A new item always gets an entry, even when its patch is empty, so apply creates
                // that key.
                diff.items.put(x.getKey(), new Patch.ItemPatch<>(new Patch.ItemPatch.Update<>(d)));
            }
        }

        return diff;
    }

    @Override
    public Data<I, ID, IDP> apply(final Patch<I, IDP> delta) {
        // The resulting state converts items the same way as this instance.
        Data<I, ID, IDP> state = new Data<I, ID, IDP>() {
            @Override
            protected ID itemFromPatch(IDP vdp) {
                return Data.this.itemFromPatch(vdp);
            }

            @Override
            protected IDP newItemPatch(ID r) {
                return Data.this.newItemPatch(r);
            }
        };

        for (Map.Entry<I, ID> x : items.entrySet()) {
            if (delta.items.containsKey(x.getKey())) {
                Patch.ItemPatch<IDP> p = delta.items.get(x.getKey());
                // A DELETE entry falls through without a put, which is how the key is dropped from
                // the result.
                if (p.type == Patch.ItemPatch.Type.UPDATE) {
                    state.items.put(x.getKey(), x.getValue().apply(p.update.payload));
                }
            } else {
                // A key that is not in the delta keeps the very same item object.
                state.items.put(x.getKey(), x.getValue());
            }
        }

        for (Map.Entry<I, Patch.ItemPatch<IDP>> x : delta.items.entrySet()) {
            // This covers keys this instance lacks: an UPDATE creates the item, and a DELETE for
            // an absent key is ignored.
            if (!items.containsKey(x.getKey())) {
                if (x.getValue().type == Patch.ItemPatch.Type.UPDATE) {
                    ID d = itemFromPatch(x.getValue().update.payload);
                    state.items.put(x.getKey(), d);
                }
            }
        }

        return state;
    }

    @Override
    public String toString() {
        return "Data{" +
                "items=" + items +
                '}';
    }

    /**
     * Builds a whole item from the patch that diff stored for a key only the other side had.
     */
    protected abstract ID itemFromPatch(IDP vdp);

    /**
     * Counterpart of itemFromPatch, used by diff to describe an item that the other side alone
     * holds.
     */
    protected abstract IDP newItemPatch(ID r);

    public static class Patch<I, IP extends Changes> implements Changes {
        public final Map<I, ItemPatch<IP>> items;

        public Patch(Map<I, ItemPatch<IP>> items) {
            this.items = items;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no keys; an entry whose item patch is empty still counts.
            return items.isEmpty();
        }

        @Override
        public String toString() {
            return "Patch{" +
                    "items=" + items +
                    '}';
        }

        /**
         * The constructor sets exactly one of deletion or update, and type records which one.
         */
        public static class ItemPatch<IP extends Changes> implements Changes {
            public final Type type;
            public final Delete deletion;
            public final Update<IP> update;

            public ItemPatch(Delete deletion) {
                type = Type.DELETE;
                this.deletion = deletion;
                this.update = null;
            }

            public ItemPatch(Update<IP> update) {
                type = Type.UPDATE;
                this.deletion = null;
                this.update = update;
            }

            @Override
            public boolean isEmpty() {
                // A Delete is never empty; an Update is empty only when its payload has no
                // changes.
                return type == Type.UPDATE && update.payload.isEmpty();
            }

            @Override
            public String toString() {
                return "ItemPatch{" +
                        "type=" + type +
                        ", delete=" + deletion +
                        ", update=" + update +
                        '}';
            }

            public static class Update<IP> {
                public final IP payload;

                public Update(IP payload) {
                    this.payload = payload;
                }

                @Override
                public String toString() {
                    return "Update{" +
                            "ipd=" + payload +
                            '}';
                }
            }

            public static class Delete {
                @Override
                public String toString() {
                    return "Delete{}";
                }
            }

            public enum Type {
                DELETE, UPDATE
            }
        }
    }
}
