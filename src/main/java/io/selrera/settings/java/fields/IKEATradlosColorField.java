/*
 * Select field over three colour settings, WHITE, MIDDLE and YELLOW, built on EnumSelectField with
 * the Color enum class from each constructor.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class IKEATradlosColorField extends EnumSelectField<IKEATradlosColorField, IKEATradlosColorField.Color> {

    public enum Color {WHITE, MIDDLE, YELLOW}

    public IKEATradlosColorField(SelectField.SelectFieldValue<Equatable.ScalarValue<Color>> value) {
        super(value, Color.class);
    }

    public IKEATradlosColorField() {
        super(Color.class);
    }
}
