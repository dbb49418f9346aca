/*
 * Builds a numeric text-input wrapper for an integer field whose label shows the allowed range. It
 * adds integer-string conversion and a localized error message for input that isn't a valid
 * integer.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.InputType;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.converters.ConverterAdapter;
import io.selrera.core.java.converters.IntegerStringConverter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class IntegerRangeFieldWrapper extends TextInputFieldWrapper<MultiIntegerField, Equatable.ValueBox<Integer>> {

    public IntegerRangeFieldWrapper(MultiIntegerField field, String label, Notice notice, Integer min, Integer max) {
        super(field, appendRange(label, min, max), notice, InputType.TYPE_CLASS_NUMBER, Android.getInstance().getApplication().getResources().getString(R.string.field_integer_input_validation_error), null, new ConverterAdapter<String, Integer>(new IntegerStringConverter()));
    }

    private static String appendRange(String label, Integer min, Integer max) {
        // Examples for the label "Delay": min 1 and max 10 give "Delay (1 - 10)", min 1 alone
        // gives "Delay (1 - )", max 10 alone gives "Delay ( -10)", and with neither bound the
        // label is returned unchanged.
        if (min != null && max != null) {
            label = label + " (" + min.toString() + " - " + max.toString() + ")";
        } else if (min != null) {
            label = label + " (" + min.toString() + " - " + ")";
        } else if (max != null) {
            label = label + " (" + " -" + max.toString() + ")";
        }
        return label;
    }
}
