/*
 * Describes the send-SMS action to the UI layer: its kind, localized texts, icons, header colour,
 * fresh default settings, and two field wrappers that edit the receivers and message body of one
 * SendSmsSettings object. Every text and image is looked up through the application held by the
 * Android singleton, so that service must be ready before any getter runs. The action needs no
 * provider and is listed only under communication.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SendSMSAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendSmsSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhoneContactWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendSMSActionWrapper extends ActionWrapperAdapter<SendSmsSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return SendSMSAction.Type.SEND_SMS;
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty set on each call means no linked provider is needed, and a caller that
        // changes the set leaves later calls untouched.
        return new HashSet<>();
    }

    @Override
    public SendSmsSettings defaultSettings() {
        return new SendSmsSettings();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_send_sms_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_send_sms_description);
    }

    @Override
    public String getCustomDescription(SendSmsSettings settings) {
        // The ternary binds looser than +, so the first entry's name is appended only in the
        // single-receiver branch. With three numbers the result is description_1 alone; with one
        // number it is description_2 followed by that entry's getFirst(). When the count is one or
        // less the code reads index 0, so at least one receiver is expected here.
        return settings.getReceiversField().getValue().phoneNumbers.size() > 1 ? Android.getInstance().getApplication().getString(R.string.action_send_sms_custom_description_1) : Android.getInstance().getApplication().getString(R.string.action_send_sms_custom_description_2) + settings.getReceiversField().getValue().phoneNumbers.get(0).getFirst();
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_send_sms_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_sms_icon_large);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_sms_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_sms_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#3123ae");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(SendSmsSettings settings) {
        // Receivers come first and the body second, and the returned list keeps that order; the
        // two booleans are passed to PhoneContactWrapper unchanged.
        FieldWrapper emailsWrapper = new PhoneContactWrapper(settings.getReceiversField(), Android.getInstance().getApplication().getString(R.string.settings_send_sms_receivers_label), null, true, false);
        // Neither wrapper gets a notice, since both pass null as their last argument.
        FieldWrapper messageWrapper = new MultiLineTextFieldWrapper(settings.getBodyField(), Android.getInstance().getApplication().getString(R.string.settings_send_sms_body_label), null);

        List<FieldWrapper> toReturn = new ArrayList<>();
        toReturn.add(emailsWrapper);
        toReturn.add(messageWrapper);
        return toReturn;
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.COMMUNICATION);
    }

    @Override
    public int getActionPriority() {
        return 4800;
    }

}
