/*
 * Describes the fake-call action to the UI, using StorageRequirement as its settings holder. Its
 * text comes from string resources, its drawables from ContextCompat, and its header colour is
 * black. getFieldWrappers exposes three settings: an image file, a rotation switch with an
 * explanatory notice, and a volume value with the bounds 0 and 100. The action is placed under two
 * categories and reports itself as improved.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FakeCallAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.StorageRequirement;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FileFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FakeCallActionWrapper extends ActionWrapperAdapter<StorageRequirement> {

    @Override
    public Manager.Entity.Kind getType() {
        return FakeCallAction.Type.FAKE_CALL;
    }

    @Override
    public StorageRequirement defaultSettings() {
        return new StorageRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_fake_call_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_fake_call_description);
    }

    @Override
    public String getCustomDescription(StorageRequirement settings) {
        // Returns the same resource text whatever the settings hold, so the summary never reflects
        // the chosen file, rotation or volume.
        return Android.getInstance().getApplication().getString(R.string.action_fake_call_custom_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_fake_call_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_fake_call_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_fake_call_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_fake_call_image);
    }

    @Override
    public long getReleaseDate() {
        // Joda's DateTime constructor without a zone uses the device's default time zone, so the
        // returned milliseconds vary with that zone.
        return new DateTime(2016, 11, 1, 0, 0, 0).getMillis();
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(StorageRequirement settings) {
        // The file wrapper is limited to FileFieldWrapper.FileType.image. The boolean wrapper
        // carries a Notice built from a title resource and a text resource. The volume label is a
        // literal rather than a resource, so it is not localised.
        return Arrays.asList(
                new FileFieldWrapper(settings.getStorageField(), Android.getInstance().getApplication().getResources().getString(R.string.field_file_screenshot_hint), null, FileFieldWrapper.FileType.image),
                new BooleanFieldWrapper(settings.getEnabledField(),
                        Android.getInstance().getApplication().getResources().getString(R.string.action_fake_call_rotation_label),
                        new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_fake_call_rotation_title),
                                Android.getInstance().getApplication().getResources().getString(R.string.action_fake_call_rotation_text))
                ),
                new IntegerRangeOptionWrapper(settings.getLimitField(), "Volume", null, 0 , 100)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        // A fixed-size list that places the action under both TOOLS and FUN.
        return Arrays.asList(ActionWrapper.ActionCategory.TOOLS, ActionWrapper.ActionCategory.FUN);
    }

    @Override
    public int getActionPriority() {
        return 300;
    }

    @Override
    public int getHeaderGradientColor() {
        // Uses the platform constant directly, unlike the hex strings parsed by other wrappers in
        // this package.
        return Color.BLACK;
    }

    @Override
    public boolean isImproved() {
        return true;
    }
}
