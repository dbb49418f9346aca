/*
 * Base for values that pair a bound field with Parcel serialization. writeToParcel is final and
 * always delegates to writeField with the stored field, while the nested creator routes
 * createFromParcel through readFromParcel to the subclass's newValue.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Bindable;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

public abstract class ParcelableValue<F extends Bindable<T>, T> implements Parcelable {
    public final F field;
    /**
     * The same field, under the name that some parcelers read it by.
     */
    public final F settingsField;

    public ParcelableValue(F field) {
        // Both names point to the one field object, and neither can be reassigned because both are
        // final.
        this.field = field;
        this.settingsField = field;
    }

    protected abstract void writeField(F field, Parcel parcel);

    @Override
    public final void writeToParcel(Parcel parcel) {
        writeField(field, parcel);
    }

    public abstract static class ParcelableValueCreator<F extends Bindable<T>, T> implements Parcelable.Creator<ParcelableValue<F, T>> {

        public final ParcelableValue<F, T> readFromParcel(Parcel parcel) {
            return newValue(parcel);
        }

        @Override
        public ParcelableValue<F, T> createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        protected abstract ParcelableValue<F, T> newValue(Parcel parcel);
    }
}
