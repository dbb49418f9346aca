/*
 * Adapts the hub-button calls of the shared API singleton to the executer's generic trigger and
 * tag operations. Each overriding method logs its input, makes one API call and turns the
 * API-specific status enum into the generic one through an overloaded private convert, chosen by
 * the argument's static type. The generic trigger statuses are fewer, so several distinct API
 * failures collapse into one result. No state is kept between calls; every method reaches the back
 * end through API.getInstance().
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.services.API;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold no fields beyond the static logger, so any instance behaves the same as another.
 */
public class IFTTTProviderExecuterHub extends IFTTTProviderExecuter {
    private static final Logger logger = LoggerFactory.getLogger(IFTTTProviderExecuterHub.class);

    @Override
    public TriggerClientResponse triggerHttp(String app_id, Integer tag_id, final Double longitude, final Double latitude, final DateTime pressedAt, String triggerType) {
        // Logs every argument at debug level before the network call, so a call that fails or
        // throws still leaves its input in the log.
        logger.debug("trigger: buttonUUID: " + app_id + " tagId: " + tag_id + " lon: " + longitude + " lat: " + latitude + " pressedAt: " + pressedAt + "triggerType: " + triggerType);

        // Longitude, latitude and pressedAt are forwarded unchanged, nulls included; the last
        // argument is a fixed source string, identical on every call from this class.
        final API.HubButtonTriggerClientResponse response = API.getInstance().triggerHubButton(app_id, tag_id, longitude, latitude, pressedAt, triggerType, "IFTTT");
        // Only the status is carried into the generic response; any other field of the API
        // response is dropped here.
        return new TriggerClientResponse(convert(response.status));
    }

