/*
 * Select field choosing YO or YO_ALL; constructors pass the enum class, plus an optional existing
 * selection value, to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class YoModeField extends EnumSelectField<YoModeField, YoModeField.MODE> {
    public enum MODE { YO,YO_ALL }

    public YoModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<MODE>> value) {
        super(value, MODE.class);
    }

    public YoModeField() {
        super(MODE.class);
    }
}
