/*
 * Describes the send-email action to the UI layer, keyed by SendEmailAction.Type.SEND_EMAIL. Most
 * overrides return fixed metadata: name, texts, icons, header colour, priority and category.
 * Strings and drawables are looked up on every call through the application that
 * Android.getInstance() returns, so nothing is cached in this class. getFieldWrappers and
 * getCustomDescription both work on a SendEmailSettings object, which defaultSettings creates. The
 * first binds its receivers, subject and body fields to editor wrappers; the second summarises the
 * same receivers field.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SendEmailAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendEmailSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.EmailAddressFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendEmailActionWrapper extends ActionWrapperAdapter<SendEmailSettings> {
  @Override
  public Manager.Entity.Kind getType() {
    return SendEmailAction.Type.SEND_EMAIL;
  }

  @Override
  public SendEmailSettings defaultSettings() {
    // A new settings object is built on each call, so two callers never share or overwrite each
    // other's defaults.
    return new SendEmailSettings();
  }

  @Override
  public Set<String> requiredProviders() {
    // No provider is needed; a new, empty, mutable set comes back on each call.
    return new HashSet<>();
  }

  @Override
  public String getName() {
    return Android.getInstance().getApplication().getString(R.string.action_send_email_name);
  }

  @Override
  public String getDescription() {
    return Android.getInstance().getApplication().getString(R.string.action_send_email_description);
  }

  @Override
  public String getCustomDescription(SendEmailSettings settings) {
    // More than one receiver selects the first, generic text. With exactly one receiver, e.g. a
    // list of size 1, the second text is used and getSecond() of entry 0 is appended to it.
    // Because that branch reads index 0, the receivers list must hold at least one entry.
    return settings.receiversField().getValue().emails.size() > 1 ?
        Android.getInstance().getApplication().getString(R.string.action_send_email_custom_description_1) :
        Android.getInstance().getApplication().getString(R.string.action_send_email_custom_description_2) + settings.receiversField().getValue().emails.get(0).getSecond();
  }

  @Override
  public CharSequence getReadMoreText() {
    // getText keeps any styling spans from the string resource, which is why this returns a
    // CharSequence and not a String.
    return Android.getInstance().getApplication().getText(R.string.action_send_email_read_more_text);
  }

  @Override
  public int getActionPriority() {
    return 3300;
  }

  @Override
  public Drawable getIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_email_icon);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_email_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_email_image);
  }

  @Override
  public int getHeaderGradientColor() {
    // Color.parseColor packs the hex string into an ARGB int; the string must be in a format
    // parseColor accepts, or it throws IllegalArgumentException.
    return Color.parseColor("#005bc6");
  }

  @Override
  public List<FieldWrapper> getFieldWrappers(SendEmailSettings settings) {
    // The wrapper edits the settings' own receivers field, so the user's edits land in the object
    // passed in. There is no Notice (null), and the trailing true is passed through unchanged.
    FieldWrapper mailReceiversWrapper = new EmailAddressFieldWrapper(
        settings.receiversField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_email_receivers_label),
        null,
        true);

    FieldWrapper mailSubjectWrapper = new SingleLineTextFieldWrapper(
        settings.subjectField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_email_subject_label),
        null);

    FieldWrapper mailBodyWrapper = new MultiLineTextFieldWrapper(
        settings.bodyField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_email_body_label),
        null);

    // Wrappers are returned in the order they are added here: receivers, then subject, then body.
    List<FieldWrapper> fieldWrappers = new ArrayList<>();
    fieldWrappers.add(mailReceiversWrapper);
    fieldWrappers.add(mailSubjectWrapper);
    fieldWrappers.add(mailBodyWrapper);

    return fieldWrappers;
  }

  @Override
  public List<ActionCategory> getCategories() {
    return Collections.singletonList(ActionCategory.COMMUNICATION);
  }
}
