/*
 * Declares a provider whose data is a credentials object, along with immutable value types for
 * members, workspaces, channels and messages. construct returns a new instance from the given
 * settings, data and disabled flag. getType reports the single Type constant. The Notification
 * constants name two error kinds.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SlackProviderSettings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlackProvider extends AbstractProvider<SlackProviderSettings, SlackProvider.SlackCredentials> {
    private final static Logger logger = LoggerFactory.getLogger(SlackProvider.class);

    public SlackProvider(SlackProviderSettings settings, SlackCredentials data, boolean disabled) {
        super(settings, data, disabled);
    }

    /**
     * Builds a new provider of this class from the given parts; the instance it is called on is
     * left unchanged.
     */
    @Override
    public Executor.Provider<SlackProviderSettings, SlackCredentials> construct(SlackProviderSettings settings, SlackCredentials data, boolean disabled) {
        return new SlackProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getSlackType();
    }

    /**
     * Returns the concrete enum, so callers get Type rather than the wider ProviderType that
     * getType declares.
     */
    public Type getSlackType() {
        return Type.SLACK;
    }

    public enum Type implements Executor.Provider.ProviderType {
        SLACK
    }

    public enum Notification {
        SLACK_MESSAGE_ERROR,
        SLACK_POST_ERROR
    }

    /**
     * Immutable credentials used as the provider's data. equals and hashCode compare all three
     * fields and treat two nulls as equal, so equal objects hash alike. With every field null the
     * hash is 0; with only token set it is token.hashCode().
     */
    public static class SlackCredentials {
        public final String clientId;
        public final String clientSecret;
        public final String token;

        public SlackCredentials(String clientId, String clientSecret, String token) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals a plain SlackCredentials.
            if (o == null || getClass() != o.getClass()) return false;

            SlackCredentials that = (SlackCredentials) o;

            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null)
                return false;
            if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null)
                return false;
            return token != null ? token.equals(that.token) : that.token == null;
        }

        @Override
        public int hashCode() {
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (token != null ? token.hashCode() : 0);
            return result;
        }
    }

    /**
     * Member, Workspace, Channel and Message only hold final fields set in their constructors.
     * They define no equals or hashCode, so two holding the same values are still distinct keys in
     * a hash map.
     */
    public static class Member {
        public final String id;
        public final String name;
        public final boolean isAdmin;

        public Member(String id, String name, boolean isAdmin) {
            this.id = id;
            this.name = name;
            this.isAdmin = isAdmin;
        }
    }

    public static class Workspace {
        public final String id;
        public final String name;
        public final long createdAt;
        public final String topic;
        public final boolean isArchived;
        public final boolean isVerified;
        public final int memberCount;
        public final String purpose;
        public final String creator;

        public Workspace(String id, String name, long createdAt, String topic, boolean isArchived, boolean isVerified, int memberCount, String purpose, String creator) {
            this.id = id;
            this.name = name;
            this.createdAt = createdAt;
            this.topic = topic;
            this.isArchived = isArchived;
            this.isVerified = isVerified;
            this.memberCount = memberCount;
            this.purpose = purpose;
            this.creator = creator;
        }
    }

    public static class Channel {
        public final String id;
        public final String name;
        public final long createdAt;
        public final String topic;
        public final boolean isArchived;
        /**
         * The list reference is stored as given, so later changes the caller makes to that list
         * show through this field.
         */
        public final List<String> members;
        public final String purpose;
        public final String creator;

        public Channel(String id, String name, long createdAt, String topic, boolean isArchived, List<String> members, String purpose, String creator) {
            this.id = id;
            this.name = name;
            this.createdAt = createdAt;
            this.topic = topic;
            this.isArchived = isArchived;
            this.members = members;
            this.purpose = purpose;
            this.creator = creator;
        }
    }

    public static class Message {
        public final String id;
        public final String user;
        public final long timestamp;
        public final boolean isEdited;

        public Message(String id, String user, long timestamp, boolean isEdited) {
            this.id = id;
            this.user = user;
            this.timestamp = timestamp;
            this.isEdited = isEdited;
        }
    }

}
