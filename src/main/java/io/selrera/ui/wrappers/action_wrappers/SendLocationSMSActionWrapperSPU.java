/*
 * A second UI description of the location SMS action. It has the same kind, settings class,
 * priority, colours and fields as SendLocationSMSActionWrapper. The differences are the name, the
 * read-more text, the large icon and the 4-argument receivers wrapper. Its field list starts with
 * a trigger wrapper bound to no settings field, whose label and hint texts describe a click to
 * test the Bluetooth connection and a hold to send. matchesSPU returns true only for SPU.ATTENTION
 * and false for any other value, including null.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SendLocationSMSAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FlicTriggerFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhoneContactWrapper;
import io.selrera.ui.wrappers.field_wrappers.SendLocationSMSModeFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendLocationSMSActionWrapperSPU extends ActionWrapperAdapter<SendLocationSmsSettings> {
  @Override
  public Manager.Entity.Kind getType() {
    // Returns the same kind as SendLocationSMSActionWrapper, so both wrappers describe the same
    // underlying action.
    return SendLocationSMSAction.Type.SEND_LOCATION_SMS;
  }

  @Override
  public SendLocationSmsSettings defaultSettings() {
    // A new SendLocationSmsSettings is returned on each call, the same class the other location
    // wrapper uses.
    return new SendLocationSmsSettings();
  }

  @Override
  public Set<String> requiredProviders() {
    // No provider is needed; a new empty set is returned each time.
    return new HashSet<>();
  }

  @Override
  public String getName() {
    // A literal name, not a resource, and not the same one the other location wrapper returns.
    return "LOCATION";
  }

  @Override
  public String getDescription() {
    return Android.getInstance().getApplication().getString(R.string.action_send_location_description);
  }

  @Override
  public String getCustomDescription(SendLocationSmsSettings settings) {
    // Identical to getDescription; the settings are ignored.
    return Android.getInstance().getApplication().getString(R.string.action_send_location_description);
  }

  @Override
  public CharSequence getReadMoreText() {
    // Uses its own read-more resource, separate from the other location wrapper's.
    return Android.getInstance().getApplication().getText(R.string.action_send_location_read_more_text_spu);
  }

  @Override
  public int getActionPriority() {
    return 4700;
  }

  @Override
  public Drawable getIcon() {
    // The large icon differs from the other location wrapper's, while the small icon and header
    // image below are the same.
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_grey);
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
    // This call uses the 4-argument PhoneContactWrapper constructor, with no trailing false as in
    // SendLocationSMSActionWrapper.
    FieldWrapper receiversWrapper = new PhoneContactWrapper(
        settings.getReceiversField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_location_sms_receivers_label),
        null,
        true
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
    // The delivery toggle takes its label from a resource, and its Notice title and text are
    // literals.
    FieldWrapper deliveredWrapper = new BooleanFieldWrapper(
        settings.getNotificationField(),
        Android.getInstance().getApplication().getResources().getString(R.string.settings_send_location_sms_delivered_label),
        new Notice("Notify Delivered", "Get a confirmation notification when the message is successfully sent and received.")
    );

    // The Notice explains the three mode choices: address, link, or both.
    FieldWrapper mode = new SendLocationSMSModeFieldWrapper(
        settings.getModeField(),
        Android.getInstance().getApplication().getString(R.string.settings_send_location_sms_mode_label),
        new Notice("Mode", "Address: Send your current address.\n\nLink: Send a Google Maps link that will show your exact position.\n\nBoth: Both of them.")
    );

    List<FieldWrapper> fieldWrappers = new ArrayList<>();
    // The trigger wrapper is given null in place of a settings field, so it edits none of the
    // settings. Because it is added first, it heads the returned list.
    fieldWrappers.add(new FlicTriggerFieldWrapper(null, "Click to test Bluetooth connection", null, "Hold to send location text and (if enabled) play a loud noise"));
    // Apart from the leading trigger wrapper, the order matches the other location wrapper:
    // receivers, body, delivery, mode, alarm.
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
  public Boolean matchesSPU(SPU spu) {
    // Compares by reference with ==, which suits an enum constant. A null argument yields false
    // rather than an exception.
    return spu == SPU.ATTENTION;
  }
}
