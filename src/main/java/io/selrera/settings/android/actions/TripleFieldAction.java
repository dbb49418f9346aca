/*
 * Holds a plain string, a double and a language field as the three children of a composite
 * condition. They are listed in the same order as declared and as taken by the second constructor.
 * Neither validation nor permissions are overridden, so no field is made required by this class.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.PlainStringField;

public class TripleFieldAction extends CompositeCondition {

    private final PlainStringField firstField;
    private final DoubleField secondField;
    private final LanguageField thirdField;

    /**
     * Each default field comes from its own no-argument constructor; no starting values are set
     * here.
     */
    public TripleFieldAction() {
        this.firstField = new PlainStringField();
        this.secondField = new DoubleField();
        this.thirdField = new LanguageField();
    }

    public TripleFieldAction(PlainStringField firstField, DoubleField secondField, LanguageField thirdField) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {
            firstField, secondField, thirdField
        };
    }

    public PlainStringField getFirstField() {
        return firstField;
    }

    public DoubleField getSecondField() {
        return secondField;
    }

    public LanguageField getThirdField() {
        return thirdField;
    }
}
