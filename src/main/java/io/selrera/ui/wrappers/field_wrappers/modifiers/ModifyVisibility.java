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

	// Each implementation writes one of the two names; the other hands on to it.
	default void setVisibility(Visibility visibility) { applyVisibility(visibility); }

	default void applyVisibility(Visibility visibility) { setVisibility(visibility); }
}
