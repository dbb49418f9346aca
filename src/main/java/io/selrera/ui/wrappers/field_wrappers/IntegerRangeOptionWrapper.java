/*
 * Maps an integer field's value onto a 0 to 100 slider position and back. Both directions use a
 * linear scale between the min and max fixed at construction.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.ui.utils.Notice;

public class IntegerRangeOptionWrapper extends SliderFieldWrapper {

    @Override
    public Integer toProgress(Equatable value) {
        return optionToPercent((Equatable.ValueBox<Integer>) value);
    }

    @Override
    public Equatable fromProgress(int progress) {
        return percentToOption(progress);
    }

    private int min;
    private int max;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public IntegerRangeOptionWrapper(MultiIntegerField field, String label, Notice notice, int min, int max) {
        super(field, label, notice);
        this.min = min;
        this.max = max;
    }

    public Equatable.ValueBox<Integer> percentToOption(int value) {
        // Linear interpolation, truncated toward zero by the int cast. With min 10 and max 30,
        // progress 50 gives 10 + 20 * 0.5 = 20, and progress 33 gives 16.6, stored as 16.
        return new Equatable.ValueBox<Integer>((int) (getMin() + (getMax() - getMin()) * (value / 100d)));
    }

    public Integer optionToPercent(Equatable.ValueBox<Integer> value) {
        if (value != null) {
            // Inverse of percentToOption, also truncated: value 20 with min 10 and max 30 gives
            // 1000 / 20 = 50. A null value yields null progress.
            return (int) ((double) ((value.value - getMin()) * 100) / (getMax() - getMin()));
        } else {
            return null;
        }
    }
}
