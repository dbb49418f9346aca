/*
 * Lets a ChromeCastActionField travel through a Parcel by reusing the enum-ordinal encoding of
 * EnumActionParcel with the field's Action enum.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.ChromeCastActionField;
import io.selrera.settings.java.fields.ChromeCastActionField.Action;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class ChromeCastActionParcel extends EnumActionParcel<ChromeCastActionField, Action> {

    public static final EnumActionCreator<ChromeCastActionField, Action> CREATOR = new EnumActionCreator<ChromeCastActionField, Action>() {

        @Override
        protected Class<Action> getEnumClass() {
            return Action.class;
        }

        // Called by the base creator with the decoded selection; wraps it in a fresh field and
        // parcel.
        @Override
        protected ChromeCastActionParcel createField(SelectFieldValue<ScalarValue<Action>> value) {
            return new ChromeCastActionParcel(new ChromeCastActionField(value));
        }

        @Override
        public ChromeCastActionParcel[] newArray(int size) {
            return new ChromeCastActionParcel[size];
        }
    };

    /**
     * Takes the field to be written; the writing itself is inherited from the base classes.
     */
    public ChromeCastActionParcel(ChromeCastActionField field) {
        super(field);
    }
}
