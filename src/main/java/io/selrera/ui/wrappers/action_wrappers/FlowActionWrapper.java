/*
 * Describes an action that triggers an external automation service. Its name and texts are fixed
 * English strings, and getCustomDescription ignores the FineLocationAction it receives.
 * getFieldWrappers asks the MirrorConnector singleton for the BLE connection state on every call,
 * so the editable fields can differ between calls as that state changes. availableForHubApiVersion
 * restricts the action to hub API version 2 and later. The remaining overrides supply drawables, a
 * header color, a category, a release timestamp, a priority value and a false improved flag.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.FlowAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FineLocationAction;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FlowActionWrapper extends ActionWrapperAdapter<FineLocationAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlowAction.Type.FLOW;
    }

    @Override
    public FineLocationAction defaultSettings() {
        return new FineLocationAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh, empty, mutable set; no providers are required.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return "Flow";
    }

    @Override
    public String getDescription() {
        return "Trigger Microsoft Flow";
    }

    @Override
    public String getCustomDescription(FineLocationAction settings) {
        // Ignores its settings and repeats the description literal rather than calling
        // getDescription, so editing one text does not change the other.
        return "Trigger Microsoft Flow";
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Triggers Microsoft Flow. In order to use this function you must also surf to flow.microsoft.com and setup what should happen when the button is pressed.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flow_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flow_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flow_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#0077FE");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FineLocationAction settings) {
        // A mutable list, unlike the fixed-size lists built elsewhere, because its one element is
        // added only conditionally.
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        // While BLE is connected, the fine-location toggle is left out and an empty list is
        // returned. Otherwise, one boolean wrapper is bound to the requirement's fine-location
        // field.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            fieldWrappers.add(new BooleanFieldWrapper(settings.getFineLocation(), Android.getInstance().getApplication().getResources().getString(R.string.action_zapier_location_label), null));
        }
        return fieldWrappers;
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.TOOLS);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the JVM's default time zone, converted to epoch milliseconds.
        return new DateTime(2017, 3, 29, 0, 0, 0).getMillis();
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public boolean availableForHubApiVersion(int version) {
        // Example: version 1 returns false, and versions 2 and 3 return true.
        return version >= 2;
    }

    @Override
    public int getActionPriority() {
        return 2000;
    }
}
