/*
 * Describes a speaker control action to the settings UI. It requires one provider type and turns
 * on the link for changing that provider. Its name, both descriptions and its field labels are
 * fixed English literals rather than resources, and getReadMoreText returns null. Its settings are
 * an action choice and a speaker choice, edited by two dedicated wrappers in that order.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.SamsungMultiroomAction;
import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SamsungMultiroomActionSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SamsungMultiroomActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SamsungMultiroomFieldWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SamsungMultiroomActionWrapper extends ActionWrapperAdapter<SamsungMultiroomActionSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return SamsungMultiroomAction.Type.SAMSUNG_MULTIROOM;
	}

	@Override
	public SamsungMultiroomActionSettings defaultSettings() {
		return new SamsungMultiroomActionSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		// One provider type in string form is placed in a new set on each call.
		return new HashSet<>(Arrays.asList(SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM.toString()));
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.samsung_multiroom_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.samsung_multiroom_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.samsung_multiroom_image);
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		// Arrays.asList with one element gives a fixed-size list holding only MUSIC, so callers
		// cannot add categories to it.
		return Arrays.asList(ActionWrapper.ActionCategory.MUSIC);
	}

	/**
	 * The action editor comes first and the speaker editor second. Their labels are hard-coded
	 * literals, so they are not translated, and the list returned is fixed-size.
	 */
	@Override
	public List<FieldWrapper> getFieldWrappers(SamsungMultiroomActionSettings settings) {
		return Arrays.asList(
				new SamsungMultiroomActionFieldWrapper(settings.getSamsungAction(), "Action", null),
				new SamsungMultiroomFieldWrapper(settings.getSamsungOption(), "Speaker", null)
				);
	}

	@Override
	public boolean showModifyProviderLink() {
		return true;
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#58585A");
	}

	@Override
	public String getName() {
		return "Samsung Multiroom";
	}

	@Override
	public String getDescription() {
		return "Control your Samsung speakers";
	}

	@Override
	public int getActionPriority() {
		return 0;
	}

	@Override
	public boolean isImproved() {
		return false;
	}

	/**
	 * Returns epoch milliseconds for midnight in the default time zone; the leading zeros make
	 * month and day octal literals, which equal their decimal values here.
	 */
	@Override
	public long getReleaseDate() {
		return new DateTime(2017, 01, 24, 0, 0, 0).getMillis();
	}

	/**
	 * The settings are ignored and the same literal as getDescription is returned.
	 */
	@Override
	public String getCustomDescription(SamsungMultiroomActionSettings settings) {
		return "Control your Samsung speakers";
	}

	/**
	 * This action has no read-more text, so the result is null.
	 */
	@Override
	public CharSequence getReadMoreText() {
		return null;
	}
}
