/*
 * Describes the send-Gmail action to the UI layer, keyed by SendGmailAction.Type.SEND_GMAIL. It
 * shares the receivers, subject and body labels and both custom-description strings with the
 * send-email wrapper, but takes its name, texts and images from Gmail-specific resources. Unlike
 * that wrapper, it declares the Google provider as required and enables the modify-provider link.
 * getFieldWrappers and getCustomDescription both read a SendGmailSettings object, which
 * defaultSettings creates.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SendGmailAction;
import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendGmailSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.EmailAddressFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendGmailActionWrapper extends ActionWrapperAdapter<SendGmailSettings> {
  @Override
  public Manager.Entity.Kind getType() {
    return SendGmailAction.Type.SEND_GMAIL;
  }

  @Override
  public SendGmailSettings defaultSettings() {
    // A new settings instance is created per call, so defaults are never shared between callers.
    return new SendGmailSettings();
  }

  @Override
  public Set<String> requiredProviders() {
    // The set holds one entry: the string form of GoogleProvider.Type.GOOGLE. It is a new mutable
    // HashSet on each call.
    return new HashSet<>(Arrays.asList(GoogleProvider.Type.GOOGLE.toString()));
  }

  @Override
  public String getName() {
    return Android.getInstance().getApplication().getString(R.string.action_send_gmail_name);
  }

  @Override
  public String getDescription() {
    return Android.getInstance().getApplication().getString(R.string.action_send_gmail_description);
  }


  @Override
  public String getCustomDescription(SendGmailSettings settings) {
    // More than one receiver gives the generic text. A single receiver gives the second text plus
    // getSecond() of entry 0, so that branch needs a non-empty receivers list. Both texts reuse
    // the send-email string resources.
    return settings.getReceiversField().getValue().emails.size() > 1 ?
        Android.getInstance().getApplication().getString(R.string.action_send_email_custom_description_1) :
        Android.getInstance().getApplication().getString(R.string.action_send_email_custom_description_2) + settings.getReceiversField().getValue().emails.get(0).getSecond();
  }

  @Override
  public CharSequence getReadMoreText() {
    // getText keeps any styling spans in the resource, which is why a CharSequence is returned.
    return Android.getInstance().getApplication().getText(R.string.action_send_gmail_read_more_text);
  }

  @Override
  public int getActionPriority() {
    return 1500;
  }

  @Override
  public Drawable getIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_gmail_icon);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_gmail_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_gmail_image);
  }

  /**
   * Returns true, while the send-email wrapper does not override this method; this matches the
   * Google provider listed in requiredProviders.
   */
  @Override
  public boolean showModifyProviderLink() {
    return true;
  }

  @Override
  public int getHeaderGradientColor() {
    // The hex string must be in a format Color.parseColor accepts, or the call throws
    // IllegalArgumentException.
    return Color.parseColor("#E75A4D");
  }

  @Override
  public List<FieldWrapper> getFieldWrappers(SendGmailSettings settings) {
    // Each wrapper edits the matching field of the given settings in place. The labels are the
    // send-email ones, and no Notice is attached.
    FieldWrapper mailReceiversWrapper = new EmailAddressFieldWrapper(
        settings.getReceiversField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_email_receivers_label),
        null,
        true);

    FieldWrapper mailSubjectWrapper = new SingleLineTextFieldWrapper(
        settings.getSubjectField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_email_subject_label),
        null);

    FieldWrapper mailBodyWrapper = new MultiLineTextFieldWrapper(
        settings.getBodyField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_email_body_label),
        null);

    // The returned order is receivers, subject, body, the same as in the send-email wrapper.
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
