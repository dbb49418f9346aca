// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
// With no Uber service to sign in to, login reports an error to its callback.
package com.uber.sdk.android.core.auth;

import android.app.Activity;
import android.content.Intent;

public class LoginManager {
    private final AccessTokenManager accessTokenManager;
    private final LoginCallback callback;

    public LoginManager(AccessTokenManager accessTokenManager, LoginCallback callback) {
        this.accessTokenManager = accessTokenManager;
        this.callback = callback;
    }

    public void login(Activity activity) {
        callback.onLoginError(AuthenticationError.UNAVAILABLE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
