/*
 * Pairs a music navigation field with a boolean flag field and returns both as children,
 * navigation first. The default constructor starts the flag at false. Nothing here overrides
 * validation or permissions, so neither field is made required by this class.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.MusicNavigateField;

public class MusicNavigateAction extends CompositeCondition {
    private final MusicNavigateField musicNavigate;
    private final BooleanField flagValue;

    public MusicNavigateAction() {
        this.musicNavigate = new MusicNavigateField();
        this.flagValue = new BooleanField(false);
    }

    public MusicNavigateAction(MusicNavigateField musicNavigate, BooleanField flagValue) {
        this.musicNavigate = musicNavigate;
        this.flagValue = flagValue;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {musicNavigate, flagValue};
    }

    public MusicNavigateField getMusicNavigate() {
        return musicNavigate;
    }

    public BooleanField getFlagValue() {
        return flagValue;
    }
}
