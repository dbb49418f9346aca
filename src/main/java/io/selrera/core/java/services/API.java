/*
 * Defines the contract a client implementation must fulfil to talk to a remote service about user
 * accounts, buttons, hubs, tasks, configs and tags. Each operation is an abstract method that
 * returns a small immutable response object. That object pairs a status enum naming the outcome
 * with any payload, such as a list of items or a token. Every status enum here has an HTTP-error
 * constant, and all but the SMS one also have a network-error constant. A single implementation is
 * registered through the static setInstance and read back with getInstance. The class reports
 * itself to the service framework through getServiceType, which always yields Type.API.
 */
package io.selrera.core.java.services;

import java.util.List;

import io.selrera.core.service.Service2;
import org.joda.time.DateTime;

/**
 * A concrete subclass must supply every abstract method below. Nothing here creates that subclass,
 * so getInstance returns null until some code passes one to setInstance. The class satisfies
 * Service2<API> by answering getServiceType through getApiType at the end of the class.
 */
public abstract class API implements Service2<API> {

    /**
     * Returned by addHubDevice. Its outcomes match UserAddDeviceStatus one for one, in the same
     * order, with a HUB_ prefix. The two enums are still unrelated types, so a value of one cannot
     * be assigned to or compared with the other.
     */
    public static class HubAddDeviceResponse {
        public final HubAddDeviceStatus status;

        public HubAddDeviceResponse(HubAddDeviceStatus status) {
            this.status = status;
        }

        public enum HubAddDeviceStatus {
            HUB_ADD_DEVICE_NETWORK_ERROR,
            HUB_ADD_DEVICE_HTTP_ERROR,
            HUB_ADD_DEVICE_AUTH_ERROR,
            HUB_ADD_DEVICE_INVALID_DEVICE_TYPE,
            HUB_ADD_DEVICE_DUPLICATE_DEVICE,
            HUB_ADD_DEVICE_JSON_ERROR,
            HUB_ADD_DEVICE_SUCCESS
        }
    }

    /**
     * Declares only its nested status enum, with no fields or constructor. Code names the enum as
     * HubConnectUserResponse.HubConnectUserStatus, so the class works purely as a grouping scope.
     */
    public static class HubConnectUserResponse {
        public enum HubConnectUserStatus {
            HUB_CONNECT_USER_NETWORK_ERROR,
            HUB_CONNECT_USER_HTTP_ERROR,
            HUB_CONNECT_USER_AUTH_ERROR,
            HUB_CONNECT_USER_NOT_FOUND,
            HUB_CONNECT_USER_SUCCESS
        }
    }

    public static class HubSendMessageResponse {
        public enum HubSendMessageStatus {
            HUB_SEND_MESSAGE_NETWORK_ERROR,
            HUB_SEND_MESSAGE_HTTP_ERROR,
            HUB_SEND_MESSAGE_AUTH_ERROR,
            HUB_SEND_MESSAGE_SUCCESS
        }
    }

    /**
     * Returned by grabLegacyButton. Unlike most responses here it carries a free-text message next
     * to the status. The constructor accepts any pair of values, so message may be null, and
     * callers read it without any guarantee from this class.
     */
    public static class GrabLegacyButtonResponse {
        public final GrabLegacyButtonStatus status;
        public final String message;

        public GrabLegacyButtonResponse(GrabLegacyButtonStatus status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * Splits access failures into FORBIDDEN and UNAUTHENTICATED instead of the single
         * AUTH_ERROR used by most enums here. A switch written against the other enums' pattern
         * therefore needs both cases.
         */
        public enum GrabLegacyButtonStatus {
            GRAB_LEGACY_BUTTON_NETWORK_ERROR,
            GRAB_LEGACY_BUTTON_HTTP_ERROR,
            GRAB_LEGACY_BUTTON_JSON_ERROR,
            GRAB_LEGACY_BUTTON_BUTTON_NOT_FOUND,
            GRAB_LEGACY_BUTTON_INVALID_REVISION,
            GRAB_LEGACY_BUTTON_FORBIDDEN,
            GRAB_LEGACY_BUTTON_UNAUTHENTICATED,
            GRAB_LEGACY_BUTTON_SUCCESS
        }
    }

    /**
     * Returned by listButtons. The constructor stores the list reference exactly as passed, so a
     * caller who later changes that list changes this response too. A null list is also accepted,
     * so read buttons only after checking status.
     */
    public static class ButtonListResponse {
        public final ButtonListStatus status;
        public final List<ButtonItem> buttons;

        public ButtonListResponse(ButtonListStatus status, List<ButtonItem> buttons) {
            this.status = status;
            this.buttons = buttons;
        }

        /**
         * One button record with twelve public final fields. batteryLevel and connected are boxed
         * and can therefore be null. For example, if connected is null, the test if
         * (item.connected) throws a NullPointerException on unboxing, while
         * Boolean.TRUE.equals(item.connected) simply returns false.
         */
        public static class ButtonItem {
            public final String identifier;
            public final String uuid;
            public final String config;
            public final String spu;
            public final String color;
            public final String serialNumber;
            public final String name;
            public final Integer batteryLevel;
            public final Boolean connected;
            public final String firmwareVersion;
            public final String model;
            public final String revision;

