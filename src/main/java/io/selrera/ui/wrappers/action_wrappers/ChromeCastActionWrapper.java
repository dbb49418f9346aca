/*
 * Describes the Chromecast action to the editing UI and builds its editor, where most of the logic
 * lives. getFieldWrappers wraps seven settings fields and shares one visibility task among three
 * bound fields: action, navigate and volume action. A link callback from any of them recomputes
 * which dependent wrappers show, and the task also runs once before the list is returned.
 * getCustomDescription reads the same action and navigate values to produce a short label. The
 * other methods return the action kind, new default settings, the Chromecast provider dependency,
 * resource text, drawables, categories and fixed flags.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.ChromeCastAction;
import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ChromeCastActionSettings;
import io.selrera.settings.java.fields.ChromeCastActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.ChromeCastActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.ChromeCastFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class ChromeCastActionWrapper extends ActionWrapperAdapter<ChromeCastActionSettings> {


    @Override
    public List<FieldWrapper> getFieldWrappers(final ChromeCastActionSettings settings) {
        // The Chromecast and action wrappers are never touched by the visibility task; only the
        // five wrappers after them are shown or hidden.
        final ChromeCastFieldWrapper chromecastWrapper = new ChromeCastFieldWrapper(settings.getChromeCastField(), "Chromecast", null);
        final ChromeCastActionFieldWrapper actionWrapper = new ChromeCastActionFieldWrapper(settings.getChromeCastActionField(), "Action", null);
        final SingleLineTextFieldWrapper youtubeUrlWrapper = new SingleLineTextFieldWrapper(settings.getYoutubeUrlField(), "Youtube URL", null);
        final NavigateFieldWrapper navigateWrapper = new NavigateFieldWrapper(settings.getMusicNavigateField(), "Navigate", null, true, true, true, true, false, true, true);
        final VolumeActionFieldWrapper volumeActionWrapper = new VolumeActionFieldWrapper(settings.getVolumeAction(), "Volume action", null, true, true, true, true);
        // Volume level is bounded by the wrapper to the range 0 to 100.
        final IntegerRangeOptionWrapper volumeLevelWrapper = new IntegerRangeOptionWrapper(settings.getVolumeField(), "Volume level", null, 0, 100);
        // Skip seconds has a lower bound of 0, with null passed as the upper bound.
        final IntegerRangeFieldWrapper skipSecondsWrapper = new IntegerRangeFieldWrapper(settings.getSkipField(), "Skip seconds", null, 0, null);
        // Recomputes visibility from the current field values alone. Every branch sets all five
        // dependent wrappers, so the result never depends on what was visible before. Example:
        // action NAVIGATE, navigate VOLUME and volume action SET shows navigate, volume action and
        // volume level, and hides the YouTube URL and skip seconds.
        final Runnable updateFields = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid action hides all five dependent wrappers in the outer else.
                if (actionWrapper.getField().isValid()) {
                    // Any valid action other than NAVIGATE shows only the YouTube URL, in the else
                    // branch further down.
                    if (((Equatable.ScalarValue<?>) actionWrapper.getField().getValue().value).value == ChromeCastActionField.Action.NAVIGATE) {
                        youtubeUrlWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        navigateWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        // When NAVIGATE is chosen but the navigate field is invalid, the navigate
                        // wrapper stays visible while its three followers are hidden.
                        if (navigateWrapper.getField().isValid()) {
                            if (((Equatable.ScalarValue<?>) navigateWrapper.getField().getValue().value).value == MusicNavigateField.NAVIGATE.VOLUME) {
                                volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                skipSecondsWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

                                // Volume level shows only when the volume action is valid and
                                // equals SET. An invalid volume action and any other volume action
                                // both hide it.
                                if (volumeActionWrapper.getField().isValid()) {
                                    if (((Equatable.ScalarValue<?>) volumeActionWrapper.getField().getValue().value).value == VolumeActionField.VOLUME_ACTION.SET) {
                                        volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                    } else {
                                        volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                    }
                                } else {
                                    volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                }
                            } else if (((Equatable.ScalarValue<?>) navigateWrapper.getField().getValue().value).value == MusicNavigateField.NAVIGATE.SKIP_BACK || ((Equatable.ScalarValue<?>) navigateWrapper.getField().getValue().value).value == MusicNavigateField.NAVIGATE.SKIP_FORWARD) {
                                volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                skipSecondsWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            } else {
                                volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                skipSecondsWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            }
                        } else {
                            volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            skipSecondsWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    } else {
                        youtubeUrlWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        navigateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        skipSecondsWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    youtubeUrlWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    navigateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    skipSecondsWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // All three bindings rerun the same task and share one key string. The task does not look
        // at which field called link, so any callback recomputes the whole visibility state.
        actionWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<ChromeCastActionField.Action>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<ChromeCastActionField.Action>>> listenable) {
                updateFields.run();
            }

            @Override
            public String getKey() {
                return "ChromeCastActionWrapper.setupFields";
            }
        });

        navigateWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>> listenable) {
                updateFields.run();
            }

            @Override
            public String getKey() {
                return "ChromeCastActionWrapper.setupFields";
            }
        });

        volumeActionWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>> listenable) {
                updateFields.run();
            }

            @Override
            public String getKey() {
                return "ChromeCastActionWrapper.setupFields";
            }
        });

        // The initial run makes visibility match the loaded settings before the list is returned,
        // without waiting for a callback.
        updateFields.run();

        // Arrays.asList gives a fixed-size list, so wrappers cannot be added to it or removed from
        // it.
        return Arrays.<FieldWrapper> asList(chromecastWrapper, actionWrapper, youtubeUrlWrapper, navigateWrapper, volumeActionWrapper, volumeLevelWrapper, skipSecondsWrapper);
    }


    @Override
    public Manager.Entity.Kind getType() {
        return ChromeCastAction.Type.CHROME_CAST;
    }

    @Override
    public ChromeCastActionSettings defaultSettings() {
        return new ChromeCastActionSettings();
    }

    /**
     * Returns a new set holding only the Chromecast provider type's string form.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(ChromeCastProvider.Type.CHROME_CAST.toString()));
    }



    /**
     * The name is a literal, not read from resources as the description is.
     */
    @Override
    public String getName() {
        return "Chromecast";
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_chromecast_description);
    }

    /**
     * For NAVIGATE, the navigate value maps to a fixed English label; for example SKIP_BACK gives
     * "Skip back". A NAVIGATE value with no case leaves the switch and reaches the final return of
     * "". Any action other than NAVIGATE returns "Cast Youtube". No isValid check is made, unlike
     * the editor task. Both values must be ScalarValues, and the navigate value must be a non-null
     * MusicNavigateField.NAVIGATE for the cast and switch to succeed.
     */
    @Override
    public String getCustomDescription(ChromeCastActionSettings settings) {
        if(((Equatable.ScalarValue<?>) settings.getChromeCastActionField().getValue().value).value == ChromeCastActionField.Action.NAVIGATE){
            switch ((MusicNavigateField.NAVIGATE) ((Equatable.ScalarValue<?>) settings.getMusicNavigateField().getValue().value).value){
                case VOLUME:
                    return "Modify volume";
                case PLAY:
                    return "Play";
                case PAUSE:
                    return "Pause";
                case PLAY_PAUSE:
                    return "Toggle play";
                case NEXT:
                    return "Next";
                case PREVIOUS:
                    return "Previous";
                case SKIP_BACK:
                    return "Skip back";
                case SKIP_FORWARD:
                    return "Skip forward";
            }
        } else {
            return "Cast Youtube";
        }
        return "";
    }

    /**
     * getString drops any styling spans in the resource, whereas getText would keep them.
     */
    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getString(R.string.action_chromecast_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_chromecast_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_chromecast_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_chromecast_image
        );
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#363636");
    }

    /**
     * Lists the action under three categories.
     */
    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.MUSIC, ActionCategory.TOOLS, ActionCategory.LIFESTYLE);
    }

    /**
     * Midnight on a fixed calendar day in the default time zone, returned as epoch milliseconds.
     */
    @Override
    public long getReleaseDate() {
        return new DateTime(2017, 2, 28, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 1100;
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
