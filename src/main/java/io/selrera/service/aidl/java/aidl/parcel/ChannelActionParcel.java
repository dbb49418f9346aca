/*
 * Connects ChannelActionField and its Action enum to the enum-ordinal parcel base, which writes
 * the selected constant's ordinal and reads it back by index.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.ChannelActionField;
import io.selrera.settings.java.fields.ChannelActionField.Action;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class ChannelActionParcel extends EnumActionParcel<ChannelActionField, Action> {

    public static final EnumActionCreator<ChannelActionField, Action> CREATOR = new EnumActionCreator<ChannelActionField, Action>() {

        // The returned class must be the same enum the writer used, since the ordinal only has
        // meaning against that enum's constant order.
        @Override
        protected Class<Action> getEnumClass() {
            return Action.class;
        }

        @Override
        protected ChannelActionParcel createField(SelectFieldValue<ScalarValue<Action>> value) {
            return new ChannelActionParcel(new ChannelActionField(value));
        }

        // Typed array creation, as the Parcelable.Creator contract requires.
        @Override
        public ChannelActionParcel[] newArray(int size) {
            return new ChannelActionParcel[size];
        }
    };

    public ChannelActionParcel(ChannelActionField field) {
        super(field);
    }
}
