/*
 * Binds the colour field and its Color enum to the generic enum-action parcel. The CREATOR
 * supplies the enum class and rebuilds a ColorFieldParcel from the select-field state handed to
 * createField, so the other side gets back this concrete type.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.IKEATradlosColorField;

/**
 * Parcel for IKEATradlosColorField: the selected light colour, sent as its ordinal.
 */
public class ColorFieldParcel extends EnumActionParcel<IKEATradlosColorField, IKEATradlosColorField.Color> {

    public ColorFieldParcel(IKEATradlosColorField field) {
        super(field);
    }

    public static final EnumActionCreator<IKEATradlosColorField, IKEATradlosColorField.Color> CREATOR = new EnumActionCreator<IKEATradlosColorField, IKEATradlosColorField.Color>() {
        @Override
        protected ColorFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<IKEATradlosColorField.Color>> state) {
            return new ColorFieldParcel(new IKEATradlosColorField(state));
        }

        @Override
        public ColorFieldParcel[] newArray(int size) {
            return new ColorFieldParcel[size];
        }

        @Override
        protected Class<IKEATradlosColorField.Color> getEnumClass() {
            return IKEATradlosColorField.Color.class;
        }
    };
}
