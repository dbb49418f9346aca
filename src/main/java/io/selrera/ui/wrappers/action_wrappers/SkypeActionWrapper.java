/*
 * Presents the Skype action to the UI: its kind, required Skype provider, localized texts, icons,
 * header colour and default SkypeSettings. Its two editable fields, a single-line username and a
 * call-type selector, are wrapped over the same settings object. getCustomDescription reads both
 * fields back to build a summary line. Text and drawables come from the application held by the
 * Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SkypeAction;
import io.selrera.actions.android.providers.SkypeProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SkypeSettings;
import io.selrera.settings.java.fields.SkypeCallTypeField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SkypeCallTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkypeActionWrapper extends ActionWrapperAdapter<SkypeSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return SkypeAction.Type.SKYPE;
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(new String[]{SkypeProvider.Type.SKYPE.toString()}));
    }

    @Override
    public SkypeSettings defaultSettings() {
        return new SkypeSettings();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_skype_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_skype_description);
    }

    @Override
    public String getCustomDescription(SkypeSettings settings) {
        // This starts empty, so a call type outside the three known values still yields a string,
        // just without a leading type word.
        String categoryString = "";
        // The enum constant sits two value levels deep inside the field's value, and == works
        // because enum constants are singletons. Each branch reads the whole chain again instead
        // of reading it once.
        if (settings.getCallType().getValue().value.value == SkypeCallTypeField.CALL_TYPE.CHAT) {
            categoryString = Android.getInstance().getApplication().getString(R.string.setting_skype_chat);
        } else if (settings.getCallType().getValue().value.value == SkypeCallTypeField.CALL_TYPE.VIDEO) {
            categoryString = Android.getInstance().getApplication().getString(R.string.setting_skype_video);
        } else if (settings.getCallType().getValue().value.value == SkypeCallTypeField.CALL_TYPE.VOICE) {
            categoryString = Android.getInstance().getApplication().getString(R.string.setting_skype_call);
        }
        // The parts are joined with no separators, so any spacing must come from the strings
        // themselves. For a video call to the username alice, the result is the video label, then
        // the custom description text, then alice.
        return categoryString + Android.getInstance().getApplication().getString(R.string.action_skype_custom_description) + settings.getUsernamesField().getValue().value.value;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_skype_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_skype_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_skype_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_skype_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#2cace3");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(SkypeSettings settings) {
        // The username comes before the call type in the returned list. Neither field gets a
        // notice, since both pass null.
        FieldWrapper username = new SingleLineTextFieldWrapper(settings.getUsernamesField(), Android.getInstance().getApplication().getString(R.string.settings_skype_username_label), null);
        FieldWrapper category = new SkypeCallTypeFieldWrapper(settings.getCallType(), Android.getInstance().getApplication().getString(R.string.settings_skype_type_label), null);
        // The list is mutable, unlike the fixed-size lists some other wrappers return.
        List<FieldWrapper> toReturn = new ArrayList<>();
        toReturn.add(username);
        toReturn.add(category);
        return toReturn;
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.COMMUNICATION);
    }

    @Override
    public int getActionPriority() {
        return 2300;
    }

}
