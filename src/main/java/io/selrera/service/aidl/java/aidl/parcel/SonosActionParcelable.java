/*
 * Moves a SonosActionField across a Parcel by binding it and its SONOS_ACTION enum into the shared
 * enum-action parcel. CREATOR sends each read select value through createParcelable, which builds
 * the field and wraps it, while getEnumClass gives the base creator the enum's class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosActionField;

public class SonosActionParcelable extends EnumActionParcel<SonosActionField, SonosActionField.SONOS_ACTION> {

    /**
     * The constructor only passes the field up, so the state that gets parcelled is whatever that
     * field holds.
     */
    public SonosActionParcelable(SonosActionField f) {
        super(f);
    }

    public final static EnumActionCreator<SonosActionField, SonosActionField.SONOS_ACTION> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SonosActionParcelable[] newArray(int size) {
            return new SonosActionParcelable[size];
        }

        protected SonosActionParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SonosActionField.SONOS_ACTION>> value) {
            return new SonosActionParcelable(new SonosActionField(value));
        }

        @Override
        protected Class<SonosActionField.SONOS_ACTION> getEnumClass() {
            return SonosActionField.SONOS_ACTION.class;
        }
    };
}
