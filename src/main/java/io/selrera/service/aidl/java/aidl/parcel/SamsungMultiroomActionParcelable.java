/*
 * Moves a SamsungMultiroomActionField across a Parcel by fixing the generic types of
 * EnumActionParcel to that field and its Action enum. On reading, CREATOR's createField delegates
 * to createParcelable, which constructs the field from the select value and wraps it. getEnumClass
 * supplies the matching enum class to the base creator.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SelectField;

public class SamsungMultiroomActionParcelable extends EnumActionParcel<SamsungMultiroomActionField, SamsungMultiroomActionField.Action> {

    public SamsungMultiroomActionParcelable(SamsungMultiroomActionField f) {
        super(f);
    }

    /**
     * CREATOR is an anonymous raw EnumActionCreator, and the typed field declaration restores the
     * generic parameters for callers.
     */
    public final static EnumActionCreator<SamsungMultiroomActionField, SamsungMultiroomActionField.Action> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SamsungMultiroomActionParcelable[] newArray(int size) {
            return new SamsungMultiroomActionParcelable[size];
        }

        protected SamsungMultiroomActionParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SamsungMultiroomActionField.Action>> value) {
            return new SamsungMultiroomActionParcelable(new SamsungMultiroomActionField(value));
        }

        @Override
        protected Class<SamsungMultiroomActionField.Action> getEnumClass() {
            return SamsungMultiroomActionField.Action.class;
        }
    };
}
