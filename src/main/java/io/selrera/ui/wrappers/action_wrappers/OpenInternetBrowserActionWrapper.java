/*
 * Supplies the UI with the open-browser action: its kind, a fresh OpenInternetBrowserSettings,
 * localized texts, drawables, a gray header color, the PHONE_CONTROL category and a priority. The
 * only editable setting is the URL, which getFieldWrappers exposes through a single
 * UrlFieldWrapper and getCustomDescription appends to a fixed prefix. Resources are looked up on
 * every call through the application held by the Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.OpenInternetBrowserAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.OpenInternetBrowserSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.UrlFieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpenInternetBrowserActionWrapper extends ActionWrapperAdapter<OpenInternetBrowserSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER;
    }

    @Override
    public OpenInternetBrowserSettings defaultSettings() {
        // A fresh settings object is built on each call, so each new action starts from the
        // settings class's own initial values.
        return new OpenInternetBrowserSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Built empty on each call, because the browser action needs no providers.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_open_browser_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_open_browser_description);
    }

    @Override
    public String getCustomDescription(OpenInternetBrowserSettings settings) {
        // The URL value is appended directly after the prefix string with no separator, so an
        // empty URL leaves only the prefix.
        return Android.getInstance().getApplication().getString(R.string.action_open_browser_custom_description) + settings.getUrlField().getValue().value.value;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_open_browser_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_open_internet_browser_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_open_internet_browser_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_open_internet_browser_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // ContextCompat.getColor resolves the gray1 resource to a packed ARGB int.
        return ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray1);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(OpenInternetBrowserSettings settings) {
        // Returns a single-element immutable list, so callers cannot add further fields to it.
        return Collections.singletonList(new UrlFieldWrapper(settings.getUrlField(),
                Android.getInstance().getApplication().getString(R.string.settings_open_browser_url_label), null));
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        // Fixed priority, between the music (200) and navigate (2500) values.
        return 1600;
    }
}
