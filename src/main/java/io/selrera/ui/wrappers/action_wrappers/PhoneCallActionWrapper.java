/*
 * Describes a phone-call action to the UI. It uses fixed texts and images from application
 * resources, needs no provider, and offers one phone-contact field. Its summary names the first
 * stored number, or an "unknown" text when none is stored.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.PhoneCallAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PhoneCallSettings;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhoneContactWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneCallActionWrapper extends ActionWrapperAdapter<PhoneCallSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return PhoneCallAction.Type.PHONE_CALL;
    }

    @Override
    public PhoneCallSettings defaultSettings() {
        return new PhoneCallSettings();
    }

    /**
     * Empty set, so this action depends on no provider. A new set is built on each call.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_phone_call_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_phone_call_description);
    }

    /**
     * Starts from the "unknown" resource text and replaces it only when at least one number is
     * stored. With two stored entries, only the first entry's getFirst() value is shown. The
     * result is the description prefix concatenated with that value, with no separator added.
     */
    @Override
    public String getCustomDescription(PhoneCallSettings settings) {

        String phoneNumber = Android.getInstance().getApplication().getString(R.string.action_phone_call_unknown);
        if (settings.getPhoneContactField().getValue().phoneNumbers.size() > 0) {
            phoneNumber = settings.getPhoneContactField().getValue().phoneNumbers.get(0).getFirst();
        }
        return Android.getInstance().getApplication().getString(R.string.action_phone_call_custom_description) + phoneNumber;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_phone_call_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_make_phone_call_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_make_phone_call_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_make_phone_call_image);
    }

    /**
     * The gradient comes from a color resource through ContextCompat, unlike wrappers that return
     * a fixed Color constant.
     */
    @Override
    public int getHeaderGradientColor() {
        return ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(PhoneCallSettings settings) {
        // One contact wrapper over the settings field, with the label from resources, a null third
        // argument and a false flag.
        FieldWrapper<PhoneNumbersField> phoneContactWrapper = new PhoneContactWrapper(settings.getPhoneContactField(), Android.getInstance().getApplication().getString(R.string.settings_phone_call_number_label), null, false);

        // singletonList is immutable, so callers cannot add wrappers to the returned list.
        return Collections.singletonList(phoneContactWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        // Listed under two categories, so the action can appear in both.
        return Arrays.asList(ActionCategory.PHONE_CONTROL, ActionCategory.COMMUNICATION);
    }

    @Override
    public int getActionPriority() {
        return 4500;
    }

}
