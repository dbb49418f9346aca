/*
 * Describes the fallback action of the unsupported kind. It requires no provider and belongs to no
 * category, and its name, descriptions and read-more text come from the action_unsupported string
 * resources via the application held by the Android singleton. Every getter returns a constant or
 * a fresh resource lookup, so the wrapper holds no state.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.UnsupportedAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.UnsupportedActionSettings;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnsupportedActionWrapper extends ActionWrapperAdapter<UnsupportedActionSettings> {
	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_unsupported_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_unsupported_description);
	}

	@Override
	public String getCustomDescription(UnsupportedActionSettings action) {
		// The settings argument is not read; the text is the same one getDescription returns.
		return Android.getInstance().getApplication().getString(R.string.action_unsupported_description);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getString turns the resource into a plain String, so any styling is dropped before it is
		// returned as a CharSequence.
		return Android.getInstance().getApplication().getString(R.string.action_unsupported_read_more_text);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return UnsupportedAction.Type.UNSUPPORTED;
	}

	@Override
	public UnsupportedActionSettings defaultSettings() {
		return new UnsupportedActionSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		// New empty mutable set: this action depends on no provider.
		return new HashSet<>();
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unsupported_icon_small);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unsupported_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unsupported_image);
	}

	@Override
	public List<ActionCategory> getCategories() {
		// Immutable empty list, so this wrapper belongs to no category.
		return Collections.emptyList();
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#C1403B");
	}

	@Override
	public int getActionPriority() {
		// Same ordering value as the unknown wrapper, the largest among these wrappers.
		return 1000000;
	}
}
