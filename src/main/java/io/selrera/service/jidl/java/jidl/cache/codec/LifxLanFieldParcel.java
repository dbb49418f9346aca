/*
 * Encodes a multi-select field of string items one item at a time. writeItem puts each item's
 * string into the parcel, and readItem reads one string back as an ObjectValue. These per-item
 * hooks override MultiSelectFieldCodec and its creator. wrapData turns the decoded selection into
 * a MultiStringSelectField inside this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;

public class LifxLanFieldParcel extends MultiSelectFieldCodec<MultiStringSelectField, Equatable.ObjectValue<String>> {
    public static final MultiSelectFieldCreator<MultiStringSelectField, Equatable.ObjectValue<String>> factory = new MultiSelectFieldCreator<MultiStringSelectField, Equatable.ObjectValue<String>>() {
        @Override
        public LifxLanFieldParcel[] newArray(int size) {
            return new LifxLanFieldParcel[size];
        }

        @Override
        protected LifxLanFieldParcel wrapData(GenericMultiSelectField.MultiSelectFieldValue<Equatable.ObjectValue<String>> data) {
            return new LifxLanFieldParcel(new MultiStringSelectField(data));
        }

        @Override
        protected Equatable.ObjectValue<String> readItem(Parcel parcel) {
            return readLifxObject(parcel);
        }

        protected Equatable.ObjectValue<String> readLifxObject(Parcel parcel) {
            return new Equatable.ObjectValue<>(parcel.readString());
        }
    };
    public static final MultiSelectFieldCreator<MultiStringSelectField, Equatable.ObjectValue<String>> CREATOR = factory;

    public LifxLanFieldParcel(MultiStringSelectField field) {
        super(field);
    }

    @Override
    protected final void writeItem(Parcel parcel, Equatable.ObjectValue<String> dev) {
        parcel.writeString(dev.value);
    }
}
