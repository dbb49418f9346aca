/*
 * Base Android platform service that runs tasks on the main thread and supplies notification
 * builders. The constructor creates a Handler bound to the main Looper, and post and postDelayed
 * hand tasks to it, so they run on the UI thread whatever thread calls them. getWorkerCallback
 * builds a helper for an action channel and getMainCallback one for an error channel. Each helper
 * registers a low-importance channel on Android 8.0 and newer and returns a
 * NotificationCompat.Builder tied to it. Both read the application from Android.getInstance, which
 * must be set before either builder is requested.
 */
package io.selrera.services.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public abstract class AndroidNotifications extends Android {
    private Handler handler;

    public AndroidNotifications() {
        // Binding to the main Looper rather than the calling thread's lets this service be created
        // from any thread, including one without a Looper.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void post(ServiceTask task) {
        handler.post(task);
    }

    @Override
    public void postDelayed(Android.ServiceTask task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    @Override
    public NotificationCompat.Builder getWorkerCallback() {
        // A new ActionChannel is built on each call, so the lazy cache in getChannel lasts only
        // for this call. Every caller gets a fresh builder, and the channel is registered again
        // each time.
        final ActionChannel ac = new ActionChannel();
        return ac.getChannel();
    }

    @Override
    public NotificationCompat.Builder getMainCallback() {
        final ErrorChannel errorChannel = new ErrorChannel();
        return errorChannel.getChannel();
    }

    private static class ActionChannel {
        private NotificationCompat.Builder channel;

        private final String channelId = "Notification_Channel_Action";
        final private CharSequence channelName = "Flic Actions";
        final private String channelDescription = "Some Actions provide information via notifications.";

        /**
         * Notification channels exist only from API 26 (O). Below that the builder is made with
         * the context alone and no channel id.
         */
        void initialize() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(channelDescription);
                ((NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
                channel = new NotificationCompat.Builder(Android.getInstance().getApplication().getApplicationContext(), channelId);
                channel.setChannelId(channelId);
            } else {
                channel = new NotificationCompat.Builder(Android.getInstance().getApplication().getApplicationContext());
            }
        }

        /**
         * initialize runs only while no builder exists, so within one ActionChannel the channel is
         * registered at most once.
         */
        NotificationCompat.Builder getChannel() {
            if (channel == null)
                initialize();
            return channel;
        }
    }
    private static class ErrorChannel {
        private NotificationCompat.Builder channel;

        private final String channelId = "Notification_Channel_Error";
        final private CharSequence channelName = "Flic Errors";
        final private String channelDescription = "Notify errors such as when executing actions.";

        /**
         * Same steps as ActionChannel.initialize, with the error channel's id, name and
         * description. Both channels use low importance.
         */
        void initialize() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(channelDescription);
                ((NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
                channel = new NotificationCompat.Builder(Android.getInstance().getApplication().getApplicationContext(), channelId);
                channel.setChannelId(channelId);
            } else {
                channel = new NotificationCompat.Builder(Android.getInstance().getApplication().getApplicationContext());
            }
        }

        NotificationCompat.Builder getChannel() {
            if (channel == null)
                initialize();
            return channel;
        }
    }
    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }
}
