/*
 * Moves an AppleTVActionField across a Parcel by plugging that field type and its Action enum into
 * the shared EnumActionParcel and EnumActionCreator. When a select value is read back, createField
 * hands it to createParcelable, which builds a new field and wraps it in a new parcelable, and
 * getEnumClass reports the enum's class object to the inherited creator.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.settings.java.fields.SelectField;

public class AppleTVActionParcelable extends EnumActionParcel<AppleTVActionField, AppleTVActionField.Action> {

    public AppleTVActionParcelable(AppleTVActionField f) {
        super(f);
    }

    public final static EnumActionCreator<AppleTVActionField, AppleTVActionField.Action> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public AppleTVActionParcelable[] newArray(int size) {
            return new AppleTVActionParcelable[size];
        }

        // Each value read produces a fresh AppleTVActionField and a fresh parcelable around it;
        // nothing is cached or shared between reads.
        protected AppleTVActionParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<AppleTVActionField.Action>> value) {
            return new AppleTVActionParcelable(new AppleTVActionField(value));
        }

        @Override
        protected Class<AppleTVActionField.Action> getEnumClass() {
            return AppleTVActionField.Action.class;
        }
    };
}
