/*
 * Carries an ObjectValuePatch through a Parcel and leaves the encoding of its value to subclasses
 * through writeData and readData. The auxiliary object reaches both hooks but is never written
 * itself, so the reading side must pass matching aux data to the Parcel constructor.
 */
package io.selrera.cache.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.value.ObjectValue.ObjectValuePatch;

public abstract class ParcelableValue<O, AUX> implements Parcelable {
    public final ObjectValuePatch<O> value;
    private final AUX auxData;

    public ParcelableValue(ObjectValuePatch<O> value, AUX auxData) {
        this.value = value;
        this.auxData = auxData;
    }

    protected ParcelableValue(Parcel in, AUX auxData) {
        this.auxData = auxData;
        // readData runs inside this constructor before any subclass fields are initialised, so
        // implementations should use only their parameters.
        value = new ObjectValuePatch<>(readData(in, auxData));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeData(dest, value.value, flags, auxData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected abstract void writeData(Parcel dest, O data, int flags, AUX auxData);

    protected abstract O readData(Parcel in, AUX auxData);
}