            /**
             * Arguments are assigned in field order. Ten of the twelve are Strings, so swapping
             * two of them, such as identifier and uuid, still compiles and goes unnoticed until
             * the values are used.
             */
            public ButtonItem(String identifier, String uuid, String config, String spu, String color, String serialNumber, String name, Integer batteryLevel, Boolean connected, String firmwareVersion, String model, String revision) {
                this.identifier = identifier;
                this.uuid = uuid;
                this.config = config;
                this.spu = spu;
                this.color = color;
                this.serialNumber = serialNumber;
                this.name = name;
                this.batteryLevel = batteryLevel;
                this.connected = connected;
                this.firmwareVersion = firmwareVersion;
                this.model = model;
                this.revision = revision;
            }
        }

        public enum ButtonListStatus {
            BUTTON_LIST_NETWORK_ERROR,
            BUTTON_LIST_HTTP_ERROR,
            BUTTON_LIST_AUTH_ERROR,
            BUTTON_LIST_SUCCESS
        }
    }

    /**
     * Like the other hub list and get classes here, this holds only a status enum. The enum
     * mirrors ButtonListStatus with a HUB_ prefix.
     */
    public static class HubButtonListResponse {
        public enum HubButtonListStatus {
            HUB_BUTTON_LIST_NETWORK_ERROR,
            HUB_BUTTON_LIST_HTTP_ERROR,
            HUB_BUTTON_LIST_AUTH_ERROR,
            HUB_BUTTON_LIST_SUCCESS
        }
    }

    public static class ButtonGetResponse {
        public enum ButtonGetStatus {
            BUTTON_GET_NETWORK_ERROR,
            BUTTON_GET_HTTP_ERROR,
            BUTTON_GET_NOT_FOUND,
            BUTTON_GET_PERMISSION_ERROR,
            BUTTON_GET_AUTH_ERROR,
            BUTTON_GET_SUCCESS
        }
    }

    public static class HubButtonGetResponse {
        public enum HubButtonGetStatus {
            HUB_BUTTON_GET_NETWORK_ERROR,
            HUB_BUTTON_GET_HTTP_ERROR,
            HUB_BUTTON_GET_NOT_FOUND,
            HUB_BUTTON_GET_PERMISSION_ERROR,
            HUB_BUTTON_GET_AUTH_ERROR,
            HUB_BUTTON_GET_SUCCESS
        }
    }

    /**
     * Holds only a status enum. It repeats the six-constant shape of ButtonGetStatus, including
     * separate NOT_FOUND and PERMISSION_ERROR outcomes.
     */
    public static class TaskGetResponse {
        public enum TaskGetStatus {
            TASK_GET_NETWORK_ERROR,
            TASK_GET_HTTP_ERROR,
            TASK_GET_NOT_FOUND,
            TASK_GET_PERMISSION_ERROR,
            TASK_GET_AUTH_ERROR,
            TASK_GET_SUCCESS
        }
    }

    /**
     * HubButtonAddStatus and ButtonAddStatus below list the same eight outcomes in the same order.
     * Each includes a case for a button owned by another user and one for a duplicate.
     */
    public static class HubButtonAddResponse {
        public enum HubButtonAddStatus {
            HUB_BUTTON_ADD_NETWORK_ERROR,
            HUB_BUTTON_ADD_HTTP_ERROR,
            HUB_BUTTON_ADD_OWNED_BY_OTHER_USER,
            HUB_BUTTON_ADD_AUTH_ERROR,
            HUB_BUTTON_ADD_NOT_FOUND,
            HUB_BUTTON_ADD_JSON_ERROR,
            HUB_BUTTON_ADD_DUPLICATE,
            HUB_BUTTON_ADD_SUCCESS
        }
    }

    public static class ButtonAddResponse {
        public enum ButtonAddStatus {
            BUTTON_ADD_NETWORK_ERROR,
            BUTTON_ADD_HTTP_ERROR,
            BUTTON_ADD_OWNED_BY_OTHER_USER,
            BUTTON_ADD_AUTH_ERROR,
            BUTTON_ADD_NOT_FOUND,
            BUTTON_ADD_JSON_ERROR,
            BUTTON_ADD_DUPLICATE,
            BUTTON_ADD_SUCCESS
        }
    }

    /**
     * Returned by addTask. Its status set has no auth-error or not-found constant, so an
     * implementation reports addTask failures through one of the four non-success values.
     */
    public static class TaskAddResponse {
        public final TaskAddStatus status;

        public TaskAddResponse(TaskAddStatus status) {
            this.status = status;
        }

        public enum TaskAddStatus {
            TASK_ADD_NETWORK_ERROR,
            TASK_ADD_HTTP_ERROR,
            TASK_ADD_OWNED_BY_OTHER_USER,
            TASK_ADD_JSON_ERROR,
            TASK_ADD_SUCCESS
        }
    }

    /**
     * Returned by addConfig. Like TaskAddStatus, its enum lacks an auth-error constant, but it
     * adds CONFIG_ADD_DUPLICATE, giving five outcomes in all.
     */
    public static class ConfigAddResponse {
        public final ConfigAddStatus status;

        public ConfigAddResponse(ConfigAddStatus status) {
            this.status = status;
        }

        public enum ConfigAddStatus {
            CONFIG_ADD_NETWORK_ERROR,
            CONFIG_ADD_HTTP_ERROR,
            CONFIG_ADD_JSON_ERROR,
            CONFIG_ADD_DUPLICATE,
            CONFIG_ADD_SUCCESS
        }
    }

