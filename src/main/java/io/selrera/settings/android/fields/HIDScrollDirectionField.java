/*
 * An enum select field with the two scroll directions UP and DOWN. Its single constructor is
 * protected and supplies only the enum class.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class HIDScrollDirectionField extends EnumSelectField<HIDScrollDirectionField, HIDScrollDirectionField.HIDScrollDirection> {

    protected HIDScrollDirectionField() {
        super(HIDScrollDirection.class);
    }

    public enum HIDScrollDirection {
        UP, DOWN
    }
}
