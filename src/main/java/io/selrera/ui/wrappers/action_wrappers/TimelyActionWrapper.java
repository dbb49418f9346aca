/*
 * Describes a time-tracking action to the settings screen: its type, default config, required
 * provider, texts, drawables, category, header color and ordering value. getFieldWrappers builds
 * five editors over one TimelyActionConfig and wires the mode selector to the visibility of the
 * hours and minutes pickers. A shared visibility task runs once when the editors are built and
 * again each time the mode field notifies its bound Linkable. This keeps the pickers in step with
 * the stored mode on first display and after every change.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.TimelyAction;
import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TimelyActionConfig;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TimelyActionField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TimelyActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TimelyCacheFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class TimelyActionWrapper extends ActionWrapperAdapter<TimelyActionConfig> {
	@Override
	public Manager.Entity.Kind getType() {
		return TimelyAction.Type.TIMELY;
	}

	@Override
	public TimelyActionConfig defaultSettings() {
		return new TimelyActionConfig();
	}

	@Override
	public Set<String> requiredProviders() {
		// Wraps the single provider type name in a new mutable HashSet on each call, so a caller
		// that changes the set does not affect later calls.
		return new HashSet<>(Arrays.asList(TimelyProvider.Type.TIMELY.toString()));
	}

	@Override
	public String getName() {
		return "Timely";
	}

	@Override
	public String getDescription() {
		return "Track time with Timely";
	}

	@Override
	public String getCustomDescription(TimelyActionConfig action) {
		// Ignores the config and returns the same fixed text as getDescription, so every
		// configured instance shows one description.
		return "Track time with Timely";
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(TimelyActionConfig config) {
		// The mode selector carries a Notice explaining the preset and timer modes; its field is
		// the one bound below to drive visibility.
		TimelyActionFieldWrapper wrapper = new TimelyActionFieldWrapper(config.getTimelyAction(), "Action", new Notice("Action", "Preset: Adds a preset amount of time to your project.\n\nTimer: Execuet the action to start recording time and then press again to stop recording the time. The amount of work will automatically be uploaded when you stop the timer."));
		TimelyCacheFieldWrapper timelyFieldWrapper = new TimelyCacheFieldWrapper(config.getTimeField(), "Project", null);
		// The last two arguments bound each picker: 0 to 12 for hours here and 0 to 59 for minutes
		// on the next line.
		IntegerRangeFieldWrapper hours = new IntegerRangeFieldWrapper(config.getPresetFirst(), "Hours", null, 0, 12);
		IntegerRangeFieldWrapper minutes = new IntegerRangeFieldWrapper(config.getPresetSecond(), "Minutes", null, 0, 59);
		MultiLineTextFieldWrapper commentInputWrapper = new MultiLineTextFieldWrapper(config.getMessage(), "Note", null);
		// Hours and minutes are only shown when the preset mode is selected
		Android.ServiceTask serviceTask = new Android.ServiceTask() {
			@Override
			public void run() {
				// An invalid mode field hides the pickers, the same outcome as a non-preset mode,
				// so only a valid PRESET selection shows them.
				if (config.getTimelyAction().isValid()) {
					// The selected constant sits three wrappers deep (select value, scalar
					// wrapper, enum) and is compared by identity, which holds for enum constants.
					if (config.getTimelyAction().getValue().value.value == TimelyActionField.TimelyAction.PRESET) {
						hours.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						minutes.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					} else {
						hours.setVisibility(ModifyVisibility.Visibility.GONE);
						minutes.setVisibility(ModifyVisibility.Visibility.GONE);
					}
				} else {
					hours.setVisibility(ModifyVisibility.Visibility.GONE);
					minutes.setVisibility(ModifyVisibility.Visibility.GONE);
				}
			}
		};
		// The listener ignores the bindable it is given and re-runs the visibility task, which
		// reads the mode from the config again.
		wrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<ScalarValue<TimelyActionField.TimelyAction>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<TimelyActionField.TimelyAction>>> bindable) {
				serviceTask.run();
			}

			@Override
			public String getKey() {
				// Fixed key under which this binding is registered on the mode field.
				return "TimelyActionWrapper.setupFields";
			}
		});
		// Runs once right away so the pickers start with the right visibility before the mode
		// field sends any notification.
		serviceTask.run();
		// Arrays.asList gives a fixed-size list in the order mode, project, hours, minutes, note;
		// callers cannot add or remove editors.
		return Arrays.asList(
				wrapper,
				timelyFieldWrapper,
				hours,
				minutes,
				commentInputWrapper
		);
	}

	@Override
	public CharSequence getReadMoreText() {
		return "Timely is an amazing tool for keeping track of your work time. With its accurate time keeping abilities, it is a must have for all you consultants and other people registering your work time.\nThis action creates a new time entry with either a pre-defined time period, or with a start/stop timer.";
	}

	@Override
	public Drawable getIcon() {
		// Each drawable is resolved against the application taken from the Android singleton, and
		// a new lookup happens on each call.
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timely_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timely_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timely_image);
	}

	@Override
	public List<ActionCategory> getCategories() {
		return Collections.singletonList(ActionCategory.TOOLS);
	}

	@Override
	public int getHeaderGradientColor() {
		// Parses the hex string into a packed color int on every call.
		return Color.parseColor("#3a5161");
	}

	@Override
	public boolean isImproved() {
		return false;
	}

    @Override
    public long getReleaseDate() {
		// Joda-Time builds this midnight in the device's default time zone, so the returned
		// milliseconds differ between zones.
		return new DateTime(2016, 11, 4, 0, 0, 0).getMillis();
    }

	@Override
	public boolean showModifyProviderLink() {
		return true;
	}

	@Override
	public int getActionPriority() {
		// Constant ordering value; the other wrappers here return 900, 100, 1000 and 1000000.
		return 1900;
	}
}
