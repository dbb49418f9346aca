/*
 * Describes the wake-up action to the UI and builds the editable fields for its WakeUpSettings.
 * Name, description, read-more text, icons and header colour come from app resources.
 * getFieldWrappers wraps each settings field in a wrapper and creates one visibility task that
 * reads only the selected mode. Listeners on the mode and activate fields re-run that task, and it
 * also runs once before the list is returned.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.WakeUpAction;
import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.Schema;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.WakeUpSettings;
import io.selrera.settings.java.fields.ActivateTypeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.WakeUpTypeField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.ActivateTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.AlarmFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TimeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WakeUpTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * UI wrapper for the wake-up action. It supplies the name, icons and summary text, and builds the
 * editable fields of its WakeUpSettings settings.
 */
public class WakeUpActionWrapper extends ActionWrapperAdapter<WakeUpSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return WakeUpAction.Type.WAKE_UP;
    }

    @Override
    public WakeUpSettings defaultSettings() {
        return new WakeUpSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // The only required provider is the alarm provider's type string, returned in a new
        // HashSet on each call.
        return new HashSet<>(Arrays.asList(AlarmProvider.Type.ALARM.toString()));
    }

    @Override
    public String getName() {
        // Each call resolves the text through the application context, so it is read from the
        // resources currently in effect.
        return Android.getInstance().getApplication().getString(R.string.action_wake_up_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_wake_up_description);
    }

    @Override
    public String getCustomDescription(final WakeUpSettings settings) {
        // Reads the enum held two boxes deep in the mode field. SNOOZE appends the snooze minutes,
        // so a snooze value of 9 gives "Snooze for 9 minutes". DISMISS gives a fixed word, and any
        // other constant falls through to the empty string below.
        switch (settings.getWakeUpType().getValue().value.value) {
            case SNOOZE:
                return "Snooze for " + settings.getSnoozeValue().getValue().value.value + " minutes";
            case DISMISS:
                return "Dismiss";
        }
        return "";
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_wake_up_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_alarm_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_alarm_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_alarm_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor turns the six-digit hex form into an ARGB int with full opacity.
        return Color.parseColor("#7A54BF");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(WakeUpSettings settings) {
        // Each wrapper edits the settings field it is given. Labels are fixed English text, and
        // the notice argument is null for every wrapper except the activate wrapper.
        final AlarmFieldWrapper alarmWrapper = new AlarmFieldWrapper(settings.getTimeField(), "Alarms", null);
        final TimeFieldWrapper timeWrapper = new TimeFieldWrapper(settings.getAlarmField(), "", null);
        // Hours are limited to 0..23 and minutes, on the next line, to 0..59.
        final IntegerRangeFieldWrapper hoursWrapper = new IntegerRangeFieldWrapper(settings.getPrimaryValue(), "Hours", null, 0, 23);
        final IntegerRangeFieldWrapper minutesWrapper = new IntegerRangeFieldWrapper(settings.getSecondaryValue(), "Minutes", null, 0, 59);
        final WakeUpTypeFieldWrapper modeWrapper = new WakeUpTypeFieldWrapper(settings.getWakeUpType(), "Mode", null);
        final ActivateTypeFieldWrapper activateWrapper = new ActivateTypeFieldWrapper(settings.getActivateType(), "Activate mode", new Notice(Android.getInstance().getApplication().getResources().getText(R.string.action_wake_up_activate_mode_description_title), Android.getInstance().getApplication().getResources().getText(R.string.action_wake_up_activate_mode_description_text)));
        // Snooze minutes range from 1 to 60.
        final IntegerRangeFieldWrapper snoozeWrapper = new IntegerRangeFieldWrapper(settings.getSnoozeValue(), "Snooze time in minutes", null, 1, 60);
        // When no snooze value is stored, 9 is boxed into the field itself, so the default is
        // written into the settings rather than only shown. This happens before any listener is
        // bound.
        if (snoozeWrapper.getField().getValue().value == null) {
            snoozeWrapper.getField().getValue().value = new Equatable.ValueBox(9);
        }

        // Shared by both listeners and by the initial call below. It sets every wrapper except the
        // mode selector, based only on the mode field.
        final Runnable updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // With no mode chosen yet, all six dependent wrappers are hidden.
                if (modeWrapper.getField().getValue().value == null) {
                    alarmWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    activateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    snoozeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    timeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    hoursWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    minutesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (modeWrapper.getField().getValue().value.value == WakeUpTypeField.WAKE_UP.SNOOZE) {
                    alarmWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    activateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    snoozeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    timeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    hoursWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    minutesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (modeWrapper.getField().getValue().value.value == WakeUpTypeField.WAKE_UP.DISMISS) {
                    alarmWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    activateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    snoozeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    timeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    hoursWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    minutesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // Every change to the activate field re-runs the same task, although the task's outcome
        // depends only on the mode.
        activateWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<ActivateTypeField.WAKE_UP_ACTIVATE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<ActivateTypeField.WAKE_UP_ACTIVATE>>> bindable) {
                updateVisibility.run();
            }
            @Override
            public String getKey() {
                return "activate";
            }
        });
        // Each mode change recomputes visibility, so picking snooze reveals the minutes field at
        // once.
        modeWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpTypeField.WAKE_UP>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpTypeField.WAKE_UP>>> bindable) {
                updateVisibility.run();
            }
            @Override
            public String getKey() {
                return "wakeup";
            }
        });

        // Running the task here gives the returned wrappers a visibility that matches the stored
        // mode, without waiting for a change.
        updateVisibility.run();

        // List order sets display order: mode, then snooze, then the wrappers that every branch of
        // the task hides.
        List<FieldWrapper> list = new ArrayList<>();
        list.add(modeWrapper);
        list.add(snoozeWrapper);
        list.add(alarmWrapper);
        list.add(activateWrapper);
        list.add(timeWrapper);
        list.add(hoursWrapper);
        list.add(minutesWrapper);
        return list;
    }

    @Override
    public List<ActionCategory> getCategories() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove categories.
        return Arrays.asList(ActionCategory.TOOLS, ActionCategory.LIFESTYLE);
    }

    @Override
    public long getReleaseDate() {
        // Built at midnight in the default time zone and returned as epoch milliseconds, so the
        // exact value depends on the device's zone.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 2900;
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
