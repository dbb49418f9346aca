/*
 * Stores the signed-in user's cookie, email and display name in default shared preferences, and
 * runs a task once the Flic service mirror reports onStop, binding the service first if the mirror
 * is not initialized. Callback gives no-op start, success and error hooks, so callers override
 * only the ones they need.
 */
package io.selrera.ui.ui.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ServiceMirror;
import io.selrera.ui.MirrorConnector;

import java.util.Objects;

public class ActivityUtils {
    public static int[] supportedVersions = new int[]{1, 2, 3, 4, 5, 6};

    /**
     * Writes only when the stored email or name is missing or the stored cookie differs from the
     * given one, so repeated calls with the same cookie leave existing values untouched.
     */
    public static void saveUserInfo(BaseActivity activity, String cookie, UserMirror.UserInfo userInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getString("prefs_key_user_email", null) == null || prefs.getString("prefs_key_user_name", null) == null || !Objects.equals(prefs.getString("prefs_key_user_cookie", null), cookie)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("prefs_key_user_cookie", cookie);
            editor.putString("prefs_key_user_email", userInfo.email);
            // A null or blank last name, or "unknown" after trimming, becomes empty. For example,
            // firstName "Ana" with lastName " unknown " stores "Ana " with a trailing space.
            String lastname = userInfo.lastName != null && !userInfo.lastName.trim().equals("") && !userInfo.lastName.trim().equals("unknown") ? userInfo.lastName.trim() : "";
            editor.putString("prefs_key_user_name", userInfo.firstName + " " + lastname);
            // apply() commits the edit to memory at once and writes it to disk in the background.
            editor.apply();
        }
    }

    public static void runWhenFlicServiceReady(final Runnable runnable) {
        // Registered under a fixed key. The task runs only from onStop, which also removes the
        // listener, so it runs once per registration.
        FlicServiceMirror.getInstance().addListener("HubConnectionStatusListener", new ServiceMirror.Lifecycle() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                FlicServiceMirror.getInstance().removeListener("HubConnectionStatusListener");
                runnable.run();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        // When the mirror is already initialized, no bind is requested and the task still waits
        // for the next onStop.
        if (!FlicServiceMirror.getInstance().isInitialized()) {
            MirrorConnector.getInstance().bindFlicService();
        }
    }

    public static class Callback {
        public void onStart(){}
        public void onSuccess(){}
        public void onError(String msg){}
    }
}
