/*
 * Describes the send-intent action to the UI layer, keyed by SendIntentAction.Type.SEND_INTENT.
 * getFieldWrappers builds one wrapper for each part of the SendIntentSettings object from
 * defaultSettings: action, class, package, data URI, MIME type, categories, extras and intent
 * mode. Each wrapper carries a Notice whose title repeats the field label, followed by an info
 * text. Because the list is assembled in a different order from the one the wrappers are
 * constructed in, the list order is what matters. The custom description is a fixed string that
 * ignores the settings, and the action is marked improved with a release timestamp.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SendIntentAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendIntentSettings;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntentModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiTextInputFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TextMultiKeyFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SendIntentActionWrapper extends ActionWrapperAdapter<SendIntentSettings> {
  @Override
  public Manager.Entity.Kind getType() {
    return SendIntentAction.Type.SEND_INTENT;
  }

  @Override
  public SendIntentSettings defaultSettings() {
    // Each call returns a new settings object, so edits by one screen do not reach another.
    return new SendIntentSettings();
  }

  @Override
  public Set<String> requiredProviders() {
    // No provider is required; a new empty set is returned on each call.
    return new HashSet<>();
  }

  @Override
  public String getName() {
    return Android.getInstance().getApplication().getString(R.string.action_send_intent_name);
  }

  @Override
  public String getDescription() {
    return Android.getInstance().getApplication().getString(R.string.action_send_intent_description);
  }


  @Override
  public CharSequence getReadMoreText() {
    // getText keeps any styling spans from the resource, hence the CharSequence return type.
    return Android.getInstance().getApplication().getText(R.string.action_send_intent_read_more_text);
  }

  @Override
  public int getActionPriority() {
    return 5200;
  }

  @Override
  public Drawable getIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_intent_icon);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_intent_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_send_intent_image);
  }

  @Override
  public int getHeaderGradientColor() {
    return Color.parseColor("#6a890b");
  }

  @Override
  public List<FieldWrapper> getFieldWrappers(final SendIntentSettings settings) {
    // Each of the wrappers below binds one field of the given settings and pairs its label with a
    // Notice. The Notice repeats the label as its title and adds the matching info text.
    SingleLineTextFieldWrapper actionWrapper = new SingleLineTextFieldWrapper(
        settings.getActionField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_action_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_action_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_action_info_text)));

    SingleLineTextFieldWrapper classWrapper = new SingleLineTextFieldWrapper(
        settings.getClassField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_class_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_class_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_class_info_text)));

    SingleLineTextFieldWrapper packageWrapper = new SingleLineTextFieldWrapper(
        settings.getPackageField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_package_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_package_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_package_info_text)));

    SingleLineTextFieldWrapper dataWrapper = new SingleLineTextFieldWrapper(
        settings.getUriField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_data_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_data_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_data_info_text)));


    SingleLineTextFieldWrapper mimeWrapper = new SingleLineTextFieldWrapper(
        settings.getMimeField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_mime_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_mime_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_mime_info_text)));

    // The categories field uses a multi-entry text wrapper rather than a single line.
    MultiTextInputFieldWrapper categoriesWrapper = new MultiTextInputFieldWrapper(
        settings.getCategoriesField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_categories_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_categories_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_categories_info_text)));

    // Extras are edited through a keyed multi-value wrapper instead of a plain text field.
    TextMultiKeyFieldWrapper extrasWrapper = new TextMultiKeyFieldWrapper(
        settings.getExtrasField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_extras_title),
        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_extras_title), Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_extras_info_text)));

    // The intent-mode field gets its own wrapper type. Its Notice reads the title with getText and
    // the info text with getString, the reverse of the other wrappers.
    IntentModeFieldWrapper targetWrapper = new IntentModeFieldWrapper(
        settings.getIntentModeField(),
        Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_target_title),
        new Notice(Android.getInstance().getApplication().getResources().getText(R.string.action_send_intent_target_title), Android.getInstance().getApplication().getResources().getString(R.string.action_send_intent_target_info_text)));

    // This order, not the construction order above, is the order returned: action, categories,
    // MIME, data, extras, package, class, then target mode. Reordering these add calls changes the
    // order of the returned list.
    List<FieldWrapper> fieldWrappers = new ArrayList<>();
    fieldWrappers.add(actionWrapper);
    fieldWrappers.add(categoriesWrapper);
    fieldWrappers.add(mimeWrapper);
    fieldWrappers.add(dataWrapper);
    fieldWrappers.add(extrasWrapper);
    fieldWrappers.add(packageWrapper);
    fieldWrappers.add(classWrapper);
    fieldWrappers.add(targetWrapper);

    return fieldWrappers;
  }

  @Override
  public List<ActionCategory> getCategories() {
    return Collections.singletonList(ActionCategory.TOOLS);
  }

  /**
   * Returns true, flagging the action as improved. The same file also supplies a release
   * timestamp, below.
   */
  @Override
  public boolean isImproved() {
    return true;
  }

  @Override
  public long getReleaseDate() {
    // The Joda DateTime constructor without a zone uses the default time zone, so the epoch
    // milliseconds returned depend on the device's zone setting.
    return new DateTime(2016,11,1,0,0,0).getMillis();
  }

  @Override
  public String getCustomDescription(SendIntentSettings settings) {
    // A constant string is returned, whatever the settings hold.
    return "Advanced mode - Enabled";
  }
}
