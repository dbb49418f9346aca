/*
 * Moves a SkypeCallTypeField across a Parcel by supplying the field and its CALL_TYPE enum to the
 * common enum-action parcel. CREATOR builds a new field from each select value it reads, wraps
 * that field in a new parcelable, and exposes the enum class to its base.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SkypeCallTypeField;

public class SkypeCallTypeParcelable extends EnumActionParcel<SkypeCallTypeField, SkypeCallTypeField.CALL_TYPE> {

    public SkypeCallTypeParcelable(SkypeCallTypeField f) {
        super(f);
    }

    public final static EnumActionCreator<SkypeCallTypeField, SkypeCallTypeField.CALL_TYPE> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SkypeCallTypeParcelable[] newArray(int size) {
            // Returns a SkypeCallTypeParcelable array of the given size, with every slot null.
            return new SkypeCallTypeParcelable[size];
        }

        protected SkypeCallTypeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SkypeCallTypeField.CALL_TYPE>> value) {
            return new SkypeCallTypeParcelable(new SkypeCallTypeField(value));
        }

        @Override
        protected Class<SkypeCallTypeField.CALL_TYPE> getEnumClass() {
            return SkypeCallTypeField.CALL_TYPE.class;
        }
    };
}
