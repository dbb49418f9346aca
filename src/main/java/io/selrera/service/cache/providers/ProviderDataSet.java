/*
 * Defines the set-level data of the provider cache and how items and fields convert to and from
 * patches. Each item maps a Field to an ObjectValue<FieldData>. A FieldData fills only the slot
 * that matches its Field. newItemPatch marks every field of an item as an UPDATE, and
 * itemFromPatch rebuilds a ProviderFieldData from the UPDATE entries alone. At field level,
 * createFieldPatch and createField swap between ObjectValue and ObjectValuePatch around the same
 * FieldData reference.
 */
package io.selrera.service.cache.providers;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.Schema;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends the raw set Data, so the item conversions below take and return the raw Mergeable and
 * Changes types and cast to field-level types themselves.
 */
public class ProviderDataSet extends Data {

    /**
     * Fixes the set patch key to the provider type string and each item patch to a field-level
     * patch of FieldData values.
     */
    public static class ProviderDataPatch extends Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>>> {
        public ProviderDataPatch(Map<String, ItemPatch<io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>>>> items) {
            super(items);
        }
    }

    /**
     * Item class: a raw field Data whose values are ObjectValue<FieldData>. The map constructor
     * hands the fields straight to the base class.
     */
    public static class ProviderFieldData extends io.selrera.cache.field.Data {

        public ProviderFieldData() {
        }

        public ProviderFieldData(Map fields) {
            super(fields);
        }

        static public class FieldData {
            public final Field field;
            public final Boolean ready;
            public final Schema settings;
            public final Boolean disabled;
            public final ProviderData providerData;
            public final RemoteProvider remoteProvider;

            /**
             * Fills only the slot that matches field and sets the rest to null. For example,
             * ofDisabled(true) gives field DISABLED and disabled TRUE, with ready, settings,
             * providerData and remoteProvider null. It is private and reached only through the
             * typed factories, so the casts cannot fail.
             */
            private FieldData(Field field, Object value) {
                this.field = field;
                this.ready = field == Field.READY ? (Boolean) value : null;
                this.settings = field == Field.SETTINGS ? (Schema) value : null;
                this.disabled = field == Field.DISABLED ? (Boolean) value : null;
                this.providerData = field == Field.DATA ? (ProviderData) value : null;
                this.remoteProvider = field == Field.REMOTE ? (RemoteProvider) value : null;
            }

            public static FieldData ofReady(Boolean value) {
                return new ProviderDataSet.ProviderFieldData.FieldData(Field.READY, value);
            }

            public static FieldData ofSettings(Schema value) {
                return new ProviderDataSet.ProviderFieldData.FieldData(Field.SETTINGS, value);
            }

            /**
             * Takes a primitive boolean, so a DISABLED slot built here is never null, unlike
             * ofReady's Boolean.
             */
            public static FieldData ofDisabled(boolean value) {
                return new ProviderDataSet.ProviderFieldData.FieldData(Field.DISABLED, value);
            }

            public static FieldData ofData(ProviderData value) {
                return new ProviderDataSet.ProviderFieldData.FieldData(Field.DATA, value);
            }

            public static FieldData ofRemote(RemoteProvider value) {
                return new ProviderDataSet.ProviderFieldData.FieldData(Field.REMOTE, value);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                FieldData fieldData = (FieldData) o;

                // Slots are compared with equals, so ProviderData.equals decides whether two DATA
                // entries match and Schema.equals decides for settings.
                if (field != fieldData.field) return false;
                if (ready != null ? !ready.equals(fieldData.ready) : fieldData.ready != null)
                    return false;
                if (settings != null ? !settings.equals(fieldData.settings) : fieldData.settings != null)
                    return false;
                if (disabled != null ? !disabled.equals(fieldData.disabled) : fieldData.disabled != null)
                    return false;
                if (providerData != null ? !providerData.equals(fieldData.providerData) : fieldData.providerData != null)
                    return false;
                // remote providers are compared only by presence
                return (remoteProvider == null) == (fieldData.remoteProvider == null);
            }

