/*
 * Wraps Slack Web API methods as callback-style operations for one SlackProvider, whose data is a
 * credentials object. Every request goes through call, which adds the stored token, posts the form
 * and turns a failure into a SlackException carrying a Failure. Each public operation runs its
 * request inside a runnable handed to Threads.postToUi and converts that Failure to its callback's
 * Error by name. authorize and unauthorize only swap the stored credentials and call
 * notifyUpdated. The list methods map each JSON entry to a SlackProvider model object.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.SlackProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to the Slack Web API: form-encoded calls under API_URL, each answered with a JSON object
 * whose "ok" tells success. A reply of "not_authed" or "invalid_auth" means the token is not valid.
 */
public class SlackProviderExecuter extends ProviderExecuterAdapter<SlackProviderSettings, SlackProvider, SlackProvider.SlackCredentials> {
    private static final Logger logger = LoggerFactory.getLogger(SlackProviderExecuter.class);

    public static String API_URL = "https://slack.com/api/";

    public SlackProviderExecuter() {
        // Starts signed out, with all three credentials null, so requests go without a token.
        super(new SlackProvider(new SlackProviderSettings(), new SlackProvider.SlackCredentials(null, null, null), false));
    }

    /**
     * These names must match MessageCallback.Error and PostCallback.Error exactly. Those values
     * are looked up with valueOf on these names, and a mismatch would throw
     * IllegalArgumentException.
     */
    private enum Failure {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED, SLACK_ERROR}

    private static class SlackException extends Exception {
        final Failure failure;

        SlackException(Failure failure) {
            this.failure = failure;
        }
    }

    private JsonObject call(String method, Map<String, Object> params) throws SlackException {
        // The token is written into the caller's map, which is why each caller passes a fresh
        // HashMap. With no stored token, the request goes without one.
        if (provider.getData().token != null) params.put("token", provider.getData().token);
        try {
            HttpResponse response = HttpClient.post(API_URL + method, new UrlEncodedContent(params), HttpClient.defaultOptions);
            // A non-2xx status is HTTP_ERROR; the body is not read, only the connection released.
            if (!response.isSuccessStatusCode()) {
                response.disconnect();
                throw new SlackException(Failure.HTTP_ERROR);
            }
            JsonObject reply = JsonParser.parseString(response.parseAsString()).getAsJsonObject();
            // An HTTP success can still carry ok false. not_authed, invalid_auth and token_revoked
            // give UNAUTHORIZED; any other error, or a missing error field, gives SLACK_ERROR.
            if (!reply.get("ok").getAsBoolean()) {
                String error = reply.has("error") ? reply.get("error").getAsString() : "";
                logger.error(method + ": " + error);
                throw new SlackException(error.equals("not_authed") || error.equals("invalid_auth") || error.equals("token_revoked") ? Failure.UNAUTHORIZED : Failure.SLACK_ERROR);
            }
            return reply;
        } catch (IOException e) {
            logger.error(method, e);
            throw new SlackException(Failure.NETWORK_ERROR);
        }
    }

    /** The screen's login has already traded the code for this token at oauth.access. */
    public void authorize(final String clientId, final String clientSecret, final String accessToken) {
        // Nothing is checked against Slack here. A bad token shows up only when a later call is
        // answered with one of the auth errors.
        provider = provider.withData(new SlackProvider.SlackCredentials(clientId, clientSecret, accessToken));
        notifyUpdated();
    }

    public void unauthorize() {
        // Clears all three credentials, so call stops adding a token.
        provider = provider.withData(new SlackProvider.SlackCredentials(null, null, null));
        notifyUpdated();
    }

