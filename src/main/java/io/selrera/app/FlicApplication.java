/*
 * Boots the app's process. onCreate builds every service object and registers each as the static
 * instance of its base type. Each one passed to add also goes into a list that
 * ServiceStarter.initializeServices receives once, at the end. Constructors read instances set
 * earlier, so the order of the setInstance calls is the dependency order. The two static factory
 * methods give the Executor every action and provider executer, keyed by the type each one
 * reports. A lifecycle callback binds FlicService through MirrorConnector the first time any
 * activity is created.
 */
package io.selrera.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.selrera.actions.android.actions.AndroidTVActionExecuter;
import io.selrera.actions.android.actions.BrirotoActionExecuter;
import io.selrera.actions.android.actions.BrowserCleanActionExecuter;
import io.selrera.actions.android.actions.BuzzerActionExecuter;
import io.selrera.actions.android.actions.ConnectBluetoothActionExecuter;
import io.selrera.actions.android.actions.ConnectNetworkActionExecuter;
import io.selrera.actions.android.actions.DeadMansGripActionExecuter;
import io.selrera.actions.android.actions.DeezerMusicActionExecuter;
import io.selrera.actions.android.actions.EggClockActionExecuter;
import io.selrera.actions.android.actions.ExecuteTaskActionExecuter;
import io.selrera.actions.android.actions.FakeCallActionExecuter;
import io.selrera.actions.android.actions.FindMyPhoneActionExecuter;
import io.selrera.actions.android.actions.FlappyFlicLinkActionExecuter;
import io.selrera.actions.android.actions.FlashLightActionExecuter;
import io.selrera.actions.android.actions.FlicCounterLinkActionExecuter;
import io.selrera.actions.android.actions.FlicFlyerLinkActionExecuter;
import io.selrera.actions.android.actions.HangUpActionExecuter;
import io.selrera.actions.android.actions.HotspotActionExecuter;
import io.selrera.actions.android.actions.HovdingActionExecuter;
import io.selrera.actions.android.actions.JawboneActionExecuter;
import io.selrera.actions.android.actions.LaunchApplicationActionExecuter;
import io.selrera.actions.android.actions.LaunchShortcutActionExecuter;
import io.selrera.actions.android.actions.MuteMicrophoneActionExecuter;
import io.selrera.actions.android.actions.NavigateActionExecuter;
import io.selrera.actions.android.actions.NavigateMusicActionExecuter;
import io.selrera.actions.android.actions.OpenInternetBrowserActionExecuter;
import io.selrera.actions.android.actions.PhoneCallActionExecuter;
import io.selrera.actions.android.actions.PlayFartSoundActionExecuter;
import io.selrera.actions.android.actions.PlaySoundActionExecuter;
import io.selrera.actions.android.actions.PomodoroActionExecuter;
import io.selrera.actions.android.actions.PresetMessageActionExecuter;
import io.selrera.actions.android.actions.PublicTransportDeparturesActionExecuter;
import io.selrera.actions.android.actions.ReadTextMessageActionExecuter;
import io.selrera.actions.android.actions.RecordAudioActionExecuter;
import io.selrera.actions.android.actions.RunkeeperActionExecuter;
import io.selrera.actions.android.actions.ScreenLockActionExecuter;
import io.selrera.actions.android.actions.SendEmailActionExecutor;
import io.selrera.actions.android.actions.SendGmailActionExecuter;
import io.selrera.actions.android.actions.SendIntentActionExecuter;
import io.selrera.actions.android.actions.SendLocationSMSActionExecuter;
import io.selrera.actions.android.actions.SendSMSActionExecuter;
import io.selrera.actions.android.actions.ShazamActionExecuter;
import io.selrera.actions.android.actions.SkypeActionExecuter;
import io.selrera.actions.android.actions.SpeechRecognitionActionExecuter;
import io.selrera.actions.android.actions.SpotifyActionExecuter;
import io.selrera.actions.android.actions.StravaActionExecuter;
import io.selrera.actions.android.actions.SystemControlActionExecuter;
import io.selrera.actions.android.actions.TaskKillerActionExecuter;
import io.selrera.actions.android.actions.TextToSpeakActionExecuter;
import io.selrera.actions.android.actions.TimelyActionExecuter;
import io.selrera.actions.android.actions.UberActionExecuter;
import io.selrera.actions.android.actions.UnifiedRemoteActionExecuter;
import io.selrera.actions.android.actions.VibrateActionExecuter;
import io.selrera.actions.android.actions.VolumeControlActionExecuter;
import io.selrera.actions.android.actions.WakeUpActionExecuter;
import io.selrera.actions.android.actions.WazeActionExecuter;
import io.selrera.actions.android.actions.YoutubeActionExecutor;
import io.selrera.actions.android.providers.AdminProviderExecuter;
import io.selrera.actions.android.providers.AlarmProviderExecuter;
import io.selrera.actions.android.providers.AndroidTVProviderExecuter;
import io.selrera.actions.android.providers.BrirotoProviderExecuter;
import io.selrera.actions.android.providers.JawboneProviderExecuter;
import io.selrera.actions.android.providers.RunkeeperProviderExecuter;
import io.selrera.actions.android.providers.ShazamProviderExecuter;
import io.selrera.actions.android.providers.SkypeProviderExecuter;
import io.selrera.actions.android.providers.SpotifyProviderExecuter;
import io.selrera.actions.android.providers.StravaProviderExecuter;
import io.selrera.actions.android.providers.TaskerProviderExecuter;
import io.selrera.actions.android.providers.UberProviderExecuter;
import io.selrera.actions.android.providers.UnifiedRemoteProviderExecuter;
import io.selrera.actions.android.providers.WazeProviderExecuter;
import io.selrera.actions.java.actions.AppleTVActionExecuter;
import io.selrera.actions.java.actions.BoseActionExecuter;
import io.selrera.actions.java.actions.ChangeConfigActionExecuter;
import io.selrera.actions.java.actions.ChromeCastActionExecuter;
import io.selrera.actions.java.actions.CountPressesActionExecuter;
import io.selrera.actions.java.actions.EcobeeActionExecuter;
import io.selrera.actions.java.actions.EonActionExecuter;
import io.selrera.actions.java.actions.FlicControlActionExecuter;
import io.selrera.actions.java.actions.FlowActionExecuterUser;
import io.selrera.actions.java.actions.HarmonyActionExecuter;
import io.selrera.actions.java.actions.HomeConnectActionExecuter;
import io.selrera.actions.java.actions.IFTTTActionExecuter;
import io.selrera.actions.java.actions.IKEATradfriActionExecuter;
import io.selrera.actions.java.actions.IRActionExecuter;
import io.selrera.actions.java.actions.InternetRequestActionExecuter;
import io.selrera.actions.java.actions.LifxActionExecuter;
import io.selrera.actions.java.actions.LifxLanActionExecuter;
import io.selrera.actions.java.actions.LightifyActionExecuter;
import io.selrera.actions.java.actions.PhilipsHueActionExecuter;
import io.selrera.actions.java.actions.SamsungMultiroomActionExecuter;
import io.selrera.actions.java.actions.SlackActionExecuter;
import io.selrera.actions.java.actions.SmartThingsActionExecuter;
import io.selrera.actions.java.actions.SonosActionExecuter;
import io.selrera.actions.java.actions.SpotifyWebConnectActionExecuter;
import io.selrera.actions.java.actions.TelldusActionExecuter;
import io.selrera.actions.java.actions.TweetActionExecuter;
import io.selrera.actions.java.actions.VLCActionExecuter;
import io.selrera.actions.java.actions.WakeOnLanActionExecuter;
import io.selrera.actions.java.actions.WeMoActionExecuter;
import io.selrera.actions.java.actions.WebOSActionExecuter;
import io.selrera.actions.java.actions.WinkActionExecuter;
import io.selrera.actions.java.actions.YoActionExecuter;
import io.selrera.actions.java.actions.ZapierActionExecuterUser;
import io.selrera.actions.java.providers.AppleTVProviderExecuter;
import io.selrera.actions.java.providers.BoseProviderExecuter;
import io.selrera.actions.java.providers.ChromeCastProviderExecuter;
import io.selrera.actions.java.providers.ConfigProviderExecuter;
import io.selrera.actions.java.providers.EcobeeProviderExecuter;
import io.selrera.actions.java.providers.EonProviderExecuter;
import io.selrera.actions.java.providers.GoogleProviderExecuter;
import io.selrera.actions.java.providers.HarmonyProviderExecuter;
import io.selrera.actions.java.providers.HomeConnectProviderExecuter;
import io.selrera.actions.java.providers.IFTTTProviderExecuterUser;
import io.selrera.actions.java.providers.IKEATradfriProviderExecuter;
import io.selrera.actions.java.providers.IRProviderExecuter;
import io.selrera.actions.java.providers.LifxLanProviderExecuter;
import io.selrera.actions.java.providers.LifxProviderExecuter;
import io.selrera.actions.java.providers.LightifyProviderExecuter;
import io.selrera.actions.java.providers.PhilipsHueProviderExecuter;
import io.selrera.actions.java.providers.SamsungMultiroomProviderExecuter;
import io.selrera.actions.java.providers.SlackProviderExecuter;
import io.selrera.actions.java.providers.SmartThingsProviderExecuter;
import io.selrera.actions.java.providers.SonosProviderExecuter;
import io.selrera.actions.java.providers.SpotifyWebConnectProviderExecuter;
import io.selrera.actions.java.providers.TelldusProviderExecuter;
import io.selrera.actions.java.providers.TimelyProviderExecuter;
import io.selrera.actions.java.providers.TrafiklabProviderExecuter;
import io.selrera.actions.java.providers.TwitterProviderExecuter;
import io.selrera.actions.java.providers.VLCProviderExecuter;
import io.selrera.actions.java.providers.WeMoProviderExecuter;
import io.selrera.actions.java.providers.WebOSProviderExecuter;
import io.selrera.actions.java.providers.WinkProviderExecuter;
import io.selrera.actions.java.providers.YoProviderExecuter;
import io.selrera.app.services.ActionRules;
import io.selrera.app.services.NotificationService;
import io.selrera.app.services.RemoteConfig;
import io.selrera.ble.BleLinkManager;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.BTLog;
import io.selrera.core.android.services.Bluetooth;
import io.selrera.core.android.services.Grabber;
import io.selrera.core.android.services.MixpanelPush;
import io.selrera.core.android.services.Sensors;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.android.services.VolumeKeys;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.statistics.EventFiller;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.OldDBMigration;
import io.selrera.core.java.services.Permissions;
import io.selrera.core.java.services.Push;
import io.selrera.core.java.services.ServiceStarter;
import io.selrera.core.java.services.Sync;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.UI;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.java.services.User;
import io.selrera.core.java.services.Executor.Provider;
import io.selrera.core.service.Service2;
import io.selrera.service.android.mirrors.services.BTLogMirror;
import io.selrera.service.android.mirrors.services.FCMMirror;
import io.selrera.service.android.mirrors.services.GCMMirror;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.java.mirrors.services.MixpanelMirror;
import io.selrera.service.java.mirrors.services.SPUMirror;
import io.selrera.service.java.mirrors.services.SyncMirror;
import io.selrera.service.java.mirrors.services.UIMirror;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.jidl.mirrors.services.ClockMirror;
import io.selrera.service.jidl.mirrors.services.ConfigMirror;
import io.selrera.service.jidl.mirrors.services.EthernetMirror;
import io.selrera.service.jidl.mirrors.services.FirmwareMirror;
import io.selrera.service.jidl.mirrors.services.LinkUserHubMirror;
import io.selrera.service.jidl.mirrors.services.UpdateMirror;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;
import io.selrera.service.mirrors.services.APIMirror;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.mirrors.services.NetworkMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.services.android.AndroidApplicationService;
import io.selrera.services.android.AndroidBluetooth;
import io.selrera.services.android.AndroidDatabase;
import io.selrera.services.android.AndroidDbMigration;
import io.selrera.services.android.AndroidFlicManager;
import io.selrera.services.android.AndroidGrabber;
import io.selrera.services.android.AndroidGps;
import io.selrera.services.android.AndroidIpReceiver;
import io.selrera.services.android.BugReportLog;
import io.selrera.services.android.FCM;
import io.selrera.services.android.FCMTokenUploaderUser;
import io.selrera.services.android.FcmPushProvider;
import io.selrera.services.android.FlicBatteryChecker;
import io.selrera.services.android.GCM;
import io.selrera.services.android.GCMTokenUploaderUser;
import io.selrera.services.android.MixpanelAnalytics;
import io.selrera.services.android.MixpanelPushProvider;
import io.selrera.services.android.Notification;
import io.selrera.services.android.PermissionsChecker;
import io.selrera.services.android.Phone;
import io.selrera.services.android.SMS;
import io.selrera.services.android.SensorsExecutorConnector;
import io.selrera.services.android.UriBuilderImpl;
import io.selrera.services.android.WiFi;
import io.selrera.services.java.AppEventFiller;
import io.selrera.services.java.ExecutedEventsTracker;
import io.selrera.services.java.Executor;
import io.selrera.services.java.ExecutorPersister;
import io.selrera.services.java.FlicManagerPersister;
import io.selrera.services.java.HttpApiClient;
import io.selrera.services.java.IPReceiver;
import io.selrera.services.java.LocalManager;
import io.selrera.services.java.ManagerExecutorConnector;
import io.selrera.services.java.ManagerFlicManagerConnector;
import io.selrera.services.java.ManagerPersister;
import io.selrera.services.java.MixpanelActionExecutedEvents;
import io.selrera.services.java.MixpanelButtonsPropertyUser;
import io.selrera.services.java.MixpanelLoginEvents;
import io.selrera.services.java.MixpanelSignupEvents;
import io.selrera.services.java.MixpanelUserProperties;
import io.selrera.services.java.ProviderRefreshService;
import io.selrera.services.java.PushTokenUploaderUser;
import io.selrera.services.java.ServerSync;
import io.selrera.services.java.SessionUser;
import io.selrera.services.java.Statistics;
import io.selrera.services.java.ThreadPools;
import io.selrera.services.java.UserFlicManagerConnector;
import io.selrera.services.java.UserPersister;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.actions.CameraActionExecuter;
import io.selrera.ui.services.BleService;
import io.selrera.ui.services.Countries;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.services.HubsPersister;
import io.selrera.ui.services.Intercom;
import io.selrera.ui.services.UiService;
import io.selrera.ui.services.UpdateAndStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start: creates the services of the app, makes each the instance of its abstract base and
 * starts them in dependency order. Keys and addresses come from res/values/app.xml.
 */
