/*
 * Collects what describes an Android intent: a mode choice, strings for action, URI, MIME type,
 * package and class, a list of categories and keyed extras. Validity depends on the mode alone,
 * while all eight fields are still exposed as children. The getters map the input list field to
 * categories and the multi-key field to extras.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.settings.java.fields.InputListField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextMultiKeyField;

public class SendIntentSettings extends CompositeCondition {
	private final IntentModeField intentModeField;
	private final PlainStringField actionField;
    private final PlainStringField uriField;
    private final PlainStringField mimeField;
    private final PlainStringField packageField;
    private final PlainStringField classField;
    private final InputListField inputListField;
    private final TextMultiKeyField textMultiKeyField;

	public SendIntentSettings() {
		// Default construction builds new fields and sets no mode value here, so isValid depends
		// on whatever default the mode field itself has.
		intentModeField = new IntentModeField();
        actionField = new PlainStringField();
        uriField = new PlainStringField();
        mimeField = new PlainStringField();
        packageField = new PlainStringField();
        classField = new PlainStringField();
        inputListField = new InputListField();
        textMultiKeyField = new TextMultiKeyField();
	}

	/**
	 * Argument order matches the children array: mode, the action, URI, MIME type, package and
	 * class strings, then the input list and the multi-key field.
	 */
	public SendIntentSettings(IntentModeField intentModeField, PlainStringField actionField, PlainStringField uriField, PlainStringField mimeField, PlainStringField packageField, PlainStringField classField, InputListField inputListField, TextMultiKeyField textMultiKeyField) {
		this.intentModeField = intentModeField;
        this.actionField = actionField;
        this.uriField = uriField;
        this.mimeField = mimeField;
        this.packageField = packageField;
        this.classField = classField;
        this.inputListField = inputListField;
        this.textMultiKeyField = textMultiKeyField;
	}

	@Override
	public boolean isValid() {
		// Only checks that the mode field holds a scalar value. For example, a set mode with an
		// invalid action or URI string still returns true, because none of the string, list or
		// extras fields are consulted.
		return intentModeField.getValue().value != null;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{intentModeField, actionField, uriField, mimeField, packageField, classField, inputListField, textMultiKeyField};
	}

	public IntentModeField getIntentModeField() {
		return intentModeField;
	}

    /**
     * The categories come from the input list field, which sits seventh in the children array.
     */
    public InputListField getCategoriesField() { return inputListField; }

    public TextMultiKeyField getExtrasField() {
        return textMultiKeyField;
    }

	public PlainStringField getActionField() {
		return actionField;
	}

    public PlainStringField getUriField() {
        return uriField;
    }

    public PlainStringField getMimeField() {
        return mimeField;
    }

    public PlainStringField getPackageField() {
        return packageField;
    }

    public PlainStringField getClassField() {
        return classField;
    }
}
