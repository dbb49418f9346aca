/*
 * Keeps one IFTTTProvider whose tag map mirrors the cloud, and turns each HTTP result into a
 * callback call. Each public operation wraps its abstract Http call in a runnable handed to
 * Threads.postToUi. The tag operations then hand a second runnable to Threads.submit; it switches
 * on the response status, rebuilds the tag map through saveTags on success and reports the
 * outcome. trigger reports straight from the first runnable and never changes the provider. Each
 * status is mapped to a callback Error value, mostly under the same name.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.IFTTTProviderSettings;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Triggers IFTTT and keeps the account's tags through the vendor cloud. The Hub and User
 * subclasses supply the HTTP calls; the requests run on the Threads executor and the callbacks
 * are told the outcome.
 */
public abstract class IFTTTProviderExecuter extends ProviderExecuterAdapter<IFTTTProviderSettings, IFTTTProvider, IFTTTProvider.ProviderData> {

    /**
     * Starts with default settings, an empty tag map and the provider enabled, so tags can be read
     * before any refresh.
     */
    public IFTTTProviderExecuter() {
        super(new IFTTTProvider(new IFTTTProviderSettings(), new IFTTTProvider.ProviderData(ImmutableMap.<Integer, IFTTTProvider.Tag>of()), false));
    }

    /**
     * The public methods below read only the status of what these return, plus id for an add and
     * tags for a refresh.
     */
    public abstract TriggerClientResponse triggerHttp(String buttonUuid, Integer tagId, Double longitude, Double latitude, DateTime pressedAt, String triggerType);

    protected abstract AddTagResponse addTagHttp(String name);

    protected abstract DeleteTagResponse deleteTagHttp(Integer id);

    protected abstract ButtonTagsListResponse refreshTagsHttp();

