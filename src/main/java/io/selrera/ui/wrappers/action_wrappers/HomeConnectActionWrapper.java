/*
 * Describes an appliance-control action that needs HomeConnectProvider and has four chained
 * fields: appliance, action mode, program and program settings. getFieldWrappers wires them as a
 * cascade. The chosen device scopes the program wrapper, and device plus program scope the
 * settings wrapper. Each change upstream clears the values below it before refreshing the
 * dependent wrapper. One shared visibility task runs at build time and at the end of every
 * listener, showing each field only once the fields above it are valid. getCustomDescription maps
 * the mode to a fixed phrase.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.HomeConnectAction;
import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.HomeConnectActionSettings;
import io.selrera.settings.java.fields.HomeConnectActionField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.HomeConnectActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.HomeConnectItemsWrapper;
import io.selrera.ui.wrappers.field_wrappers.HomeConnectSettingsFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.HomeConnectSubItemsWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class HomeConnectActionWrapper extends ActionWrapperAdapter<HomeConnectActionSettings> {
  @Override
  public Manager.Entity.Kind getType() {
    return HomeConnectAction.Type.HOME_CONNECT;
  }

  @Override
  public HomeConnectActionSettings defaultSettings() {
    return new HomeConnectActionSettings();
  }

  @Override
  public Set<String> requiredProviders() {
    return new HashSet<>(Arrays.asList(HomeConnectProvider.Type.HOME_CONNECT.toString()));
  }

  @Override
  public String getCustomDescription(HomeConnectActionSettings settings) {
      // The nested mode is compared against the three known modes in turn; any other value,
      // including null, falls through to the empty string.
      if (settings.getAction().getValue().value.value == HomeConnectActionField.ACTION_MODE.GET_STATUS) {
        return "Get appliance status";
      } else if (settings.getAction().getValue().value.value == HomeConnectActionField.ACTION_MODE.STOP_PROGRAM) {
        return "Stop active program";
      } else if (settings.getAction().getValue().value.value == HomeConnectActionField.ACTION_MODE.START_PROGRAM) {
        return "Start a program";
      }

      return "";
  }

  @Override
  public Drawable getIcon() {
    // getIcon and getSmallIcon both return the same small drawable resource.
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_home_connect_icon_small);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_home_connect_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_home_connect_image);
  }

  @Override
  public int getHeaderGradientColor() {
    // The hex string is parsed into an ARGB int by Color.parseColor.
    return Color.parseColor("#e2e3e4");
  }

  @Override
  public List<FieldWrapper> getFieldWrappers(final HomeConnectActionSettings settings) {
    // All four wrappers are final so the visibility task and the anonymous listeners below can
    // capture them.
    final HomeConnectItemsWrapper applianceField = new HomeConnectItemsWrapper(settings.getDevice(), "Appliance", null);
    final HomeConnectActionFieldWrapper actionField = new HomeConnectActionFieldWrapper(settings.getAction(), "Action", null);
    final HomeConnectSubItemsWrapper programField = new HomeConnectSubItemsWrapper(settings.getProgramTarget(), "Program", null);
    final HomeConnectSettingsFieldWrapper programSettingsField = new HomeConnectSettingsFieldWrapper(settings.getProgram(), "Program Settings", null);

    final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
      @Override
      public void run() {
        // Read once per run. The null checks below cover both a missing ScalarValue and a missing
        // mode inside it.
        Equatable.ScalarValue<HomeConnectActionField.ACTION_MODE> mode = settings.getAction().getValue().value;

        // The appliance field is always shown, because every other field depends on it.
        applianceField.setVisibility(ModifyVisibility.Visibility.VISIBLE);


        // If the device is not valid, the action, program and program settings fields are all
        // hidden in the else branch.
        if (settings.device.isValid()) {
          actionField.setVisibility(ModifyVisibility.Visibility.VISIBLE);

          // If the device is valid but no mode is chosen, both program fields are hidden.
          if (mode != null && mode.value != null) {

            // For example, with a valid device and STOP_PROGRAM, the action field shows and both
            // program fields are hidden. With START_PROGRAM the program field shows, and program
            // settings appear only once programTarget is valid.
            if (mode.value == HomeConnectActionField.ACTION_MODE.GET_STATUS || mode.value == HomeConnectActionField.ACTION_MODE.STOP_PROGRAM) {
              programField.setVisibility(ModifyVisibility.Visibility.GONE);
              programSettingsField.setVisibility(ModifyVisibility.Visibility.GONE);
            } else if (mode.value == HomeConnectActionField.ACTION_MODE.START_PROGRAM) {
                programField.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                if (settings.programTarget.isValid()) {
                  programSettingsField.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                } else {
                  programSettingsField.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }

          } else {
            programField.setVisibility(ModifyVisibility.Visibility.GONE);
            programSettingsField.setVisibility(ModifyVisibility.Visibility.GONE);
          }
        } else {
          actionField.setVisibility(ModifyVisibility.Visibility.GONE);
          programField.setVisibility(ModifyVisibility.Visibility.GONE);
          programSettingsField.setVisibility(ModifyVisibility.Visibility.GONE);
        }
      }
    };

    //SETUP provider in-field linkage
    if (settings.device.isValid()) {
      // Before any listener fires, the program wrapper gets the stored device as its selection and
      // its options are refreshed, so reopening saved settings starts from the stored choice.
      programField.setSelection(new HomeConnectSubItemsWrapper.ProviderSelection(settings.device.getValue().value.value));
      programField.refreshOptions();
      if (settings.programTarget.isValid()) {
        // The settings selection needs both the device and the program values, which is why it
        // sits under both validity checks.
        programSettingsField.setSelection(
                new HomeConnectSettingsFieldWrapper.SettingSelection(
                        settings.device.getValue().value.value,
                        settings.programTarget.getValue().value.value));
        programSettingsField.refresh();
      }
    }

    // Runs after the seeding and before the bindings, so the starting visibility reflects the
    // stored values.
    updateVisibility.run();

    // On a device change, this listener clears the stored program, points the program wrapper at
    // the new device, refreshes its options, clears any program settings and then reruns
    // visibility.
    settings.getDevice().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>() {
      @Override
      public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>> bindable) {
        //Remove program when device is changed
        if (settings.getProgramTarget().isValid()) {
          // Clearing first stops a program chosen for the previous appliance from staying paired
          // with the new one.
          settings.getProgramTarget().getValue().clear();
        }

        // null is passed when the device is not valid, for example after it has been cleared.
        programField.setSelection(new HomeConnectSubItemsWrapper.ProviderSelection(settings.device.isValid() ? settings.device.getValue().value.value : null));
        programField.refreshOptions();

        // The settings wrapper is refreshed only when stored settings existed and were cleared.
        if (settings.getProgram().isValid()) {
          settings.getProgram().getValue().clear();
          programSettingsField.refresh();
        }

        updateVisibility.run();
      }

      @Override
      public String getKey() {
        // All three listeners in this method return this same key string.
        return "HomeConnectActionWrapper.setupFields";
      }
    });

    // On a mode change, this listener clears the program and the program settings and refreshes
    // each wrapper only if it cleared something. The device stays as it is, so the program wrapper
    // keeps its device scope.
    settings.getAction().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<HomeConnectActionField.ACTION_MODE>>>() {
      @Override
      public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<HomeConnectActionField.ACTION_MODE>>> bindable) {

        //Remove program when mode is changed
        if (settings.getProgramTarget().isValid()) {
          settings.getProgramTarget().getValue().clear();
          programField.refreshOptions();
        }

        if (settings.getProgram().isValid()) {
          settings.getProgram().getValue().clear();
          programSettingsField.refresh();
        }

        updateVisibility.run();
      }

      @Override
      public String getKey() {
        return "HomeConnectActionWrapper.setupFields";
      }
    });

    // On a program change, this listener clears the program settings and rebuilds the settings
    // selection from the current device and program, using null for whichever is invalid. It then
    // refreshes that wrapper and reruns visibility.
    settings.getProgramTarget().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>() {
      @Override
      public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>> bindable) {

        //Remove program settings when program is changed
        if (settings.getProgram().isValid()) {
          settings.getProgram().getValue().clear();
        }

        programSettingsField.setSelection(new HomeConnectSettingsFieldWrapper.SettingSelection(
                settings.device.isValid() ? settings.device.getValue().value.value : null,
                settings.programTarget.isValid() ? settings.programTarget.getValue().value.value : null
        ));
        programSettingsField.refresh();

        updateVisibility.run();
      }

      @Override
      public String getKey() {
        return "HomeConnectActionWrapper.setupFields";
      }
    });


    // All four wrappers are returned whatever their visibility; hidden fields stay in the list.
    return Arrays.asList(applianceField, actionField, programField, programSettingsField);
  }



  @Override
  public List<ActionCategory> getCategories() {
    return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
  }

  @Override
  public long getReleaseDate() {
    // Midnight in the JVM default time zone, returned as epoch milliseconds, because no zone is
    // given.
    return new DateTime(2019, 1, 30, 0, 0, 0).getMillis();
  }

  @Override
  public int getActionPriority() {
    return 900;
  }

  @Override
  public String getDescription() {
    return "Control Home Connect appliances";
  }

  @Override
  public String getName() {
    return "Home Connect";
  }

  @Override
  public CharSequence getReadMoreText() {
    return "This action lets you control your Home Connect appliances with the push of a button!";
  }

  @Override
  public boolean showModifyProviderLink() {
    return true;
  }
}