    public static class HubConfigAddResponse {
        public enum HubConfigAddStatus {
            HUB_CONFIG_ADD_NETWORK_ERROR,
            HUB_CONFIG_ADD_HTTP_ERROR,
            HUB_CONFIG_ADD_JSON_ERROR,
            HUB_CONFIG_ADD_DUPLICATE,
            HUB_CONFIG_ADD_SUCCESS
        }
    }

    /**
     * Returned by updateButton. Only the status is carried back; the updated button itself is not,
     * so a caller who needs the new state must fetch it separately, for example with listButtons.
     */
    public static class ButtonUpdateResponse {
        public final ButtonUpdateStatus status;

        public ButtonUpdateResponse(ButtonUpdateStatus status) {
            this.status = status;
        }

        /**
         * Has one INVALID constant for each of updateButton's name, configuration and
         * battery-level arguments, plus EMPTY and NOT_FOUND. That gives eleven outcomes.
         */
        public enum ButtonUpdateStatus {
            BUTTON_UPDATE_NETWORK_ERROR,
            BUTTON_UPDATE_HTTP_ERROR,
            BUTTON_UPDATE_PERMISSION_ERROR,
            BUTTON_UPDATE_AUTH_ERROR,
            BUTTON_UPDATE_INVALID_BATTERY_LEVEL,
            BUTTON_UPDATE_INVALID_CONFIG,
            BUTTON_UPDATE_INVALID_NAME,
            BUTTON_UPDATE_EMPTY,
            BUTTON_UPDATE_NOT_FOUND,
            BUTTON_UPDATE_JSON_ERROR,
            BUTTON_UPDATE_SUCCESS
        }
    }

    public static class HubButtonUpdateResponse {
        public enum HubButtonUpdateStatus {
            HUB_BUTTON_UPDATE_NETWORK_ERROR,
            HUB_BUTTON_UPDATE_HTTP_ERROR,
            HUB_BUTTON_UPDATE_PERMISSION_ERROR,
            HUB_BUTTON_UPDATE_AUTH_ERROR,
            HUB_BUTTON_UPDATE_INVALID_BATTERY_LEVEL,
            HUB_BUTTON_UPDATE_INVALID_CONFIG,
            HUB_BUTTON_UPDATE_INVALID_NAME,
            HUB_BUTTON_UPDATE_EMPTY,
            HUB_BUTTON_UPDATE_NOT_FOUND,
            HUB_BUTTON_UPDATE_JSON_ERROR,
            HUB_BUTTON_UPDATE_SUCCESS
        }
    }

    /**
     * Returned by addButtonTag. tagId is a boxed Integer and may be null, for example alongside a
     * failure status. Unboxing it to an int in that case throws a NullPointerException. Its type
     * matches the id parameter of deleteButtonTag.
     */
    public static class ButtonAddTagResponse {
        public final ButtonAddTagStatus status;
        public final Integer tagId;

        public ButtonAddTagResponse(ButtonAddTagStatus status, Integer tagId) {
            this.status = status;
            this.tagId = tagId;
        }

        public enum ButtonAddTagStatus {
            BUTTON_ADD_TAG_NETWORK_ERROR,
            BUTTON_ADD_TAG_HTTP_ERROR,
            BUTTON_ADD_TAG_AUTH_ERROR,
            BUTTON_ADD_TAG_INVALID_NAME,
            BUTTON_ADD_TAG_DUPLICATE_NAME,
            BUTTON_ADD_TAG_SUCCESS
        }
    }

    /**
     * The fields are declared tagId first, but the constructor takes status first. Keep the
     * argument order when constructing, rather than the field order.
     */
    public static class HubButtonAddTagResponse {
        public final Integer tagId;
        public final HubButtonAddTagStatus status;

        /**
         * Created an instance of HubButtonAddTagResponse.
         *
         * @param status HubButtonAddTagStatus
         * @param tagId id of the tag
         */
        public HubButtonAddTagResponse(HubButtonAddTagStatus status, Integer tagId) {
            this.tagId = tagId;
            this.status = status;
        }

        /**
         * Status codes for adding a hub button tag.
         */
        public enum HubButtonAddTagStatus {
            HUB_BUTTON_ADD_TAG_NETWORK_ERROR,// A network error occurred
            HUB_BUTTON_ADD_TAG_HTTP_ERROR, // An HTTP error occurred
            HUB_BUTTON_ADD_TAG_AUTH_ERROR, // Not authenticated
            HUB_BUTTON_ADD_TAG_INVALID_NAME, // Invalid name
            HUB_BUTTON_ADD_TAG_DUPLICATE_NAME, // Duplicate name
            HUB_BUTTON_ADD_TAG_SUCCESS // Success!
        }
    }

    /**
     * Returned by listButtonTags. As with the other list responses, the tags list reference is
     * kept exactly as passed, without a copy or a null check.
     */
    public static class ButtonTagsListResponse {
        public final ButtonTagsListStatus status;
        public final List<ButtonTagEntry> tags;

        public ButtonTagsListResponse(ButtonTagsListStatus status, List<ButtonTagEntry> tags) {
            this.status = status;
            this.tags = tags;
        }

