/*
 * Supplies the UI with everything it shows for the find-my-phone action: localized name and texts
 * from app resources, three drawables, a header color, a fresh FindMyPhoneRequirement as default
 * settings, and three field wrappers built over a given requirement's camera and sound fields. It
 * also reports a category, a release timestamp, a priority value and the improved flag. matchesSPU
 * accepts exactly one SPU constant. The class holds no fields, so each call rebuilds its result
 * from resources or constants and calls need no particular order.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FindMyPhoneSoundWrapper;
import io.selrera.ui.wrappers.field_wrappers.FlicTriggerFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FindMyPhoneActionWrapperSPU extends ActionWrapperAdapter<FindMyPhoneRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return FindMyPhoneAction.Type.FIND_MY_PHONE;
    }

    @Override
    public FindMyPhoneRequirement defaultSettings() {
        // Each call returns a new requirement, so callers that edit the defaults never share one
        // instance.
        return new FindMyPhoneRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new, empty, mutable set on each call: the action declares no providers, and a caller
        // that adds to it changes only its own copy.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_find_my_phone_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_find_my_phone_description);
    }

    @Override
    public String getCustomDescription(FindMyPhoneRequirement settings) {
        // Ignores the settings and returns the same resource text as getDescription, so the
        // summary never reflects the chosen flash or sound options.
        return Android.getInstance().getApplication().getString(R.string.action_find_my_phone_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText, unlike getString, keeps any styling spans in the resource text, which is why
        // the return type is CharSequence.
        return Android.getInstance().getApplication().getText(R.string.action_find_my_phone_read_more_text_spu);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_grey);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_find_my_phone_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_find_my_phone_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FindMyPhoneRequirement settings) {

        // Bound to the requirement's camera field, so toggling this wrapper edits that field of
        // the settings object passed in.
        FieldWrapper flashField = new BooleanFieldWrapper(settings.getCameraField(),
                Android.getInstance().getApplication().getString(R.string.setting_find_my_phone_flash_light_label),
                null);

        FieldWrapper soundField = new FindMyPhoneSoundWrapper(settings.getFindMyPhoneSoundField(),
                "Sound",
                null);

        // The trigger wrapper gets null in place of a field and carries only fixed labels.
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove wrappers.
        return Arrays.asList(new FlicTriggerFieldWrapper(null,
                        "Click to make your phone vibrate",
                        null,
                        "Hold to enable/disable FIND"),
                flashField,
                soundField);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // Joda builds midnight in the JVM's default time zone, so the returned epoch milliseconds
        // shift with the device's zone.
        return new DateTime(2016, 9, 13, 0, 0, 0).getMillis();
    }

    @Override
    public Boolean matchesSPU(SPU spu) {
        // Identity comparison against the single constant, so only that exact object matches; a
        // null spu yields false, boxed as Boolean.
        return spu == SPU.FIND_MY_PHONE;
    }

    @Override
    public int getActionPriority() {
        return 4400;
    }

    @Override
    public boolean isImproved() {
        return true;
    }
}