public class FlicApplication extends Application {
    /**
     * Filled only by add, so it holds services in the exact order onCreate created them. Objects
     * built without add, namely BleLinkManager, UiService and MirrorConnector, never enter it.
     */
    private final List<Service2<?>> services = new ArrayList<>();

    /**
     * Android calls this once per process, before any activity, service or receiver object is
     * created, so every instance set here is ready before the first screen opens.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Read by the event filler and by executers that behave otherwise on the hub.
        System.setProperty("flic.application.vendor", "android");
        // These are JVM-wide system properties, set before any service is built, so a constructor
        // that reads them already sees the device's values. RELEASE is the user-visible Android
        // version string; MODEL and MANUFACTURER come from the device build.
        System.setProperty("flic.application.os.version", Build.VERSION.RELEASE);
        System.setProperty("flic.application.model", Build.MODEL);
        System.setProperty("flic.application.manufacturer", Build.MANUFACTURER);
        // VolumeKeys, WiFi and FlicBatteryChecker read Android in their constructors.
        Android.setInstance(add(new AndroidApplicationService(this)));
        // Each setInstance runs right after its object is built, so any constructor further down
        // can reach this thread pool service through Threads.
        Threads.setInstance(add(new ThreadPools()));
        // Bluetooth is registered right after threads and before storage, so it is already set
        // when the database, migration and button manager below are built.
        Bluetooth.setInstance(add(new AndroidBluetooth()));
        DB.setInstance(add(new AndroidDatabase()));
        // Order here is database, then old-database migration, then Flyway. This also fixes where
        // each sits in the list handed to initializeServices.
        OldDBMigration.setInstance(add(new AndroidDbMigration()));
        // Flyway is registered as its own type, with no separate implementation class, right after
        // the migration service.
        Flyway.setInstance(add(new Flyway()));
        // The app id and token are read from string resources at this point, which works because
        // the Application context is attached before onCreate runs. The core FlicManager base is
        // not imported, so it is written in full.
        io.selrera.core.java.services.FlicManager.setInstance(add(new AndroidFlicManager(getString(R.string.flic_app_id), getString(R.string.flic_app_token))));
        // AndroidGps fills GPS, one of the core.java bases, like Manager, API and User further
        // down.
        GPS.setInstance(add(new AndroidGps()));
        // BugReportLog is the object behind BTLog; BTLogMirror, set later, is a separate object.
        BTLog.setInstance(add(new BugReportLog()));
        // Written in full because the simple name FCM in this file means the imported
        // io.selrera.services.android.FCM implementation, not this base.
        io.selrera.core.android.services.FCM.setInstance(add(new FCM()));
        // Same name clash as FCM above. This GCM implementation is the only push service here that
        // takes a sender id from resources.
        io.selrera.core.android.services.GCM.setInstance(add(new GCM(getString(R.string.gcm_sender_id))));
        // Push is filled by FcmPushProvider, so the general push slot uses the FCM side even
        // though a GCM service is also registered.
        Push.setInstance(add(new FcmPushProvider()));
        // The same mixpanel_token resource feeds both this push provider and the analytics service
        // on the next line.
        MixpanelPush.setInstance(add(new MixpanelPushProvider(getString(R.string.mixpanel_token))));
        // Analytics and Mixpanel push share one token but are separate objects in separate slots.
        Mixpanel.setInstance(add(new MixpanelAnalytics(getString(R.string.mixpanel_token))));
        Permissions.setInstance(add(new PermissionsChecker()));
        URIBuilder.setInstance(add(new UriBuilderImpl()));
        // UI, Sensors and VolumeKeys are each registered as their own type, with no separate
        // implementation class.
        UI.setInstance(add(new UI()));
        Sensors.setInstance(add(new Sensors()));
        VolumeKeys.setInstance(add(new VolumeKeys()));

        // LocalManager fills the Manager slot. The persisters and connectors further down that
        // work with Manager are all built after this line.
        Manager.setInstance(add(new LocalManager()));
        // AndroidGrabber fills Grabber; GrabberMirror, set later among the mirrors, is a separate
        // entry that the screens call.
        Grabber.setInstance(add(new AndroidGrabber()));
        // Host name and credentials are string resources and the port is an integer resource. All
        // four are read once here and passed to the client's constructor.
        API.setInstance(add(new HttpApiClient(getString(R.string.api_app_id), getString(R.string.api_app_secret),
                getString(R.string.api_hostname), getResources().getInteger(R.integer.api_port))));
        // The session user comes after API and Manager, so both are already set when it is built.
        User.setInstance(add(new SessionUser()));
        // ServerSync is set after User and API, so both are in place when it is built and when the
        // executers on the next lines are made.
        Sync.setInstance(add(new ServerSync()));
        // Executers read the services above when they are made.
        io.selrera.core.java.services.Executor.setInstance(add(new Executor(actionExecuters(), providerExecuters())));
        // Statistics reads the Executor when it is made.
        io.selrera.core.java.services.Statistics.setInstance(add(new Statistics()));
        // Java evaluates actionExecuters and providerExecuters before the Executor constructor
        // runs, so every executer was created after Sync was set. The Executor and Statistics
        // lines use full names because their simple names are taken by the imported
        // io.selrera.services.java implementations.
        EventFiller.setInstance(add(new AppEventFiller()));
        // MixpanelActionExecutedEvents is the slot and ExecutedEventsTracker the object, unlike
        // the Mixpanel event services further down, which fill their own type.
        MixpanelActionExecutedEvents.setInstance(add(new ExecutedEventsTracker()));
        IPReceiver.setInstance(add(new AndroidIpReceiver()));
        // RemoteConfig is registered as its own class from app.services, just before the
        // ActionRules service from the same package.
        RemoteConfig.setInstance(add(new RemoteConfig()));
        // SPU is never imported, so its full name is needed. ActionRules fills it, and SPUMirror
        // later is a separate object.
        io.selrera.core.java.services.SPU.setInstance(add(new ActionRules()));
        // NotificationService fills Notify; the Notification service registered further down is a
        // different object.
        Notify.setInstance(add(new NotificationService()));

        // All four persisters are built after Executor, the button manager, Manager and User are
        // set, and they sit together before any connector.
        ExecutorPersister.setInstance(add(new ExecutorPersister()));
        // FlicManagerPersister follows the executor persister and precedes the Manager and User
        // persisters in the list.
        FlicManagerPersister.setInstance(add(new FlicManagerPersister()));
        ManagerPersister.setInstance(add(new ManagerPersister()));
        UserPersister.setInstance(add(new UserPersister()));
        // Each connector is built after both services its name joins, here Manager and Executor,
        // so both instances are set by then.
        ManagerExecutorConnector.setInstance(add(new ManagerExecutorConnector()));
        ManagerFlicManagerConnector.setInstance(add(new ManagerFlicManagerConnector()));
        // UserFlicManagerConnector is last of the three connectors; User and the button manager
        // were set well before it.
        UserFlicManagerConnector.setInstance(add(new UserFlicManagerConnector()));
        // The Mixpanel button, login, signup and user-property services all come after Mixpanel,
        // User and Manager are set.
        MixpanelButtonsPropertyUser.setInstance(add(new MixpanelButtonsPropertyUser()));
        MixpanelLoginEvents.setInstance(add(new MixpanelLoginEvents()));
        MixpanelSignupEvents.setInstance(add(new MixpanelSignupEvents()));
        MixpanelUserProperties.setInstance(add(new MixpanelUserProperties()));
        // The three token uploaders, this one and the two after ProviderRefreshService, are all
        // built after Push, FCM, GCM and User are set.
        PushTokenUploaderUser.setInstance(add(new PushTokenUploaderUser()));
        // ProviderRefreshService comes after the Executor, which holds the provider executers, and
        // sits between the push uploader and the FCM and GCM uploaders.
        ProviderRefreshService.setInstance(add(new ProviderRefreshService()));
        FCMTokenUploaderUser.setInstance(add(new FCMTokenUploaderUser()));
        GCMTokenUploaderUser.setInstance(add(new GCMTokenUploaderUser()));
        // Notification, Phone and SMS are Android-side services that fill their own type.
        Notification.setInstance(add(new Notification()));
        Phone.setInstance(add(new Phone()));
        SMS.setInstance(add(new SMS()));
        // Built after Sensors and Executor, the two services its name connects.
        SensorsExecutorConnector.setInstance(add(new SensorsExecutorConnector()));
        // WiFi is added but never set as an instance, so it can be reached only through the
        // services list handed to initializeServices.
        add(new WiFi());
        // Its constructor starts the battery checks, so it comes after Threads and the button manager.
        FlicBatteryChecker.setInstance(add(new FlicBatteryChecker()));

        // The screens' side: the hub link, the UI services and the connector that binds FlicService for the screens.
        BleLinkManager.setInstance(new BleLinkManager(this, new Handler(Looper.getMainLooper())));
        // Like BleLinkManager just above, UiService is set but not added, so it stays out of
        // initializeServices. BleLinkManager's Handler is bound to the main looper, so anything it
        // posts runs on the main thread.
        UiService.setInstance(new UiService());
        // The implementation is written in full because the simple name TaskInterface is taken by
        // the imported core base it fills.
        TaskInterface.setInstance(add(new io.selrera.ui.services.TaskInterface()));
        Hubs.setInstance(add(new Hubs()));
        // HubsPersister comes right after Hubs, so Hubs is set when the persister is built.
        HubsPersister.setInstance(add(new HubsPersister()));
        // Countries, BleService, UpdateAndStorage and Intercom fill their own types and, unlike
        // UiService, are in the list passed to initializeServices.
        Countries.setInstance(add(new Countries()));
        BleService.setInstance(add(new BleService()));
        UpdateAndStorage.setInstance(add(new UpdateAndStorage()));
        Intercom.setInstance(add(new Intercom()));
        // The mirrors that the screens call; MirrorConnector sets their backends once FlicService (or a hub) is bound.
        BTLogMirror.setInstance(add(new BTLogMirror()));
        // Each mirror is added, so each is in the list initializeServices receives, and each is
        // set before MirrorConnector is built at the end of the block.
        FCMMirror.setInstance(add(new FCMMirror()));
        GCMMirror.setInstance(add(new GCMMirror()));
        GrabberMirror.setInstance(add(new GrabberMirror()));
        MixpanelMirror.setInstance(add(new MixpanelMirror()));
        SPUMirror.setInstance(add(new SPUMirror()));
        SyncMirror.setInstance(add(new SyncMirror()));
        UIMirror.setInstance(add(new UIMirror()));
        UserMirror.setInstance(add(new UserMirror()));
        // The jidl mirrors run from ClockMirror to WiFiMirror; those from APIMirror onward come
        // from the shared mirrors package, followed by RPCThreads.
        ClockMirror.setInstance(add(new ClockMirror()));
        ConfigMirror.setInstance(add(new ConfigMirror()));
        EthernetMirror.setInstance(add(new EthernetMirror()));
        FirmwareMirror.setInstance(add(new FirmwareMirror()));
        LinkUserHubMirror.setInstance(add(new LinkUserHubMirror()));
        UpdateMirror.setInstance(add(new UpdateMirror()));
        WiFiMirror.setInstance(add(new WiFiMirror()));
        APIMirror.setInstance(add(new APIMirror()));
        CacheMirror.setInstance(add(new CacheMirror()));
        ExecutorMirror.setInstance(add(new ExecutorMirror()));
        FlicManagerMirror.setInstance(add(new FlicManagerMirror()));
        FlicServiceMirror.setInstance(add(new FlicServiceMirror()));
        ManagerMirror.setInstance(add(new ManagerMirror()));
        NetworkMirror.setInstance(add(new NetworkMirror()));
        // RPCThreads is added with the mirrors and, like them, is set before MirrorConnector is
        // built.
        RPCThreads.setInstance(add(new RPCThreads()));
        // MirrorConnector is set last and kept out of the services list, so initializeServices
        // never receives it. By this line every mirror it can wire is already set.
        MirrorConnector.setInstance(new MirrorConnector());

        // Runs once, after every setInstance above, with the list in add order. A service added
        // below this line would not be part of this call.
        ServiceStarter.initializeServices(services);
        // The screens reach the services through FlicService: the first screen that opens binds it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Android delivers lifecycle callbacks on the main thread, so this plain field is read
            // and written from one thread only. It lives in the single callback object registered
            // here.
            private boolean bound;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The flag is set before binding and never cleared, so bindFlicService runs at
                // most once per process. The first activity created binds; later ones skip this
                // branch, even after every activity has been destroyed.
                if (!bound) {
                    bound = true;
                    // Called from the first onActivityCreated, which Android dispatches while that
                    // activity is being created.
                    MirrorConnector.getInstance().bindFlicService();
                }
            }

            // The interface requires every callback, but only creation matters here, so the rest
            // stay as empty bodies.
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Returns its argument with its own static type, so add(new ThreadPools()) gives back a
     * ThreadPools that setInstance accepts directly. The argument is also appended to services in
     * call order.
     */
    private <T extends Service2<?>> T add(T service) {
        // A list, not a set: adding the same object twice would place it twice in what
        // initializeServices receives.
        services.add(service);
        return service;
    }