    /**
     * A direct message: Slack opens the conversation with the user when the channel is a user id.
     */
    public void message(final String userId, final String text, final MessageCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("channel", userId);
                params.put("text", text);
                try {
                    call("chat.postMessage", params);
                    callback.onSuccess();
                } catch (SlackException e) {
                    // The Failure name is reused as the callback Error, which has the same four
                    // names.
                    callback.onError(MessageCallback.Error.valueOf(e.failure.name()));
                }
            }
        });
    }

    /**
     * asBot false posts as the signed-in user.
     */
    public void post(final String channelId, final String text, final boolean asBot, final PostCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("channel", channelId);
                params.put("text", text);
                // as_user is the inverse of asBot, so asBot true sends as_user false.
                // UrlEncodedContent writes the Boolean as text.
                params.put("as_user", !asBot);
                try {
                    call("chat.postMessage", params);
                    callback.onSuccess();
                } catch (SlackException e) {
                    callback.onError(PostCallback.Error.valueOf(e.failure.name()));
                }
            }
        });
    }

    /**
     * Every list request sends only limit, plus the token that call adds.
     */
    private JsonObject list(String method, int limit) throws SlackException {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        return call(method, params);
    }

    private static ListError listError(SlackException e) {
        // The list callbacks have no SLACK_ERROR, so a Slack-side error is reported as HTTP_ERROR.
        // The other three keep their names; for example, UNAUTHORIZED stays UNAUTHORIZED.
        return e.failure == Failure.SLACK_ERROR ? ListError.HTTP_ERROR : ListError.valueOf(e.failure.name());
    }

    /**
     * Must hold exactly the three names shared by the Error enums of GetChannelsCallback,
     * GetGroupsCallback and GetUsersCallback.
     */
    private enum ListError {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) return null;
        // A value that is itself an object yields its value field, so a topic of {"value":
        // "Planning"} gives Planning. Absent or null yields null.
        return element.isJsonObject() ? text(element.getAsJsonObject(), "value") : element.getAsString();
    }

    private static boolean flag(JsonObject object, String key) {
        // An absent key means false.
        return object.has(key) && object.get(key).getAsBoolean();
    }

    public void getChannels(final String accountId, final int limit, final GetChannelsCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlackProvider.Workspace> workspaces = new ArrayList<>();
                    // Each channels.list entry becomes a SlackProvider.Workspace. created and
                    // num_members default to 0 when missing.
                    for (JsonElement element : list("channels.list", limit).getAsJsonArray("channels")) {
                        JsonObject channel = element.getAsJsonObject();
                        workspaces.add(new SlackProvider.Workspace(text(channel, "id"), text(channel, "name"), channel.has("created") ? channel.get("created").getAsLong() : 0,
                                text(channel, "topic"), flag(channel, "is_archived"), flag(channel, "is_member"), channel.has("num_members") ? channel.get("num_members").getAsInt() : 0,
                                text(channel, "purpose"), text(channel, "creator")));
                    }
                    callback.onChannels(workspaces);
                } catch (SlackException e) {
                    callback.onError(GetChannelsCallback.Error.valueOf(listError(e).name()));
                }
            }
        });
    }

    public void getGroups(final String accountId, final int limit, final GetGroupsCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlackProvider.Channel> channels = new ArrayList<>();
                    for (JsonElement element : list("groups.list", limit).getAsJsonArray("groups")) {
                        JsonObject group = element.getAsJsonObject();
                        List<String> members = new ArrayList<>();
                        // When members is absent, an empty list is passed.
                        if (group.has("members")) {
                            for (JsonElement member : group.getAsJsonArray("members")) members.add(member.getAsString());
                        }
                        channels.add(new SlackProvider.Channel(text(group, "id"), text(group, "name"), group.has("created") ? group.get("created").getAsLong() : 0,
                                text(group, "topic"), flag(group, "is_archived"), members, text(group, "purpose"), text(group, "creator")));
                    }
                    callback.onGroups(channels);
                } catch (SlackException e) {
                    callback.onError(GetGroupsCallback.Error.valueOf(listError(e).name()));
                }
            }
        });
    }

    public void getUsers(final String accountId, final int limit, final GetUsersCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlackProvider.Member> members = new ArrayList<>();
                    // users.list returns its entries under members, and each becomes a
                    // SlackProvider.Member with id, name and is_admin.
                    for (JsonElement element : list("users.list", limit).getAsJsonArray("members")) {
                        JsonObject member = element.getAsJsonObject();
                        members.add(new SlackProvider.Member(text(member, "id"), text(member, "name"), flag(member, "is_admin")));
                    }
                    callback.onUsers(members);
                } catch (SlackException e) {
                    callback.onError(GetUsersCallback.Error.valueOf(listError(e).name()));
                }
            }
        });
    }

    public interface MessageCallback {
        /**
         * Must keep the same names as Failure, for the valueOf lookup in message.
         */
        enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED, SLACK_ERROR}

        void onSuccess();
        void onError(Error error);
    }

    public interface PostCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED, SLACK_ERROR}

        void onSuccess();
        void onError(Error error);
    }

    public interface GetChannelsCallback {
        /**
         * Must keep the names of ListError, for the valueOf lookup in getChannels.
         */
        enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

        void onChannels(List<SlackProvider.Workspace> workspaces);
        void onError(Error error);
    }

    public interface GetGroupsCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

        void onGroups(List<SlackProvider.Channel> channels);
        void onError(Error error);
    }

    public interface GetUsersCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

        void onUsers(List<SlackProvider.Member> members);
        void onError(Error error);
    }
}
