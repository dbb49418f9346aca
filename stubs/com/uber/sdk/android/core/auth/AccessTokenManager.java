// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.uber.sdk.android.core.auth;

import android.content.Context;

public class AccessTokenManager {
    private final Context context;

    public AccessTokenManager(Context context) {
        this.context = context;
    }
}
