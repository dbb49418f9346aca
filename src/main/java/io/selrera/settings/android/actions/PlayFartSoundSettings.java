/*
 * Holds one sound-choice field as the only child of the composite condition. The default
 * constructor makes a new field, and the other constructor takes the caller's field as it is.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.FartSoundField;

public class PlayFartSoundSettings extends CompositeCondition {
	private FartSoundField fartSoundField;

	public PlayFartSoundSettings() {
		this.fartSoundField = new FartSoundField();
	}

	public PlayFartSoundSettings(FartSoundField fartSoundField) {
		this.fartSoundField = fartSoundField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{fartSoundField};
	}

	public FartSoundField getFartSoundField() {
		return fartSoundField;
	}
}
