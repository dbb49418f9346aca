/*
 * Describes the hang-up action for the settings UI, with a default PhoneStateRequirement and no
 * required providers. Its name, descriptions and read-more text are string resources read from the
 * application held by the Android singleton. It does not override getFieldWrappers, so whatever
 * fields it has come from ActionWrapperAdapter.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.HangUpAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PhoneStateRequirement;
import io.selrera.ui.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HangUpActionWrapper extends ActionWrapperAdapter<PhoneStateRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return HangUpAction.Type.HANG_UP;
    }

    @Override
    public PhoneStateRequirement defaultSettings() {
        return new PhoneStateRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // Each call returns a new, empty, mutable set, meaning this action needs no provider.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_hang_up_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_hang_up_description);
    }

    @Override
    public String getCustomDescription(PhoneStateRequirement settings) {
        // The settings are ignored; this returns the same resource as getDescription, so the
        // custom description never changes with the chosen settings.
        return Android.getInstance().getApplication().getString(R.string.action_hang_up_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styling in the resource, while name and description use getString and
        // drop it.
        return Android.getInstance().getApplication().getText(R.string.action_hang_up_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_hang_up_call_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_hang_uppcall_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_hang_up_call_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // The hex string is parsed into an ARGB int by Color.parseColor.
        return Color.parseColor("#000000");
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.COMMUNICATION, ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        return 4600;
    }
}
