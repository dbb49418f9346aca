/*
 * Describes the dead man's grip action for the UI, pairing the DEAD_MANS_GRIP kind with a
 * TimeSnoozeAction settings object. Apart from the hard-coded third field label and notice, texts
 * and drawables come from the application held by the Android singleton. getFieldWrappers exposes
 * three of the settings' fields, while getCustomDescription ignores the settings entirely. The
 * action also flags itself as improved and reports a release timestamp.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.DeadMansGripAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TimeSnoozeAction;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.CacheTaskFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.DelayFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class DeadMansGripActionWrapper extends ActionWrapperAdapter<TimeSnoozeAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return DeadMansGripAction.Type.DEAD_MANS_GRIP;
    }

    @Override
    public TimeSnoozeAction defaultSettings() {
        return new TimeSnoozeAction();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_dead_mans_grip_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_dead_mans_grip_description);
    }

    @Override
    public String getCustomDescription(TimeSnoozeAction settings) {
        // Uses the same resource as getDescription, so the custom description does not change with
        // the chosen settings.
        return Android.getInstance().getApplication().getString(R.string.action_dead_mans_grip_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Goes through getResources(), which yields the same text as the Context.getText call the
        // other wrappers use.
        return Android.getInstance().getApplication().getResources().getText(R.string.action_dead_mans_grip_read_more);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_deadman_grip_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_deadman_grip_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_deadman_grip_image);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#EBCDD7");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(TimeSnoozeAction settings) {
        // Three wrappers in a fixed order: the time value through a cache-task wrapper, the count
        // field through a delay wrapper, and the snooze value as an integer range. Arrays.asList
        // returns a fixed-size list.
        return Arrays.asList(
            new CacheTaskFieldWrapper(settings.getTimeValue(), Android.getInstance().getApplication().getString(R.string.action_dead_mans_grip_label_1), null),
                    new DelayFieldWrapper(settings.getCountField(), Android.getInstance().getApplication().getString(R.string.action_dead_mans_grip_label_2), null),
                    new IntegerRangeFieldWrapper(settings.getSnoozeValue(), "Number of reschedules", new Notice("Number of reschedules", "The number of executions required to disable the dead man's grip. After this amount of executions a sound will be played, indicating that the trigger is disabled."), 0, null)
        );
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public long getReleaseDate() {
        // Joda builds this midnight in the device's default time zone, so the returned millisecond
        // value shifts with that zone.
        return new DateTime(2016, 12, 20, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 0;
    }

}
