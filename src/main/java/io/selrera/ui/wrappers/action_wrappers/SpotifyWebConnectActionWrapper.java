/*
 * Describes a media-playback action to the settings UI. The overrides supply its metadata: kind,
 * required provider, hub API gate, priority, texts, icons and category. getFieldWrappers builds
 * the settings form from seven editors and binds listeners to the action-type, device-type and
 * URI-type fields, so that each change reruns one shared visibility task. A URI-type change also
 * resets the item picker's search page index and clears the picker. The nested MediaSearchField
 * gets a remote provider from the provider cache in validate. Its button runs a search on the RPC
 * thread, keeps the artist list in results, and notifies its own field on the main thread; a bound
 * listener then hands that list to the item picker.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.selrera.actions.java.actions.SpotifyWebConnectAction;
import io.selrera.actions.java.providers.SpotifyWebConnectProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.observable.ObservableValue;
import io.selrera.core.java.services.Manager;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderDataSet.ProviderFieldData;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyAlbum;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyArtist;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyTrack;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectDeviceTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectUriTypeField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapperBase;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyWebConnectActionTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyWebConnectDeviceTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyWebConnectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyWebConnectFieldWrapper2;
import io.selrera.ui.wrappers.field_wrappers.SpotifyWebConnectUriTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility.Visibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SpotifyWebConnectActionWrapper extends ActionWrapperAdapter<SpotifyWebConnectActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyWebConnectAction.Type.SPOTIFY_WEB_CONNECT;
    }

    @Override
    public SpotifyWebConnectActionSettings defaultSettings() {
        // A new settings object is built on each call, so two callers never share one default
        // instance.
        return new SpotifyWebConnectActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Builds a new mutable one-element set on each call, holding the provider type's string
        // form, so a caller can change it without affecting later calls.
        return new HashSet<>(Arrays.asList(SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()));
    }

    @Override
    public boolean availableForHubApiVersion(int hubApiVersion) {
        // The version check is inclusive: 2 gives false, while 3 and every higher version give
        // true.
        return hubApiVersion >= 3;
    }

    @Override
    public int getActionPriority() {
        // This is higher than the 500 returned by StravaActionWrapper.
        return 1200;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    /**
     * A button-only field with no saved value: its Settings is always valid and its Result has no
     * members. Notifying the field is therefore just a signal that new search results exist. view
     * stays null until createView runs. visibility remembers the last requested state, so a call
     * made before the view exists is replayed when the view is created.
     */
    private static class MediaSearchField extends FieldWrapperBase<MediaSearchField.Settings, MediaSearchField.Settings.Result> implements ModifyVisibility {
        private View view;
        private FieldWrapper.ViewCallback wrapperCallback;
        private Visibility visibility;
        /**
         * Set by validate and refreshed by the cache callback, then read on the RPC thread. It is
         * null until provider data has been seen, and in that case a search only shows the error
         * toast.
         */
        private RemoteProvider remoteProvider;
        /**
         * Package-private so the outer class's listener can read it. It is written on the RPC
         * thread before the notification is posted to the main thread, and it is null until the
         * first successful search.
         */
        List<SpotifyArtist> results;

        protected MediaSearchField(MediaSearchField.Settings field, String label, Notice notice) {
            super(field, label, notice);
        }

        static class Settings extends ObservableValue<Settings, Settings.Result> {
            public Settings() {
                super(new Result());
            }

            @Override
            public boolean isValid() {
                return true;
            }

            static class Result implements Equatable<Result> {

            }
        }

        @Override
        public void validate() throws ServiceException {
            // Builds a store that selects entries of the SpotifyWebConnectProvider type whose
            // REMOTE field is true. Its onUpdate callback re-reads the remote provider each time
            // the cached data changes.
            ProviderCache.ProviderDataStore providerStore = new ProviderCache.ProviderDataStore(
                    new ProviderSelector(
                            new ProviderSelector.ProviderSelectorMap(
                                    new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                                        put(SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString(), new ProviderSelector.ProviderFieldSelector(
                                                new HashMap<Field, BooleanSelector<ProviderFieldData.FieldData>>() {{
                                                    put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                                                }}
                                        ));
                                    }}
                            )
                    )
                    , new ProviderCache.ProviderCacheValue() {
                @Override
                public void onUpdate(Data data, Data.Patch patch) {
                    remoteProvider = (RemoteProvider) new ProviderCacheIndex(data).getEntry(SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()).getRemote();
                }
            }
            );
            // After binding, the current data is read at once, so a provider already in the cache
            // is picked up without waiting for the next update.
            bindCache(providerStore);
            // Any RuntimeException from the lookup or the cast is swallowed. remoteProvider then
            // keeps its previous value, which is null on the first call, and the onUpdate callback
            // can still set it later.
            try {
                remoteProvider = (RemoteProvider) new ProviderCacheIndex((Data) providerStore.getData()).getEntry(SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()).getRemote();
            } catch (RuntimeException ignored) {

            }
        }

        @Override
        public void createView(FragmentActivity activity, ViewGroup parent, FieldWrapper.ViewCallback callback) {
            // The callback must be stored before setVisibility below, because setVisibility calls
            // wrapperCallback.applyVisibility as soon as view is non-null.
            this.wrapperCallback = callback;
            RelativeLayout buttonParent = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.get_playlists_button, parent, false);
            // The button is assumed to be the first child of the inflated layout, and it is tinted
            // with the UI service's base color.
            ClickableCardView button = (ClickableCardView) buttonParent.getChildAt(0);
            button.setCardBackgroundColor(ContextCompat.getColor(activity, UiService.getInstance().getBaseColor()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search runs on the RPC thread, off the UI thread. remoteProvider is
                    // checked there because it can still be null when the button is pressed.
                    RPCThreads.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (remoteProvider == null) {
                                showSearchError();
                                return;
                            }
                            try {
                                // Passes a null first argument and 8. Of the three lists the
                                // callback receives, only the third (the SpotifyArtist list) is
                                // kept; tracks and albums are dropped.
                                remoteProvider.search(null, 8, new RemoteProvider.SearchMediaCallback() {
                                    @Override
                                    public void onResults(List<SpotifyTrack> tracks, List<SpotifyAlbum> albums, List<SpotifyArtist> playlists) throws ServiceException {
                                        results = playlists;
                                        // notifyUpdated is posted back to the main thread. It
                                        // fires the Linkable that getFieldWrappers binds to this
                                        // field, which copies results into the item picker.
                                        Android.getInstance().post(new Android.ServiceTask() {
                                            @Override
                                            public void run() {
                                                getField().notifyUpdated();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Error error) throws ServiceException {
                                        // Both a reported search error and a thrown
                                        // ServiceException end in the same toast.
                                        showSearchError();
                                    }
                                });
                            } catch (ServiceException e) {
                                showSearchError();
                            }
                        }
                    });
                }
            });
            view = buttonParent;
            setVisibility(visibility);
            callback.onViewCreated(view);
        }

        /**
         * Can be called from any thread, because the toast is posted through the view onto the UI
         * thread. The view is copied into a final local for the runnable, and nothing is shown if
         * createView has not run yet.
         */
        private void showSearchError() {
            final View v = view;
            if (v != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(v.getContext(), "Search failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * The requested state is always recorded. Only once a view exists is it mapped to the
         * matching Android constant and passed to the wrapper callback; before that, createView
         * replays it.
         */
        public void setVisibility(Visibility visibility) {
            this.visibility = visibility;
            if (view != null) {
                switch (visibility) {
                    case VISIBLE:
                        view.setVisibility(View.VISIBLE);
                        break;
                    case INVISIBLE:
                        view.setVisibility(View.INVISIBLE);
                        break;
                    case GONE:
                        view.setVisibility(View.GONE);
                        break;
                }
                wrapperCallback.applyVisibility(view, visibility);
            }
        }
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_spotify_web_connect_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_spotify_description);
    }

    /**
     * Builds a one-line summary, which is empty when no action type is chosen. For CONTROLS it
     * labels the navigate value, for example NEXT gives "Next". Otherwise, if extraField is valid,
     * it gives the type and the item name, for example PLAYLIST with a name of "Morning" gives
     * "Playlist: Morning".
     */
    @Override
    public String getCustomDescription(SpotifyWebConnectActionSettings settings) {
        if (settings.actionTypeField.getValue().value == null) {
            return "";
        }
        if (settings.actionTypeField.getValue().value.value == SpotifyWebConnectActionTypeField.ACTION_TYPE.CONTROLS) {
            switch (settings.navigateField.getValue().value.value) {
                case PLAY: return "Play";
                case PLAY_PAUSE: return "Toggle";
                case PAUSE: return "Pause";
                case NEXT: return "Next";
                case PREVIOUS: return "Previous";
            }
            // Reached for any navigate value outside the five cases listed.
            return "Unknown";
        } else if (settings.extraField.isValid()) {
            String type;
            switch (settings.uriTypeField.getValue().value.value) {
                case ALBUM: type = "Album"; break;
                case TRACK: type = "Track"; break;
                case PLAYLIST: type = "Playlist"; break;
                default: type = "Unknown";
            }
            return type + ": " + settings.extraField.getValue().value.name;
        }
        // Reached when the action is not CONTROLS and extraField is not valid.
        return "Unknown";
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_spotify_web_connect_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#7ab800");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(SpotifyWebConnectActionSettings settings) {
        // Every wrapper is built fresh on each call over the given settings, and each is final so
        // the anonymous listeners below can capture it.
        final SpotifyWebConnectActionTypeFieldWrapper actionTypeWrapper = new SpotifyWebConnectActionTypeFieldWrapper(settings.actionTypeField, "Action", null);
        final NavigateFieldWrapper navigateWrapper = new NavigateFieldWrapper(settings.navigateField, Android.getInstance().getApplication().getString(R.string.settings_sonos_type_label), null, true, true, true, true, false, false, false);
        final SpotifyWebConnectDeviceTypeFieldWrapper deviceWrapper = new SpotifyWebConnectDeviceTypeFieldWrapper(settings.deviceTypeField, "Playback Device", null);
        final SpotifyWebConnectUriTypeFieldWrapper uriWrapper = new SpotifyWebConnectUriTypeFieldWrapper(settings.uriTypeField, "Media Type", null);
        final SpotifyWebConnectFieldWrapper2 extraWrapper = new SpotifyWebConnectFieldWrapper2(settings.extraField, "", null);
        final SpotifyWebConnectFieldWrapper chooseWrapper = new SpotifyWebConnectFieldWrapper(settings.chooseField, "Device", null);
        // Uses its own new Settings object, so search state is never stored in the action
        // settings.
        final MediaSearchField mediaSearch = new MediaSearchField(new MediaSearchField.Settings(), null, null);
        // Tell the media field which kind of item it searches for
        if (uriWrapper.getField().getValue().value != null) {
            switch (uriWrapper.getField().getValue().value.value) {
                case ALBUM: extraWrapper.searchPageIndex = 2; break;
                case PLAYLIST: extraWrapper.searchPageIndex = 4; break;
                case TRACK: extraWrapper.searchPageIndex = 1; break;
            }
        }
        // Shows only the fields that apply to the selected action type
        final Runnable updateRunnable = new Android.ServiceTask() {
            @Override
            public void run() {
                // Hidden first on every run and shown again only for MEDIA with PLAYLIST, so no
                // other branch needs to hide it again.
                mediaSearch.setVisibility(Visibility.GONE);
                Equatable.ScalarValue<SpotifyWebConnectActionTypeField.ACTION_TYPE> actionTypeE = actionTypeWrapper.getField().getValue().value;
                if (actionTypeE != null && actionTypeE.value == SpotifyWebConnectActionTypeField.ACTION_TYPE.MEDIA) {
                    navigateWrapper.setVisibility(Visibility.GONE);
                    deviceWrapper.setVisibility(Visibility.VISIBLE);
                    // This is overwritten a few lines below, depending on whether a URI type is
                    // chosen.
                    extraWrapper.setVisibility(Visibility.VISIBLE);
                    uriWrapper.setVisibility(Visibility.VISIBLE);

                    Equatable.ScalarValue<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> deviceType = deviceWrapper.getField().getValue().value;
                    // The device chooser appears only when the device type is CHOOSE; a null or
                    // any other device type hides it.
                    if (deviceType != null && deviceType.value == SpotifyWebConnectDeviceTypeField.DEVICE_TYPE.CHOOSE) {
                        chooseWrapper.setVisibility(Visibility.VISIBLE);
                    } else {
                        chooseWrapper.setVisibility(Visibility.GONE);
                    }

                    // For example, MEDIA with PLAYLIST shows the device, URI type, item picker and
                    // search button. With ALBUM the same fields show but the search button stays
                    // gone, and with no URI type the picker is hidden too.
                    if (uriWrapper.getField().getValue().value != null) {
                        extraWrapper.setVisibility(Visibility.VISIBLE);
                        if (uriWrapper.getField().getValue().value.value == SpotifyWebConnectUriTypeField.URI_TYPE.PLAYLIST) {
                            mediaSearch.setVisibility(Visibility.VISIBLE);
                        }
                    } else {
                        extraWrapper.setVisibility(Visibility.GONE);
                    }
                } else if (actionTypeE != null && actionTypeE.value == SpotifyWebConnectActionTypeField.ACTION_TYPE.CONTROLS) {
                    navigateWrapper.setVisibility(Visibility.VISIBLE);
                    deviceWrapper.setVisibility(Visibility.GONE);
                    uriWrapper.setVisibility(Visibility.GONE);
                    extraWrapper.setVisibility(Visibility.GONE);
                    chooseWrapper.setVisibility(Visibility.GONE);
                } else {
                    navigateWrapper.setVisibility(Visibility.GONE);
                    deviceWrapper.setVisibility(Visibility.GONE);
                    uriWrapper.setVisibility(Visibility.GONE);
                    extraWrapper.setVisibility(Visibility.GONE);
                    chooseWrapper.setVisibility(Visibility.GONE);
                }
            }
        };
        // All four bindings below use the same key string. Any change to the action type reruns
        // the whole visibility task.
        actionTypeWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectActionTypeField.ACTION_TYPE>>>() {
            @Override
            public String getKey() {
                return "SpotifyWebConnectActionWrapper";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectActionTypeField.ACTION_TYPE>>> bindable) {
                updateRunnable.run();
            }
        });
        deviceWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE>>>() {
            @Override
            public String getKey() {
                return "SpotifyWebConnectActionWrapper";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE>>> bindable) {
                updateRunnable.run();
            }
        });
        uriWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectUriTypeField.URI_TYPE>>>() {
            @Override
            public String getKey() {
                return "SpotifyWebConnectActionWrapper";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyWebConnectUriTypeField.URI_TYPE>>> bindable) {
                // The page index is remapped the same way as at setup, and the picker is cleared
                // so that an item of the old type is not kept after the type changes. The
                // visibility task then reruns.
                switch (uriWrapper.getField().getValue().value.value) {
                    case ALBUM: extraWrapper.searchPageIndex = 2; break;
                    case PLAYLIST: extraWrapper.searchPageIndex = 4; break;
                    case TRACK: extraWrapper.searchPageIndex = 1; break;
                }
                extraWrapper.clear();
                updateRunnable.run();
            }
        });
        mediaSearch.getField().bind(new Linkable<MediaSearchField.Settings.Result>() {
            @Override
            public String getKey() {
                return "SpotifyWebConnectActionWrapper";
            }

            @Override
            public void link(Bindable<MediaSearchField.Settings.Result> bindable) {
                // Copies the latest search list into a new ArrayList, so later reassignment of
                // results does not change what the picker holds.
                extraWrapper.setResults(new ArrayList<io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyItem>(mediaSearch.results));
            }
        });
        // Runs once before returning, so the initial visibility matches the saved settings even if
        // no field ever changes.
        updateRunnable.run();
        // mediaSearch is placed just before extraWrapper, the picker its results fill.
        return Arrays.asList(actionTypeWrapper, navigateWrapper, deviceWrapper, chooseWrapper, uriWrapper, mediaSearch, extraWrapper);
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        // The single category is returned as an immutable singleton list.
        return Collections.singletonList(ActionWrapper.ActionCategory.MUSIC);
    }

    @Override
    public long getReleaseDate() {
        // Epoch milliseconds for midnight, computed in the JVM's default time zone.
        return new DateTime(2018, 5, 31, 0, 0, 0).getMillis();
    }
}
