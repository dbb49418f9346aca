/*
 * Describes, for the UI, an action configured by a set of selected targets and a mode of pause,
 * resume, disconnect or connect, both held in a FlicSwitchAction. getFieldWrappers exposes the two
 * fields for editing: the target multi-select and the mode selector. getCustomDescription reads
 * those same fields back. It unpacks each field value through a chain of casts, maps the mode to a
 * resource string, and appends a singular or plural ending based on how many targets are selected.
 * The other overrides return localized texts, drawables, a header color, a category and a
 * priority; no release date or improved flag is overridden here.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.FlicControlAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FlicSwitchAction;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.ButtonMultiSelectWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FlicSwitchModeWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlicControlActionWrapper extends ActionWrapperAdapter<FlicSwitchAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlicControlAction.Type.FLIC_CONTROL;
    }

    @Override
    public FlicSwitchAction defaultSettings() {
        // A new action settings object on each call, so edits to the defaults stay local to one
        // caller.
        return new FlicSwitchAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh, empty, mutable set; no providers are required.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_flic_control_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_flic_control_description);
    }

    @Override
    public String getCustomDescription(FlicSwitchAction settings) {
        // Raw Set: only its size is used below, so its element type does not matter here.
        Set flics = ((GenericMultiSelectField.MultiSelectFieldValue) settings.getTarget().getValue()).selected;
        // Unwraps the select field's value into a SWITCH_MODE. The casts assume the field stores a
        // ScalarValue holding that enum; a different stored type throws ClassCastException, and a
        // null mode makes the switch below throw NullPointerException.
        FlicSwitchField.SWITCH_MODE mode = (FlicSwitchField.SWITCH_MODE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getFlicSwitch().getValue()).value).value;
        // Stays empty if the mode matches none of the four cases, so only the suffix would be
        // returned.
        String res = "";
        switch (mode) {
            case PAUSE:
                res = Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_pause);
                break;
            case RESUME:
                res = Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_resume);
                break;
            case DISCONNECT:
                res = Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_disconnect);
                break;
            case CONNECT:
                res = Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_connect);
                break;
        }
        // More than one selected target picks the plural resource string; zero or one target
        // appends the fixed English text instead. Example: RESUME with three targets gives the
        // resume string followed by the plural string.
        res += flics.size() > 1 ? Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_multiple) : " a Flic";
        return res;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_flic_control_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_control_flic_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_control_flic_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_control_flic_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#41ADAD");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FlicSwitchAction flicSwitchAction) {
        // A fixed-size list of two wrappers, both bound to the given settings, so edits land in
        // the fields that getCustomDescription reads. The target multi-select receives true as its
        // last argument, and the mode selector comes second.
        return Arrays.asList(
                new ButtonMultiSelectWrapper(flicSwitchAction.getTarget(),
                                Android.getInstance().getApplication().getString(R.string.action_flic_control_device_label),
                                null,
                true),
                new FlicSwitchModeWrapper(flicSwitchAction.getFlicSwitch(),
                                Android.getInstance().getApplication().getString(R.string.action_flic_control_mode_label),
                        null)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    @Override
    public int getActionPriority() {
        return 4300;
    }
}
