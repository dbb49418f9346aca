/*
 * Uploads this device's GCM token to the backend API whenever there is a logged-in user and a
 * non-empty token. Three triggers lead to the same call: a token change from the GCM service, a
 * user change or update from User, and a single check at the end of initialize. Each one posts
 * API.addUserDevice(token, "GCM") through Threads.postToUi. The dependencies listed are GCM, API
 * and User, whose static instances are read directly.
 */
package io.selrera.services.android;

import android.os.Bundle;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;

import java.util.Map;
import java.util.Set;

public class GCMTokenUploaderUser implements Service2<GCMTokenUploaderUser> {

    public enum Type implements ServiceType {
        GCM_TOKEN_UPLOADER_USER
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.GCM_TOKEN_UPLOADER_USER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of(io.selrera.core.android.services.GCM.Type.GCM, API.Type.API, User.Type.USER);
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        // GCM keeps listeners in a map by getKey, so registering under the same key again replaces
        // this listener instead of duplicating it.
        io.selrera.core.android.services.GCM.getInstance().addListener(new io.selrera.core.android.services.GCM.Listener() {
            @Override
            public void onTokenChanged(final String token) {
                // Requires both a login and a non-empty token. A token that arrives while logged
                // out is picked up by the user listener once someone logs in.
                if (User.getInstance().loggedIn() && !Strings.isNullOrEmpty(token)) {
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(token, "GCM");
                        }
                    });
                }
            }

            @Override
            public void onMessageReceived(String from, Bundle data) {

            }

            @Override
            public String getKey() {
                return "GCMTokenUploaderUser";
            }
        });

        // User callbacks do not check loggedIn; they upload whenever the GCM service already holds
        // a non-null, non-empty token.
        User.getInstance().addListener(new User.UserListener() {
            @Override
            public void onUserChanged(String userUuid, String username, String firstName, String lastName, String fullName) {
                // The token is read at callback time, so the most recently stored token is sent.
                final String token = io.selrera.core.android.services.GCM.getInstance().getToken();
                if (!Strings.isNullOrEmpty(token)) {
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(token, "GCM");
                        }
                    });
                }
            }

            @Override
            public void onUserUpdated(String userUuid, String username, String firstName, String lastName, String fullName) {
                final String token = io.selrera.core.android.services.GCM.getInstance().getToken();
                if (!Strings.isNullOrEmpty(token)) {
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addUserDevice(token, "GCM");
                        }
                    });
                }
            }

            @Override
            public String getIdentifier() {
                return "GCMTokenUploaderUser";
            }

            // Logout does nothing here; no device entry is removed from the API.
            @Override
            public void onLoggedOut() {

            }
        });

        // Covers a user who was already logged in and a token that was already fetched before
        // initialize, since the listeners above fire only on later events.
        final String token = io.selrera.core.android.services.GCM.getInstance().getToken();
        if (User.getInstance().loggedIn() && !Strings.isNullOrEmpty(token)) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    // Uses the final token captured above, so the value checked is the value
                    // uploaded.
                    API.getInstance().addUserDevice(token, "GCM");
                }
            });
        }
    }

    private static GCMTokenUploaderUser instance;

    public static GCMTokenUploaderUser getInstance() {
        return instance;
    }

    public static void setInstance(GCMTokenUploaderUser instance) {
        GCMTokenUploaderUser.instance = instance;
    }

}
