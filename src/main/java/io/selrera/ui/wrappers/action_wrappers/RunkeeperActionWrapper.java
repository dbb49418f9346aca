/*
 * Describes an activity tracking action to the settings UI. It requires one provider type and
 * turns on the link for changing that provider. Its name, description and images come from
 * application resources; the large icon uses a provider drawable, while the small icon and header
 * use action drawables. Its settings are a tracking mode and a boolean option, edited in that
 * order.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.RunkeeperAction;
import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.RunkeeperSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TrackActivityModeFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class RunkeeperActionWrapper extends ActionWrapperAdapter<RunkeeperSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return RunkeeperAction.Type.RUNKEEPER;
	}

	@Override
	public RunkeeperSettings defaultSettings() {
		return new RunkeeperSettings();
	}

	/**
	 * The requirement is the provider type's string form, wrapped in a new mutable set on each
	 * call.
	 */
	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>(Arrays.asList(RunkeeperProvider.Type.RUNKEEPER.toString()));
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_runkeeper_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_runkeeper_description);
	}

	/**
	 * The settings are ignored and the general description string is returned, so every
	 * configuration reads the same.
	 */
	@Override
	public String getCustomDescription(RunkeeperSettings settings) {
		return Android.getInstance().getApplication().getString(R.string.action_runkeeper_description);
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_runkeeper_read_more_text);
	}

	/**
	 * The large icon comes from a provider drawable, while the small icon and header image below
	 * use action drawables.
	 */
	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_runkeeper_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_runkeeper_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_runkeeper_image);
	}

	@Override
	public boolean showModifyProviderLink() {
		return true;
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#2DC9D6");
	}

	/**
	 * The mode editor reuses a label resource named for another action, and the boolean editor
	 * follows it. An ArrayList keeps this order and allows callers to append.
	 */
	@Override
	public List<FieldWrapper> getFieldWrappers(RunkeeperSettings settings) {
		TrackActivityModeFieldWrapper trackActivityModeFieldWrapper = new TrackActivityModeFieldWrapper(settings.trackActivityField(),
				Android.getInstance().getApplication().getString(R.string.action_jawbone_type_field),
				null);
		BooleanFieldWrapper booleanFieldWrapper = new BooleanFieldWrapper(settings.runkeeperField(),
				Android.getInstance().getApplication().getString(R.string.action_runkeeper_label),
				null);
		List<FieldWrapper> fieldWrapperList = new ArrayList<>();
		fieldWrapperList.add(trackActivityModeFieldWrapper);
		fieldWrapperList.add(booleanFieldWrapper);
		return fieldWrapperList;
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.LIFESTYLE);
	}

	/**
	 * Returns epoch milliseconds for midnight in the default time zone, built anew on each call;
	 * the month and day here are plain decimal literals.
	 */
	@Override
	public long getReleaseDate() {
		return new DateTime(2016, 3, 29, 0, 0, 0).getMillis();
	}

	@Override
	public int getActionPriority() {
		return 40;
	}
}
