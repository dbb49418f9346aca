/*
 * Describes a browser history clearing action that has no options of its own, using NoOpAction as
 * its settings type and needing no provider. Its name, descriptions, read-more text and drawables
 * are read from application resources on each call, with a fixed header colour, category and
 * priority.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import io.selrera.actions.android.actions.BrowserCleanAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.NoOpAction;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.support.v4.content.ContextCompat;

public class BrowserCleanActionWrapper extends ActionWrapperAdapter<NoOpAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return BrowserCleanAction.Type.BROWSER_CLEAN;
    }

    @Override
    public NoOpAction defaultSettings() {
        return new NoOpAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // No provider is needed, so a new empty mutable set is returned.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_clear_history_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_clear_history_description);
    }

    @Override
    public String getCustomDescription(NoOpAction settings) {
        // Ignores the settings and returns the same text as getDescription, as NoOpAction carries
        // no options to summarise.
        return Android.getInstance().getApplication().getString(R.string.action_clear_history_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText rather than getString keeps any styling spans in the resource text.
        return Android.getInstance().getApplication().getText(R.string.action_clear_history_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_clear_browser_history_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_clear_browser_history_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_clear_browser_history_image);
    }

	@Override
	public List<ActionCategory> getCategories() {
		// Collections.singletonList returns an immutable one-element list.
		return Collections.singletonList(ActionCategory.PHONE_CONTROL);
	}

    @Override
    public int getHeaderGradientColor() {
        // A six-digit hex code gives a fully opaque light grey.
        return Color.parseColor("#D6D6D6");
    }

    @Override
    public int getActionPriority() {
        return 2800;
    }
}