        /**
         * Does not override equals or hashCode. Two entries with the same tagId and name are
         * therefore different keys in a HashSet or HashMap, and comparing tags by value must use
         * the fields directly.
         */
        public static class ButtonTagEntry {
            public final Integer tagId;
            public final String name;

            public ButtonTagEntry(Integer tagId, String name) {
                this.tagId = tagId;
                this.name = name;
            }
        }

        public enum ButtonTagsListStatus {
            BUTTON_TAGS_LIST_NETWORK_ERROR,
            BUTTON_TAGS_LIST_HTTP_ERROR,
            BUTTON_TAGS_LIST_AUTH_ERROR,
            BUTTON_TAGS_LIST_SUCCESS
        }
    }

    /**
     * Returned by listHubButtonTags. HubButtonTagEntry has the same two fields as ButtonTagEntry
     * but is an unrelated type, so moving entries between the two lists means building new objects
     * field by field.
     */
    public static class HubButtonTagsListResponse {
        public final HubButtonTagsListStatus status;
        public final List<HubButtonTagEntry> tags;

        public HubButtonTagsListResponse(HubButtonTagsListStatus status, List<HubButtonTagEntry> tags) {
            this.status = status;
            this.tags = tags;
        }

        public static class HubButtonTagEntry {
            public final Integer tagId;
            public final String name;


            public HubButtonTagEntry(Integer tagId, String name) {
                this.tagId = tagId;
                this.name = name;
            }

        }

        public enum HubButtonTagsListStatus {
            HUB_BUTTON_TAGS_LIST_NETWORK_ERROR,
            HUB_BUTTON_TAGS_LIST_HTTP_ERROR,
            HUB_BUTTON_TAGS_LIST_AUTH_ERROR,
            HUB_BUTTON_TAGS_LIST_SUCCESS
        }
    }

    /**
     * Returned by deleteButton. It carries no payload; success is known only from
     * BUTTON_DELETE_SUCCESS.
     */
    public static class ButtonDeleteResponse {
        public final ButtonDeleteStatus status;

        public ButtonDeleteResponse(ButtonDeleteStatus status) {
            this.status = status;
        }

        public enum ButtonDeleteStatus {
            BUTTON_DELETE_NETWORK_ERROR,
            BUTTON_DELETE_HTTP_ERROR,
            BUTTON_DELETE_PERMISSION_ERROR,
            BUTTON_DELETE_AUTH_ERROR,
            BUTTON_DELETE_NOT_FOUND,
            BUTTON_DELETE_SUCCESS
        }
    }

    public static class HubButtonDeleteResponse {
        public enum HubButtonDeleteStatus {
            HUB_BUTTON_DELETE_NETWORK_ERROR,
            HUB_BUTTON_DELETE_HTTP_ERROR,
            HUB_BUTTON_DELETE_PERMISSION_ERROR,
            HUB_BUTTON_DELETE_AUTH_ERROR,
            HUB_BUTTON_DELETE_NOT_FOUND,
            HUB_BUTTON_DELETE_SUCCESS
        }
    }

    public static class ButtonDeleteTagResponse {
        public final ButtonDeleteTagStatus status;

        public ButtonDeleteTagResponse(ButtonDeleteTagStatus status) {
            this.status = status;
        }

        /**
         * BUTTON_DELETE_NOT_FOUND has the same name as a constant in ButtonDeleteStatus but
         * belongs to this enum. Statically importing both enums makes the simple name ambiguous,
         * so qualify it with the enum type.
         */
        public enum ButtonDeleteTagStatus {
            BUTTON_DELETE_TAG_NETWORK_ERROR,
            BUTTON_DELETE_TAG_HTTP_ERROR,
            BUTTON_DELETE_TAG_AUTH_ERROR,
            BUTTON_DELETE_NOT_FOUND,
            BUTTON_DELETE_TAG_SUCCESS
        }
    }

    public static class HubButtonDeleteTagResponse {
        public final HubButtonDeleteTagStatus status;

        public HubButtonDeleteTagResponse(HubButtonDeleteTagStatus status) {
            this.status = status;
        }

        /**
         * HUB_BUTTON_DELETE_NOT_FOUND repeats the name of a constant in HubButtonDeleteStatus. As
         * with the non-hub pair, a static import of both enums makes that simple name ambiguous.
         */
        public enum HubButtonDeleteTagStatus {
            HUB_BUTTON_DELETE_TAG_NETWORK_ERROR,
            HUB_BUTTON_DELETE_TAG_HTTP_ERROR,
            HUB_BUTTON_DELETE_TAG_AUTH_ERROR,
            HUB_BUTTON_DELETE_NOT_FOUND,
            HUB_BUTTON_DELETE_TAG_SUCCESS
        }
    }

    public static class HubDeleteResponse {
        public enum HubDeleteStatus {
            HUB_DELETE_NETWORK_ERROR,
            HUB_DELETE_HTTP_ERROR,
            HUB_DELETE_PERMISSION_ERROR,
            HUB_DELETE_AUTH_ERROR,
            HUB_DELETE_NOT_FOUND,
            HUB_DELETE_SUCCESS
        }
    }

    /**
     * Returned by triggerTask. The result is only a status; no data about the triggered task comes
     * back.
     */
    public static class TaskTriggerClientResponse {
        public final TaskTriggerClientStatus status;

        public TaskTriggerClientResponse(TaskTriggerClientStatus status) {
            this.status = status;
        }

