/*
 * Pairs an audio-file path field with a loop flag and exposes both, path first, as children of the
 * composite condition, whose validity rules are not overridden here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.PathField;
import io.selrera.settings.java.fields.BooleanField;

public class PlaySoundSettings extends CompositeCondition {
	private final PathField pathField;
    private final BooleanField loopField;

	public PlaySoundSettings() {
		this.pathField = new PathField();
        // Looping is off under the default constructor; the two-argument constructor leaves that
        // choice to the caller.
        this.loopField = new BooleanField(false);
	}

	public PlaySoundSettings(PathField pathField, BooleanField loopField) {
		this.pathField = pathField;
        this.loopField = loopField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{pathField, loopField};
	}

	public PathField getAudioFileField() {
		return pathField;
	}

    public BooleanField getLoopField() {
        return loopField;
    }
}
