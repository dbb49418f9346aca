/*
 * Declares the text-to-speech action, whose three-field settings hold the text, rate and language
 * read by the executer and serializer; it has an empty data class and the single TEXT_TO_SPEAK
 * kind.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TripleFieldAction;

public class TextToSpeakAction extends BaseAction<TripleFieldAction, TextToSpeakAction.TextToSpeakData> {

	public static class TextToSpeakData {}

	@Override
	public Manager.Entity.Kind getType() {
		return getTextToSpeakType();
	}

	public TextToSpeakAction(String id, TripleFieldAction settings, Manager.Duration duration, TextToSpeakData data) {
		super(id, settings, duration, data);
	}

	public Type getTextToSpeakType() {
		return Type.TEXT_TO_SPEAK;
	}

	public enum Type implements Manager.Entity.Kind {
		TEXT_TO_SPEAK
	}
}
