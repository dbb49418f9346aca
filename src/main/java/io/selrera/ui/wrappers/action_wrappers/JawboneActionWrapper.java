/*
 * Describes a tracked-activity action to the UI. It maps the action kind to a default
 * TrackActivityRequirement, reads the display name, descriptions and images from app resources,
 * and builds the settings editor from two fields of that requirement. Every text and image lookup
 * goes through the Android application singleton, so that singleton must be set up before any of
 * these methods run. The action needs the single provider type listed by requiredProviders, and it
 * asks for a link to change that provider.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.JawboneAction;
import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TrackActivityRequirement;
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

public class JawboneActionWrapper extends ActionWrapperAdapter<TrackActivityRequirement> {

	@Override
	public Manager.Entity.Kind getType() {
		return JawboneAction.Type.JAWBONE;
	}

	@Override
	public TrackActivityRequirement defaultSettings() {
		return new TrackActivityRequirement();
	}

	@Override
	public Set<String> requiredProviders() {
		// A new mutable set holding the one provider type string is built on every call, so a
		// caller that changes it does not affect later results.
		return new HashSet<>(Arrays.asList(new String[]{JawboneProvider.Type.JAWBONE.toString()}));
	}

	@Override
	public String getName() {
		// The resource is resolved against the application context on each call, so the text
		// follows the configuration active at that moment.
		return Android.getInstance().getApplication().getString(R.string.action_jawbone_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_jawbone_description);
	}

	@Override
	public String getCustomDescription(TrackActivityRequirement settings) {
		// The settings are not read here, so the custom text equals getDescription for every
		// configuration.
		return Android.getInstance().getApplication().getString(R.string.action_jawbone_description);
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_jawbone_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_jawbone_icon_small);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_jawbone_icon);
	}

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_jawbone_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // No alpha component is given, so parseColor returns a fully opaque ARGB int.
        return Color.parseColor("#181818");
    }

    @Override
	public List<FieldWrapper> getFieldWrappers(TrackActivityRequirement settings) {
		// Fields are added in display order, the mode selector first and then the flag toggle,
		// each labelled from a string resource with null as the third argument.
		TrackActivityModeFieldWrapper typeFieldWrapper = new TrackActivityModeFieldWrapper(settings.getTrackActivityModeField(), Android.getInstance().getApplication().getString(R.string.action_jawbone_type_field), null);
		BooleanFieldWrapper booleanFieldWrapper = new BooleanFieldWrapper(settings.getFlagField(), Android.getInstance().getApplication().getString(R.string.action_jawbone_label), null);
		// A plain ArrayList is returned, so unlike the fixed-size lists in the sibling wrappers,
		// callers may add or remove entries.
		List<FieldWrapper> result = new ArrayList<>();
		result.add(typeFieldWrapper);
		result.add(booleanFieldWrapper);
		return result;
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.LIFESTYLE);
	}

    @Override
    public long getReleaseDate() {
        // Joda builds this as midnight in the device's default time zone, so the millisecond value
        // shifts with the zone the app runs in.
        return new DateTime(2016, 5, 24, 0, 0, 0).getMillis();
    }

    @Override
	public int getActionPriority() {
		return 50;
	}

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