    /**
     * Maps each listed hub trigger status onto a generic status; a null status makes the switch
     * throw NullPointerException before any case is tried.
     */
    private static TriggerClientResponse.TriggerClientStatus convert(API.HubButtonTriggerClientResponse.HubButtonTriggerClientStatus status) {
        switch (status) {
            case HUB_BUTTON_TRIGGER_CLIENT_NETWORK_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_NETWORK_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_HTTP_ERROR;
            // Permission and authentication failures both become TRIGGER_CLIENT_AUTH_ERROR, so
            // callers of triggerHttp cannot tell them apart.
            case HUB_BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_AUTH_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_AUTH_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_AUTH_ERROR;
            // Five distinct hub statuses in this switch (client not found, the two other-service
            // errors, invalid button press and JSON error) all collapse into
            // TRIGGER_CLIENT_INTERNAL_ERROR.
            case HUB_BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case HUB_BUTTON_TRIGGER_INVALID_TAG:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INVALID_TAG;
            case HUB_BUTTON_TRIGGER_CLIENT_IFTTT_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_IFTTT_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_BUTTON_NOT_FOUND;
            case HUB_BUTTON_TRIGGER_CLIENT_JSON_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case HUB_BUTTON_TRIGGER_CLIENT_SUCCESS:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_SUCCESS;
            // Any status not listed above throws an unchecked exception with no message, which
            // propagates out of triggerHttp uncaught.
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected AddTagResponse addTagHttp(String name) {
        logger.debug("addTagHttp: " + name);
        // The tag id is copied whatever the status, so callers should read it only when the status
        // is ADD_TAG_SUCCESS.
        final API.HubButtonAddTagResponse response = API.getInstance().addHubButtonTag(name);
        return new AddTagResponse(convert(response.status), response.tagId);
    }

    /**
     * A one-to-one mapping: each of the six listed add-tag statuses has exactly one generic
     * counterpart, so no information is lost here.
     */
    private static AddTagResponse.AddTagStatus convert(API.HubButtonAddTagResponse.HubButtonAddTagStatus status) {
        switch (status) {
            case HUB_BUTTON_ADD_TAG_NETWORK_ERROR:
                return AddTagResponse.AddTagStatus.ADD_TAG_NETWORK_ERROR;
            case HUB_BUTTON_ADD_TAG_HTTP_ERROR:
                return AddTagResponse.AddTagStatus.ADD_TAG_HTTP_ERROR;
            case HUB_BUTTON_ADD_TAG_AUTH_ERROR:
                return AddTagResponse.AddTagStatus.ADD_TAG_AUTH_ERROR;
            case HUB_BUTTON_ADD_TAG_INVALID_NAME:
                return AddTagResponse.AddTagStatus.ADD_TAG_INVALID_NAME;
            case HUB_BUTTON_ADD_TAG_DUPLICATE_NAME:
                return AddTagResponse.AddTagStatus.ADD_TAG_DUPLICATE_NAME;
            case HUB_BUTTON_ADD_TAG_SUCCESS:
                return AddTagResponse.AddTagStatus.ADD_TAG_SUCCESS;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected DeleteTagResponse deleteTagHttp(Integer id) {
        logger.debug("deleteTagHttp: " + id);
        // Only the status is kept; the id passed in is not echoed back in the response.
        final API.HubButtonDeleteTagResponse response = API.getInstance().deleteHubButtonTag(id);
        return new DeleteTagResponse(convert(response.status));
    }

    /**
     * One-to-one mapping of the five listed delete statuses, including the not-found case, which
     * stays distinct from HTTP errors.
     */
    private static DeleteTagResponse.DeleteTagStatus convert(API.HubButtonDeleteTagResponse.HubButtonDeleteTagStatus status) {
        switch (status) {
            case HUB_BUTTON_DELETE_TAG_NETWORK_ERROR:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_NETWORK_ERROR;
            case HUB_BUTTON_DELETE_TAG_HTTP_ERROR:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_HTTP_ERROR;
            case HUB_BUTTON_DELETE_TAG_AUTH_ERROR:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_AUTH_ERROR;
            case HUB_BUTTON_DELETE_NOT_FOUND:
                return DeleteTagResponse.DeleteTagStatus.DELETE_NOT_FOUND;
            case HUB_BUTTON_DELETE_TAG_SUCCESS:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_SUCCESS;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Used only by refreshTagsHttp, where it also supplies the status for failed listings.
     */
    private static ButtonTagsListResponse.ButtonTagsListStatus convert(API.HubButtonTagsListResponse.HubButtonTagsListStatus status) {
        switch (status) {
            case HUB_BUTTON_TAGS_LIST_NETWORK_ERROR:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_NETWORK_ERROR;
            case HUB_BUTTON_TAGS_LIST_HTTP_ERROR:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_HTTP_ERROR;
            case HUB_BUTTON_TAGS_LIST_AUTH_ERROR:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_AUTH_ERROR;
            case HUB_BUTTON_TAGS_LIST_SUCCESS:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_SUCCESS;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected ButtonTagsListResponse refreshTagsHttp() {
        final API.HubButtonTagsListResponse response = API.getInstance().listHubButtonTags();

        // A list is built only on success; any other status yields null tags rather than an empty
        // list, e.g. a network failure gives (BUTTON_TAGS_LIST_NETWORK_ERROR, null), so consumers
        // must check for null.
        if (response.status == API.HubButtonTagsListResponse.HubButtonTagsListStatus.HUB_BUTTON_TAGS_LIST_SUCCESS) {
            List<ButtonTagsListResponse.ButtonTag> tags = new ArrayList<>();

            // Copies entries in the order the response holds them, each keeping its id and name; a
            // successful response with zero entries gives an empty, non-null list.
            for (API.HubButtonTagsListResponse.HubButtonTagEntry tag : response.tags) {
                tags.add(new ButtonTagsListResponse.ButtonTag(tag.tagId, tag.name));
            }

            // Inside this branch convert always returns BUTTON_TAGS_LIST_SUCCESS.
            return new ButtonTagsListResponse(convert(response.status), tags);
        } else {
            return new ButtonTagsListResponse(convert(response.status), null);
        }
    }
}
