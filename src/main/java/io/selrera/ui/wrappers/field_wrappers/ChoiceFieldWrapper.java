/*
 * Select-field wrapper whose option list depends on an extra value of type FI. setValue stores
 * that value, and getItems passes it to the subclass's getOptionsForValue. Empty selection is
 * always permitted, and subclasses cannot change that.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.utils.Notice;

public abstract class ChoiceFieldWrapper<F extends SelectField<F, T>, T extends Equatable.MatcherBase<T>, FI> extends SelectFieldWrapper<F, T> {

    private FI value;

    public ChoiceFieldWrapper(F field, String label, Notice notice) {
        super(field, label, notice);
    }

    public void setValue(FI value) {
        this.value = value;
    }

    @Override
    protected final boolean isEmptyAllowed() {
        return true;
    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<T, String>> getItems() {
        return getOptionsForValue(value);
    }

    protected abstract com.google.common.collect.ImmutableList<Pair2<T, String>> getOptionsForValue(FI value);
}
