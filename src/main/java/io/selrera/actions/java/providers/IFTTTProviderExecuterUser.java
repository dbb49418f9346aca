/*
 * Adapts the per-user button calls of the shared API singleton to the executer's generic trigger,
 * add-tag, delete-tag and list-tag operations. Each override logs, performs a single API request
 * and translates that request's own status enum into the generic status through an overloaded
 * private convert picked by parameter type. Trigger results lose detail because several API
 * failures map to one generic value, while tag statuses map one-to-one. Nothing is cached; each
 * call is a fresh request.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.services.API;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from the static logger; every operation goes straight to API.getInstance().
 */
public class IFTTTProviderExecuterUser extends IFTTTProviderExecuter {
    private static final Logger logger = LoggerFactory.getLogger(IFTTTProviderExecuterUser.class);

    @Override
    public TriggerClientResponse triggerHttp(String buttonUuid, Integer tagId, final Double longitude, final Double latitude, final DateTime pressedAt, String triggerType) {
        // Logging happens before the request so the inputs are recorded even if the call below
        // throws.
        logger.debug("trigger: buttonUUID: " + buttonUuid + " tagId: " + tagId + " lon: " + longitude + " lat: " + latitude + " pressedAt: " + pressedAt + "triggerType: " + triggerType);

        // Location, press time and tag id are passed through as given, possibly null; the final
        // argument is the same fixed source string on every call.
        final API.ButtonTriggerClientResponse response = API.getInstance().triggerButton(buttonUuid, tagId, longitude, latitude, pressedAt, triggerType, "IFTTT");
        // The generic response keeps only the converted status.
        return new TriggerClientResponse(convert(response.status));
    }

    /**
     * Translates button trigger statuses into the smaller generic set; a null status throws
     * NullPointerException from the switch itself.
     */
    private static TriggerClientResponse.TriggerClientStatus convert(API.ButtonTriggerClientResponse.ButtonTriggerClientStatus status) {
        switch (status) {
            case BUTTON_TRIGGER_CLIENT_NETWORK_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_NETWORK_ERROR;
            case BUTTON_TRIGGER_CLIENT_HTTP_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_HTTP_ERROR;
            // Permission failures are reported as TRIGGER_CLIENT_AUTH_ERROR, the same value as a
            // genuine authentication failure below.
            case BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_AUTH_ERROR;
            case BUTTON_TRIGGER_CLIENT_AUTH_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_AUTH_ERROR;
            // From here, client-not-found, both other-service errors, an invalid press and a JSON
            // error all become TRIGGER_CLIENT_INTERNAL_ERROR.
            case BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case BUTTON_TRIGGER_INVALID_TAG:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INVALID_TAG;
            case BUTTON_TRIGGER_CLIENT_IFTTT_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_IFTTT_ERROR;
            case BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_BUTTON_NOT_FOUND;
            case BUTTON_TRIGGER_CLIENT_JSON_ERROR:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_INTERNAL_ERROR;
            case BUTTON_TRIGGER_CLIENT_SUCCESS:
                return TriggerClientResponse.TriggerClientStatus.TRIGGER_CLIENT_SUCCESS;
            // An unlisted status throws a message-less RuntimeException out of triggerHttp.
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected AddTagResponse addTagHttp(String name) {
        logger.debug("addTagHttp: " + name);
        final API.ButtonAddTagResponse response = API.getInstance().addButtonTag(name);
        // response.tagId is passed on even when the add failed, so it is meaningful only alongside
        // ADD_TAG_SUCCESS.
        return new AddTagResponse(convert(response.status), response.tagId);
    }

    /**
     * Each of the six listed statuses has one generic counterpart, so duplicate and invalid names
     * remain distinguishable to callers.
     */
    private static AddTagResponse.AddTagStatus convert(API.ButtonAddTagResponse.ButtonAddTagStatus status) {
        switch (status) {
            case BUTTON_ADD_TAG_NETWORK_ERROR:
                return AddTagResponse.AddTagStatus.ADD_TAG_NETWORK_ERROR;
            case BUTTON_ADD_TAG_HTTP_ERROR:
                return AddTagResponse.AddTagStatus.ADD_TAG_HTTP_ERROR;
            case BUTTON_ADD_TAG_AUTH_ERROR:
                return AddTagResponse.AddTagStatus.ADD_TAG_AUTH_ERROR;
            case BUTTON_ADD_TAG_INVALID_NAME:
                return AddTagResponse.AddTagStatus.ADD_TAG_INVALID_NAME;
            case BUTTON_ADD_TAG_DUPLICATE_NAME:
                return AddTagResponse.AddTagStatus.ADD_TAG_DUPLICATE_NAME;
            case BUTTON_ADD_TAG_SUCCESS:
                return AddTagResponse.AddTagStatus.ADD_TAG_SUCCESS;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected DeleteTagResponse deleteTagHttp(Integer id) {
        logger.debug("deleteTagHttp: " + id);
        final API.ButtonDeleteTagResponse response = API.getInstance().deleteButtonTag(id);
        // The generic delete response carries only the status.
        return new DeleteTagResponse(convert(response.status));
    }

    /**
     * Keeps not-found separate from network, HTTP and auth failures, so callers can treat deleting
     * an already-missing tag differently.
     */
    private static DeleteTagResponse.DeleteTagStatus convert(API.ButtonDeleteTagResponse.ButtonDeleteTagStatus status) {
        switch (status) {
            case BUTTON_DELETE_TAG_NETWORK_ERROR:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_NETWORK_ERROR;
            case BUTTON_DELETE_TAG_HTTP_ERROR:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_HTTP_ERROR;
            case BUTTON_DELETE_TAG_AUTH_ERROR:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_AUTH_ERROR;
            case BUTTON_DELETE_NOT_FOUND:
                return DeleteTagResponse.DeleteTagStatus.DELETE_NOT_FOUND;
            case BUTTON_DELETE_TAG_SUCCESS:
                return DeleteTagResponse.DeleteTagStatus.DELETE_TAG_SUCCESS;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Called only from refreshTagsHttp, for both successful and failed listings.
     */
    private static ButtonTagsListResponse.ButtonTagsListStatus convert(API.ButtonTagsListResponse.ButtonTagsListStatus status) {
        switch (status) {
            case BUTTON_TAGS_LIST_NETWORK_ERROR:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_NETWORK_ERROR;
            case BUTTON_TAGS_LIST_HTTP_ERROR:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_HTTP_ERROR;
            case BUTTON_TAGS_LIST_AUTH_ERROR:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_AUTH_ERROR;
            case BUTTON_TAGS_LIST_SUCCESS:
                return ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_SUCCESS;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected ButtonTagsListResponse refreshTagsHttp() {
        final API.ButtonTagsListResponse response = API.getInstance().listButtonTags();

        // Tags are collected only on success; every other status returns null tags, so a caller
        // iterating them without a check would throw.
        if (response.status == API.ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_SUCCESS) {
            List<ButtonTagsListResponse.ButtonTag> tags = new ArrayList<>();

            // Each entry keeps its id and name and its position in the response; zero entries on
            // success yield an empty list.
            for (API.ButtonTagsListResponse.ButtonTagEntry tag : response.tags) {
                tags.add(new ButtonTagsListResponse.ButtonTag(tag.tagId, tag.name));
            }

            // Here the status is known to be success, so convert returns BUTTON_TAGS_LIST_SUCCESS.
            return new ButtonTagsListResponse(convert(response.status), tags);
        } else {
            return new ButtonTagsListResponse(convert(response.status), null);
        }
    }
}
