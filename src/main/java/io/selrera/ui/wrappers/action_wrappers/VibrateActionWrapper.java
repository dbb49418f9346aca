/*
 * Describes the vibrate action. It needs no providers, edits one integer field with a single range
 * editor, and builds a summary that places that integer between two localized text parts. All
 * visible text and images come from application resources through the Android service singleton,
 * so these methods need that singleton to hold an application.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ValueAction;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VibrateActionWrapper extends ActionWrapperAdapter<ValueAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return VibrateAction.Type.VIBRATE;
    }

    @Override
    public ValueAction defaultSettings() {
        return new ValueAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // An empty set, so the action depends on no provider.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_vibrate_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_vibrate_description);
    }

    @Override
    public String getCustomDescription(ValueAction settings) {
        // Casts the field value down to its boxed integer. When the box is null, the fallback text
        // is returned instead. When it holds 500, the result is part 1 + "500" + part 2.
        Equatable.ValueBox<Integer> value = (Equatable.ValueBox<Integer>) ((ValueField.ValueFieldValue) settings.getValueField().getValue()).value;
        if (value != null) {
            return Android.getInstance().getApplication().getString(R.string.action_vibrate_custom_description_1) + value.value +
                    Android.getInstance().getApplication().getString(R.string.action_vibrate_custom_description_2);
        } else {
            return Android.getInstance().getApplication().getString(R.string.action_vibrate_custom_description_3);
        }
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText, unlike getString, keeps any styling spans in the resource text.
        return Android.getInstance().getApplication().getText(R.string.action_vibrate_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vibrate_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vibrate_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vibrate_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#c5c9ea");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(ValueAction settings) {
        // Passes null in the two positions where the volume-control wrapper passes its 0 and 10
        // range bounds.
        IntegerRangeFieldWrapper intensity = new IntegerRangeFieldWrapper(settings.getValueField(), Android.getInstance().getApplication().getString(R.string.settings_vibration_duration_label), null, null, null);
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        fieldWrappers.add(intensity);
        return fieldWrappers;
    }

    @Override
    public List<ActionCategory> getCategories() {
        // The singleton list is immutable, so callers cannot add categories to it.
        return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        return 4100;
    }
}
