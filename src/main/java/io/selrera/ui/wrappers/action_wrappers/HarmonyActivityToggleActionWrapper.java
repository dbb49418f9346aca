/*
 * Describes a toggle action that needs HarmonyProvider and uses SwitchAction settings. Those
 * settings are edited by two wrappers: a multi-select over getDevice() and a switch over
 * getSwitch(). The release date depends on whether MirrorConnector reports a BLE connection at
 * call time. availableForHubApiVersion limits the action to hub API version 3 and above. Texts,
 * drawables and the gradient color come from resources of the application held by the Android
 * singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.HarmonyAction;
import io.selrera.actions.java.providers.HarmonyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SwitchAction;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.HarmonyMultiSelectFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class HarmonyActivityToggleActionWrapper extends ActionWrapperAdapter<SwitchAction> {
  @Override
  public Manager.Entity.Kind getType() {
    return HarmonyAction.Type.HARMONY;
  }

  @Override
  public SwitchAction defaultSettings() {
    return new SwitchAction();
  }

  @Override
  public Set<String> requiredProviders() {
    return new HashSet<>(Arrays.asList(HarmonyProvider.Type.HARMONY.toString()));
  }

  @Override
  public String getName() {
    return Android.getInstance().getApplication().getString(R.string.action_harmony_name);
  }

  @Override
  public String getDescription() {
    return Android.getInstance().getApplication().getString(R.string.action_harmony_description);
  }

  @Override
  public String getCustomDescription(SwitchAction settings) {
    // The settings argument is not read; this returns the same resource as getDescription.
    return Android.getInstance().getApplication().getString(R.string.action_harmony_description);
  }

  @Override
  public CharSequence getReadMoreText() {
    return Android.getInstance().getApplication().getText(R.string.action_harmony_read_more_text);
  }

  @Override
  public Drawable getIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_logitech_icon);
  }

  @Override
  public Drawable getSmallIcon() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_logitech_icon_small);
  }

  @Override
  public Drawable getHeaderBackground() {
    return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_logitech_image);
  }

  @Override
  public int getHeaderGradientColor() {
    // This color comes from a color resource resolved through ContextCompat, not from a parsed hex
    // string.
    return ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3);
  }

  @Override
  public List<FieldWrapper> getFieldWrappers(SwitchAction settings) {
    // Each call builds two new wrappers bound to the given settings' device and switch fields. One
    // label is read with getString on the application and the other through its Resources; both
    // are plain string lookups.
    return Arrays.asList(new HarmonyMultiSelectFieldWrapper(settings.getDevice(), Android.getInstance().getApplication().getString(R.string.setting_harmony_activities_label), null),
      new SwitchFieldWrapper(settings.getSwitch(), Android.getInstance().getApplication().getResources().getString(R.string.setting_harmony_switch_label), null));
  }

  @Override
  public List<ActionCategory> getCategories() {
    return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
  }

  @Override
  public long getReleaseDate() {
    // Evaluated on every call. While BLE is connected it returns midnight of a fixed day in the
    // default zone as epoch milliseconds, and otherwise 0, so the result can change between calls
    // as the connection changes.
    return MirrorConnector.getInstance().isBleConnected() ? new DateTime(2018, 5, 31, 0, 0, 0).getMillis() : 0;
  }

  @Override
  public boolean availableForHubApiVersion(int apiVersion) {
    // For example, version 2 gives false, while 3 or 4 give true.
    return apiVersion >= 3;
  }

  @Override
  public int getActionPriority() {
    return 1100;
  }

  @Override
  public boolean showModifyProviderLink() {
    return true;
  }
}
