/*
 * Describes the Slack posting action and builds a form whose fields react to the chosen target
 * type. getFieldWrappers wraps six fields of one SlackActionSettings, then defines a task that
 * shows or hides fields based on the current type. It binds that task to the type field so each
 * change reruns it, and runs it once so the first display already matches. The other getters
 * return resource texts, icons, header colour, one category, the required Slack provider, and the
 * improved, release-time and provider-link values.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.SlackAction;
import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SlackActionSettings;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SlackFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SlackGroupFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SlackTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SlackUsersFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SlackActionWrapper extends ActionWrapperAdapter<SlackActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return SlackAction.Type.SLACK;
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(new String[]{SlackProvider.Type.SLACK.toString()}));
    }

    @Override
    public SlackActionSettings defaultSettings() {
        return new SlackActionSettings();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_slack_post_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_slack_post_description);
    }

    @Override
    public String getCustomDescription(SlackActionSettings settings) {
        return Android.getInstance().getApplication().getString(R.string.action_slack_post_custom_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_slack_post_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_slack_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_slack_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_slack_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#411796");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final SlackActionSettings settings) {
        // The type selector gets neither label nor notice. The visibility task below never touches
        // it, so its visibility is left to the wrapper itself.
        final SlackTypeFieldWrapper slackTypeWrapper = new SlackTypeFieldWrapper(settings.getSlackType(), null, null);
        final SlackFieldWrapper channelWrapper = new SlackFieldWrapper(settings.getSlackChannel(), Android.getInstance().getApplication().getString(R.string.action_slack_post_channels_label), null);
        // The group picker uses the same label string as the channel picker. The task below leaves
        // at most one of the two visible at a time.
        final SlackGroupFieldWrapper groupWrapper = new SlackGroupFieldWrapper(settings.getSlackGroup(), Android.getInstance().getApplication().getString(R.string.action_slack_post_channels_label), null);
        final SlackUsersFieldWrapper usersWrapper = new SlackUsersFieldWrapper(settings.getSlackUser(), Android.getInstance().getApplication().getString(R.string.action_slack_post_users_label), null);
        // Only this wrapper carries a Notice, and its title and body are literal English strings
        // rather than string resources.
        final BooleanFieldWrapper fromBotWrapper = new BooleanFieldWrapper(settings.getSlackFlag(), Android.getInstance().getApplication().getString(R.string.action_slack_post_from_bot_label), new Notice("From Bot", "Enable this option and the messages will be sent from pushlybot instead of you."));
        final MultiLineTextFieldWrapper messageWrapper = new MultiLineTextFieldWrapper(settings.getSlackExtra(), Android.getInstance().getApplication().getString(R.string.action_slack_post_message_label), null);

        // Shows only the fields that fit the selected Slack target type.
        Android.ServiceTask visibilityUpdater = new Android.ServiceTask() {
            @Override
            public void run() {
                // The wrappers and settings are captured as finals so this anonymous task can
                // reach them. The type is read fresh on each run, so every run works from the
                // current selection.
                Equatable.ScalarValue<SlackTypeField.SLACK_TYPE> type = settings.getSlackType().getValue().value;
                // A null selection hides all five dependent fields, the message included, so
                // nothing can be filled in before a target is chosen.
                if (type != null) {
                    if (type.value == SlackTypeField.SLACK_TYPE.CHANNEL) {
                        channelWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        groupWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        usersWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        // The from-bot switch is offered for channels and groups but hidden for
                        // users. For example, choosing USER leaves only the users picker and the
                        // message visible.
                        fromBotWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else if (type.value == SlackTypeField.SLACK_TYPE.GROUP) {
                        channelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        groupWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        usersWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        fromBotWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else if (type.value == SlackTypeField.SLACK_TYPE.USER) {
                        channelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        groupWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        usersWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        fromBotWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                    // The message is shown for every non-null type. A type value matching none of
                    // the three branches leaves the other four fields as they were but still shows
                    // the message.
                    messageWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                } else {
                    channelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    groupWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    usersWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    messageWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    fromBotWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // The link callback ignores its argument and reruns the task, which reads the type value
        // itself.
        slackTypeWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SlackTypeField.SLACK_TYPE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SlackTypeField.SLACK_TYPE>>> slackTypeFieldSelectFieldValueBindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                // This key is a constant, so each call of getFieldWrappers binds another listener
                // under the same key, whichever settings object it was given.
                return "SlackActionWrapper.setupFields";
            }
        });
        // This run sets visibility from the current type before the list is returned, without
        // waiting for the binding to fire.
        visibilityUpdater.run();

        // The returned order puts the selector first, then the three target pickers, the from-bot
        // switch and the message. Arrays.asList makes the list fixed-size, so callers cannot add
        // or remove entries.
        return Arrays.asList(slackTypeWrapper, channelWrapper, groupWrapper, usersWrapper, fromBotWrapper, messageWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.COMMUNICATION);
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public long getReleaseDate() {
        // Joda-Time builds this at midnight in the default time zone, so the millisecond value
        // depends on the device's zone.
        return new DateTime(2016, 9, 30, 0, 0, 0).getMillis();
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public int getActionPriority() {
        return 900;
    }

}
