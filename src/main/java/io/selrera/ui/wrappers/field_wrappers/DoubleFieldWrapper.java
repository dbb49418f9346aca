/*
 * Text input for a decimal number: the label gets the allowed range appended, the keyboard accepts
 * digits with a decimal point, and text is converted through a DoubleStringConverter wrapped in a
 * ConverterAdapter, with the validation error text taken from a string resource.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.InputType;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.ConverterAdapter;
import io.selrera.core.java.converters.DoubleStringConverter;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class DoubleFieldWrapper extends TextInputFieldWrapper<DoubleField, Equatable.ValueBox<Double>> {

    public DoubleFieldWrapper(DoubleField field, String label, Notice note, Double min, Double max) {
        super(field,
                appendRange(label, min, max),
                note,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                Android.getInstance().getApplication().getResources().getString(R.string.field_double_input_validation_error),
                500,
                new ConverterAdapter<>(new DoubleStringConverter())
        );
    }

    /**
     * Appends whichever bounds are given, e.g. "Level" with 0.0 and 10.0 gives "Level (0.0 -
     * 10.0)", only min 1.5 gives "Level (1.5 - )", only max 5.0 gives "Level ( -5.0)"; with both
     * null the label is returned unchanged.
     */
    private static String appendRange(String label, Double min, Double max) {

        if(min != null && max != null) {
            label += " (" + min.toString() + " - " + max.toString() + ")";
        } else if(min != null) {
            label += " (" + min.toString() + " - )";
        } else if(max != null) {
            label += " ( -" + max.toString() + ")";
        }

        return label;
    }

}
