/*
 * Describes the change-config action to the editing UI. It supplies the action kind, new default
 * settings, resource text and drawables, a dependency on the config provider, and two field
 * wrappers over the settings' Flic selection and config fields. getCustomDescription summarizes
 * the same Flic selection field that the first wrapper edits, so both read one shared settings
 * object.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.ChangeConfigAction;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.ButtonMultiSelectWrapper;
import io.selrera.ui.wrappers.field_wrappers.ConfigFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChangeConfigActionWrapper extends ActionWrapperAdapter<ChangeConfigActionSettings> {
    
    @Override
    public Manager.Entity.Kind getType() {
        return ChangeConfigAction.Type.CHANGE_CONFIG;
    }
    
    @Override
    public ChangeConfigActionSettings defaultSettings() {
        return new ChangeConfigActionSettings();
    }
    
    /**
     * Returns a new set holding only the config provider type's string form, so this action needs
     * that provider.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(ConfigProvider.Type.CONFIG.toString()));
    }
    
    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_change_config_name);
    }
    
    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_change_config_description);
    }
    
    /**
     * The Flic field's value must be a GenericMultiSelectField.MultiSelectFieldValue or the cast
     * throws ClassCastException. More than one selected entry picks the multiple-mode resource
     * string, while one or zero entries give the literal "a Flic". The result is the assign text,
     * then "a Config", then the assign2 text, then that choice. With three Flics selected it ends
     * with the multiple-mode string.
     */
    @Override
    public String getCustomDescription(ChangeConfigActionSettings settings) {
        String string = ((GenericMultiSelectField.MultiSelectFieldValue) settings.getFlicsField().getValue()).selected.size() > 1
                ? Android.getInstance().getApplication().getResources().getString(R.string.action_change_config_mode_multiple)
                : "a Flic";

        return Android.getInstance().getApplication().getResources().getString(R.string.action_change_config_assign)
                + "a Config"
                + Android.getInstance().getApplication().getResources().getString(R.string.action_change_config_assign2)
                + string;
    }
    
    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.provider_config_read_more_text);
    }
    
    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_change_config_icon);
    }
    
    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_change_config_icon_small);
    }
    
    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_change_config_image
        );
    }
    
    /**
     * "#BDBDBD" parses to an opaque light grey, used for the header gradient.
     */
    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#BDBDBD");
    }
    
    /**
     * Arrays.asList returns a fixed-size list, so adding or removing wrappers from it later throws
     * UnsupportedOperationException. Both labels come from string resources, read through
     * getResources() for the first and getString on the application for the second.
     */
    @Override
    public List<FieldWrapper> getFieldWrappers(ChangeConfigActionSettings settings) {
        return Arrays.<FieldWrapper> asList(
                new ButtonMultiSelectWrapper(
                        settings.getFlicsField(),
                        Android.getInstance().getApplication().getResources().getString(R.string.action_change_config_flics_label),
                        null, false),
                new ConfigFieldWrapper(
                        settings.getConfigField(),
                        Android.getInstance().getApplication().getString(R.string.action_change_config_label),
                        null)
        );
    }
    
    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    @Override
    public int getActionPriority() {
        return 500;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
