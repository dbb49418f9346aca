/*
 * An enum select field over eight navigation keys, covering arrows, paging, HOME and END. Its sole
 * constructor is protected and passes just the enum class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class HIDKeyboardNavigateField extends EnumSelectField<HIDKeyboardNavigateField, HIDKeyboardNavigateField.HIDKeyboardNavigate> {

    protected HIDKeyboardNavigateField() {
        super(HIDKeyboardNavigate.class);
    }

    public enum HIDKeyboardNavigate {
        LEFT, DOWN, UP, RIGHT, PAGE_DOWN, PAGE_UP, HOME, END
    }
}
