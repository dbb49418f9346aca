/*
 * Holds a map from field keys to field values and works out and applies per-field patches between
 * two such maps. diff walks both maps and records, per key, a Delete for a field only in this
 * data, or an Update wrapping either the field's own diff or, for a field only in the other data,
 * the delta from createFieldPatch. Empty deltas are left out. apply reverses those cases into a
 * fresh instance, using createField to turn an Update for an absent key into a field. Subclasses
 * supply the two conversions between a field value and its delta.
 */
package io.selrera.cache.field;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.Data.Patch.FieldPatch;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public abstract class Data<F, FD extends Mergeable<FD, FDP>, FDP extends Changes> implements Mergeable<Data<F, FD, FDP>, Data.Patch<F, FDP>> {
    /**
     * The map passed to the second constructor is stored as given, not copied, so changes made
     * through either reference are seen by both.
     */
    public final Map<F, FD> fields;

    public Data() {
        this.fields = new HashMap<>();
    }

    public Data(Map<F, FD> fields) {
        this.fields = fields;
    }

    /**
     * Example: this {a:x} and other {a:x2, b:y} give a: Update(x.diff(x2)) if that delta is not
     * empty, and b: Update(createFieldPatch(y)). A key only in this, say c, would get a Delete.
     */
    public Patch<F, FDP> diff(Data<F, FD, FDP> other) {
        Patch<F, FDP> patch = new Patch<>(new HashMap<>());
        for (Entry<F, FD> entry : fields.entrySet())
            if (other.fields.containsKey(entry.getKey()))
                Optional.of(entry.getValue().diff(other.fields.get(entry.getKey())))
                        .filter(cs -> !cs.isEmpty())
                        .map(FieldPatch.Update<FDP>::new)
                        .map(FieldPatch<FDP>::new)
                        .ifPresent(fp -> patch.fields.put(entry.getKey(), fp));
            else
                patch.fields.put(entry.getKey(), new FieldPatch<FDP>(new FieldPatch.Delete()));

        // The second pass covers only keys missing from this data, because keys in both were
        // handled above.
        for (Entry<F, FD> entry : other.fields.entrySet())
            if (!fields.containsKey(entry.getKey()))
                Optional.of(createFieldPatch(entry.getValue()))
                        .filter(cs -> !cs.isEmpty())
                        .map(FieldPatch.Update<FDP>::new)
                        .map(FieldPatch<FDP>::new)
                        .ifPresent(fp -> patch.fields.put(entry.getKey(), fp));

        return patch;
    }

    public Data<F, FD, FDP> apply(Patch<F, FDP> patch) {
        // The anonymous subclass forwards both conversions to this instance so the result can
        // itself be diffed and patched. Its fields map is a new HashMap, so this data's map is not
        // written to.
        Data<F, FD, FDP> data = new Data<F, FD, FDP>() {
            @Override
            protected FDP createFieldPatch(FD field) {
                return Data.this.createFieldPatch(field);
            }

            @Override
            protected FD createField(FDP fp) {
                return Data.this.createField(fp);
            }
        };

        for (Entry<F, FD> entry : fields.entrySet())
            if (patch.fields.containsKey(entry.getKey())) {
                FieldPatch<FDP> fp = patch.fields.get(entry.getKey());
                // A patched key whose entry is a Delete is simply not copied, which removes it
                // from the result.
                if (fp.type == FieldPatch.Type.UPDATE)
                    data.fields.put(entry.getKey(), entry.getValue().apply(fp.update.delta));
            } else {
                // Unpatched fields are carried over by reference, so the result and the source
                // share those values.
                data.fields.put(entry.getKey(), entry.getValue());
            }

        // Only Update entries for keys absent here create new fields. A Delete for a key that was
        // never present has nothing to remove and is ignored.
        for (Entry<F, FieldPatch<FDP>> entry : patch.fields.entrySet())
            if (!fields.containsKey(entry.getKey()) && entry.getValue().type == FieldPatch.Type.UPDATE) {
                FD value = createField(entry.getValue().update.delta);
                data.fields.put(entry.getKey(), value);
            }

        return data;
    }

    @Override
    public String toString() {
        return "Data{fields=" + fields + "}";
    }

    protected abstract FDP createFieldPatch(FD field);

    protected abstract FD createField(FDP fp);

    public static class Patch<F, FPD extends Changes> implements Changes {
        public final Map<F, FieldPatch<FPD>> fields;

        public Patch(Map<F, FieldPatch<FPD>> fields) {
            this.fields = fields;
        }

        @Override
        public boolean isEmpty() {
            // Counts entries only. Data.diff and FieldSelector.projectAux never store an empty
            // FieldPatch, so a non-empty map from them means real changes.
            return fields.isEmpty();
        }

        @Override
        public String toString() {
            return "Patch{fields=" + fields + "}";
        }

        /**
         * Exactly one of delete and update is non-null, matching type, which is why apply and
         * projectAux check type before reading update.
         */
        public static class FieldPatch<FPD extends Changes> implements Changes {
            public final Type type;
            public final Delete delete;
            public final Update<FPD> update;

            public FieldPatch(Delete delete) {
                this.type = Type.DELETE;
                this.delete = delete;
                this.update = null;
            }

            public FieldPatch(Update<FPD> update) {
                this.type = Type.UPDATE;
                this.delete = null;
                this.update = update;
            }

            @Override
            public boolean isEmpty() {
                // A Delete always counts as a change; an Update counts only if its delta does.
                return type == Type.UPDATE && update.delta.isEmpty();
            }

            @Override
            public String toString() {
                return "FieldPatch{type=" + type + ", delete=" + delete + ", update=" + update + "}";
            }

            public enum Type {
                DELETE,
                UPDATE
            }

            public static class Update<FPD> {
                public final FPD delta;

                public Update(FPD delta) {
                    this.delta = delta;
                }

                @Override
                public String toString() {
                    return "Update{fpd=" + delta + "}";
                }
            }

            public static class Delete {
                @Override
                public String toString() {
                    return "Delete{}";
                }
            }
        }
    }
}
