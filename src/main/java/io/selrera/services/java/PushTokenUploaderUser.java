/*
 * Uploads this device's push ARN to the API as a user device of kind "SNS". initialize registers a
 * push message with Push and a user listener with User, both under the identifier
 * "PushTokenUploaderUser", and then uploads once for a user who is already logged in. Each upload
 * is posted to the UI thread through Threads and is skipped when the ARN is null or empty. A
 * static instance slot is filled only through setInstance.
 */
package io.selrera.services.java;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Push;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public class PushTokenUploaderUser implements Service2<PushTokenUploaderUser> {
    /**
     * Stays null until setInstance is called; getInstance returns whatever was last set.
     */
    private static PushTokenUploaderUser instance;

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static PushTokenUploaderUser getInstance() {
        return instance;
    }

    public static void setInstance(PushTokenUploaderUser instance) {
        PushTokenUploaderUser.instance = instance;
    }

    public Type getType() {
        return Type.PUSH_TOKEN_UPLOADER_USER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Push, API and User must be initialized first because initialize calls each of them
        // through their static instances.
        return ImmutableSet.copyOf(new ServiceType[]{Push.Type.PUSH, API.Type.API, User.Type.USER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        Push.getInstance().register(new Push.PushMessage() {
            @Override
            public String getIdentifier() {
                return "PushTokenUploaderUser";
            }
        });

        User.getInstance().addListener(new User.UserListener() {
            @Override
            public String getIdentifier() {
                return "PushTokenUploaderUser";
            }

            @Override
            public void onUserChanged(String userId, String fullName, String email, String pictureSmall, String pictureLarge) {
                // Read at event time, so a later ARN from Push is used rather than the one present
                // at initialization.
                final String arn = Push.getInstance().getArn();
                if (!Strings.isNullOrEmpty(arn))
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // addUserDevice ties the endpoint to the user, where the hub uploader
                            // calls addHubDevice with the same arguments.
                            API.getInstance().addUserDevice(arn, "SNS");
                        }
                    });
            }

            @Override
            public void onUserUpdated(String userId, String fullName, String email, String pictureSmall, String pictureLarge) {
                // Same upload as onUserChanged, repeated when the user's details are updated.
                final String arn = Push.getInstance().getArn();
                if (!Strings.isNullOrEmpty(arn))
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(arn, "SNS");
                        }
                    });
            }

            // Logging out leaves the registered user device in place; nothing is sent.
            @Override
            public void onLoggedOut() {

            }
        });

        // Handles a session already present when initialize runs; both a logged-in user and a
        // non-empty ARN are needed before anything is posted.
        final String currentArn = Push.getInstance().getArn();
        if (User.getInstance().loggedIn() && !Strings.isNullOrEmpty(currentArn))
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    API.getInstance().addUserDevice(currentArn, "SNS");
                }
            });
    }

    public enum Type implements ServiceType {
        PUSH_TOKEN_UPLOADER_USER
    }
}