        /**
         * Has thirteen constants, the same number and order as ButtonTriggerClientStatus below.
         * Corresponding constants therefore share ordinal() values, with TASK in place of BUTTON
         * for the press and not-found cases. TASK_TRIGGER_INVALID_TAG lacks the CLIENT_ infix of
         * its neighbours, which matters when searching by prefix.
         */
        public enum TaskTriggerClientStatus {
            TASK_TRIGGER_CLIENT_NETWORK_ERROR,
            TASK_TRIGGER_CLIENT_HTTP_ERROR,
            TASK_TRIGGER_CLIENT_PERMISSION_ERROR,
            TASK_TRIGGER_CLIENT_AUTH_ERROR,
            TASK_TRIGGER_CLIENT_CLIENT_NOT_FOUND,
            TASK_TRIGGER_CLIENT_ZAPIER_ERROR,
            TASK_TRIGGER_INVALID_TAG,
            TASK_TRIGGER_CLIENT_IFTTT_ERROR,
            TASK_TRIGGER_CLIENT_MSFLOW_ERROR,
            TASK_TRIGGER_CLIENT_INVALID_TASK_PRESS,
            TASK_TRIGGER_CLIENT_TASK_NOT_FOUND,
            TASK_TRIGGER_CLIENT_JSON_ERROR,
            TASK_TRIGGER_CLIENT_SUCCESS
        }
    }

    /**
     * Returned by triggerHubButton. Its enum lines up position for position with
     * ButtonTriggerClientStatus, differing only in the HUB_ prefix.
     */
    public static class HubButtonTriggerClientResponse {
        public final HubButtonTriggerClientStatus status;

        /**
         * Created a new instance of HubButtonTriggerClientResponse.
         *
         * @param status HubButtonTriggerClientStatus
         */
        public HubButtonTriggerClientResponse(HubButtonTriggerClientStatus status) {
            this.status = status;
        }

        /**
         * Status codes for triggering a hub button.
         */
        public enum HubButtonTriggerClientStatus {
            HUB_BUTTON_TRIGGER_CLIENT_NETWORK_ERROR,// A network error occurred
            HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR, // An HTTP error occurred
            HUB_BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR, // Not permitted
            HUB_BUTTON_TRIGGER_CLIENT_AUTH_ERROR, // Not authenticated
            HUB_BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND, // Client not found
            HUB_BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR, // Error with Zapier
            HUB_BUTTON_TRIGGER_INVALID_TAG, // Invalid Tag
            HUB_BUTTON_TRIGGER_CLIENT_IFTTT_ERROR, // Error with IFTTT
            HUB_BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR, // Error with Microsoft Flow
            HUB_BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS, // Invalid button press
            HUB_BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND, // Button not found
            HUB_BUTTON_TRIGGER_CLIENT_JSON_ERROR, // JSON Error
            HUB_BUTTON_TRIGGER_CLIENT_SUCCESS // Success!
        }
    }

    public static class ButtonTriggerClientResponse {
        public final ButtonTriggerClientStatus status;

        /**
         * Created a new instance of ButtonTriggerClientResponse.
         *
         * @param status ButtonTriggerClientStatus
         */
        public ButtonTriggerClientResponse(ButtonTriggerClientStatus status) {
            this.status = status;
        }

        /**
         * Status codes for triggering a button.
         */
        public enum ButtonTriggerClientStatus {
            BUTTON_TRIGGER_CLIENT_NETWORK_ERROR,// A network error occurred
            BUTTON_TRIGGER_CLIENT_HTTP_ERROR, // An HTTP error occurred
            BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR, // Not permitted
            BUTTON_TRIGGER_CLIENT_AUTH_ERROR, // Not authenticated
            BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND, // Client not found
            BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR, // Error with Zapier
            BUTTON_TRIGGER_INVALID_TAG, // Invalid Tag
            BUTTON_TRIGGER_CLIENT_IFTTT_ERROR, // Error with IFTTT
            BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR, // Error with Microsoft Flow
            BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS, // Invalid button press
            BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND, // Button not found
            BUTTON_TRIGGER_CLIENT_JSON_ERROR, // JSON Error
            BUTTON_TRIGGER_CLIENT_SUCCESS // Success!
        }
    }

    /**
     * Returned by listConfigs. The items list is stored as passed, and each ConfigItem holds three
     * Strings with no validation.
     */
    public static class ConfigListResponse {
        public final ConfigListStatus status;
        public final List<ConfigItem> items;

        public ConfigListResponse(ConfigListStatus status, List<ConfigItem> items) {
            this.status = status;
            this.items = items;
        }

        public static class ConfigItem {
            public final String uuid;
            public final String name;
            public final String description;

            public ConfigItem(String uuid, String name, String description) {
                this.uuid = uuid;
                this.name = name;
                this.description = description;
            }
        }

        public enum ConfigListStatus {
            CONFIG_LIST_NETWORK_ERROR,
            CONFIG_LIST_HTTP_ERROR,
            CONFIG_LIST_AUTH_ERROR,
            CONFIG_LIST_SUCCESS
        }
    }

    /**
     * Returned by listTasks. The list handling is the same as in the other list responses: the
     * reference is kept, not copied.
     */
    public static class TaskListResponse {
        public final TaskListStatus status;
        public final List<TaskItem> tasks;

