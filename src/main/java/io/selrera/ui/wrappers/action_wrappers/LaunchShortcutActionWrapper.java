/*
 * Describes the launch-shortcut action to the UI. It maps the action kind to a default
 * AppSelectRequirement, needs no provider, and reads its texts and images from app resources
 * through the Android application singleton. Its editor is a single shortcut picker over the
 * requirement's app field. The custom description reuses the launch-application prefix and appends
 * the chosen app's name.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.LaunchShortcutAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AppSelectRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.ShortcutFieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class LaunchShortcutActionWrapper extends ActionWrapperAdapter<AppSelectRequirement> {

	@Override
	public Manager.Entity.Kind getType() {
		return LaunchShortcutAction.Type.LAUNCH_SHORTCUT;
	}

	@Override
	public AppSelectRequirement defaultSettings() {
		return new AppSelectRequirement();
	}

	@Override
	public Set<String> requiredProviders() {
		// An empty set means no provider has to be connected for this action.
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_launch_shortcut_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_launch_shortcut_description);
	}

	@Override
	public String getCustomDescription(AppSelectRequirement settings) {
		// Uses the same prefix resource as the launch-application action, followed directly by the
		// selected app's name with no separator added in code.
		return Android.getInstance().getApplication().getString(R.string.action_launch_application_custom_description) + settings.getAppField().getValue().value.appName;
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_launch_shortcut_read_more);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_launch_shortcut_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_launch_shortcut_icon_small);
	}

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_launch_shortcut_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Same opaque header color literal as the launch-application action.
        return Color.parseColor("#469FCC");
    }

    @Override
	public List<FieldWrapper> getFieldWrappers(AppSelectRequirement settings) {
		// The upcast fixes the element type as FieldWrapper, so singletonList yields the
		// List<FieldWrapper> the method must return; that list is immutable.
		return Collections.singletonList((FieldWrapper)new ShortcutFieldWrapper(settings.getAppField(), "", null));
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
	}

    @Override
    public long getReleaseDate() {
        // Midnight in the device's default time zone, so the returned millis depend on the zone
        // the device is set to.
        return new DateTime(2016, 7, 10, 0, 0, 0).getMillis();
    }

	@Override
	public int getActionPriority() {
		// Same priority value as the launch-application action, 1800.
		return 1800;
	}
}
