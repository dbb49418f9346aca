/*
 * Supplies a navigation action's name, texts, icons and colour from app resources. Its
 * EnabledFlagAction settings get one single-line text field, labelled with the navigate-address
 * string, so no visibility logic is needed.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.WazeAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EnabledFlagAction;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WazeActionWrapper extends ActionWrapperAdapter<EnabledFlagAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return WazeAction.Type.WAZE;
    }

    @Override
    public EnabledFlagAction defaultSettings() {
        return new EnabledFlagAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // The required set holds this action's own type string, in a new HashSet on each call.
        return new HashSet<>(Arrays.asList(WazeAction.Type.WAZE.toString()));
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_waze_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_waze_description);
    }

    @Override
    public String getCustomDescription(final EnabledFlagAction settings) {
        // Concatenating the resource CharSequence with the flag's inner value produces a plain
        // String, so any styling in the resource text is lost. The value is appended with no
        // separator.
        return Android.getInstance().getApplication().getText(R.string.action_waze_custom_description)+settings.getEnabledFlag().getValue().value.value;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_waze_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_waze_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_waze_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_waze_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor turns the six-digit hex form into an ARGB int with full opacity.
        return Color.parseColor("#93C4D3");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(EnabledFlagAction settings) {
        // The text wrapper edits the enabled-flag field directly and is given a null notice.
        SingleLineTextFieldWrapper addressWrapper = new SingleLineTextFieldWrapper(settings.getEnabledFlag(), Android.getInstance().getApplication().getString(R.string.settings_navigate_address_label), null);
        List<FieldWrapper> list = new ArrayList<>();
        list.add(addressWrapper);
        return list;
    }

    @Override
    public List<ActionCategory> getCategories() {
        // singletonList is immutable and holds only the lifestyle category.
        return Collections.singletonList(ActionCategory.LIFESTYLE);
    }

    @Override
    public int getActionPriority() {
        return 2600;
    }
}
