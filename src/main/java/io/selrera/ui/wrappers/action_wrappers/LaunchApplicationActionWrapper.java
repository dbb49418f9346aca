/*
 * Describes the launch-an-app action to the UI, and this action needs no provider. Its settings
 * editor pairs a list-mode selector with an installed-apps picker. A binding on the selector's
 * field pushes each chosen mode into the picker, so the app list follows the mode. The custom
 * description appends the selected app's name taken from the same requirement. Text and images
 * come from app resources through the Android application singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.LaunchApplicationAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ListAppRequirement;
import io.selrera.settings.android.fields.ListAppModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.InstalledAppsFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.ListAppModeFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LaunchApplicationActionWrapper extends ActionWrapperAdapter<ListAppRequirement> {

	@Override
	public Manager.Entity.Kind getType() {
		return LaunchApplicationAction.Type.LAUNCH_APPLICATION;
	}

	@Override
	public ListAppRequirement defaultSettings() {
		return new ListAppRequirement();
	}

	@Override
	public Set<String> requiredProviders() {
		// An empty set means no provider has to be connected before this action can be used.
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_launch_application_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_launch_application_description);
	}

	@Override
	public String getCustomDescription(ListAppRequirement settings) {
		// The resource text is followed directly by appName with no separator added here, so any
		// spacing has to come from the resource string itself.
		return Android.getInstance().getApplication().getString(R.string.action_launch_application_custom_description) + settings.getAppListField().getValue().value.appName;
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_launch_application_read_more);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_launch_application_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_launch_application_icon_small);
	}

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_launch_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // No alpha component is given, so parseColor yields an opaque ARGB int.
        return Color.parseColor("#469FCC");
    }

    @Override
	public List<FieldWrapper> getFieldWrappers(ListAppRequirement settings) {
		// Both wrappers are final so the anonymous Linkable below can capture them; each gets an
		// empty label and null as the third argument.
		final ListAppModeFieldWrapper sliderFieldWrapper = new ListAppModeFieldWrapper(settings.getListAppModeField(), "", null);
		final InstalledAppsFieldWrapper appListFieldWrapper = new InstalledAppsFieldWrapper(settings.getAppListField(), "", null);
		// Keep the app list in sync with the selected list mode
		sliderFieldWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<ListAppModeField.LIST_APP_MODE>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<ListAppModeField.LIST_APP_MODE>>> bindable) {
				// A null selection passes null to setAppMode; otherwise the enum is unwrapped
				// first from the select value and then from its scalar wrapper.
				appListFieldWrapper.setAppMode(bindable.getData().value == null ? null : bindable.getData().value.value);
			}

			@Override
			public String getKey() {
				// Returns a constant key, the same for every wrapper instance and every call to
				// getFieldWrappers.
				return "LaunchApplicationActionWrapper.setupFields";
			}
		});
		// Arrays.asList gives a fixed-size list backed by the array, so callers can replace
		// elements but not add or remove them; the mode selector comes before the app picker.
		return Arrays.asList(new FieldWrapper[]{sliderFieldWrapper, appListFieldWrapper});
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
	}

	@Override
	public int getActionPriority() {
		return 1800;
	}
}
