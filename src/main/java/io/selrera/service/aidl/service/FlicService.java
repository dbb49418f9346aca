/*
 * Runs as a foreground Android service and hands bound clients a set of Binder interfaces.
 * onCreate records the instance, creates the notification channel on Android O and later, and
 * posts startForeground through a main-thread Handler. onBind builds a stub for each subsystem and
 * returns one FlicServiceAidl binder. Its getButtons lists every stub, each tagged with its mirror
 * type string so the client can pick the right one. Both broadcast receivers start the service
 * with startForegroundService, so onCreate must always lead to startForeground.
 */
package io.selrera.service.aidl.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import io.selrera.ui.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.service.aidl.aidl.TypedBinder;
import io.selrera.service.aidl.remote.services.BTLogAidl;
import io.selrera.service.aidl.remote.EmptyAidl;
import io.selrera.service.aidl.remote.EventAidl;
import io.selrera.service.aidl.remote.FlicManagerAidl;
import io.selrera.service.aidl.remote.FlicServiceAidl;
import io.selrera.service.aidl.remote.GcmService;
import io.selrera.service.aidl.remote.GrabberService;
import io.selrera.service.aidl.remote.IApi;
import io.selrera.service.aidl.remote.IManager;
import io.selrera.service.aidl.remote.MixpanelAidl;
import io.selrera.service.aidl.remote.RemoteCache;
import io.selrera.service.aidl.remote.RemoteExecutor;
import io.selrera.service.aidl.remote.RemoteFcm;
import io.selrera.service.aidl.remote.ServiceHandle;
import io.selrera.service.aidl.remote.SpuAidl;
import io.selrera.service.android.mirrors.services.BTLogMirror;
import io.selrera.service.android.mirrors.services.FCMMirror;
import io.selrera.service.android.mirrors.services.GCMMirror;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.java.mirrors.services.MixpanelMirror;
import io.selrera.service.java.mirrors.services.SPUMirror;
import io.selrera.service.java.mirrors.services.StatisticsMirror;
import io.selrera.service.java.mirrors.services.SyncMirror;
import io.selrera.service.java.mirrors.services.UIMirror;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.mirrors.services.APIMirror;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.ManagerMirror;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlicService extends Service {

    private static final Logger logger = LoggerFactory.getLogger(FlicService.class);

    private static FlicService instance;

    /**
     * Created in onCreate, with or without a channel depending on the API level, and filled in
     * again by createNotification on each refresh.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    /**
     * On Android O and later the builder is created with this id, so it must name the channel
     * created in onCreate.
     */
    private final String channelId = "Notification_Channel_FlicService";

    private static final CharSequence channelName = "Flic Service";
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logs true when the Manager singleton has not been created yet in this process.
        logger.info("FlicService.onCreate: " + (Manager.getInstance() == null));
        instance = this;
        // Created in onCreate, which runs on the main thread, so the posts from
        // refreshNotification run on that thread.
        handler = new Handler();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = channelName.toString();
            // Low importance keeps the persistent notification silent while still giving the
            // foreground notification a channel.
            final int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription("Allows Flic to run in the background. App will show unexpected behavior if disabled.");

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            // Channels do not exist before Android O, so this builder is created without one.
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // A service started with startForegroundService has limited time to call startForeground,
        // so this is arranged from onCreate instead of waiting for a start command.
        refreshNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind creates a new set of stubs. None are stored on the service, and clients reach
        // them only through the getButtons list below.
        final IApi apiBinder = new ApiBinderStub();
        final RemoteCache cacheBinder = new CacheBinderService();
        final RemoteFcm fcmBinder = new FcmBinderStub();
        final GcmService gcmStub = new GcmStub();
        final GrabberService grabberStub = new GrabberStub();
        final IManager managerStub = new ManagerService();
        final FlicManagerAidl flicManagerStub = new FlicManagerStub();
        final RemoteExecutor executorStub = new ExecutorBinderStub();
        final MixpanelAidl mixpanelStub = new MixpanelService();
        final SpuAidl spuStub = new SpuService();
        final EventAidl statisticsStub = new NoopService();
        final EmptyAidl syncStub = new StubService();
        final io.selrera.service.aidl.remote.UserService userStub = new UserService();
        final ServiceHandle uiStub = new UiService();
        final BTLogAidl btLogStub = new BTLogBinderStub();

        return new FlicServiceAidl.Stub() {
            @Override
            public TypedBinder[] getButtons() throws RemoteException {
                // Fifteen entries, each pairing a mirror type string with a stub's binder. Clients
                // find an interface by that string, so adding a subsystem means creating its stub
                // above and adding its entry here.
                return new TypedBinder[]{
                        new TypedBinder(APIMirror.Type.API_MIRROR.toString(), apiBinder.asBinder()),
                        new TypedBinder(CacheMirror.Type.CACHE_MIRROR.toString(), cacheBinder.asBinder()),
                        new TypedBinder(FCMMirror.Type.FCM_MIRROR.toString(), fcmBinder.asBinder()),
                        new TypedBinder(GCMMirror.Type.GCM_MIRROR.toString(), gcmStub.asBinder()),
                        new TypedBinder(GrabberMirror.Type.GRABBER_MIRROR.toString(), grabberStub.asBinder()),
                        new TypedBinder(ManagerMirror.Type.MANAGER_MIRROR.toString(), managerStub.asBinder()),
                        new TypedBinder(FlicManagerMirror.Type.FLIC_MANAGER_MIRROR.toString(), flicManagerStub.asBinder()),
                        new TypedBinder(ExecutorMirror.Type.EXECUTOR_MIRROR.toString(), executorStub.asBinder()),
                        new TypedBinder(MixpanelMirror.Type.MIXPANEL_MIRROR.toString(), mixpanelStub.asBinder()),
                        new TypedBinder(SPUMirror.Type.SPU_MIRROR.toString(), spuStub.asBinder()),
                        new TypedBinder(StatisticsMirror.Type.STATISTICS_MIRROR.toString(), statisticsStub.asBinder()),
                        new TypedBinder(SyncMirror.Type.SYNC_MIRROR.toString(), syncStub.asBinder()),
                        new TypedBinder(UIMirror.Type.UI_MIRROR.toString(), uiStub.asBinder()),
                        new TypedBinder(UserMirror.Type.USER_MIRROR.toString(), userStub.asBinder()),
                        new TypedBinder(BTLogMirror.Type.BT_LOG.toString(), btLogStub.asBinder())
                };
            }
        }.asBinder();
    }

    private void createNotification() {
        // Tapping the notification opens the class returned by TaskInterface.
        final Intent resultIntent = new Intent(this, TaskInterface.getInstance().getTaskClass());
        resultIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent, so each rebuild gets a fresh one.
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Ongoing stops the user from swiping the notification away. The same builder is reused,
        // so each call overwrites these values before build.
        notificationBuilder
                .setContentTitle("Flic")
                .setTicker("Flic")
                .setContentText("Flic Service is running")
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(resultPendingIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_DEFAULT);

        notification = notificationBuilder.build();
    }

    /**
     * synchronized covers only the log and the post. The notification work itself always runs
     * later on the handler's thread.
     */
    private synchronized void refreshNotification() {
        logger.info("refresh notification");
        handler.post(() -> startForegroundNotification());
    }

    private void startForegroundNotification() {
        createNotification();
        // startForeground needs a non-zero id, and reusing the same id replaces the shown
        // notification instead of adding a second one.
        startForeground(101, notification);
    }

    public static class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The start request is handed to the Threads executor instead of being made directly
            // in onReceive.
            Threads.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    Intent service = new Intent(context, FlicService.class);
                    // startForegroundService obliges the service to call startForeground soon
                    // after starting, which onCreate arranges through refreshNotification.
                    ContextCompat.startForegroundService(context, service);
                }
            });
        }
    }

    public static class BootUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MODE_MULTI_PROCESS makes the preferences reload from disk, so a value written by
            // another process is seen.
            SharedPreferences prefs = Android.getInstance().getApplication().getSharedPreferences("settings", MODE_MULTI_PROCESS);
            // A missing auto_start value counts as enabled, so the service starts on boot before
            // the setting has ever been saved.
            boolean autoStart = prefs.getBoolean("auto_start", true);
            logger.info("BootUpReceiver onReceive: " + autoStart);
            // Start the service on boot only when auto start is enabled
            if (autoStart) {
                Intent startServiceIntent = new Intent(context, FlicService.class);
                ContextCompat.startForegroundService(context, startServiceIntent);
            }
        }
    }
}
