/*
 * Speaks configured text through the platform text-to-speech engine. execute reads the text, rate
 * and language code from the settings and hands them to speak, which creates an engine and does
 * all further work in its init callback. execute returns before any speech happens. Each call
 * makes its own engine, which is shut down when speaking fails to start or when the utterance
 * finishes or errors. The execution state is empty.
 */
package io.selrera.actions.android.actions;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextToSpeakActionExecuter implements ActionExecuter<TextToSpeakAction, TextToSpeakActionExecuter.TextToSpeakExecutionState> {

	private final static Logger logger = LoggerFactory.getLogger(TextToSpeakActionExecuter.class);

	@Override
	public TextToSpeakExecutionState newState(TextToSpeakAction action) {
		return new TextToSpeakExecutionState();
	}

	@Override
	public TextToSpeakExecutionState execute(final TextToSpeakAction action, TextToSpeakExecutionState state, Executor.Environment environment) {
		String languageCode = action.getSettings().getThirdField()
				.getValue().value.languageCode;
		// A missing rate value falls back to 1.0, the normal speech rate; any stored value is
		// passed through unchanged.
		double rate = action.getSettings().getSecondField().getValue().value == null ? 1d : action.getSettings()
				.getSecondField().getValue().value.value;
		speak(action.getSettings().getFirstField().getValue().value.value, new Locale(languageCode), rate);
		return state;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return TextToSpeakAction.Type.TEXT_TO_SPEAK;
	}

	private void speak(final String spoken, final Locale locale, final double rate) {
		// A one-element array lets the anonymous listener reach the engine, which is stored only
		// after the constructor returns.
		final TextToSpeech[] tts = new TextToSpeech[1];
		final Application application = Android.getInstance().getApplication();
		tts[0] = new TextToSpeech(application, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int i) {
				// Returns early if the callback runs before the constructor result has been stored
				// in tts[0].
				if (tts[0] == null) {
					return;
				}
				boolean started = false;
				try {
					AudioManager am = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
					if(am != null) {
						// Raise the music stream to at least 60% so the speech is audible
						float current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						float streamMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						float currentPerc = (current / streamMax);
						if (currentPerc < 0.6f) {
							// Example: with a maximum of 15 and a current volume of 6 (40%), the
							// volume is set to 9. With a maximum of 7, the int cast truncates 4.2
							// to 4.
							float limitedVolume = streamMax * 0.6f;
							am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) limitedVolume, 0);
						}
						// The rate is applied even when initialisation failed; only the language,
						// the listener and the speak call wait for SUCCESS.
						tts[0].setSpeechRate((float) rate);
						if (i == TextToSpeech.SUCCESS) {
							tts[0].setLanguage(locale);
							// The listener shuts the engine down when the utterance ends or
							// errors, so each started utterance releases its own engine.
							tts[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
								@Override
								public void onStart(String utteranceId) {
								}

								@Override
								public void onDone(String utteranceId) {
									tts[0].shutdown();
								}

								@Override
								public void onError(String utteranceId) {
									tts[0].shutdown();
								}
							});
							// Both branches tag the utterance with the id speak, which the
							// progress listener needs in order to receive onDone or onError.
							// QUEUE_FLUSH drops anything already queued on this engine.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
								started = tts[0].speak(spoken, TextToSpeech.QUEUE_FLUSH, null, "speak") == TextToSpeech.SUCCESS;
							else {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak");
								started = tts[0].speak(spoken, TextToSpeech.QUEUE_FLUSH, params) == TextToSpeech.SUCCESS;
							}
						}
					}
				} catch(Exception e) {
					logger.error("", e);
				}
				// started is false when init failed, the audio service was null, speak returned an
				// error or an exception was caught. The engine is shut down here because no
				// pending utterance will trigger the listener.
				if (!started) {
					tts[0].shutdown();
				}
			}
		});
	}

	@Override
	public void terminate(TextToSpeakExecutionState state) {

	}

	@Override
	public TextToSpeakExecutionState update(TextToSpeakAction action, TextToSpeakExecutionState state) {
		return state;
	}

	public static class TextToSpeakExecutionState {

	}
}
