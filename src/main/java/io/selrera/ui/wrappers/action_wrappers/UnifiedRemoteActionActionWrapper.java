/*
 * Describes a remote-control action whose settings pair a picker with a free-text URI field, both
 * kept in one DeviceEnabledAction. getFieldWrappers binds the picker's field so that each value it
 * publishes overwrites the text editor. It then returns both editors in a mutable list. Texts and
 * drawables come from resources via the application held by the Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.UnifiedRemoteAction;
import io.selrera.actions.android.providers.UnifiedRemoteProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.DeviceEnabledAction;
import io.selrera.settings.android.fields.UriField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.UnifiedRemoteActionFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnifiedRemoteActionActionWrapper extends ActionWrapperAdapter<DeviceEnabledAction> {
	@Override
	public Manager.Entity.Kind getType() {
		return UnifiedRemoteAction.Type.UNIFIED_REMOTE;
	}

	@Override
	public DeviceEnabledAction defaultSettings() {
		return new DeviceEnabledAction();
	}

	@Override
	public Set<String> requiredProviders() {
		// One required provider, named by its type's toString, in a new mutable set per call.
		return new HashSet<>(Arrays.asList(UnifiedRemoteProvider.Type.UNIFIED_REMOTE.toString()));
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_unified_remote_action_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_unified_remote_action_description);
	}

	@Override
	public String getCustomDescription(DeviceEnabledAction action) {
		// Delegates to getDescription, so the custom and generic descriptions always match.
		return getDescription();
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(DeviceEnabledAction config) {
		// Picker is built over the device field with an empty label; the text editor below uses
		// the enabled field and a resource label.
		UnifiedRemoteActionFieldWrapper portFieldWrapper = new UnifiedRemoteActionFieldWrapper(config.getDeviceField(), "", null);
		MultiLineTextFieldWrapper uriInputWrapper = new MultiLineTextFieldWrapper(config.getEnabledField(), Android.getInstance().getApplication().getResources().getString(R.string.action_unified_remote_action_uri_label), null);
		// Copies the chosen action's URI into the text input
		portFieldWrapper.getField().bind(new Linkable<UriField.UriValue>() {
			@Override
			public void link(Bindable<UriField.UriValue> bindable) {
				// Takes the uri from the bound data on every notification and writes it into the
				// text editor over whatever it held.
				uriInputWrapper.setText(bindable.getData().uri);
			}

			@Override
			public String getKey() {
				// Fixed key under which this binding is registered on the picker field.
				return "UnifiedRemoteActionActionWrapper";
			}
		});
		// Built as an ArrayList, so unlike the other wrappers' lists the returned one can be
		// extended by the caller.
		List<FieldWrapper> fieldWrappers = new ArrayList<>();
		fieldWrappers.add(portFieldWrapper);
		fieldWrappers.add(uriInputWrapper);
		return fieldWrappers;
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_unified_remote_action_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unified_remote_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unified_remote_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_unified_remote_image);
	}

	@Override
	public List<ActionCategory> getCategories() {
		// Single immutable category entry.
		return Collections.singletonList(ActionCategory.PHONE_CONTROL);
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#411796");
	}

	@Override
	public int getActionPriority() {
		// Constant ordering value, returned unchanged.
		return 1000;
	}
}
