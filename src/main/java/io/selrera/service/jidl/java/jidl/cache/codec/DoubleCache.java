/*
 * Serializes a DoubleField's boxed Double for a Parcel, extending NullableFieldCodec rather than
 * taking the enum-based path. writeValue emits the box's double, and the CREATOR's readValue reads
 * one double back into a new ValueBox. wrapData then places a ValueFieldValue in a new DoubleField
 * and wraps that in a DoubleCache.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.ValueField;

public class DoubleCache extends NullableFieldCodec<DoubleField, Equatable.ValueBox<Double>> {
    public static NullableFieldCreator<DoubleField, Equatable.ValueBox<Double>> CREATOR = new NullableFieldCreator() {

        @Override
        protected Equatable readValue(Parcel parcel) {
            return readDoubleBox(parcel);
        }

        @Override
        protected NullableFieldCodec wrapData(ValueField.ValueFieldValue value) {
            return createCache(value);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public DoubleCache[] createArray(int size) {
            return new DoubleCache[size];
        }

        protected DoubleCache createCache(ValueField.ValueFieldValue<Equatable.ValueBox<Double>> value) {
            return new DoubleCache(new DoubleField(value));
        }

        protected Equatable.ValueBox<Double> readDoubleBox(Parcel parcel) {
            // Must stay symmetric with writeValue: one readDouble here for each writeDouble there.
            return new Equatable.ValueBox<>(parcel.readDouble());
        }
    };

    public DoubleCache(DoubleField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel parcel, Equatable.ValueBox<Double> aDouble) {
        parcel.writeDouble(aDouble.value);
    }
}
