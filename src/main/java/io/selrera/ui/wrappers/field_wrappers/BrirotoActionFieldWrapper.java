/*
 * Defines a list field wrapper for the REQUEST and SHARE actions. It passes EnumListFieldWrapper
 * an option list built from the enum class and a function that gives each action its display text.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.android.fields.BrirotoActionField;
import io.selrera.ui.utils.Notice;

public class BrirotoActionFieldWrapper extends EnumListFieldWrapper<BrirotoActionField, BrirotoActionField.BrirotoAction> {

    public BrirotoActionFieldWrapper(BrirotoActionField field, String label, Notice utils) {
        super(field, label, utils, EnumListFieldWrapper.createOptions(BrirotoActionField.BrirotoAction.class, new Function<BrirotoActionField.BrirotoAction, String>() {
            @Override
            public String apply(BrirotoActionField.BrirotoAction brirotoAction) {
                switch (brirotoAction) {
                    case REQUEST:
                        return "Request";
                    case SHARE:
                        return "Share";
                    default:
                        // If the function is given any constant other than REQUEST or SHARE, it
                        // throws instead of returning a label.
                        throw new RuntimeException();
                }
            }
        }));
    }
}
