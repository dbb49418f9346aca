/*
 * Describes the find-my-phone action to the UI, using FindMyPhoneRequirement as its settings
 * holder. It needs no providers and sits in the PHONE_CONTROL category. getFieldWrappers offers a
 * flash-light switch backed by the settings' camera field and a sound selector. Its header colour
 * is resolved from a colour resource instead of being parsed from a hex string.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FindMyPhoneSoundWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FindMyPhoneActionWrapper extends ActionWrapperAdapter<FindMyPhoneRequirement> {

    @Override
    public Manager.Entity.Kind getType() {
        return FindMyPhoneAction.Type.FIND_MY_PHONE;
    }

    @Override
    public FindMyPhoneRequirement defaultSettings() {
        return new FindMyPhoneRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty set on each call.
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
        // Reuses the general description resource and ignores the settings, so the summary does
        // not change with the flash-light or sound choice.
        return Android.getInstance().getApplication().getString(R.string.action_find_my_phone_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_find_my_phone_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_find_my_phone_icon);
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
        // ContextCompat.getColor resolves the colour resource to a packed ARGB int against the
        // application context.
        return ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final FindMyPhoneRequirement settings) {
        // The flash-light label comes from a string resource, while the sound label is a literal,
        // so only the first is localised.
        return Arrays.asList(
                new BooleanFieldWrapper(settings.getCameraField(),
                        Android.getInstance().getApplication().getString(R.string.setting_find_my_phone_flash_light_label),
                        null),
                new FindMyPhoneSoundWrapper(settings.getFindMyPhoneSoundField(), "Sound", null)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // As with the fake-call wrapper, the Joda DateTime is built in the device's default zone,
        // so the millisecond value depends on that zone.
        return new DateTime(2016, 11, 1, 0, 0, 0).getMillis();
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public int getActionPriority() {
        // A fixed value, the highest of the priorities returned by the wrappers in this package.
        return 4400;
    }
}