    /**
     * All arguments go to triggerHttp unchanged; only the returned status decides which callback
     * method runs.
     */
    public void trigger(final String buttonUuid, final Integer tagId, final Double longitude, final Double latitude, final DateTime pressedAt, final String triggerType, final TriggerCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                switch (triggerHttp(buttonUuid, tagId, longitude, latitude, pressedAt, triggerType).status) {
                    case TRIGGER_CLIENT_SUCCESS:
                        callback.onSuccess();
                        break;
                    case TRIGGER_CLIENT_NETWORK_ERROR:
                        callback.onError(TriggerCallback.Error.NETWORK_ERROR);
                        break;
                    case TRIGGER_CLIENT_HTTP_ERROR:
                        callback.onError(TriggerCallback.Error.HTTP_ERROR);
                        break;
                    case TRIGGER_CLIENT_AUTH_ERROR:
                        callback.onError(TriggerCallback.Error.AUTH_ERROR);
                        break;
                    case TRIGGER_CLIENT_INVALID_TAG:
                        callback.onError(TriggerCallback.Error.INVALID_TAG);
                        break;
                    case TRIGGER_CLIENT_IFTTT_ERROR:
                        callback.onError(TriggerCallback.Error.IFTTT_ERROR);
                        break;
                    // The cloud's button-not-found status is reported under the callback's
                    // INVALID_BUTTON name.
                    case TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                        callback.onError(TriggerCallback.Error.INVALID_BUTTON);
                        break;
                    // TRIGGER_CLIENT_INTERNAL_ERROR has no case of its own and reaches
                    // INTERNAL_ERROR here.
                    default:
                        callback.onError(TriggerCallback.Error.INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * A new tag joins the provider's tags once the cloud has given it an id.
     */
    public void addTag(final String name, final AddTagCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // The HTTP call runs in the postToUi runnable. Only the finished response is
                // handed to submit, so the tag map is read and replaced in the second runnable.
                final AddTagResponse response = addTagHttp(name);
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        switch (response.status) {
                            case ADD_TAG_SUCCESS:
                                // Copying every tag except one with the returned id keeps the
                                // builder free of a duplicate key, which
                                // ImmutableMap.Builder.build rejects. For example, tags {3: a, 5:
                                // b} with a reply id 5 for name c give {3: a, 5: c}.
                                ImmutableMap.Builder<Integer, IFTTTProvider.Tag> builder = new ImmutableMap.Builder<>();
                                for (IFTTTProvider.Tag tag : provider.getData().tags.values()) {
                                    // response.id is an Integer and is unboxed here, so the
                                    // comparison is by value.
                                    if (tag.id != response.id) builder.put(tag.id, tag);
                                }
                                // The stored name is the one passed to addTag, not one echoed by
                                // the cloud.
                                builder.put(response.id, new IFTTTProvider.Tag(response.id, name));
                                saveTags(builder.build());
                                callback.onSuccess();
                                break;
                            // On every failure status the tag map is left as it was and no update
                            // is announced.
                            case ADD_TAG_NETWORK_ERROR:
                                callback.onError(AddTagCallback.Error.NETWORK_ERROR);
                                break;
                            case ADD_TAG_HTTP_ERROR:
                                callback.onError(AddTagCallback.Error.HTTP_ERROR);
                                break;
                            case ADD_TAG_AUTH_ERROR:
                                callback.onError(AddTagCallback.Error.AUTH_ERROR);
                                break;
                            case ADD_TAG_INVALID_NAME:
                                callback.onError(AddTagCallback.Error.INVALID_NAME);
                                break;
                            case ADD_TAG_DUPLICATE_NAME:
                                callback.onError(AddTagCallback.Error.DUPLICATE_NAME);
                                break;
                        }
                    }
                });
            }
        });
    }

    public void deleteTag(final IFTTTProvider.Tag tag, final DeleteTagCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // Only the id of the given tag is sent; its name plays no part in the request or
                // in the removal.
                final DeleteTagResponse response = deleteTagHttp(tag.id);
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        switch (response.status) {
                            case DELETE_TAG_SUCCESS:
                                // Rebuilding without the id removes the tag. If the id is not in
                                // the map, the same tags are saved again and onSuccess still runs.
                                ImmutableMap.Builder<Integer, IFTTTProvider.Tag> builder = new ImmutableMap.Builder<>();
                                for (IFTTTProvider.Tag t : provider.getData().tags.values()) {
                                    if (t.id != tag.id) builder.put(t.id, t);
                                }
                                saveTags(builder.build());
                                callback.onSuccess();
                                break;
                            case DELETE_TAG_NETWORK_ERROR:
                                callback.onError(DeleteTagCallback.Error.NETWORK_ERROR);
                                break;
                            case DELETE_TAG_HTTP_ERROR:
                                callback.onError(DeleteTagCallback.Error.HTTP_ERROR);
                                break;
                            case DELETE_TAG_AUTH_ERROR:
                                callback.onError(DeleteTagCallback.Error.AUTH_ERROR);
                                break;
                            // The local map is left untouched, so a tag already gone from the
                            // cloud stays listed until refreshTags replaces the list.
                            case DELETE_NOT_FOUND:
                                callback.onError(DeleteTagCallback.Error.NOT_FOUND);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * The fetched list replaces the provider's tags.
     */
    public void refreshTags(final RefreshCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                final ButtonTagsListResponse response = refreshTagsHttp();
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        switch (response.status) {
                            case BUTTON_TAGS_LIST_SUCCESS:
                                // The new map holds only what the cloud sent and drops every local
                                // tag. An id repeated in the list would make build throw, since
                                // ImmutableMap.Builder rejects duplicate keys.
                                ImmutableMap.Builder<Integer, IFTTTProvider.Tag> builder = new ImmutableMap.Builder<>();
                                for (ButtonTagsListResponse.ButtonTag tag : response.tags) {
                                    builder.put(tag.id, new IFTTTProvider.Tag(tag.id, tag.name));
                                }
                                saveTags(builder.build());
                                callback.onSuccess();
                                break;
                            case BUTTON_TAGS_LIST_NETWORK_ERROR:
                                callback.onError(RefreshCallback.Error.NETWORK_ERROR);
                                break;
                            case BUTTON_TAGS_LIST_HTTP_ERROR:
                                callback.onError(RefreshCallback.Error.HTTP_ERROR);
                                break;
                            case BUTTON_TAGS_LIST_AUTH_ERROR:
                                callback.onError(RefreshCallback.Error.AUTH_ERROR);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * All three tag operations funnel through here. The provider field is swapped for what
     * withData returns, and only then is notifyUpdated called, so the new data is already in place
     * when the update is announced.
     */
    private void saveTags(ImmutableMap<Integer, IFTTTProvider.Tag> tags) {
        provider = provider.withData(new IFTTTProvider.ProviderData(tags));
        notifyUpdated();
    }

    public static class TriggerClientResponse {
        public enum TriggerClientStatus {
            TRIGGER_CLIENT_NETWORK_ERROR, TRIGGER_CLIENT_HTTP_ERROR, TRIGGER_CLIENT_AUTH_ERROR, TRIGGER_CLIENT_INVALID_TAG,
            TRIGGER_CLIENT_IFTTT_ERROR, TRIGGER_CLIENT_BUTTON_NOT_FOUND, TRIGGER_CLIENT_INTERNAL_ERROR, TRIGGER_CLIENT_SUCCESS
        }

        /**
         * The only field trigger reads.
         */
        public final TriggerClientStatus status;

        public TriggerClientResponse(TriggerClientStatus status) {
            this.status = status;
        }
    }

    public static class AddTagResponse {
        public enum AddTagStatus {
            ADD_TAG_NETWORK_ERROR, ADD_TAG_HTTP_ERROR, ADD_TAG_AUTH_ERROR, ADD_TAG_INVALID_NAME, ADD_TAG_DUPLICATE_NAME, ADD_TAG_SUCCESS
        }

        public final AddTagStatus status;
        /**
         * Read only after ADD_TAG_SUCCESS, where it becomes the new tag's key in the map.
         */
        public final Integer id;

        public AddTagResponse(AddTagStatus status, Integer id) {
            this.status = status;
            this.id = id;
        }
    }

    public static class DeleteTagResponse {
        public enum DeleteTagStatus {
            DELETE_TAG_NETWORK_ERROR, DELETE_TAG_HTTP_ERROR, DELETE_TAG_AUTH_ERROR, DELETE_NOT_FOUND, DELETE_TAG_SUCCESS
        }

        public final DeleteTagStatus status;

        public DeleteTagResponse(DeleteTagStatus status) {
            this.status = status;
        }
    }

    /**
     * tags is null unless the status is BUTTON_TAGS_LIST_SUCCESS.
     */
    public static class ButtonTagsListResponse {
        public enum ButtonTagsListStatus {
            BUTTON_TAGS_LIST_NETWORK_ERROR, BUTTON_TAGS_LIST_HTTP_ERROR, BUTTON_TAGS_LIST_AUTH_ERROR, BUTTON_TAGS_LIST_SUCCESS
        }

        /**
         * refreshTags copies id and name into an IFTTTProvider.Tag.
         */
        public static class ButtonTag {
            public final int id;
            public final String name;

            public ButtonTag(int id, String name) {
                this.id = id;
                this.name = name;
            }
        }

        public final ButtonTagsListStatus status;
        public final List<ButtonTag> tags;

        public ButtonTagsListResponse(ButtonTagsListStatus status, List<ButtonTag> tags) {
            this.status = status;
            this.tags = tags;
        }
    }

    public interface TriggerCallback {
        enum Error {
            INVALID_BUTTON, INVALID_TAG, IFTTT_ERROR, HTTP_ERROR, NETWORK_ERROR, AUTH_ERROR, INTERNAL_ERROR
        }

        void onSuccess();
        void onError(Error error);
    }

    public interface AddTagCallback {
        enum Error {
            NETWORK_ERROR, HTTP_ERROR, AUTH_ERROR, DUPLICATE_NAME, INVALID_NAME
        }

        void onSuccess();
        void onError(Error error);
    }

    public interface DeleteTagCallback {
        enum Error {
            NETWORK_ERROR, HTTP_ERROR, AUTH_ERROR, NOT_FOUND
        }

        void onSuccess();
        void onError(Error error);
    }

    public interface RefreshCallback {
        enum Error {
            NETWORK_ERROR, HTTP_ERROR, AUTH_ERROR
        }

        void onSuccess();
        void onError(Error error);
    }
}
