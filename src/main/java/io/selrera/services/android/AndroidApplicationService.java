package io.selrera.services.android;

import android.app.Application;

/**
 * The Android service of a process: AndroidNotifications bound to the process's Application,
 * which the Application hands in when it sets this as Android's instance.
 */
public class AndroidApplicationService extends AndroidNotifications {
    private final Application application;

    public AndroidApplicationService(Application application) {
        this.application = application;
    }

    @Override
    public Application getApplication() {
        return application;
    }
}
