/*
 * Moves a SlackTypeField across a Parcel through the generic enum-action parcel, bound to the
 * field and its SLACK_TYPE enum. On reading, createParcelable constructs a new SlackTypeField from
 * the select value and wraps it, and getEnumClass tells the base creator which enum to use.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SlackTypeField;

public class SlackTypeParcelable extends EnumActionParcel<SlackTypeField, SlackTypeField.SLACK_TYPE> {

    public SlackTypeParcelable(SlackTypeField f) {
        super(f);
    }

    public final static EnumActionCreator<SlackTypeField, SlackTypeField.SLACK_TYPE> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SlackTypeParcelable[] newArray(int size) {
            return new SlackTypeParcelable[size];
        }

        // A new field and a new parcelable are created for every read value.
        protected SlackTypeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SlackTypeField.SLACK_TYPE>> value) {
            return new SlackTypeParcelable(new SlackTypeField(value));
        }

        @Override
        protected Class<SlackTypeField.SLACK_TYPE> getEnumClass() {
            return SlackTypeField.SLACK_TYPE.class;
        }
    };
}
