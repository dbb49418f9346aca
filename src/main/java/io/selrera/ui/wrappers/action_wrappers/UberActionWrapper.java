/*
 * Describes a ride-request action with a pickup address, an optional-destination flag and a
 * destination address, all kept in one ConditionalAction. getFieldWrappers links the three editors
 * so that the destination editor's visibility follows the flag. A shared visibility task runs once
 * at build time and again whenever the flag field or the pickup field notifies. The remaining
 * getters return fixed resource texts, drawables, two categories, a header color and constants.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.UberAction;
import io.selrera.actions.android.providers.UberProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ConditionalAction;
import io.selrera.settings.android.fields.LocationField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.AddressFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class UberActionWrapper extends ActionWrapperAdapter<ConditionalAction> {
	@Override
	public Manager.Entity.Kind getType() {
		return UberAction.Type.UBER;
	}

	@Override
	public ConditionalAction defaultSettings() {
		return new ConditionalAction();
	}

	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>(Arrays.asList(UberProvider.Type.UBER.toString()));
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_uber_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_uber_description);
	}

	@Override
	public String getCustomDescription(ConditionalAction action) {
		// Returns the same resource as getDescription; the settings argument is not read.
		return Android.getInstance().getApplication().getString(R.string.action_uber_description);
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(ConditionalAction config) {
		// Primary field holds the pickup address and secondary field the destination, while the
		// boolean condition flag decides whether the destination editor is shown.
		AddressFieldWrapper pickupLocationWrapper = new AddressFieldWrapper(config.getPrimaryField(), "Your pickup location", null);
		BooleanFieldWrapper toFlagWrapper = new BooleanFieldWrapper(config.getConditionFlag(), "Specify your destination (optional)", null);
		AddressFieldWrapper destinationWrapper = new AddressFieldWrapper(config.getSecondaryField(), "Your destination", null);
		// The destination is only shown when the user chose to specify one
		Android.ServiceTask visibilityTask = new Android.ServiceTask() {
			@Override
			public void run() {
				// Reads the flag through the wrapper's field on each run, so the task always uses
				// the current value: false hides the destination and true shows it.
				if (!toFlagWrapper.getField().getValue().value) {
					destinationWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
				} else {
					destinationWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
				}
			}
		};
		// Applied before any binding so that the first display already matches the stored flag.
		visibilityTask.run();
		// The bindable argument is unused because the task reads the flag field directly.
		toFlagWrapper.getField().bind(new Linkable<BooleanField.BooleanState>() {
			@Override
			public void link(Bindable<BooleanField.BooleanState> bindable) {
				visibilityTask.run();
			}

			@Override
			public String getKey() {
				return "UberActionWrapper.To";
			}
		});
		// A pickup change also re-runs the task; since the task depends only on the flag, this
		// just reapplies the current visibility.
		pickupLocationWrapper.getField().bind(new Linkable<LocationField.LocationData>() {
			@Override
			public void link(Bindable<LocationField.LocationData> bindable) {
				visibilityTask.run();
			}

			@Override
			public String getKey() {
				// Same key string as the flag binding, but registered on a different field.
				return "UberActionWrapper.To";
			}
		});
		// Fixed-size list ordered pickup, flag, destination, so the destination editor follows the
		// flag that controls it.
		return Arrays.asList(
				pickupLocationWrapper,
				toFlagWrapper,
				destinationWrapper
		);
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_uber_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_uber_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_uber_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_uber_image);
	}

	@Override
	public List<ActionCategory> getCategories() {
		// Listed under two categories in a fixed-size list.
		return Arrays.asList(ActionCategory.TOOLS, ActionCategory.LIFESTYLE);
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#000000");
	}

	@Override
	public boolean isImproved() {
		return true;
	}

    @Override
    public long getReleaseDate() {
        // Midnight in the device's default time zone, as Joda-Time's field constructor uses that
        // zone.
        return new DateTime(2017,1, 24, 0, 0, 0).getMillis();
    }

	@Override
	public boolean showModifyProviderLink() {
		return true;
	}

	@Override
	public int getActionPriority() {
		// Constant ordering value, returned unchanged.
		return 100;
	}
}
