/*
 * Supplies the picker metadata and the settings form for an action that activates shortcuts
 * through the WINK provider. The form is one multi-select scene field, and getCustomDescription
 * counts that field's selection to choose a singular or plural label. availableForHubApiVersion
 * limits the action to newer hub API versions. getReleaseDate picks its value from
 * MirrorConnector's Bluetooth LE state at the time of the call.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.WinkAction;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WinkActionSettings;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WinkMultiSelectFieldWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class WinkActionWrapper extends ActionWrapperAdapter<WinkActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return WinkAction.Type.WINK;
    }

    @Override
    public String getName() {
        return "Wink";
    }

    @Override
    public WinkActionSettings defaultSettings() {
        return new WinkActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new set on each call, holding only the string form of the WINK provider type.
        return new HashSet<>(Arrays.asList(WinkProvider.Type.WINK.toString()));
    }

    @Override
    public String getDescription() {
        return "Activate a Wink Shortcut";
    }

    @Override
    public String getCustomDescription(WinkActionSettings settings){
        // Only a valid scene field is counted. Exactly one selected entry gives "Activate
        // shortcut", and any other count, such as three, gives "Activate multiple shortcuts". An
        // invalid field falls back to the generic description.
        if (settings.getSceneField().isValid())
            return settings.getSceneField().getValue().selected.size() == 1 ? "Activate shortcut" : "Activate multiple shortcuts";
        return getDescription();
    }

    @Override
    public CharSequence getReadMoreText(){
        return "With Wink, building a smart home is easier than ever before. Start with connected products from your favorite brands - including GE, Nest, Philips, and Schlage. Before you know it, your home will be doing things you never thought possible.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(
                    Android.getInstance().getApplication(),
                    R.drawable.action_wink_icon
                );
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_wink_icon_small
        );
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_wink_image
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#2fc4ef");
    }

    @Override
    public long getReleaseDate() {
        DateTime releaseDate;
        // The release time is decided on each call from the current BLE connection state, so two
        // calls can return different values as the connection comes and goes. Both choices are
        // midnight in the JVM default time zone.
        if (MirrorConnector.getInstance().isBleConnected()) {
            releaseDate = new DateTime(2018, 5, 31, 0, 0, 0);
        } else {
            releaseDate = new DateTime(2017, 1, 24, 0, 0, 0);
        }
        return releaseDate.getMillis();
    }

    @Override
    public int getActionPriority() {
        return 600;
    }

    @Override
    public boolean availableForHubApiVersion(int hubApiVersion) {
        // For example, hub API version 2 returns false, while 3 or higher returns true.
        return hubApiVersion >= 3;
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(WinkActionSettings settings) {
        // The single wrapper edits the same scene field that getCustomDescription counts.
        return Arrays.asList(
                new WinkMultiSelectFieldWrapper(settings.getSceneField(),  "Wink Scene", null)
        );
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
