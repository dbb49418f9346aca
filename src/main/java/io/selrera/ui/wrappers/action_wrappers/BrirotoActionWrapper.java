/*
 * Describes one action for the settings UI: its kind, default BrirotoRequirement, required
 * provider, texts, drawables, categories and ordering values, plus its editable fields.
 * getFieldWrappers builds wrappers that each edit one field of the settings object passed in. A
 * shared visibility task runs once while the list is built, and again whenever the action select
 * field changes, so the screen shows only the fields that fit the chosen action.
 * getCustomDescription reads that same select field to choose its text. Strings and drawables come
 * from the application held by the Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.BrirotoAction;
import io.selrera.actions.android.providers.BrirotoProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BrirotoRequirement;
import io.selrera.settings.android.fields.BrirotoActionField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.EmailAddressFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BrirotoActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BrirotoRepeatActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhoneContactWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Settings screen for the Briroto action, which depends on the Briroto provider named in
 * requiredProviders.
 */
public class BrirotoActionWrapper extends ActionWrapperAdapter<BrirotoRequirement> {
  /**
   * Builds the seven field wrappers and keeps their visibility in step with the selected Briroto
   * action.
   */
  @Override
  public List<FieldWrapper> getFieldWrappers(final BrirotoRequirement settings) {
    // Only the action wrapper gets a Notice, built from two empty strings; every other wrapper
    // passes null for that argument.
    BrirotoActionFieldWrapper actionField = new BrirotoActionFieldWrapper(settings.getBrirotoActionField(), "Action", new Notice("", ""));
    SingleLineTextFieldWrapper yourNameField = new SingleLineTextFieldWrapper(settings.getNameField(), "Your Name", null);
    MultiLineTextFieldWrapper messageField = new MultiLineTextFieldWrapper(settings.getMessageField(), "Message", null);
    IntegerRangeFieldWrapper durationField = new IntegerRangeFieldWrapper(settings.getDurationField(), "Duration (seconds)", null, 0, null);
    EmailAddressFieldWrapper emailInvitesField = new EmailAddressFieldWrapper(settings.getEmailInvitesField(), "Email Invites", null, true);
    PhoneContactWrapper smsInvitesField = new PhoneContactWrapper(settings.getSmsInvitesField(), "SMS Invites", null, true);
    BrirotoRepeatActionFieldWrapper repeatActionField = new BrirotoRepeatActionFieldWrapper(settings.getRepeatActionField(), "Repeat action", null);

    // The task captures the settings object and this call's wrappers, so the binding below can
    // rerun it later and still act on them. It changes only the name, email invites and repeat
    // action fields; the message, duration and SMS fields are not touched here.
    final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
      @Override
      public void run() {
        // isValid() is checked before the nested getValue().value.value chain is read.
        if (settings.getBrirotoActionField().isValid()) {
          // For example, with SHARE chosen the name field is hidden and email invites and repeat
          // action are shown. Any other valid action reverses all three.
          if (settings.getBrirotoActionField().getValue().value.value == BrirotoActionField.BrirotoAction.SHARE) {
            yourNameField.setVisibility(ModifyVisibility.Visibility.GONE);
            emailInvitesField.setVisibility(ModifyVisibility.Visibility.VISIBLE);
            repeatActionField.setVisibility(ModifyVisibility.Visibility.VISIBLE);
          } else {
            yourNameField.setVisibility(ModifyVisibility.Visibility.VISIBLE);
            emailInvitesField.setVisibility(ModifyVisibility.Visibility.GONE);
            repeatActionField.setVisibility(ModifyVisibility.Visibility.GONE);
          }
        } else {
          // With no valid action, the name and repeat action fields are hidden.
          yourNameField.setVisibility(ModifyVisibility.Visibility.GONE);
          repeatActionField.setVisibility(ModifyVisibility.Visibility.GONE);
        }
      }
    };

    // Each change to the action field reruns the same visibility task. getKey returns a fixed
    // string that identifies this link.
    settings.getBrirotoActionField().bind(
      new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<BrirotoActionField.BrirotoAction>>>() {
        @Override
        public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<BrirotoActionField.BrirotoAction>>> bindable) {
          updateVisibility.run();
        }

        @Override
        public String getKey() {
          return "BrirotoActionWrapper.setupFields";
        }
      }
    );

    // Runs once right away, so the starting visibility matches the stored action before any change
    // event fires.
    updateVisibility.run();

    // All seven wrappers are returned in a fixed order, including any set to GONE, so fields are
    // hidden by visibility and not by being left out of the list.
    return Arrays.asList(actionField, yourNameField, messageField, durationField, emailInvitesField, smsInvitesField, repeatActionField);
  }

  @Override
  public Manager.Entity.Kind getType() {
    return BrirotoAction.Type.BRIROTO;
  }

  @Override
  public BrirotoRequirement defaultSettings() {
    return new BrirotoRequirement();
  }

  /**
   * A new set on each call, holding only the Briroto provider's type name.
   */
  @Override
  public Set<String> requiredProviders() {
    return new HashSet<>(Arrays.asList(BrirotoProvider.Type.BRIROTO.toString()));
  }

  @Override
  public String getCustomDescription(BrirotoRequirement settings) {
    // Only SHARE gives the share text; every other action value gives the request text.
    if (settings.getBrirotoActionField().getValue().value.value == BrirotoActionField.BrirotoAction.SHARE) {
      return "Share a Briroto";
    } else {
      return "Request a Briroto";
    }
  }

  @Override
  public CharSequence getReadMoreText() {
    // getText keeps any styling in the string resource, unlike getString.
    return Android.getInstance().getApplication().getResources().getText(R.string.action_briroto_read_more);
  }

  @Override
  public Drawable getIcon() {
    // Resolved against the application context from the Android singleton, as are the other two
    // drawables below.
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_briroto_icon);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_briroto_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_briroto_image);
  }

  @Override
  public List<ActionCategory> getCategories() {
    return Arrays.asList(ActionCategory.TOOLS, ActionCategory.LIFESTYLE);
  }

  @Override
  public int getHeaderGradientColor() {
    // Color.parseColor turns the hex string into an ARGB int and throws IllegalArgumentException
    // if the string is malformed.
    return Color.parseColor("#21346c");
  }

  @Override
  public long getReleaseDate() {
    // The DateTime is built without a zone, so this is midnight in the JVM default time zone,
    // returned as epoch milliseconds.
    return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
  }

  @Override
  public int getActionPriority() {
    return 300;
  }

  @Override
  public String getDescription() {
    return "Share your where.";
  }

  @Override
  public String getName() {
    return "Briroto";
  }

  @Override
  public boolean showModifyProviderLink() {
    return true;
  }

  @Override
  public boolean isImproved() {
    return false;
  }
}
