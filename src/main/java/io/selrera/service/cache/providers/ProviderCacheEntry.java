/*
 * Gives a typed read view over one provider's field map, paired with its type key. Each getter
 * checks that its Field is present and throws RuntimeException("Cache miss") if it is not, then
 * reads the matching slot of the stored FieldData. The alias methods at the end forward to getData
 * or getRemote.
 */
package io.selrera.service.cache.providers;

import io.selrera.cache.value.ObjectValue;
import io.selrera.core.Schema;

/**
 * The type parameters only steer the casts in getSettings, getData and getRemote. Nothing checks
 * them against the stored values, so a wrong PD, RP or S surfaces as ClassCastException where the
 * caller uses the result.
 */
public class ProviderCacheEntry<
        PD extends ProviderData,
        RP extends RemoteProvider<S>,
        S extends Schema> {

    private final String type;

    private final io.selrera.cache.field.Data<
            Field,
            ObjectValue<
                    ProviderDataSet.ProviderFieldData.FieldData
            >,
            ObjectValue.ObjectValuePatch<
                    ProviderDataSet.ProviderFieldData.FieldData
            >> data;

    public ProviderCacheEntry(
            String type,
            io.selrera.cache.field.Data<
                    Field,
                    ObjectValue<
                            ProviderDataSet.ProviderFieldData.FieldData
                    >,
                    ObjectValue.ObjectValuePatch<
                            ProviderDataSet.ProviderFieldData.FieldData
                    >> data) {
        this.type = type;
        // The reference is kept as given, so getters read the field map when they are called, not
        // when the entry is built.
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public boolean isReady() {
        if (!this.data.fields.containsKey(Field.READY)) {
            throw new RuntimeException("Cache miss");
        }
        // ofReady accepts a null Boolean, and a null stored that way makes the unboxing below
        // throw NullPointerException.
        ProviderDataSet.ProviderFieldData.FieldData fieldData = this.data.fields.get(Field.READY).value;
        return fieldData.ready;
    }

    public S getSettings() {
        if (!this.data.fields.containsKey(Field.SETTINGS)) {
            throw new RuntimeException("Cache miss");
        }
        ProviderDataSet.ProviderFieldData.FieldData fieldData = this.data.fields.get(Field.SETTINGS).value;
        // Unchecked: S erases to Schema, so this cast checks nothing at runtime.
        return (S) fieldData.settings;
    }

    public boolean isDisabled() {
        if (!this.data.fields.containsKey(Field.DISABLED)) {
            throw new RuntimeException("Cache miss");
        }
        ProviderDataSet.ProviderFieldData.FieldData fieldData = this.data.fields.get(Field.DISABLED).value;
        return fieldData.disabled;
    }

    public PD getData() {
        if (!this.data.fields.containsKey(Field.DATA)) {
            throw new RuntimeException("Cache miss");
        }
        ProviderDataSet.ProviderFieldData.FieldData fieldData = this.data.fields.get(Field.DATA).value;
        return (PD) fieldData.providerData;
    }

    public RP getRemote() {
        if (!this.data.fields.containsKey(Field.REMOTE)) {
            throw new RuntimeException("Cache miss");
        }
        ProviderDataSet.ProviderFieldData.FieldData fieldData = this.data.fields.get(Field.REMOTE).value;
        return (RP) fieldData.remoteProvider;
    }


    // The other forms the screens call for the data and the remote.
    public PD getProviderData() { return getData(); }
    public PD getDataObject() { return getData(); }
    public PD getValue() { return getData(); }
    public RP getRemoteProvider() { return getRemote(); }
    public RP getRemoteObject() { return getRemote(); }
    public RP getProvider() { return getRemote(); }
}
