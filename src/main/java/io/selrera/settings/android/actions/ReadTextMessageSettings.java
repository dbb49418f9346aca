package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.DoubleField;

/**
 * Holds a rate field and a language field. The children order is rate then language, matching
 * the constructor argument order.
 */
public class ReadTextMessageSettings extends CompositeCondition {
    private final DoubleField rateField;
    private final LanguageField languageField;

	public ReadTextMessageSettings() {
        this.rateField = new DoubleField();
        this.languageField = new LanguageField();
	}

	public ReadTextMessageSettings(DoubleField rateField, LanguageField languageField) {
        this.rateField = rateField;
        this.languageField = languageField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{rateField, languageField};
	}

	public DoubleField rateField() {
		return rateField;
	}

    public LanguageField getLanguageField() {
        return languageField;
    }
}
