/*
 * Describes the IR action to the configuration UI: its kind, the IR provider it depends on,
 * localized texts, icons, category and the fields the user fills in. The settings are a
 * ConfigAction whose primary field holds a name and whose secondary field holds a sequence of IR
 * commands. getFieldWrappers binds one editor to each of these fields, and getCustomDescription
 * reads the name back, so a configured action is labelled by what the user typed.
 */
package io.selrera.ui.wrappers.action_wrappers.ir;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.IRAction;
import io.selrera.actions.java.providers.IRProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ConfigAction;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapperAdapter;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.ir.IrSequenceFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IRActionWrapper extends ActionWrapperAdapter<ConfigAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return IRAction.Type.IR;
    }

    @Override
    public ConfigAction defaultSettings() {
        return new ConfigAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh mutable set holding the string form of the IR provider type, which declares that
        // one provider as required for this action.
        return new HashSet<>(Arrays.asList(IRProvider.Type.IR.toString()));
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_ir_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_ir_description);
    }

    @Override
    public String getCustomDescription(ConfigAction settings) {
        // Follows the value chain of the primary field, which getFieldWrappers edits as the Name
        // text, so the description equals the name the user entered.
        return settings.primary.getValue().value.value;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getString(io.selrera.ui.R.string.action_ir_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), io.selrera.ui.R.drawable.action_ir_icon_small);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), io.selrera.ui.R.drawable.action_ir_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), io.selrera.ui.R.drawable.action_ir_image);
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        return Collections.singletonList(ActionWrapper.ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#411796");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(ConfigAction settings) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove wrappers. The
        // name editor comes first and the command-sequence editor second, each with its own help
        // notice.
        return Arrays.asList(
                new SingleLineTextFieldWrapper(settings.getPrimary(), "Name", new Notice("Name", "Give a name to this IR Action")),
                new IrSequenceFieldWrapper(settings.getSecondary(), "Create a chain of IR commands", new Notice("IR Blaster", "Add one or multiple IR commands to be played in sequence."))
        );
    }

    @Override
    public int getActionPriority() {
        return 900;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
