/*
 * Describes one action type to the configuration UI: its kind, default settings, localized name
 * and description, icons, header art, category and which hub API versions may use it. Text and
 * drawables are looked up on every call through the application context held by the Android
 * service, so nothing is cached here. The only configurable field depends on the connection state
 * read from MirrorConnector at the moment the field list is built.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.ZapierAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ZapierActionSettings;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZapierActionWrapper extends ActionWrapperAdapter<ZapierActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return ZapierAction.Type.ZAPIER;
    }

    @Override
    public ZapierActionSettings defaultSettings() {
        return new ZapierActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty set on every call, since this action needs no provider; callers may change
        // the returned set without affecting another call's result.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_zapier_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_zapier_description);
    }

    @Override
    public String getCustomDescription(ZapierActionSettings settings) {
        return Android.getInstance().getApplication().getString(R.string.action_zapier_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_zapier_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_zapier_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_zapier_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_zapier_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#CCCCCC");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(ZapierActionSettings settings) {
        List<FieldWrapper> wrappers = new ArrayList<>();
        // The location toggle is offered only while isBleConnected reports false. When it reports
        // true the list comes back empty and the screen shows no fields. The check runs each time
        // the list is built and is not tracked afterwards.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            wrappers.add(new BooleanFieldWrapper(settings.getLocationNeededField(), Android.getInstance().getApplication().getResources().getString(R.string.action_zapier_location_label), null));
        }
        return wrappers;
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        return Collections.singletonList(ActionWrapper.ActionCategory.TOOLS);
    }

    @Override
    public boolean availableForHubApiVersion(int hubApiVersion) {
        // Version 1 gives false; 2 or higher gives true.
        return hubApiVersion >= 2;
    }

    @Override
    public int getActionPriority() {
        return 2000;
    }
}
