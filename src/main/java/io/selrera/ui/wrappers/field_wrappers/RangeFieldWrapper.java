/*
 * Maps a Double field onto a 0 to 100 slider by linear interpolation between a fixed minValue and
 * maxValue, converting in both directions for SliderFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.ui.utils.Notice;

public class RangeFieldWrapper extends SliderFieldWrapper {

    @Override
    public Integer toProgress(Equatable value) {
        return toPercent((Equatable.ValueBox<Double>)value);
    }

    @Override
    public Equatable fromProgress(int percent) {
        return valueAt(percent);
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    private Double minValue;
    private Double maxValue;

    public RangeFieldWrapper(DoubleField field, String label, Notice utils, Double minValue, Double maxValue) {
        super(field, label, utils);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Example: min 10, max 30, perCent 25 gives 10 + 20 × 0.25 = 15.0.
     */
    public Equatable.ValueBox<Double> valueAt(int perCent) {
        return new Equatable.ValueBox<>(getMinValue() + (getMaxValue() - getMinValue())*((double)perCent/100d));
    }

    public Integer toPercent(Equatable.ValueBox<Double> value) {
        if (value != null) {
            // Inverse of valueAt, truncated toward zero. With min 10 and max 30, value 15.0 gives
            // 100 × 5 / 20 = 25, and 15.9 gives 29.5, returned as 29. A null box returns null.
            return (int) ((100d * (value.value - getMinValue())) / (getMaxValue() - getMinValue()));
        }
        return null;
    }
}
