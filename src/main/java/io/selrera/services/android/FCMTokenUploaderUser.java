/*
 * Registers this device's FCM token with the backend API for the logged-in user. It reacts to
 * token changes from the FCM service and to user changes from User, and it also uploads once
 * during initialize. Every path posts API.addUserDevice(token, "FCM") to the UI thread through
 * ThreadPools. The listed dependencies are FCM, API and User, whose static instances initialize
 * and the callbacks read directly.
 */
package io.selrera.services.android;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.messaging.RemoteMessage;

import io.selrera.core.service.Service2;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.User;
import io.selrera.services.java.ThreadPools;

import java.util.Map;
import java.util.Set;

public class FCMTokenUploaderUser implements Service2<FCMTokenUploaderUser> {

    public enum Type implements ServiceType {
        FCM_TOKEN_UPLOADER_USER
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.FCM_TOKEN_UPLOADER_USER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of(io.selrera.core.android.services.FCM.Type.FCM, API.Type.API, User.Type.USER);
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        // FCM stores listeners by getKey, so registering again under "FCMTokenUploaderUser"
        // replaces this listener instead of adding a second one.
        io.selrera.core.android.services.FCM.getInstance().addListener(new io.selrera.core.android.services.FCM.Listener() {
            @Override
            public void onTokenChanged(final String token) {
                // Skips the upload when nobody is logged in or the token is null or empty. If a
                // login comes later, the user listener below sends the token then.
                if (User.getInstance().loggedIn() && !Strings.isNullOrEmpty(token)) {
                    ThreadPools.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(token, "FCM");
                        }
                    });
                }
            }

            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {

            }

            @Override
            public String getKey() {
                return "FCMTokenUploaderUser";
            }
        });

        // A user change or update uploads the current token again without checking loggedIn; only
        // a null or empty token is skipped.
        User.getInstance().addListener(new User.UserListener() {
            @Override
            public void onUserChanged(String userUuid, String username, String firstName, String lastName, String fullName) {
                // Reads the token when the callback fires, so the latest refreshed token is sent
                // rather than one captured at registration.
                final String token = io.selrera.core.android.services.FCM.getInstance().getToken();
                if (!Strings.isNullOrEmpty(token)) {
                    ThreadPools.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(token, "FCM");
                        }
                    });
                }
            }

            @Override
            public void onUserUpdated(String userUuid, String username, String firstName, String lastName, String fullName) {
                final String token = io.selrera.core.android.services.FCM.getInstance().getToken();
                if (!Strings.isNullOrEmpty(token)) {
                    ThreadPools.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(token, "FCM");
                        }
                    });
                }
            }

            @Override
            public String getIdentifier() {
                return "FCMTokenUploaderUser";
            }

            @Override
            public void onLoggedOut() {

            }
        });

        // Handles a user who is already logged in with a token already present, since both
        // listeners above react only to later changes.
        final String token = io.selrera.core.android.services.FCM.getInstance().getToken();
        if (User.getInstance().loggedIn() && !Strings.isNullOrEmpty(token)) {
            ThreadPools.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    // The token is captured as final, so the value checked above is exactly the
                    // one uploaded on the UI thread.
                    API.getInstance().addUserDevice(token, "FCM");
                }
            });
        }
    }

    private static FCMTokenUploaderUser instance;

    public static FCMTokenUploaderUser getInstance() {
        return instance;
    }

    public static void setInstance(FCMTokenUploaderUser instance) {
        FCMTokenUploaderUser.instance = instance;
    }

}
