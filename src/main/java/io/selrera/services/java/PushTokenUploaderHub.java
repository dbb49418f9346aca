/*
 * Uploads this device's push ARN to the API as a hub device of kind "SNS". initialize registers a
 * push message with Push and a user listener with User, both under the identifier
 * "PushTokenUploaderHub". It then uploads once for a user who is already logged in. Each upload is
 * posted to the UI thread through ThreadPools and is skipped when the ARN is null or empty.
 */
package io.selrera.services.java;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Push;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public class PushTokenUploaderHub implements Service2<PushTokenUploaderHub> {
    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.PUSH_TOKEN_UPLOADER_HUB;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Push, API and User are listed so that all are initialized before initialize calls into them.
        return ImmutableSet.copyOf(new ServiceType[]{Push.Type.PUSH, API.Type.API, User.Type.USER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        Push.getInstance().register(new Push.PushMessage() {
            @Override
            public String getIdentifier() {
                return "PushTokenUploaderHub";
            }
        });

        User.getInstance().addListener(new User.UserListener() {
            @Override
            public String getIdentifier() {
                return "PushTokenUploaderHub";
            }

            @Override
            public void onUserChanged(String userId, String fullName, String email, String pictureSmall, String pictureLarge) {
                // The ARN is read when the event arrives, not captured at initialization, so the
                // value Push holds at that moment is sent.
                final String arn = Push.getInstance().getArn();
                // A null or empty ARN means nothing is uploaded; no retry is scheduled here.
                if (!Strings.isNullOrEmpty(arn))
                    ThreadPools.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread; the ARN was fixed by the final local before
                            // posting.
                            API.getInstance().addHubDevice(arn, "SNS");
                        }
                    });
            }

            @Override
            public void onUserUpdated(String userId, String fullName, String email, String pictureSmall, String pictureLarge) {
                // Same upload as onUserChanged, repeated when the user's details are updated.
                final String arn = Push.getInstance().getArn();
                if (!Strings.isNullOrEmpty(arn))
                    ThreadPools.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            API.getInstance().addHubDevice(arn, "SNS");
                        }
                    });
            }

            // Logging out does nothing here; the hub device is not removed.
            @Override
            public void onLoggedOut() {

            }
        });

        // The listener above reacts to events after this point; this check covers a session that
        // already exists when initialize runs, requiring both a logged-in user and a non-empty
        // ARN.
        final String currentArn = Push.getInstance().getArn();
        if (User.getInstance().loggedIn() && !Strings.isNullOrEmpty(currentArn))
            ThreadPools.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    API.getInstance().addHubDevice(currentArn, "SNS");
                }
            });
    }

    public enum Type implements ServiceType {
        PUSH_TOKEN_UPLOADER_HUB
    }
}
