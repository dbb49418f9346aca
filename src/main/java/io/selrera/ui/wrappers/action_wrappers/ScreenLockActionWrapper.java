/*
 * Describes the screen-lock action to the settings UI. It requires the admin provider type and
 * turns on the link for changing that provider. Its name, description, read-more text and images
 * come from application resources, and its header color is opaque black.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.ScreenLockAction;
import io.selrera.actions.android.providers.AdminProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ScreenLockSettings;
import io.selrera.ui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScreenLockActionWrapper extends ActionWrapperAdapter<ScreenLockSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return ScreenLockAction.Type.SCREEN_LOCK;
	}

	@Override
	public ScreenLockSettings defaultSettings() {
		return new ScreenLockSettings();
	}

	/**
	 * The admin provider type's string form is wrapped in a new mutable set on each call.
	 */
	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>(Arrays.asList(AdminProvider.Type.ADMIN.toString()));
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_screen_lock_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_screen_lock_description);
	}

	/**
	 * The settings are ignored and the general description string is reused, so every
	 * configuration shows the same text.
	 */
	@Override
	public String getCustomDescription(ScreenLockSettings settings) {
		return Android.getInstance().getApplication().getString(R.string.action_screen_lock_description);
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_screen_lock_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lock_screen_icon);
	}

	@Override
	public boolean showModifyProviderLink() {
		return true;
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lock_screen_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lock_screen_image);
	}

	/**
	 * Color.parseColor with six hex digits sets full alpha, so this is opaque black rather than a
	 * transparent color.
	 */
	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#000000");
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
	}

	@Override
	public int getActionPriority() {
		return 3100;
	}
}
