/*
 * Hands ModeFieldWrapper a fixed, prebuilt list of (value, label) pairs as its items.
 * createOptions builds such a list from every constant of an enum.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.ui.utils.Notice;

import java.util.EnumSet;

public class EnumListFieldWrapper<F extends EnumSelectField<F, T>, T extends Enum<T>> extends ModeFieldWrapper<F, ScalarValue<T>> {
    private final ImmutableList<Pair2<ScalarValue<T>, String>> options;

    public EnumListFieldWrapper(F field, String label, Notice notice, ImmutableList<Pair2<ScalarValue<T>, String>> options) {
        super(field, label, notice);
        this.options = options;
    }

    @Override
    public ImmutableList<Pair2<ScalarValue<T>, String>> getItems() {
        return options;
    }

    /**
     * Walks EnumSet.allOf in declaration order and wraps each constant in a ScalarValue; e.g.
     * constants A, B give [(A, text(A)), (B, text(B))].
     */
    public static <T extends Enum<T>> ImmutableList<Pair2<ScalarValue<T>, String>> createOptions(Class<T> cls, Function<T, String> textGetter) {
        ImmutableList.Builder<Pair2<ScalarValue<T>, String>> options = new ImmutableList.Builder<>();
        for (T item : EnumSet.allOf(cls))
            options.add(new Pair2<ScalarValue<T>, String>(new ScalarValue<>(item), textGetter.apply(item)));
        return options.build();
    }
}