    /** Every action executer, keyed by the kind of action it runs. */
    static Map<Manager.Entity.Kind, ActionExecuter<?, ?>> actionExecuters() {
        // A HashMap keyed by getType: if two executers report the same kind, the later one in the
        // list replaces the earlier without error. Each call builds new executer objects; onCreate
        // calls this once, while building the Executor.
        Map<Manager.Entity.Kind, ActionExecuter<?, ?>> executers = new HashMap<>();
        // The phone runs the user variants of Flow and Zapier; the hub variants run on the hub.
        for (ActionExecuter<?, ?> executer : Arrays.<ActionExecuter<?, ?>>asList(
                new AndroidTVActionExecuter(),
                new BrirotoActionExecuter(),
                new BrowserCleanActionExecuter(),
                new BuzzerActionExecuter(),
                new ConnectBluetoothActionExecuter(),
                new ConnectNetworkActionExecuter(),
                new DeadMansGripActionExecuter(),
                new DeezerMusicActionExecuter(),
                new EggClockActionExecuter(),
                new ExecuteTaskActionExecuter(),
                new FakeCallActionExecuter(),
                new FindMyPhoneActionExecuter(),
                new FlappyFlicLinkActionExecuter(),
                new FlashLightActionExecuter(),
                new FlicCounterLinkActionExecuter(),
                new FlicFlyerLinkActionExecuter(),
                new HangUpActionExecuter(),
                new HotspotActionExecuter(),
                new HovdingActionExecuter(),
                new JawboneActionExecuter(),
                new LaunchApplicationActionExecuter(),
                new LaunchShortcutActionExecuter(),
                new MuteMicrophoneActionExecuter(),
                new NavigateActionExecuter(),
                new NavigateMusicActionExecuter(),
                new OpenInternetBrowserActionExecuter(),
                new PhoneCallActionExecuter(),
                new PlayFartSoundActionExecuter(),
                new PlaySoundActionExecuter(),
                new PomodoroActionExecuter(),
                new PresetMessageActionExecuter(),
                new PublicTransportDeparturesActionExecuter(),
                new ReadTextMessageActionExecuter(),
                new RecordAudioActionExecuter(),
                new RunkeeperActionExecuter(),
                new ScreenLockActionExecuter(),
                new SendEmailActionExecutor(),
                new SendGmailActionExecuter(),
                new SendIntentActionExecuter(),
                new SendLocationSMSActionExecuter(),
                new SendSMSActionExecuter(),
                new ShazamActionExecuter(),
                new SkypeActionExecuter(),
                new SpeechRecognitionActionExecuter(),
                new SpotifyActionExecuter(),
                new StravaActionExecuter(),
                new SystemControlActionExecuter(),
                new TaskKillerActionExecuter(),
                new TextToSpeakActionExecuter(),
                new TimelyActionExecuter(),
                new UberActionExecuter(),
                new UnifiedRemoteActionExecuter(),
                new VibrateActionExecuter(),
                new VolumeControlActionExecuter(),
                new WakeUpActionExecuter(),
                new WazeActionExecuter(),
                new YoutubeActionExecutor(),
                new AppleTVActionExecuter(),
                new BoseActionExecuter(),
                new ChangeConfigActionExecuter(),
                new ChromeCastActionExecuter(),
                new CountPressesActionExecuter(),
                new EcobeeActionExecuter(),
                new EonActionExecuter(),
                new FlicControlActionExecuter(),
                new FlowActionExecuterUser(),
                new HarmonyActionExecuter(),
                new HomeConnectActionExecuter(),
                new IFTTTActionExecuter(),
                new IKEATradfriActionExecuter(),
                new IRActionExecuter(),
                new InternetRequestActionExecuter(),
                new LifxActionExecuter(),
                new LifxLanActionExecuter(),
                new LightifyActionExecuter(),
                new PhilipsHueActionExecuter(),
                new SamsungMultiroomActionExecuter(),
                new SlackActionExecuter(),
                new SmartThingsActionExecuter(),
                new SonosActionExecuter(),
                new SpotifyWebConnectActionExecuter(),
                new TelldusActionExecuter(),
                new TweetActionExecuter(),
                new VLCActionExecuter(),
                new WakeOnLanActionExecuter(),
                new WeMoActionExecuter(),
                new WebOSActionExecuter(),
                new WinkActionExecuter(),
                new YoActionExecuter(),
                new ZapierActionExecuterUser(),
                new CameraActionExecuter())) {
            // The key is whatever getType returns, so list order only matters when two entries
            // report the same kind.
            executers.put(executer.getType(), executer);
        }
        // The caller receives a mutable map; nothing in this class keeps a reference to it.
        return executers;
    }

