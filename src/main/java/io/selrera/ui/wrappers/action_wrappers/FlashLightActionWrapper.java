/*
 * Describes the flashlight action to the UI and turns its CameraRequirement into a one-line
 * summary and one editable range field. getCustomDescription reads the requirement's mode field:
 * an unset value picks a standalone resource string, and any other value is spliced between two
 * resource strings. getFieldWrappers wraps that same mode field in an integer range editor, so the
 * value the user edits is the one the summary prints. The other overrides return localized texts,
 * drawables, a header color, a category, a release timestamp, a priority value and the improved
 * flag.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FlashLightAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CameraRequirement;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FlashLightActionWrapper extends ActionWrapperAdapter<CameraRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlashLightAction.Type.FLASH_LIGHT;
    }

    @Override
    public CameraRequirement defaultSettings() {
        // A new requirement on each call, so default settings are never shared between callers.
        return new CameraRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh, empty, mutable set; no providers are required.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_flashlight_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_flashlight_description);
    }

    @Override
    public String getCustomDescription(CameraRequirement settings) {
        // The mode field's value is cast to ValueFieldValue, and a null inner value means no
        // duration is set, so only the third resource string is returned. For a boxed value of 5,
        // the result is string 1, then "5" by string concatenation, then string 2.
        if (((ValueField.ValueFieldValue) settings.getModeField().getValue()).value == null) {
            return Android.getInstance().getApplication().getString(R.string.action_flashlight_custom_description_3);
        }
        // A non-null value that is not an Equatable.ValueBox throws ClassCastException here.
        return Android.getInstance().getApplication().getString(R.string.action_flashlight_custom_description_1) +
                ((Equatable.ValueBox) ((ValueField.ValueFieldValue) settings.getModeField().getValue()).value).value +
                Android.getInstance().getApplication().getString(R.string.action_flashlight_custom_description_2);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styling spans in the resource text, hence the CharSequence return
        // type.
        return Android.getInstance().getApplication().getText(R.string.action_flashlight_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flashlight_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flashlight_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flashlight_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed from #RRGGBB into an opaque ARGB int; a malformed string would throw
        // IllegalArgumentException.
        return Color.parseColor("#324d5b");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(CameraRequirement cameraRequirement) {
        // The explicit type witness pins the element type to FieldWrapper, so the immutable
        // single-element list matches the declared return type. The wrapper is bound to the same
        // mode field that getCustomDescription reads, and its last three arguments are passed as
        // null.
        return Collections.<FieldWrapper>singletonList(new IntegerRangeFieldWrapper(cameraRequirement.getModeField(),
                Android.getInstance().getApplication().getString(R.string.setting_flash_light_duration_label),
                null, null, null));
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the JVM's default time zone, returned as epoch milliseconds.
        return new DateTime(2016, 9, 8, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 4200;
    }

    @Override
    public boolean isImproved() {
        return true;
    }
}
