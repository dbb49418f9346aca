/*
 * Describes the count-presses action for the UI, pairing the COUNT_PRESSES kind with a
 * CountPressesActionSettings object. Texts and drawables come from the application held by the
 * Android singleton on each call. The settings' count field is edited through one single-line text
 * field wrapper. getCustomDescription reads the same field back and still works when the count is
 * unset.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.CountPressesAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.CountPressesActionSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CountPressesActionWrapper extends ActionWrapperAdapter<CountPressesActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return CountPressesAction.Type.COUNT_PRESSES;
    }

    @Override
    public CountPressesActionSettings defaultSettings() {
        return new CountPressesActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh empty set on every call: this action needs no provider.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_count_presses_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_count_presses_description);
    }

    @Override
    public String getCustomDescription(CountPressesActionSettings settings) {
        // Only the innermost value is checked for null; the outer getValue() result and its value
        // are assumed to be present.
        if (settings.getCountField().getValue().value != null) {
            // When a count is set, its inner value is appended to the prefix by string
            // concatenation. For example, a count of 5 gives the prefix followed by 5, with no
            // separator added here.
            return Android.getInstance().getApplication().getString(R.string.action_count_presses_custom_description) + settings.getCountField().getValue().value.value;
        }
        // Unset count: only the prefix is returned, with nothing appended.
        return Android.getInstance().getApplication().getString(R.string.action_count_presses_custom_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_count_presses_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_count_presses_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_count_presses_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_count_presses_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed from the hex string on every call.
        return Color.parseColor("#42ACAA");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(CountPressesActionSettings settings) {
        // A one-element immutable list. The text wrapper gets a reference to the settings' count
        // field object, labelled from a string resource.
        return Collections.singletonList(new SingleLineTextFieldWrapper(settings.getCountField(), Android.getInstance().getApplication().getResources().getString(R.string.setting_count_presses_label), null));
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    @Override
    public int getActionPriority() {
        return 2100;
    }
}
