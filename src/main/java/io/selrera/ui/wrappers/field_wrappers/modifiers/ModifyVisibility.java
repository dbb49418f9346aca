package io.selrera.ui.wrappers.field_wrappers.modifiers;

/**
 * Same three states as Android View visibility: visible, invisible and gone.
 */
public interface ModifyVisibility {
	enum Visibility {
		VISIBLE,
		INVISIBLE,
		GONE;

	}
}
