/*
 * Abstract base for multi-select fields over an enum, handing MultiSelectFieldWrapper a fixed list
 * of (value, label, level) options. createOptions builds such a list from every enum constant in
 * declaration order.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.settings.java.fields.EnumMultiSelectField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.ui.utils.Notice;

import java.util.EnumSet;

public abstract class MultiSelectEnumFieldWrapper<F extends EnumMultiSelectField<F, T>, T extends Enum<T>> extends MultiSelectFieldWrapper<F, ObjectValue<T>> {
    private final ImmutableList<Triple<ObjectValue<T>, String, GenericMultiSelectField.Level>> options;

    public MultiSelectEnumFieldWrapper(F field, String label, Notice notice, ImmutableList<Triple<ObjectValue<T>, String, GenericMultiSelectField.Level>> options) {
        super(field, label, notice);
        this.options = options;
    }

    @Override
    public ImmutableList<Triple<ObjectValue<T>, String, GenericMultiSelectField.Level>> getOptions() {
        return options;
    }

    /**
     * Each constant is wrapped in an ObjectValue with its label from textGetter and level LEVEL_2;
     * e.g. an enum of three constants yields three triples in that order.
     */
    public static <T extends Enum<T>> ImmutableList<Triple<ObjectValue<T>, String, GenericMultiSelectField.Level>> createOptions(Class<T> cls, Function<T, String> textGetter) {
        ImmutableList.Builder<Triple<ObjectValue<T>, String, GenericMultiSelectField.Level>> options = new ImmutableList.Builder<>();
        for (T item : EnumSet.allOf(cls))
            options.add(new Triple<ObjectValue<T>, String, GenericMultiSelectField.Level>(new ObjectValue<>(item), textGetter.apply(item), GenericMultiSelectField.Level.LEVEL_2));
        return options.build();
    }
}