            @Override
            public int hashCode() {
                // Mirrors equals: remoteProvider adds only 1 or 0, so values that equals treats as
                // equal also hash alike.
                int result = field.hashCode();
                result = 31 * result + (ready != null ? ready.hashCode() : 0);
                result = 31 * result + (settings != null ? settings.hashCode() : 0);
                result = 31 * result + (disabled != null ? disabled.hashCode() : 0);
                result = 31 * result + (providerData != null ? providerData.hashCode() : 0);
                result = 31 * result + (remoteProvider != null ? 1 : 0);
                return result;
            }

            @Override
            public String toString() {
                // Prints only the slot the field uses, since the others are null.
                switch (field) {
                    case READY:
                        return "FieldData{" +
                                "field=" + field +
                                ", ready=" + ready +
                                '}';
                    case SETTINGS:
                        return "FieldData{" +
                                "field=" + field +
                                ", settings=" + settings +
                                '}';
                    case DISABLED:
                        return "FieldData{" +
                                "field=" + field +
                                ", disabled=" + disabled +
                                '}';
                    case DATA:
                        return "FieldData{" +
                                "field=" + field +
                                ", providerData=" + providerData +
                                '}';
                    case REMOTE:
                        return "FieldData{" +
                                "field=" + field +
                                ", remoteProvider=" + remoteProvider +
                                '}';
                }
                // Needed because the switch has no default; it is not reached while Field keeps
                // its five constants.
                return "FieldData{" +
                        "field=" + field +
                        '}';
            }
        }

        @Override
        protected Changes createFieldPatch(Mergeable changes) {
            // The patch wraps the same FieldData reference as the value; nothing is copied.
            return unwrapValue((ObjectValue) changes);
        }

        @Override
        protected Mergeable createField(Changes changes) {
            // Inverse of createFieldPatch; a patch of another class throws ClassCastException at
            // this cast.
            return wrapValue((ObjectValue.ObjectValuePatch<FieldData>) changes);
        }

        protected ObjectValue<FieldData> wrapValue(ObjectValue.ObjectValuePatch<FieldData> value) {
            return new ObjectValue<FieldData>(value.value);
        }

        protected ObjectValue.ObjectValuePatch<FieldData> unwrapValue(ObjectValue<FieldData> value) {
            return new ObjectValue.ObjectValuePatch<FieldData>(value.value);
        }
    }

    @Override
    protected Changes newItemPatch(Mergeable changes) {
        // Casts the raw item to a field Data and delegates to toPatch.
        return toPatch((io.selrera.cache.field.Data) changes);
    }

    @Override
    protected Mergeable itemFromPatch(Changes changes) {
        // Casts to a field Data.Patch and rebuilds the item through fromPatch.
        return fromPatch((io.selrera.cache.field.Data.Patch) changes);
    }

    protected io.selrera.cache.field.Data<Field, ObjectValue<ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>> fromPatch(io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>> patch) {
        // A new map, so the returned item shares no map with the patch, while its FieldData values
        // are the same references.
        Map<Field, ObjectValue<ProviderFieldData.FieldData>> fields = new HashMap<>();
        for (Map.Entry<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>>> entry : patch.fields.entrySet()) {
            // Only UPDATE entries produce a field, and every other FieldPatch type is dropped. For
            // example, a patch with READY as UPDATE and SETTINGS of another type yields an item
            // holding READY only.
            if (entry.getValue().type == io.selrera.cache.field.Data.Patch.FieldPatch.Type.UPDATE) {
                fields.put(entry.getKey(), new ObjectValue<ProviderFieldData.FieldData>(entry.getValue().update.delta.value));
            }
        }
        return new ProviderDataSet.ProviderFieldData(fields);
    }

    protected io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>> toPatch(io.selrera.cache.field.Data<Field, ObjectValue<ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>> data) {
        Map<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>>> mapFields = new HashMap<>();
        for (Map.Entry<Field, ObjectValue<ProviderFieldData.FieldData>> entry : data.fields.entrySet()) {
            // Every field becomes an UPDATE carrying that field's FieldData, so
            // fromPatch(toPatch(item)) gives back the same fields with the same FieldData
            // references.
            mapFields.put(entry.getKey(), new io.selrera.cache.field.Data.Patch.FieldPatch<>(new io.selrera.cache.field.Data.Patch.FieldPatch.Update<ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>>(new ObjectValue.ObjectValuePatch<ProviderFieldData.FieldData>(entry.getValue().value))));
        }
        return new io.selrera.cache.field.Data.Patch<>(mapFields);
    }
}