        public TaskListResponse(TaskListStatus status, List<TaskItem> tasks) {
            this.status = status;
            this.tasks = tasks;
        }

        /**
         * Holds color before icon, whereas addTask takes icon before color. Keep that in mind when
         * copying a TaskItem into an addTask call, since both are Strings and a swap compiles
         * without error.
         */
        public static class TaskItem {
            public final String uuid;
            public final String name;
            public final String config;
            public final String color;
            public final String icon;
            public final Boolean enabled;
            /**
             * enabled is a Boolean and can hold null, but state is a primitive and always holds
             * true or false. Passing a null Boolean for state throws a NullPointerException when
             * it is unboxed.
             */
            public final boolean state;

            public TaskItem(String uuid, String name, String config, String color, String icon, Boolean enabled, boolean state) {
                this.uuid = uuid;
                this.name = name;
                this.config = config;
                this.color = color;
                this.icon = icon;
                this.enabled = enabled;
                this.state = state;
            }
        }

        public enum TaskListStatus {
            TASK_LIST_NETWORK_ERROR,
            TASK_LIST_HTTP_ERROR,
            TASK_LIST_AUTH_ERROR,
            TASK_LIST_SUCCESS
        }
    }

    /**
     * Returned by deleteTask. Its six outcomes follow the same order as ConfigDeleteStatus and
     * ButtonDeleteStatus.
     */
    public static class TaskDeleteResponse {
        public final TaskDeleteStatus status;

        public TaskDeleteResponse(TaskDeleteStatus status) {
            this.status = status;
        }

        public enum TaskDeleteStatus {
            TASK_DELETE_NETWORK_ERROR,
            TASK_DELETE_HTTP_ERROR,
            TASK_DELETE_PERMISSION_ERROR,
            TASK_DELETE_AUTH_ERROR,
            TASK_DELETE_NOT_FOUND,
            TASK_DELETE_SUCCESS
        }
    }

    /**
     * Returned by deleteConfig. It carries only a status.
     */
    public static class ConfigDeleteResponse {
        public final ConfigDeleteStatus status;

        public ConfigDeleteResponse(ConfigDeleteStatus status) {
            this.status = status;
        }

        public enum ConfigDeleteStatus {
            CONFIG_DELETE_NETWORK_ERROR,
            CONFIG_DELETE_HTTP_ERROR,
            CONFIG_DELETE_PERMISSION_ERROR,
            CONFIG_DELETE_AUTH_ERROR,
            CONFIG_DELETE_NOT_FOUND,
            CONFIG_DELETE_SUCCESS
        }
    }

    public static class HubConfigDeleteResponse {
        public enum HubConfigDeleteStatus {
            HUB_CONFIG_DELETE_NETWORK_ERROR,
            HUB_CONFIG_DELETE_HTTP_ERROR,
            HUB_CONFIG_DELETE_PERMISSION_ERROR,
            HUB_CONFIG_DELETE_AUTH_ERROR,
            HUB_CONFIG_DELETE_NOT_FOUND,
            HUB_CONFIG_DELETE_SUCCESS
        }
    }

    /**
     * Returned by loginUser. UserLoginFacebookResponse and UserSignupResponse have the same seven
     * fields in the same order, but the three classes share no supertype. Code that handles any
     * login result must therefore read each class separately. The permissions list is kept as
     * passed.
     */
    public static class UserLoginResponse {
        public final UserLoginStatus status;
        public final String email;
        public final String firstName;
        public final String lastName;
        public final String uuid;
        public final List<String> permissions;
        public final String token;

        public UserLoginResponse(UserLoginStatus status, String email, String firstName, String lastName, String uuid, List<String> permissions, String token) {
            this.status = status;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.uuid = uuid;
            this.permissions = permissions;
            this.token = token;
        }

        public enum UserLoginStatus {
            USER_LOGIN_NETWORK_ERROR,
            USER_LOGIN_HTTP_ERROR,
            USER_LOGIN_FAILURE,
            USER_LOGIN_SUCCESS
        }
    }

    /**
     * Has one constant, API. It is the only value getApiType returns here, and so the only value
     * getServiceType reports.
     */
    public enum Type implements Service2.ServiceType {
        API
    }

    /**
     * Returned by loginWithFacebook. Apart from the status type, its fields and constructor match
     * UserLoginResponse exactly.
     */
    public static class UserLoginFacebookResponse {
        public final UserLoginFacebookStatus status;
        public final String email;
        public final String firstName;
        public final String lastName;
        public final String uuid;
        public final List<String> permissions;
        public final String token;

        public UserLoginFacebookResponse(UserLoginFacebookStatus status, String email, String firstName, String lastName, String uuid, List<String> permissions, String token) {
            this.status = status;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.uuid = uuid;
            this.permissions = permissions;
            this.token = token;
        }

        public enum UserLoginFacebookStatus {
            USER_LOGIN_FACEBOOK_NETWORK_ERROR,
            USER_LOGIN_FACEBOOK_HTTP_ERROR,
            USER_LOGIN_FACEBOOK_FAILURE,
            USER_LOGIN_FACEBOOK_SUCCESS
        }
    }

