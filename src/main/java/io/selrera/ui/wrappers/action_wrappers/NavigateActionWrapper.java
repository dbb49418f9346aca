/*
 * Supplies the UI with everything it needs to show and edit the navigate action: its kind, a fresh
 * settings object, localized texts, drawables, a header color, a category and a priority. Every
 * text and image is fetched on each call from the application held by the Android singleton, so
 * nothing is cached here. The same TransportationModeRequirement instance is passed to
 * getCustomDescription and getFieldWrappers, so the description reads the same fields that the
 * returned wrappers expose for editing.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.NavigateAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TransportationModeRequirement;
import io.selrera.settings.java.fields.TransportationModeField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TransportationModeFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Binds the generic adapter to TransportationModeRequirement, so every method that takes settings
 * receives that concrete type.
 */
public class NavigateActionWrapper extends ActionWrapperAdapter<TransportationModeRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return NavigateAction.Type.NAVIGATE;
    }

    @Override
    public TransportationModeRequirement defaultSettings() {
        // Each call builds a new requirement, so a caller that keeps it holds its own object and
        // changes to it do not reach other actions.
        return new TransportationModeRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty set is built on each call, so the navigate action asks for no providers and
        // a caller adding to the set affects nothing here.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_navigate_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_navigate_description);
    }

    @Override
    public String getCustomDescription(TransportationModeRequirement settings) {
        // Stays empty when the mode matches none of the four branches, so the description then
        // starts directly with the shared custom-description text.
        String s = "";
        // The getter chain is evaluated again in each branch, and only the first matching mode
        // picks the prefix.
        if (settings.getTransportationModeField().getValue().value.value == TransportationModeField.TRANSPORTATION_MODE.DRIVE) {

            s = Android.getInstance().getApplication().getString(R.string.setting_navigate_drive);
        }
        else if (settings.getTransportationModeField().getValue().value.value == TransportationModeField.TRANSPORTATION_MODE.PUBLIC_TRANSPORTATION){
            s = Android.getInstance().getApplication().getString(R.string.setting_navigate_public_transportation);
        }
        else if (settings.getTransportationModeField().getValue().value.value == TransportationModeField.TRANSPORTATION_MODE.BICYCLE){
            s = Android.getInstance().getApplication().getString(R.string.setting_navigate_bicycle);
        }
        else if (settings.getTransportationModeField().getValue().value.value == TransportationModeField.TRANSPORTATION_MODE.WALK){
            s = Android.getInstance().getApplication().getString(R.string.setting_navigate_walk);
        }

        // The result is the mode prefix, then the shared text, then the label field's value,
        // joined with no added separators; for DRIVE it is the drive string, followed directly by
        // the shared text and the entered label.
        return s + Android.getInstance().getApplication().getResources().getString(
                R.string.action_navigate_custom_description) + settings.getLabelField().getValue().value.value;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_navigate_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_navigate_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_navigate_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_navigate_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return ContextCompat.getColor(Android.getInstance().getApplication(), R.color.blue2);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(TransportationModeRequirement settings) {
        // Returns a fixed-size list from Arrays.asList with the label field first, shown under the
        // address label text, and the transportation mode second; both wrappers wrap the fields
        // returned by the passed settings.
        return Arrays.asList(
                new SingleLineTextFieldWrapper(settings.getLabelField(),
                        Android.getInstance().getApplication().getString(R.string.settings_navigate_address_label), null),
                new TransportationModeFieldWrapper(settings.getTransportationModeField(),
                        Android.getInstance().getApplication().getString(R.string.settings_navigate_type_label), null)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    @Override
    public int getActionPriority() {
        // Fixed priority returned as-is; the music and browser wrappers alongside return 200 and
        // 1600.
        return 2500;
    }
}
