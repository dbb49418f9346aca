/*
 * Joins PhilipsHueOtherActionField, whose selected value wraps a PHILIPS_HUE_OTHER_ACTION
 * constant, to the inherited enum parcelling classes. The creator reports the enum class, turns a
 * SelectFieldValue into a new field and parcel, and creates typed arrays. Reading and writing are
 * inherited, not declared here.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class PhilipsHueOtherActionFieldParcel extends EnumActionParcel<PhilipsHueOtherActionField, PHILIPS_HUE_OTHER_ACTION> {

    public static final EnumActionCreator<PhilipsHueOtherActionField, PHILIPS_HUE_OTHER_ACTION> CREATOR = new EnumActionCreator<PhilipsHueOtherActionField, PHILIPS_HUE_OTHER_ACTION>() {

        @Override
        protected Class<PHILIPS_HUE_OTHER_ACTION> getEnumClass() {
            // Generic parameters are erased, so this Class object is the runtime link to the enum
            // type.
            return PHILIPS_HUE_OTHER_ACTION.class;
        }

        protected PhilipsHueOtherActionFieldParcel newParcel(SelectFieldValue<ScalarValue<PHILIPS_HUE_OTHER_ACTION>> value) {
            return new PhilipsHueOtherActionFieldParcel(new PhilipsHueOtherActionField(value));
        }

        @Override
        protected OptionalFieldParceler<PhilipsHueOtherActionField, ScalarValue<PHILIPS_HUE_OTHER_ACTION>> createField(SelectFieldValue<ScalarValue<PHILIPS_HUE_OTHER_ACTION>> value) {
            // createField returns the base type, and newParcel supplies the concrete subclass
            // instance behind it.
            return newParcel(value);
        }

        @Override
        public PhilipsHueOtherActionFieldParcel[] newArray(int size) {
            return new PhilipsHueOtherActionFieldParcel[size];
        }
    };

    public PhilipsHueOtherActionFieldParcel(PhilipsHueOtherActionField field) {
        super(field);
    }

}