    /**
     * Holds only a status enum. It has four outcomes, the same shape as HubGetLinkedUsersStatus
     * below.
     */
    public static class HubUnlinkUserResponse {
        public enum HubUnlinkUserStatus {
            HUB_UNLINK_USER_NETWORK_ERROR,
            HUB_UNLINK_USER_HTTP_ERROR,
            HUB_UNLINK_USER_AUTH_ERROR,
            HUB_UNLINK_USER_SUCCESS
        }
    }

    public static class HubGetLinkedUsersResponse {
        public enum HubGetLinkedUsersStatus {
            HUB_GET_LINKED_USERS_NETWORK_ERROR,
            HUB_GET_LINKED_USERS_HTTP_ERROR,
            HUB_GET_LINKED_USERS_AUTH_ERROR,
            HUB_GET_LINKED_USERS_SUCCESS
        }
    }

    /**
     * Returned by resetUserPassword. Its enum lists six outcomes, including
     * USER_RESET_PASSWORD_FACEBOOK_USER next to USER_NOT_FOUND.
     */
    public static class UserResetPasswordResponse {
        public final UserResetPasswordStatus status;

        public UserResetPasswordResponse(UserResetPasswordStatus status) {
            this.status = status;
        }

        public enum UserResetPasswordStatus {
            USER_RESET_PASSWORD_NETWORK_ERROR,
            USER_RESET_PASSWORD_HTTP_ERROR,
            USER_RESET_PASSWORD_FACEBOOK_USER,
            USER_RESET_PASSWORD_USER_NOT_FOUND,
            USER_RESET_PASSWORD_JSON_ERROR,
            USER_RESET_PASSWORD_SUCCESS
        }
    }

    /**
     * Returned by logoutUser. Only the status comes back.
     */
    public static class UserLogoutResponse {
        public final UserLogoutStatus status;

        public UserLogoutResponse(UserLogoutStatus status) {
            this.status = status;
        }

        public enum UserLogoutStatus {
            USER_LOGOUT_NETWORK_ERROR,
            USER_LOGOUT_HTTP_ERROR,
            USER_LOGOUT_AUTH_ERROR,
            USER_LOGOUT_SUCCESS
        }
    }

    /**
     * Returned by signupUser. It carries the same user fields as UserLoginResponse.
     */
    public static class UserSignupResponse {
        public final UserSignupStatus status;
        public final String email;
        public final String firstName;
        public final String lastName;
        public final String uuid;
        public final List<String> permissions;
        public final String token;

        public UserSignupResponse(UserSignupStatus status, String email, String firstName, String lastName, String uuid, List<String> permissions, String token) {
            this.status = status;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.uuid = uuid;
            this.permissions = permissions;
            this.token = token;
        }

        /**
         * USER_SIGNUP_DUPLICATE_EMAIL is placed after USER_SIGNUP_SUCCESS. Ordinal order therefore
         * does not split failures from success, and a check such as status.ordinal() <
         * SUCCESS.ordinal() misses the duplicate case.
         */
        public enum UserSignupStatus {
            USER_SIGNUP_NETWORK_ERROR,
            USER_SIGNUP_HTTP_ERROR,
            USER_SIGNUP_INVALID_LAST_NAME,
            USER_SIGNUP_INVALID_FIRST_NAME,
            USER_SIGNUP_INVALID_PASSWORD,
            USER_SIGNUP_INVALID_EMAIL,
            USER_SIGNUP_JSON_ERROR,
            USER_SIGNUP_SUCCESS,
            USER_SIGNUP_DUPLICATE_EMAIL
        }
    }

    /**
     * Returned by addUserDevice. It matches HubAddDeviceResponse outcome for outcome but is a
     * separate type.
     */
    public static class UserAddDeviceResponse {
        public final UserAddDeviceStatus status;

        public UserAddDeviceResponse(UserAddDeviceStatus status) {
            this.status = status;
        }

        public enum UserAddDeviceStatus {
            USER_ADD_DEVICE_NETWORK_ERROR,
            USER_ADD_DEVICE_HTTP_ERROR,
            USER_ADD_DEVICE_AUTH_ERROR,
            USER_ADD_DEVICE_INVALID_DEVICE_TYPE,
            USER_ADD_DEVICE_DUPLICATE_DEVICE,
            USER_ADD_DEVICE_JSON_ERROR,
            USER_ADD_DEVICE_SUCCESS
        }
    }

    public static class UserSendSMSResponse {
        public final UserSendSMSStatus status;

        public UserSendSMSResponse(UserSendSMSStatus status) {
            this.status = status;
        }

        /**
         * Unlike the other status enums, it lists success first and has no network-error constant.
         * That leaves eight values, most of them named after problems with the numbers list or the
         * message length.
         */
        public enum UserSendSMSStatus {
            USER_SEND_SMS_SUCCESS,
            USER_SEND_SMS_EMPTY_NUMBERS_LIST,
            USER_SEND_SMS_TOO_MANY_NUMBERS,
            USER_SEND_SMS_INVALID_NUMBER,
            USER_SEND_SMS_TOO_LONG_SMS,
            USER_SEND_SMS_INSUFFICIENT_SMS_CREDITS,
            USER_SEND_SMS_BAD_NUMBER_FORMATTING,
            USER_SEND_SMS_HTTP_ERROR
        }
    }

