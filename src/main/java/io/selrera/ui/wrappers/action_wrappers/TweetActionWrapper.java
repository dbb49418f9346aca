/*
 * Describes a short-text posting action whose texts all come from string resources looked up
 * through the application held by the Android singleton. Its only editor is a multi-line text
 * field over the action's single field. No state is kept: each getter builds or looks up its value
 * on every call, so resource changes such as a new locale show up on the next call.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.TweetAction;
import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SingleFieldAction;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TweetActionWrapper extends ActionWrapperAdapter<SingleFieldAction> {
	@Override
	public Manager.Entity.Kind getType() {
		return TweetAction.Type.TWEET;
	}

	@Override
	public SingleFieldAction defaultSettings() {
		return new SingleFieldAction();
	}

	@Override
	public Set<String> requiredProviders() {
		// Needs exactly one provider, named by its type's toString; a new mutable set is built per
		// call.
		return new HashSet<>(Arrays.asList(TwitterProvider.Type.TWITTER.toString()));
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_tweet_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_tweet_description);
	}

	@Override
	public String getCustomDescription(SingleFieldAction action) {
		// The settings argument is not read, so every configured instance shows the same resource
		// text.
		return Android.getInstance().getApplication().getString(R.string.action_tweet_custom_description);
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(SingleFieldAction config) {
		// Collections.singletonList returns an immutable one-element list holding the text editor,
		// labelled from a string resource with a null third argument.
		return Collections.singletonList(new MultiLineTextFieldWrapper(config.getActionField(),
		Android.getInstance().getApplication().getString(R.string.action_tweet_tweet_label), null, 250));
	}

	@Override
	public CharSequence getReadMoreText() {
		// getText rather than getString keeps any styling in the resource, which the CharSequence
		// return type can carry.
		return Android.getInstance().getApplication().getText(R.string.action_tweet_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_twitter_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_twitter_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_twitter_image);
	}

	@Override
	public List<ActionCategory> getCategories() {
		// Single immutable category entry.
		return Collections.singletonList(ActionCategory.COMMUNICATION);
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#39c5ec");
	}

	@Override
	public boolean showModifyProviderLink() {
		// Returns true, like the Timely and Uber wrappers.
		return true;
	}

	@Override
	public int getActionPriority() {
		// Constant ordering value, returned unchanged.
		return 900;
	}
}
