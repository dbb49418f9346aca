/*
 * Describes the tag-based web action for the UI: its name, texts and images come from resources,
 * and its form depends on the connection state at the moment it is built. getFieldWrappers always
 * adds a tag field with an info notice, and adds a location switch only while MirrorConnector
 * reports no BLE connection. The form is decided once per call and is not rebuilt if the
 * connection changes later. availableForHubApiVersion limits the action to hub API version 2 and
 * above.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.IFTTTAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FineLocationOptionAction;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IftttTagFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IFTTTActionWrapper extends ActionWrapperAdapter<FineLocationOptionAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return IFTTTAction.Type.IFTTT;
    }

    @Override
    public FineLocationOptionAction defaultSettings() {
        return new FineLocationOptionAction();
    }

    /**
     * A new empty set per call, so changes a caller makes are not seen by later calls.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_ifttt_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_ifttt_description);
    }

    /**
     * Settings are ignored, and the text is identical to getDescription.
     */
    @Override
    public String getCustomDescription(FineLocationOptionAction settings) {
        return Android.getInstance().getApplication().getString(R.string.action_ifttt_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_ifttt_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ifttt_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ifttt_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ifttt_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#b4b4b4");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FineLocationOptionAction settings) {
        // The tag wrapper takes its label, plus a Notice made of a title and a text, from string
        // resources read through the application's Resources.
        IftttTagFieldWrapper tagFieldWrapper = new IftttTagFieldWrapper(
                settings.getTag(),
                Android.getInstance().getApplication().getResources().getString(R.string.action_ifttt_tag_label),
                new Notice(
                        Android.getInstance().getApplication().getResources().getString(R.string.action_ifttt_tag_info_title),
                        Android.getInstance().getApplication().getResources().getString(R.string.action_ifttt_tag_info_text))
        );

        // A mutable ArrayList is needed because the second entry is optional.
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        fieldWrappers.add(tagFieldWrapper);

        // Checked only when the list is built. With BLE connected, the result holds just the tag
        // field (one entry). Otherwise the location switch is appended as a second entry.
        if(!MirrorConnector.getInstance().isBleConnected()) {
            fieldWrappers.add(new BooleanFieldWrapper(
                settings.getFineLocation(),
                Android.getInstance().getApplication().getResources().getString(R.string.action_ifttt_location_label),
                null
            ));
        }

        return fieldWrappers;
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    /**
     * Example: version 1 gives false, while 2 or any higher number gives true.
     */
    @Override
    public boolean availableForHubApiVersion(int hubApiVersion) {
        return hubApiVersion >= 2;
    }

    @Override
    public int getActionPriority() {
        return 800;
    }
}