    /**
     * A two-outcome listener in which only failure carries a String. None of the abstract methods
     * in this class take it; uploadLog uses two Runnables instead.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String error);
    }



    public void requestEmailVerification(String email) {
    }
    /**
     * Takes the message text and a list of numbers. Outcomes are reported through
     * UserSendSMSStatus, whose constants name an empty list, too many numbers and an over-long
     * message.
     */
    public abstract UserSendSMSResponse sendSms(String text, List<String> numbers);

    /**
     * loginUser, signupUser and loginWithFacebook each return a response carrying a token String,
     * while logoutUser takes no arguments and returns only a status.
     */
    public abstract UserLoginResponse loginUser(String email, String password);
    public abstract UserSignupResponse signupUser(String email, String password, String firstName, String lastName);
    public abstract UserLoginFacebookResponse loginWithFacebook(String facebookAccessToken);
    public abstract UserResetPasswordResponse resetUserPassword(String email);
    public abstract UserLogoutResponse logoutUser();

    /**
     * Reports its outcome through two Runnables rather than a returned response. Callers therefore
     * pass the success and failure actions up front, and the method itself returns nothing.
     */
    public abstract void uploadLog(byte[] data, String message, Runnable onSuccess, Runnable onFailure);

    /**
     * These are the only two methods here named for a session token. setToken takes a String and
     * getSessionToken returns one.
     */
    public abstract String getSessionToken();
    public abstract void setToken(String token);
    /**
     * These list calls take no arguments. What they return is determined entirely by the
     * implementation and any state it holds, and each result's status must be checked before its
     * list is read.
     */
    public abstract ButtonTagsListResponse listButtonTags();
    public abstract TaskListResponse listTasks();
    public abstract ConfigListResponse listConfigs();
    public abstract ButtonListResponse listButtons();
    public abstract HubButtonTagsListResponse listHubButtonTags();
    /**
     * The icon argument comes before color, which is the reverse of the TaskItem field order; all
     * five parameters are Strings.
     */
    public abstract TaskAddResponse addTask(String uuid, String name, String configuration, String icon, String color);
    public abstract ConfigAddResponse addConfig(String uuid, String name, String configuration);
    public abstract ButtonAddTagResponse addButtonTag(String name);
    public abstract HubButtonAddTagResponse addHubButtonTag(String name);
    /**
     * deleteButtonTag and deleteHubButtonTag take a boxed Integer id, so null can be passed. That
     * is the same type as the tagId returned by addButtonTag and addHubButtonTag.
     */
    public abstract ButtonDeleteTagResponse deleteButtonTag(Integer id);
    /**
     * batteryLevel is boxed, so it can be passed as null. The response enum has separate INVALID
     * constants for battery level, config and name, plus EMPTY.
     */
    public abstract ButtonUpdateResponse updateButton(String uuid, String name, String configuration, Integer batteryLevel);
    public abstract ButtonDeleteResponse deleteButton(String uuid);
    public abstract HubButtonDeleteTagResponse deleteHubButtonTag(Integer id);
    /**
     * Takes the arguments of triggerButton without the click type.
     */
    public abstract TaskTriggerClientResponse triggerTask(String uuid, Integer tag, Double longitude, Double latitude, DateTime pressedAt, String bundleIdentifier);
    public abstract TaskDeleteResponse deleteTask(String uuid);
    public abstract ConfigDeleteResponse deleteConfig(String uuid);
    /**
     * tag is a boxed Integer and the coordinates are boxed Doubles, so each can be passed as
     * null. The same shape is used by triggerHubButton below.
     */
    public abstract ButtonTriggerClientResponse triggerButton(String uuid, Integer tag, Double longitude, Double latitude, DateTime pressedAt, String clickType, String bundleIdentifier);
    /**
     * Takes the same seven parameters, in the same order, as triggerButton, but returns the
     * hub-specific response type.
     */
    public abstract HubButtonTriggerClientResponse triggerHubButton(String uuid, Integer tag, Double longitude, Double latitude, DateTime pressedAt, String clickType, String bundleIdentifier);

    /**
     * This field has package-private access and, being a static reference, starts as null. Code in
     * the same package can read or replace it directly, without going through the accessors.
     */
    static API instance;

    /**
     * Replaces whatever instance was set before, and passing null clears it. Callers that cached
     * the previous value from getInstance keep using that old object.
     */
    public static void setInstance(API instance) {
        API.instance = instance;
    }

    /**
     * Returns exactly what setInstance last stored, or null if it was never called.
     */
    public static API getInstance() {
        return instance;
    }

    /**
     * addHubDevice and addUserDevice share the signature (pushToken, deviceType). Each has its own
     * response type with matching INVALID_DEVICE_TYPE and DUPLICATE_DEVICE outcomes.
     */
    public abstract HubAddDeviceResponse addHubDevice(String pushToken, String deviceType);

    public abstract UserAddDeviceResponse addUserDevice(String pushToken, String deviceType);

    /**
     * Takes a uuid and a token and returns GrabLegacyButtonResponse. That is the only response
     * here with a free-text message field.
     */
    public abstract GrabLegacyButtonResponse grabLegacyButton(String uuid, String token);

    /**
     * Delegates to getApiType, so a subclass changes the reported service type only by overriding
     * that method.
     */
    @Override
    public Service2.ServiceType getServiceType() {
        return getApiType();
    }

    /**
     * Type has the single constant API, so an override of this method can return only Type.API or
     * null.
     */
    public Type getApiType() {
        return Type.API;
    }
}
