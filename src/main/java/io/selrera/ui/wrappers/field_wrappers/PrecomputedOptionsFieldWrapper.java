/*
 * Single-select wrapper for an integer field whose choices are fixed when the wrapper is built.
 * getItems returns the very list passed to the constructor every time, with no loading or
 * filtering.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.IntegerField;
import io.selrera.ui.utils.Notice;

public class PrecomputedOptionsFieldWrapper extends SelectFieldWrapper<IntegerField, Equatable.ScalarValue<Integer>> {

	/**
	 * Immutable, so the same instance can be handed out from getItems on every call.
	 */
	private final ImmutableList<Pair2<Equatable.ScalarValue<Integer>, String>> options;

	public PrecomputedOptionsFieldWrapper(IntegerField field, String label, Notice notice, ImmutableList<Pair2<Equatable.ScalarValue<Integer>, String>> options) {
		super(field, label, notice);
		this.options = options;
	}

	@Override
	public ImmutableList<Pair2<Equatable.ScalarValue<Integer>, String>> getItems() {
		return options;
	}
}
