package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.settings.java.fields.InputListField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextMultiKeyField;

public class SendIntentSettings extends CompositeCondition {
	private final IntentModeField intentModeField;
	private final PlainStringField plainStringField1;
    private final PlainStringField plainStringField2;
    private final PlainStringField plainStringField3;
    private final PlainStringField plainStringField4;
    private final PlainStringField plainStringField5;
    private final InputListField inputListField;
    private final TextMultiKeyField textMultiKeyField;

	public SendIntentSettings() {
		intentModeField = new IntentModeField();
        plainStringField1 = new PlainStringField();
        plainStringField2 = new PlainStringField();
        plainStringField3 = new PlainStringField();
        plainStringField4 = new PlainStringField();
        plainStringField5 = new PlainStringField();
        inputListField = new InputListField();
        textMultiKeyField = new TextMultiKeyField();
	}

	/**
	 * Argument order matches the children array: mode, five plain strings in numbered order, then
	 * the input list and the multi-key field.
	 */
	public SendIntentSettings(IntentModeField intentModeField, PlainStringField plainStringField1, PlainStringField plainStringField2, PlainStringField plainStringField3, PlainStringField plainStringField4, PlainStringField plainStringField5, InputListField inputListField, TextMultiKeyField textMultiKeyField) {
		this.intentModeField = intentModeField;
        this.plainStringField1 = plainStringField1;
        this.plainStringField2 = plainStringField2;
        this.plainStringField3 = plainStringField3;
        this.plainStringField4 = plainStringField4;
        this.plainStringField5 = plainStringField5;
        this.inputListField = inputListField;
        this.textMultiKeyField = textMultiKeyField;
	}

	@Override
	public boolean isComposite() {
		// Only checks that a mode is set. Neither the mode field's own isValid nor any of the
		// other seven fields is consulted, so empty strings, list or key fields still count as
		// valid.
		return intentModeField.getValue().value != null;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{intentModeField, plainStringField1, plainStringField2, plainStringField3, plainStringField4, plainStringField5, inputListField, textMultiKeyField};
	}

	public IntentModeField getIntentModeField() {
		return intentModeField;
	}

    public InputListField getCategoriesField() { return inputListField; }

    public TextMultiKeyField getExtrasField() {
        return textMultiKeyField;
    }

	public PlainStringField getActionField() {
		return plainStringField1;
	}

    public PlainStringField getUriField() {
        return plainStringField2;
    }

    public PlainStringField getMimeField() {
        return plainStringField3;
    }

    public PlainStringField getPackageField() {
        return plainStringField4;
    }

    public PlainStringField getClassField() {
        return plainStringField5;
    }
}
