/*
 * Describes the location SMS action to the UI layer, keyed by
 * SendLocationSMSAction.Type.SEND_LOCATION_SMS. Some of its texts are hard-coded literals rather
 * than string resources. getFieldWrappers binds the receivers, body, delivery notification, mode
 * and alarm fields of a SendLocationSmsSettings object to editor wrappers.
 * SendLocationSMSActionWrapperSPU reuses the same kind and settings class.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SendLocationSMSAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhoneContactWrapper;
import io.selrera.ui.wrappers.field_wrappers.SendLocationSMSModeFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SendLocationSMSActionWrapper extends ActionWrapperAdapter<SendLocationSmsSettings> {
  @Override
  public Manager.Entity.Kind getType() {
    return SendLocationSMSAction.Type.SEND_LOCATION_SMS;
  }

  @Override
  public SendLocationSmsSettings defaultSettings() {
    // A new settings object is created on each call, so no defaults are shared.
    return new SendLocationSmsSettings();
  }

  @Override
  public Set<String> requiredProviders() {
    // No provider is required; each call returns a new empty set.
    return new HashSet<>();
  }

  @Override
  public String getName() {
    // The name is a literal, not a resource, so it is not translated with the other strings.
    return "Emergency SMS";
  }

  @Override
  public String getDescription() {
    return Android.getInstance().getApplication().getString(R.string.action_send_location_description);
  }

  @Override
  public String getCustomDescription(SendLocationSmsSettings settings) {
    // Returns the same resource text as getDescription; the settings are not read.
    return Android.getInstance().getApplication().getString(R.string.action_send_location_description);
  }

  @Override
  public CharSequence getReadMoreText() {
    // getText keeps any styling spans in the resource, hence the CharSequence return type.
    return Android.getInstance().getApplication().getText(R.string.action_send_location_read_more_text);
  }

  @Override
  public int getActionPriority() {
    return 4700;
  }

  @Override
  public Drawable getIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_location_sms_icon);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_location_sms_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_my_location_image);
  }

  @Override
  public int getHeaderGradientColor() {
    // The hex string must be in a format Color.parseColor accepts, or the call throws
    // IllegalArgumentException.
    return Color.parseColor("#990038");
  }

  @Override
  public List<FieldWrapper> getFieldWrappers(SendLocationSmsSettings settings) {
    // Receivers are edited with a phone-contact wrapper. No Notice is attached (null), and the two
    // trailing flags, true and false, are passed through unchanged.
    FieldWrapper receiversWrapper = new PhoneContactWrapper(
        settings.getReceiversField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_location_sms_receivers_label),
        null,
        true,
        false
    );

    FieldWrapper bodyWrapper = new MultiLineTextFieldWrapper(
        settings.getBodyField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_location_sms_body_label),
        null);

    // The alarm toggle label is a literal, with no Notice.
    FieldWrapper alsoLoudWrapper = new BooleanFieldWrapper(
        settings.getAlarmField(),
        "Play a loud noise for 90 seconds",
        null
    );
    // The delivery toggle takes its label from a resource, but its Notice title and text are
    // literals.
    FieldWrapper deliveredWrapper = new BooleanFieldWrapper(
        settings.getNotificationField(),
        Android.getInstance().getApplication().getResources().getString(R.string.settings_send_location_sms_delivered_label),
        new Notice("Notify Delivered", "Get a confirmation notification when the message is successfully sent and received.")
    );

    // The mode wrapper's Notice lists the three choices: address, link, or both.
    FieldWrapper mode = new SendLocationSMSModeFieldWrapper(
        settings.getModeField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_location_sms_mode_label),
        new Notice("Mode", "Address: Send your current address.\n\nLink: Send a Google Maps link that will show your exact position.\n\nBoth: Both of them.")
    );

    // Returned order: receivers, body, delivery toggle, mode, then alarm toggle. This differs from
    // the order the wrappers are built in.
    List<FieldWrapper> fieldWrappers = new ArrayList<>();
    fieldWrappers.add(receiversWrapper);
    fieldWrappers.add(bodyWrapper);
    fieldWrappers.add(deliveredWrapper);
    fieldWrappers.add(mode);
    fieldWrappers.add(alsoLoudWrapper);

    return fieldWrappers;
  }

  @Override
  public List<ActionCategory> getCategories() {
    return Collections.singletonList(ActionCategory.COMMUNICATION);
  }

  @Override
  public boolean isImproved() {
    // Returns true, marking the action as improved; a release timestamp goes with it below.
    return true;
  }

  @Override
  public long getReleaseDate() {
    // The Joda DateTime constructor without a zone uses the default time zone, so the returned
    // milliseconds vary with the device's zone.
    return new DateTime(2016,11,1,0,0,0).getMillis();
  }
}