    /** Every provider executer, keyed by the type of provider it runs. */
    static Map<Provider.ProviderType, ProviderExecuter<?, ?, ?>> providerExecuters() {
        // Built the same way as the action map: one HashMap entry per reported provider type, with
        // later entries overriding earlier ones of the same type.
        Map<Provider.ProviderType, ProviderExecuter<?, ?, ?>> executers = new HashMap<>();
        // The phone runs the user variant of IFTTT; the hub variant runs on the hub.
        for (ProviderExecuter<?, ?, ?> executer : Arrays.<ProviderExecuter<?, ?, ?>>asList(
                new AdminProviderExecuter(),
                new AlarmProviderExecuter(),
                new AndroidTVProviderExecuter(),
                new BrirotoProviderExecuter(),
                new JawboneProviderExecuter(),
                new RunkeeperProviderExecuter(),
                new ShazamProviderExecuter(),
                new SkypeProviderExecuter(),
                new SpotifyProviderExecuter(),
                new StravaProviderExecuter(),
                new TaskerProviderExecuter(),
                new UberProviderExecuter(),
                new UnifiedRemoteProviderExecuter(),
                new WazeProviderExecuter(),
                new AppleTVProviderExecuter(),
                new BoseProviderExecuter(),
                new ChromeCastProviderExecuter(),
                new ConfigProviderExecuter(),
                new EcobeeProviderExecuter(),
                new EonProviderExecuter(),
                new GoogleProviderExecuter(),
                new HarmonyProviderExecuter(),
                new HomeConnectProviderExecuter(),
                new IFTTTProviderExecuterUser(),
                new IKEATradfriProviderExecuter(),
                new IRProviderExecuter(),
                new LifxLanProviderExecuter(),
                new LifxProviderExecuter(),
                new LightifyProviderExecuter(),
                new PhilipsHueProviderExecuter(),
                new SamsungMultiroomProviderExecuter(),
                new SlackProviderExecuter(),
                new SmartThingsProviderExecuter(),
                new SonosProviderExecuter(),
                new SpotifyWebConnectProviderExecuter(),
                new TelldusProviderExecuter(),
                new TimelyProviderExecuter(),
                new TrafiklabProviderExecuter(),
                new TwitterProviderExecuter(),
                new VLCProviderExecuter(),
                new WeMoProviderExecuter(),
                new WebOSProviderExecuter(),
                new WinkProviderExecuter(),
                new YoProviderExecuter())) {
            // Each executer is created here for this call only, so the Executor receives its own
            // set of objects.
            executers.put(executer.getType(), executer);
        }
        // Returned to onCreate, which passes it, with the action map, straight into the Executor
        // constructor.
        return executers;
    }
}
