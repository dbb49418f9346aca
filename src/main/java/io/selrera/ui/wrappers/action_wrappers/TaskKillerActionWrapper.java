/*
 * Describes the task-killer action for the settings screens through resource strings, drawables, a
 * header color, one category and a priority value. It uses an EmptyAction as its settings and
 * overrides no field editors.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.TaskKillerAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EmptyAction;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskKillerActionWrapper extends ActionWrapperAdapter<EmptyAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return TaskKillerAction.Type.TASK_KILLER;
    }

    @Override
    public EmptyAction defaultSettings() {
        return new EmptyAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new empty set on each call, so no provider is listed as needed.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_task_killer_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_task_killer_description);
    }

    @Override
    public String getCustomDescription(EmptyAction actionSettings) {
        // Ignores the settings argument and returns the same string as getDescription, since no
        // setting is read to build a summary.
        return Android.getInstance().getApplication().getString(R.string.action_task_killer_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_task_killer_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_task_killer_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_task_killer_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_task_killer_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parses the hex string into the ARGB int used for the header gradient.
        return Color.parseColor("#98B43D");
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        // Lists the action under the phone-control category only.
        return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        // Fixed priority value returned as is.
        return 5300;
    }

}
