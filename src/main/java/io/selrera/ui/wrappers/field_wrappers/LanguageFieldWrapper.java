/*
 * Offers text-to-speech languages as searchable choices for a language field. loadLanguages starts
 * a TextToSpeech engine; once it initializes, a task posted through Android fills the shared
 * languages list and runs the caller's callback. createView uses that callback to refresh the
 * options, so the view is built first and its options fill in when loading completes.
 * searchOptions matches the filter against each locale's display name or its code.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFieldWrapper extends SearchSelectFieldWrapper {

	@Override
	protected ImmutableList getOptionsForValue(Object value) {
		return searchOptions((String) value);
	}

	private List<Locale> languages = new ArrayList<>();

	public LanguageFieldWrapper(LanguageField field, String label, Notice notice) {
		super(field, label, notice);
	}

	public void loadLanguages(final Android.ServiceTask callback) {
		// The one-element array lets the init listener reach the engine created in the same
		// statement, since a local captured by an anonymous class must be final.
		final TextToSpeech[] tts = new TextToSpeech[1];

		tts[0] = new TextToSpeech(Android.getInstance().getApplication(), new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(final int status) {
				// The result handling is posted rather than run inside onInit. The captured status
				// decides whether anything is loaded.
				Android.getInstance().post(new Android.ServiceTask() {
					@Override
					public void run() {
						if (status == TextToSpeech.SUCCESS) {
							languages.clear();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								try {
									// On API 21 and above the engine's own set of available
									// languages is used. If that call throws, the code falls back
									// to probing locales one at a time.
									languages.addAll(tts[0].getAvailableLanguages());
								} catch (Exception e) {
									languages.clear();
									for (Locale locale : Locale.getAvailableLocales()) {
										try {
											// Only locales reported as LANG_COUNTRY_AVAILABLE are
											// kept, so a language supported without that specific
											// country is left out. Failures for a single locale
											// are swallowed so one bad locale does not stop the
											// scan.
											if (tts[0].isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
												languages.add(locale);
											}
										} catch (Exception e2) {
										}
									}
								}
							} else {
								for (Locale locale : Locale.getAvailableLocales()) {
									try {
										if (tts[0].isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
											languages.add(locale);
										}
									} catch (Exception e2) {
									}
								}
							}

							// Runs only when initialization succeeded, so on failure the options
							// are never refreshed.
							callback.run();
						}
						// The engine is shut down whether or not initialization succeeded, because
						// it is only needed to enumerate languages.
						tts[0].shutdown();
					}
				});
			}
		});
	}

	@Override
	public void createView(final android.support.v4.app.FragmentActivity activity, final ViewGroup viewGroup, final FieldWrapper.ViewCallback callback) {
		loadLanguages(new Android.ServiceTask() {
			@Override
			public void run() {
				refreshOptions();
			}
		});
		super.createView(activity, viewGroup, callback);
	}

	@Override
	protected ImmutableList<Pair2<LanguageField.LanguageValue, String>> searchOptions(String filt) {
		ImmutableList.Builder<Pair2<LanguageField.LanguageValue, String>> builder = new ImmutableList.Builder<>();
		for (Locale locale : languages) {
			LanguageField.LanguageValue languageValue = new LanguageField.LanguageValue();
			languageValue.language = locale.getDisplayName();
			languageValue.languageCode = locale.toString();
			if (filt != null && !filt.isEmpty()) {
				// A case-insensitive match in either the display name or the code keeps the
				// locale, so "fr" matches "French (France)" through its code "fr_FR".
				if (!languageValue.language.toLowerCase().contains(filt.toLowerCase()) && !languageValue.languageCode.toLowerCase().contains(filt.toLowerCase())) {
					continue;
				}
			}
			builder.add(new Pair2<>(languageValue, languageValue.language));
		}
		return builder.build();
	}
}
