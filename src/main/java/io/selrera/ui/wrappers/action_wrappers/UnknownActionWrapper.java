/*
 * Describes the fallback action of the unknown kind. It requires no provider and belongs to no
 * category, and its name, descriptions and read-more text all come from the action_unknown string
 * resources via the application held by the Android singleton. Every getter returns a constant or
 * a fresh resource lookup, so the wrapper holds no state.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.UnknownAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.UnknownActionSettings;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnknownActionWrapper extends ActionWrapperAdapter<UnknownActionSettings> {
	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_unknown_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_unknown_description);
	}

	@Override
	public String getCustomDescription(UnknownActionSettings action) {
		// The settings argument is not read; the text is the same one getDescription returns.
		return Android.getInstance().getApplication().getString(R.string.action_unknown_description);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getResources().getText keeps any styling in the resource for the CharSequence return.
		return Android.getInstance().getApplication().getResources().getText(R.string.action_unknown_read_more_text);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return UnknownAction.Type.UNKNOWN;
	}

	@Override
	public UnknownActionSettings defaultSettings() {
		return new UnknownActionSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		// New empty mutable set: this action depends on no provider.
		return new HashSet<>();
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unknown_icon_small);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unknown_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unknown_image);
	}

	@Override
	public List<ActionCategory> getCategories() {
		// Immutable empty list, so this wrapper belongs to no category.
		return Collections.emptyList();
	}

	@Override
	public int getHeaderGradientColor() {
		// Parses the hex string into a packed color int on every call.
		return Color.parseColor("#504F8F");
	}

	@Override
	public int getActionPriority() {
		// Largest ordering value among these wrappers, shared with the unsupported wrapper.
		return 1000000;
	}
}
