/*
 * Describes the Pomodoro timer action to the UI: fixed English name, description and help text,
 * drawables, and four editable fields. The mode field decides both the summary text and which of
 * the other three fields are visible: in start/reset mode the interval, pause and count fields
 * show, and in play/pause mode they are hidden. Visibility is set once from the current mode when
 * the wrappers are built and again whenever the bound listener is linked with new data, with every
 * change posted to the handler of the Android singleton rather than applied in place.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.PomodoroAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Android.ServiceTask;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PomodoroSettings;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PomodoroSwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class PomodoroActionWrapper extends ActionWrapperAdapter<PomodoroSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return PomodoroAction.Type.POMODORO;
	}

	@Override
	public PomodoroSettings defaultSettings() {
		return new PomodoroSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return "Pomodoro Timer";
	}

	@Override
	public String getDescription() {
		return "Optimize your workflow";
	}

	@Override
	public String getCustomDescription(PomodoroSettings settings) {
		// Only START_RESET produces an interval summary; every other value, including PLAY_PAUSE
		// and null, falls to the play/pause text.
		PomodoroSwitchField.POMODORO_SWITCH pomodoro_switch = settings.getSwitchField().getValue().value.value;
		if (pomodoro_switch == PomodoroSwitchField.POMODORO_SWITCH.START_RESET) {
			// Example: a duration of 25 yields Start/Reset with 25 min intervals; the pause length
			// and interval count are not part of the summary.
			int duration = settings.getDurationIntervalField().getValue().value.value;
			return "Start/Reset with " + duration + " min intervals";
		} else {
			return "Play/Pause timer";
		}
	}

	@Override
	public boolean isImproved() {
		return false;
	}

	@Override
	public CharSequence getReadMoreText() {
		return "The Pomodoro Technique is a time management method developed by Francesco Cirillo in the late 1980s. The technique uses a timer to break down work into intervals, traditionally 25 minutes in length, separated by short breaks.\n\nTo use this action - simply create a Pomodoro action with Start/Reset, enter the duration of your intervals and breaks and tell the Flic app how many intervals you think your task will take.\n\nWhen triggered, the Pomodoro timer will appear in your notification center and give you sound alerts when it is time to work, take a break and when you are finished. The notification can be expanded to let you see your progress.\n\nAnother Flic trigger, on the same or another button, can be used to pause the timer. ";
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_pomodoro_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_pomodoro_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_pomodoro_image);
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#e2e3e4");
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(PomodoroSettings settings) {
		PomodoroSwitchFieldWrapper pomodoroSwitch = new PomodoroSwitchFieldWrapper(settings.getSwitchField(), "Mode", null);
		// The three number wrappers are final because the anonymous listener and the posted tasks
		// below capture them.
		final IntegerRangeFieldWrapper duration = new IntegerRangeFieldWrapper(settings.getDurationIntervalField(), "Interval duration in minutes", null, null, null);
		final IntegerRangeFieldWrapper pause = new IntegerRangeFieldWrapper(settings.getDurationPauseField(), "Pause duration in minutes", null, null, null);
		final IntegerRangeFieldWrapper intervals = new IntegerRangeFieldWrapper(settings.getNumberOfIntervalsField(), "Number of intervals", null, null, null);
		// Binds a listener to the mode field: whenever link is called with the field's data, the
		// three number fields are shown or hidden to match that mode.
		pomodoroSwitch.getField().bind(new Linkable<SelectField.SelectFieldValue<ScalarValue<PomodoroSwitchField.POMODORO_SWITCH>>>() {
			@Override
			public String getKey() {
				return "Pomodoro";
			}

			@Override
			public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<PomodoroSwitchField.POMODORO_SWITCH>>> bindable) {
				// Reads the mode from the bindable passed in rather than from pomodoroSwitch, so
				// the decision uses the data that triggered this call.
				PomodoroSwitchField.POMODORO_SWITCH pomodoro = bindable.getData().value.value;
				if (pomodoro == PomodoroSwitchField.POMODORO_SWITCH.START_RESET) {
					// The change is posted to the handler, so it runs on the handler's thread
					// after link returns instead of on the caller's thread.
					Android.getInstance().getHandler().post(new ServiceTask() {
						@Override
						public void run() {
							duration.setVisibility(ModifyVisibility.Visibility.VISIBLE);
							pause.setVisibility(ModifyVisibility.Visibility.VISIBLE);
							intervals.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						}
					});
				} else if (pomodoro == PomodoroSwitchField.POMODORO_SWITCH.PLAY_PAUSE) {
					Android.getInstance().getHandler().post(new ServiceTask() {
						@Override
						public void run() {
							duration.setVisibility(ModifyVisibility.Visibility.GONE);
							pause.setVisibility(ModifyVisibility.Visibility.GONE);
							intervals.setVisibility(ModifyVisibility.Visibility.GONE);
						}
					});
				}
			}
		});

		// Applies the current mode once now with the same rule as the listener, so the initial
		// visibility matches the stored mode before the field ever changes. These tasks are
		// posted, so they run after the list below has been built and returned.
		PomodoroSwitchField.POMODORO_SWITCH pomodoro = pomodoroSwitch.getField().getValue().value.value;
		if (pomodoro == PomodoroSwitchField.POMODORO_SWITCH.START_RESET) {
			Android.getInstance().getHandler().post(new ServiceTask() {
				@Override
				public void run() {
					duration.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					pause.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					intervals.setVisibility(ModifyVisibility.Visibility.VISIBLE);
				}
			});
		} else if (pomodoro == PomodoroSwitchField.POMODORO_SWITCH.PLAY_PAUSE) {
			Android.getInstance().getHandler().post(new ServiceTask() {
				@Override
				public void run() {
					duration.setVisibility(ModifyVisibility.Visibility.GONE);
					pause.setVisibility(ModifyVisibility.Visibility.GONE);
					intervals.setVisibility(ModifyVisibility.Visibility.GONE);
				}
			});
		}

		// The mode wrapper goes first, followed by the three fields whose visibility it controls.
		List<FieldWrapper> fieldWrappers = new ArrayList<>();
		fieldWrappers.add(pomodoroSwitch);
		fieldWrappers.add(duration);
		fieldWrappers.add(pause);
		fieldWrappers.add(intervals);
		return fieldWrappers;
	}

	@Override
	public List<ActionCategory> getCategories() {
		return Arrays.asList(ActionCategory.TOOLS, ActionCategory.PHONE_CONTROL);
	}

	@Override
	public long getReleaseDate() {
		// DateTime without an explicit zone uses the default time zone, so the millisecond result
		// depends on the device's zone.
		return new DateTime(2017, 5, 9, 0, 0, 0).getMillis();
	}

	@Override
	public int getActionPriority() {
		return 4100;
	}
}
