package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.DoubleField;

/**
 * Holds a double field and a language field. The children order is double then language, matching
 * the constructor argument order.
 */
public class ReadTextMessageSettings extends CompositeCondition {
    private final DoubleField doubleField;
    private final LanguageField languageField;

	public ReadTextMessageSettings() {
        this.doubleField = new DoubleField();
        this.languageField = new LanguageField();
	}

	public ReadTextMessageSettings(DoubleField doubleField, LanguageField languageField) {
        this.doubleField = doubleField;
        this.languageField = languageField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{doubleField, languageField};
	}

	public DoubleField rateField() {
		return doubleField;
	}

    public LanguageField getLanguageField() {
        return languageField;
    }
}
