/*
 * Supplies the picker metadata and the settings form for the YO action. The name, descriptions and
 * read-more text are loaded from the application's string resources on each call. getFieldWrappers
 * builds mode, username, type and URL wrappers over YoActionSettings, and keeps username and type
 * visible only while the mode field holds MODE.YO. A shared Runnable applies that rule once before
 * the mode field is bound, then again on every mode change; it never hides the URL wrapper.
 */
package io.selrera.ui.wrappers.action_wrappers;

import static io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility.Visibility.GONE;
import static io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility.Visibility.VISIBLE;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.YoAction;
import io.selrera.actions.java.providers.YoProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.YoActionSettings;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.UrlFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.YoModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.YoTypeFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YoActionWrapper extends ActionWrapperAdapter<YoActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return YoAction.Type.YO;
    }

    @Override
    public String getName() {
        // Resolved from resources on every call, so the text follows the device's current locale.
        return Android.getInstance().getApplication().getString(R.string.action_yo_name);
    }

    @Override
    public YoActionSettings defaultSettings() {
        return new YoActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new set on each call, holding only the string form of the YO provider type.
        return new HashSet<>(Arrays.asList(YoProvider.Type.YO.toString()));
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_yo_description);
    }

    @Override
    public String getCustomDescription(YoActionSettings t) {
        // Ignores the settings argument and returns the same resource text as getDescription.
        return Android.getInstance().getApplication().getString(R.string.action_yo_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText is used instead of getString, which keeps any styling spans in the resource.
        // That is why the method returns a CharSequence.
        return Android.getInstance().getApplication().getText(R.string.action_yo_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(
                    Android.getInstance().getApplication(),
                    R.drawable.action_yo_icon
                );
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_yo_icon_small
        );
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_yo_image
        );
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#9e54b7");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(YoActionSettings settings) {
        YoModeFieldWrapper mode = new YoModeFieldWrapper(settings.getModeField(), Android.getInstance().getApplication().getResources().getString(R.string.action_yo_mode_label), null);
        SingleLineTextFieldWrapper username = new SingleLineTextFieldWrapper(settings.getUsernameField(), Android.getInstance().getApplication().getString(R.string.settings_yo_username_label), null);
        YoTypeFieldWrapper type = new YoTypeFieldWrapper(settings.getTypeField(), Android.getInstance().getApplication().getResources().getString(R.string.action_yo_type_label), null);
        UrlFieldWrapper url = new UrlFieldWrapper(settings.getUrlField(), Android.getInstance().getApplication().getString(R.string.settings_yo_url_label), null);

        // Username and type are only shown in YO mode.
        final Runnable updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // Reads the mode from the settings field directly rather than through the mode
                // wrapper. With no selection it returns early, leaving username and type at
                // whatever visibility they already had.
                if (settings.getModeField().getValue().value == null) return;
                // For example, mode YO shows username and type, and any other mode hides both. The
                // URL wrapper is left alone in both cases.
                if (settings.getModeField().getValue().value.value == YoModeField.MODE.YO) {
                    username.setVisibility(VISIBLE);
                    type.setVisibility(VISIBLE);
                } else {
                    username.setVisibility(GONE);
                    type.setVisibility(GONE);
                }
            }
        };

        // Runs before the binding, so the first visibility comes from the stored mode. Later
        // changes reach the Runnable through the listener below.
        updateVisibility.run();

        // The listener is attached to the settings field itself, the same field the mode wrapper
        // edits. Any change to it reruns the visibility rule.
        settings.getModeField().bind(new Linkable<SelectFieldValue<ScalarValue<YoModeField.MODE>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<YoModeField.MODE>>> selectFieldValueBindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "YoSettings.setupFields";
            }
        });

        // A mutable ArrayList returns the wrappers in the order mode, username, type, URL.
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        fieldWrappers.add(mode);
        fieldWrappers.add(username);
        fieldWrappers.add(type);
        fieldWrappers.add(url);

        return fieldWrappers;
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.COMMUNICATION);
    }

    @Override
    public int getActionPriority() {
        return 2200;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
