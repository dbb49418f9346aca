/*
 * Serializes a single value held in an ObjectValuePatch. Subclasses encode it through writeValue
 * and decode it through readValue, and both are given the auxiliary aux object. The parcel
 * constructor reads the value, and writeToParcel writes holder.value.
 */
package io.selrera.cache.auxvalue;

import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

public abstract class AuxValue<O, AUX> implements Parcelable {

    public final ObjectValue.ObjectValuePatch<O> holder;
    protected final AUX aux;

    public AuxValue(ObjectValue.ObjectValuePatch<O> holder, AUX aux) {
        this.holder = holder;
        this.aux = aux;
    }

    protected AuxValue(Parcel parcel, AUX aux) {
        // readValue runs before this.aux is assigned, so it must use its aux argument rather than
        // the field.
        holder = new ObjectValue.ObjectValuePatch<>(readValue(parcel, aux));
        this.aux = aux;
    }

    protected abstract void writeValue(Parcel parcel, O o, AUX aux);

    protected abstract O readValue(Parcel parcel, AUX aux);

    @Override
    public void writeToParcel(Parcel parcel) {
        writeValue(parcel, holder.value, aux);
    }
}
