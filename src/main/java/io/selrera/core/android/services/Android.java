/*
 * Declares the abstract Android platform service, kept in one static instance that stays null
 * until setInstance stores it. Subclasses supply the Application, a Handler, two notification
 * builders and the scheduling of ServiceTask runnables. getServiceType always reports
 * Type.ANDROID.
 */
package io.selrera.core.android.services;

import android.app.Application;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import io.selrera.core.service.Service2;

public abstract class Android implements Service2<Android> {
    private static Android instance = null;

    public static Android getInstance() {
        return instance;
    }

    public static void setInstance(Android instance) {
        Android.instance = instance;
    }

    public abstract NotificationCompat.Builder getWorkerCallback();

    public abstract NotificationCompat.Builder getMainCallback();

    @Override
    public ServiceType getServiceType() {
        return Type.ANDROID;
    }

    public abstract void post(ServiceTask serviceTask);

    /**
     * Same as post but with a wait; delayMs is given in milliseconds.
     */
    public abstract void postDelayed(ServiceTask serviceTask, long delayMs);

    public abstract Application getApplication();

    public abstract Handler getHandler();

    public enum Type implements ServiceType {
        ANDROID
    }

    /**
     * ServiceTask only re-declares run as abstract, so each task must supply its own body.
     */
    public abstract static class ServiceTask implements Runnable {
        @Override
        public abstract void run();
    }
}
