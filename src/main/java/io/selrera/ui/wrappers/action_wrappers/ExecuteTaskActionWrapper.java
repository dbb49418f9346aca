/*
 * Registers the EXECUTE_TASK action kind with DeviceSettingAction as its settings type, and gives
 * it a name from a string resource. It needs no providers and has no categories. Its description,
 * custom description, read-more text and all three drawables are null, and its header colour and
 * priority are both 0.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;

import io.selrera.actions.android.actions.ExecuteTaskAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.DeviceSettingAction;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExecuteTaskActionWrapper extends ActionWrapperAdapter<DeviceSettingAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return ExecuteTaskAction.Type.EXECUTE_TASK;
    }

    @Override
    public DeviceSettingAction defaultSettings() {
        return new DeviceSettingAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty set on each call.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_execute_task_name);
    }

    @Override
    public List<ActionCategory> getCategories() {
        // An immutable empty list, so this action is listed under no category.
        return Collections.emptyList();
    }

    @Override
    public int getActionPriority() {
        return 0;
    }

    @Override
    public String getDescription() {
        // From here on, the description, read-more text and drawable getters all return null, so a
        // caller must handle null before displaying them.
        return null;
    }

    @Override
    public String getCustomDescription(DeviceSettingAction settings) {
        return null;
    }

    @Override
    public CharSequence getReadMoreText() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public Drawable getSmallIcon() {
        return null;
    }

    @Override
    public Drawable getHeaderBackground() {
        return null;
    }

    @Override
    public int getHeaderGradientColor() {
        // 0 as a packed colour int has every channel, including alpha, at zero.
        return 0;
    }
}
