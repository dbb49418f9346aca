/*
 * Describes the read-text-message action to the settings UI. It draws its name, descriptions,
 * read-more text, icons and header color from application resources and needs no provider.
 * getFieldWrappers returns a numeric editor for the rate field, with an explanatory notice, and
 * then a language editor. The custom description is the language string of the selected value.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.ReadTextMessageAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ReadTextMessageSettings;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.DoubleFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LanguageFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReadTextMessageActionWrapper extends ActionWrapperAdapter<ReadTextMessageSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return ReadTextMessageAction.Type.READ_TEXT_MESSAGE;
	}

	@Override
	public ReadTextMessageSettings defaultSettings() {
		return new ReadTextMessageSettings();
	}

	/**
	 * No provider is needed, so a new, empty set is returned on each call.
	 */
	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_read_text_message_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_read_text_message_description);
	}

	/**
	 * Returns the language string stored in the language field's current value, without localizing
	 * or reformatting it.
	 */
	@Override
	public String getCustomDescription(ReadTextMessageSettings settings) {
		return settings.getLanguageField().getValue().value.language;
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_read_text_message_read_more);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_read_last_text_message_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_read_last_text_message_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_read_last_text_message_image);
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#A58EB8");
	}

	/**
	 * The rate editor receives a Notice built from a title string and a body string. It also gets
	 * the numbers 0.1 and 2.0 as its last two arguments, with the smaller first.
	 */
	@Override
	public List<FieldWrapper> getFieldWrappers(ReadTextMessageSettings settings) {
		DoubleFieldWrapper doubleFieldWrapper = new DoubleFieldWrapper(settings.rateField(),
				Android.getInstance().getApplication().getResources().getString(R.string.action_read_text_message_tempo_label),
				new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_read_text_message_tempo_title),
						Android.getInstance().getApplication().getResources().getString(R.string.action_read_text_message_tempo_text)),
				0.1,
				2.0);
		LanguageFieldWrapper languageFieldWrapper = new LanguageFieldWrapper(settings.getLanguageField(),
				Android.getInstance().getApplication().getResources().getString(R.string.action_read_text_message_language_label),
				null);
		// The rate editor is added before the language editor, so it is listed first; an ArrayList
		// is returned, so callers may append to it.
		List<FieldWrapper> fieldWrapperList = new ArrayList<>();
		fieldWrapperList.add(doubleFieldWrapper);
		fieldWrapperList.add(languageFieldWrapper);
		return fieldWrapperList;
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
	}

	@Override
	public int getActionPriority() {
		return 5000;
	}
}
