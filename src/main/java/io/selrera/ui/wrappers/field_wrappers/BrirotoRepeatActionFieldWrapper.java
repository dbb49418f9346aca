/*
 * Defines a list field wrapper for the repeat actions NOTHING, EXPIRE and EXTEND. It passes
 * EnumListFieldWrapper options built from the enum class and a function that returns each
 * constant's display text.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.BrirotoRepeatActionField;
import io.selrera.ui.utils.Notice;

public class BrirotoRepeatActionFieldWrapper extends EnumListFieldWrapper<BrirotoRepeatActionField, BrirotoRepeatActionField.RepeatAction> {

    public BrirotoRepeatActionFieldWrapper(BrirotoRepeatActionField field, String label, Notice utils) {
        super(field, label, utils, EnumListFieldWrapper.createOptions(BrirotoRepeatActionField.RepeatAction.class, new Function<BrirotoRepeatActionField.RepeatAction, String>() {
            @Override
            public String apply(BrirotoRepeatActionField.RepeatAction brirotoAction) {
                switch (brirotoAction) {
                    case NOTHING:
                        return "Nothing";
                    case EXPIRE:
                        return "Expire";
                    case EXTEND:
                        return "Extend";
                }
                // Reached only when no case returned. A constant without a case here throws. A
                // null argument fails earlier, because Java throws NullPointerException when
                // switching on null.
                throw new RuntimeException();
            }
        }));
    }
}
