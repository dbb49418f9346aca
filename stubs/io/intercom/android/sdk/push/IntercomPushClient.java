// Stand-in for the Intercom Android SDK's IntercomPushClient (see ../Intercom.java). A push counts as Intercom's when its data names Intercom as the receiver.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntercomPushClient {
    private static final Logger logger = LoggerFactory.getLogger(IntercomPushClient.class);
    public void sendTokenToIntercom(Application application, String token) {
        logger.info("Intercom push token " + token);
    }

    public boolean isIntercomPush(Bundle data) {
        return data != null && "intercom".equals(data.getString("receiver"));
    }

    public void handlePush(Application application, Bundle data) {
        logger.info("Intercom push: " + data.getString("message"));
    }
}
