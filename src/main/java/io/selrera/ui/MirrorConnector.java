/*
 * Connects the UI process to the button service over one of two transports and publishes the
 * remote interfaces it gets into process-wide mirror singletons. bindFlicService starts and binds
 * a local Android service, asks it for typed binders, wraps each in an adapter and stores it in
 * the matching mirror. bindBleService does the same over an RPC session run by BleService, with a
 * different adapter set. Either connection field being non-null makes both bind methods throw, so
 * only one transport is active at a time. Disconnect, binding death, unbind and session end clear
 * the mirrors, and connectUpdateService adds a separate secondary RPC client.
 */
package io.selrera.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import io.selrera.ble.BleLinkManager;
import io.selrera.core.android.services.Android;
import io.selrera.rpc.RPC;
import io.selrera.rpc.RPCClient;
import io.selrera.service.aidl.aidl.TypedBinder;
import io.selrera.service.aidl.remote.mirrors.ApiAdapter;
import io.selrera.service.aidl.remote.mirrors.BTLogAdapter;
import io.selrera.service.aidl.remote.services.BTLogAidl;
import io.selrera.service.aidl.remote.mirrors.EmptyAdapter;
import io.selrera.service.aidl.remote.EmptyAidl;
import io.selrera.service.aidl.remote.FlicManagerAidl;
import io.selrera.service.aidl.remote.FlicManagerWrapper;
import io.selrera.service.aidl.remote.FlicServiceAidl;
import io.selrera.service.aidl.remote.FlicServiceHolder;
import io.selrera.service.aidl.remote.GcmMirrorAdapter;
import io.selrera.service.aidl.remote.GcmService;
import io.selrera.service.aidl.remote.GrabberMirrorAdapter;
import io.selrera.service.aidl.remote.GrabberService;
import io.selrera.service.aidl.remote.IApi;
import io.selrera.service.aidl.remote.IManager;
import io.selrera.service.aidl.remote.ManagerAdapter;
import io.selrera.service.aidl.remote.MirrorWrapper;
import io.selrera.service.aidl.remote.mirrors.MixpanelAdapter;
import io.selrera.service.aidl.remote.MixpanelAidl;
import io.selrera.service.aidl.remote.RemoteCache;
import io.selrera.service.aidl.remote.RemoteCacheAdapter;
import io.selrera.service.aidl.remote.RemoteExecutor;
import io.selrera.service.aidl.remote.RemoteExecutorAdapter;
import io.selrera.service.aidl.remote.RemoteFcm;
import io.selrera.service.aidl.remote.RemoteFcmHolder;
import io.selrera.service.aidl.remote.ServiceHandle;
import io.selrera.service.aidl.remote.mirrors.SpuAdapter;
import io.selrera.service.aidl.remote.SpuAidl;
import io.selrera.service.aidl.remote.UserMirrorAdapter;
import io.selrera.service.aidl.remote.UserService;
import io.selrera.service.android.mirrors.services.BTLogMirror;
import io.selrera.service.android.mirrors.services.FCMMirror;
import io.selrera.service.android.mirrors.services.GCMMirror;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.service.java.mirrors.services.MixpanelMirror;
import io.selrera.service.java.mirrors.services.SPUMirror;
import io.selrera.service.java.mirrors.services.SyncMirror;
import io.selrera.service.java.mirrors.services.UIMirror;
import io.selrera.service.java.mirrors.services.UserMirror;
import io.selrera.service.jidl.jidl.parcels.TypedBinderParcel;
import io.selrera.service.jidl.jidl.services.ProviderListService;
import io.selrera.service.jidl.jidl.services.cache.CacheServices;
import io.selrera.service.jidl.jidl.remote.BleScanner;
import io.selrera.service.jidl.jidl.remote.CallbackRegistry;
import io.selrera.service.jidl.jidl.remote.EthernetController;
import io.selrera.service.jidl.jidl.remote.Identity;
import io.selrera.service.jidl.jidl.remote.LocalHandle;
import io.selrera.service.jidl.jidl.remote.NameListService;
import io.selrera.service.jidl.jidl.remote.NameProvider;
import io.selrera.service.jidl.jidl.remote.ParcelHolder;
import io.selrera.service.jidl.jidl.remote.RemoteHandle;
import io.selrera.service.jidl.jidl.remote.ScannerControl;
import io.selrera.service.jidl.jidl.remote.TaskManager;
import io.selrera.service.jidl.jidl.remote.Timestamped;
import io.selrera.service.jidl.jidl.remote.VersionProvider;
import io.selrera.service.jidl.jidl.remote.WifiController;
import io.selrera.service.jidl.mirrors.services.ClockMirror;
import io.selrera.service.jidl.mirrors.services.ClockMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.ConfigMirror;
import io.selrera.service.jidl.mirrors.services.ConfigMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.CacheMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.ApiMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.DeviceMirror;
import io.selrera.service.jidl.mirrors.services.EthernetMirror;
import io.selrera.service.jidl.mirrors.services.EthernetMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.ExecutorMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.FirmwareMirror;
import io.selrera.service.jidl.mirrors.services.FirmwareMirrorAdapter;
import io.selrera.service.jidl.mirrors.services.FlicManagerMirrorImpl;
import io.selrera.service.jidl.mirrors.services.LinkUserHubMirror;
import io.selrera.service.jidl.mirrors.services.LinkUserHubMirrorImpl;
import io.selrera.service.jidl.mirrors.services.ManagerMirrorImpl;
import io.selrera.service.jidl.mirrors.services.NetworkMirrorImpl;
import io.selrera.service.jidl.mirrors.services.PeerMirror;
import io.selrera.service.jidl.mirrors.services.ServicesMirror;
import io.selrera.service.jidl.mirrors.services.SPUMirrorImpl;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;
import io.selrera.service.jidl.mirrors.services.WiFiMirrorImpl;
import io.selrera.service.mirrors.services.APIMirror;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.mirrors.services.ExecutorMirror;
import io.selrera.service.mirrors.services.FlicManagerMirror;
import io.selrera.service.mirrors.services.FlicServiceMirror;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.service.mirrors.services.NetworkMirror;
import io.selrera.ui.services.BleService;
import io.selrera.ui.ui.activities.ActivityUtils;
import io.selrera.ui.ui.activities.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MirrorConnector {
    private static final Logger logger = LoggerFactory.getLogger(MirrorConnector.class);
    /**
     * Static and set only through setInstance, so getInstance returns null until that call.
     */
    private static MirrorConnector instance;

    /**
     * Set true when a BLE session delivers its provider service and false when the local service
     * connects.
     */
    private boolean connectedViaBle;
    private BaseActivity activity;

    /**
     * Reports which transport last delivered services; neither disconnect path resets it.
     */
    public boolean isBleConnected() {
        return connectedViaBle;
    }

    public void setActivity(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public static void setInstance(MirrorConnector val) {
        instance = val;
    }

    public static MirrorConnector getInstance() {
        return instance;
    }

    /**
     * Newest protocol version offered to the BLE session, taken from the last entry of
     * ActivityUtils.supportedVersions in bindBleService. It stays 0 until that call.
     */
    public int supportedVersion = 0;
    /**
     * Non-null from bindFlicService until unbindFlicService. Together with bleConnection it guards
     * against a second bind.
     */
    private ServiceConnection serviceConnection = null;
    /**
     * Listener of the active BLE session. It is reset to null when the session ends or fails,
     * which lets a bind run again.
     */
    private BleService.ConnectionListener bleConnection = null;
    private BleService.ConnectionListener pendingBleConnection = null;

    /**
     * Receives the update-service binder and its disconnect, forwarded from the RPC client built
     * in connectUpdateService.
     */
    public interface ServiceCallback{
        void onDisconnected(RPC.Connection connection);
        void onServiceConnected(io.selrera.rpc.jidl.IBinder binder);
    }

    /**
     * Binding is asynchronous: this returns right after bindService, and the mirrors are filled
     * only when Android later calls onServiceConnected.
     */
    public void bindFlicService() {
        // Either transport being active blocks a new bind. For example, calling this while a BLE
        // session listener is still set throws.
        if (serviceConnection != null || bleConnection != null) {
            throw new RuntimeException("Already connected");
        }

        Intent i = new Intent();
        i.setComponent(new ComponentName("io.selrera.app","io.selrera.service.aidl.service.FlicService"));
        // The service is started as a foreground service before binding, so it stays started on
        // its own and does not depend only on this binding.
        ContextCompat.startForegroundService(Android.getInstance().getApplication().getApplicationContext(),i);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logger.info("service connected");
                // Turns the raw binder into the service interface whose getButtons call lists the
                // further binders.
                final FlicServiceAidl flicService = FlicServiceAidl.FlicServiceStub.asInterface(service);
                connectedViaBle = false;
                try{
                    // Indexes each returned binder by its type string, so each line below can look
                    // up the binder registered under its mirror's Type name. A repeated type keeps
                    // the last binder listed.
                    Map<String, IBinder> binders = new HashMap<>();
                    for(TypedBinder typedBinder : flicService.getButtons()){
                        binders.put(typedBinder.type, typedBinder.binder);
                    }

                    // Each mirror receives an adapter around the stub made from its own binder.
                    // The service object itself goes last into FlicServiceMirror.
                    ManagerMirror.getInstance().setValue(new ManagerAdapter(IManager.ManagerStub.asInterface(binders.get(ManagerMirror.Type.MANAGER_MIRROR.toString()))));
                    FlicManagerMirror.getInstance().setValue(new FlicManagerWrapper(FlicManagerAidl.FlicManagerStub.asInterface(binders.get(FlicManagerMirror.Type.FLIC_MANAGER_MIRROR.toString()))));
                    ExecutorMirror.getInstance().setValue(new RemoteExecutorAdapter(RemoteExecutor.RemoteExecutorStub.asInterface(binders.get(ExecutorMirror.Type.EXECUTOR_MIRROR.toString()))));
                    CacheMirror.getInstance().setValue(new RemoteCacheAdapter(RemoteCache.RemoteCacheStub.asInterface(binders.get(CacheMirror.Type.CACHE_MIRROR.toString()))));
                    APIMirror.getInstance().setValue(new ApiAdapter(IApi.ApiStub.asInterface(binders.get(APIMirror.Type.API_MIRROR.toString()))));
                    GrabberMirror.getInstance().setValue(new GrabberMirrorAdapter(GrabberService.GrabberServiceStub.asInterface(binders.get(GrabberMirror.Type.GRABBER_MIRROR.toString()))));
                    GCMMirror.getInstance().setValue(new GcmMirrorAdapter(GcmService.GcmServiceStub.asInterface(binders.get(GCMMirror.Type.GCM_MIRROR.toString()))));
                    FCMMirror.getInstance().setValue(new RemoteFcmHolder(RemoteFcm.RemoteFcmStub.asInterface(binders.get(FCMMirror.Type.FCM_MIRROR.toString()))));
                    MixpanelMirror.getInstance().setValue(new MixpanelAdapter(MixpanelAidl.Stub.asInterface(binders.get(MixpanelMirror.Type.MIXPANEL_MIRROR.toString()))));
                    SPUMirror.getInstance().setValue(new SpuAdapter(SpuAidl.Stub.asInterface(binders.get(SPUMirror.Type.SPU_MIRROR.toString()))));
                    SyncMirror.getInstance().setValue(new EmptyAdapter(EmptyAidl.Stub.asInterface(binders.get(SyncMirror.Type.SYNC_MIRROR.toString()))));
                    UIMirror.getInstance().setValue(new MirrorWrapper(ServiceHandle.Stub.asInterface(binders.get(UIMirror.Type.UI_MIRROR.toString()))));
                    UserMirror.getInstance().setValue(new UserMirrorAdapter(UserService.Stub.asInterface(binders.get(UserMirror.Type.USER_MIRROR.toString()))));
                    BTLogMirror.getInstance().setValue(new BTLogAdapter(BTLogAidl.Stub.asInterface(binders.get(BTLogMirror.Type.BT_LOG.toString()))));
                    FlicServiceMirror.getInstance().setValue(new FlicServiceHolder(flicService));
                }catch(RemoteException e){
                    logger.error("onServiceConnected", e);
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.info("service disconnected");
                ManagerMirror.getInstance().clearValue();
                FlicManagerMirror.getInstance().clearValue();
                ExecutorMirror.getInstance().clearValue();
                CacheMirror.getInstance().clearValue();
                APIMirror.getInstance().clearValue();
                GrabberMirror.getInstance().clearValue();
                GCMMirror.getInstance().clearValue();
                FCMMirror.getInstance().clearValue();
                MixpanelMirror.getInstance().clearValue();
                SPUMirror.getInstance().clearValue();
                SyncMirror.getInstance().clearValue();
                UIMirror.getInstance().clearValue();
                UserMirror.getInstance().clearValue();
                FlicServiceMirror.getInstance().clearValue();
                BTLogMirror.getInstance().clearValue();
            }

            @Override
            public void onBindingDied(ComponentName name) {
                logger.info("ManagerHandler: onBindingDied");
                ManagerMirror.getInstance().clearValue();
                FlicManagerMirror.getInstance().clearValue();
                ExecutorMirror.getInstance().clearValue();
                CacheMirror.getInstance().clearValue();
                APIMirror.getInstance().clearValue();
                GrabberMirror.getInstance().clearValue();
                GCMMirror.getInstance().clearValue();
                FCMMirror.getInstance().clearValue();
                MixpanelMirror.getInstance().clearValue();
                SPUMirror.getInstance().clearValue();
                SyncMirror.getInstance().clearValue();
                UIMirror.getInstance().clearValue();
                UserMirror.getInstance().clearValue();
                FlicServiceMirror.getInstance().clearValue();
                BTLogMirror.getInstance().clearValue();
            }
        };

        Android.getInstance().getApplication().bindService(i, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    public void unbindFlicService() {
        // Does nothing unless the local service is bound. It touches neither the BLE listener nor
        // the BLE-only mirrors.
        if(serviceConnection!=null) {
            Android.getInstance().getApplication().unbindService(serviceConnection);
            // Nulled so that a later bindFlicService passes its guard.
            serviceConnection = null;
            ManagerMirror.getInstance().clearValue();
            FlicManagerMirror.getInstance().clearValue();
            ExecutorMirror.getInstance().clearValue();
            CacheMirror.getInstance().clearValue();
            APIMirror.getInstance().clearValue();
            GrabberMirror.getInstance().clearValue();
            GCMMirror.getInstance().clearValue();
            FCMMirror.getInstance().clearValue();
            MixpanelMirror.getInstance().clearValue();
            SPUMirror.getInstance().clearValue();
            SyncMirror.getInstance().clearValue();
            UIMirror.getInstance().clearValue();
            UserMirror.getInstance().clearValue();
            FlicServiceMirror.getInstance().clearValue();
            BTLogMirror.getInstance().clearValue();
        }
    }

    /**
     * BLE counterpart of bindFlicService. It uses the same guard, then installs a session listener
     * that fills mirrors once the remote provider service arrives.
     */
    public void bindBleService(final BleLinkManager bleLinkManager) {
        if (serviceConnection != null || bleConnection != null) {
            throw new RuntimeException("Already connected");
        }

        bleConnection = new BleService.ConnectionListener() {
            @Override
            public void onUnsupportedVersion(int[] versions) {
                // Compares the newest version the peer reports with the newest this app supports,
                // each taken from the last array element. A peer reporting [1,2,4] against a local
                // [1,2,3] takes the first branch since 4 > 3, and an equal or lower peer maximum
                // takes the second. versions must be non-empty.
                if(versions[versions.length-1] > ActivityUtils.supportedVersions[ActivityUtils.supportedVersions.length-1]) {
                    FlicServiceMirror.getInstance().notifyEvent(6);
                }else{
                    FlicServiceMirror.getInstance().notifyEvent(7);
                }
            }

            @Override
            public void onService3(io.selrera.rpc.jidl.IBinder binder) {
                ProviderListService plService = ProviderListService.Stub.asInterface(binder);
                try {
                    connectedViaBle = true;

                    // Same type-string index as the local path, but over the RPC layer's own
                    // binder type.
                    Map<String, io.selrera.rpc.jidl.IBinder> binders = new HashMap<>();
                    for (TypedBinderParcel typedBinder : plService.listProviders()) {
                        binders.put(typedBinder.type, typedBinder.binder);
                    }

                    // This path fills the WiFi, Ethernet, Network, Clock, LinkUserHub, Config and
                    // Firmware mirrors, which the local path never sets. It leaves Grabber, GCM,
                    // FCM, Mixpanel, User and BTLog untouched.
                    ManagerMirror.getInstance().setValue(new ManagerMirrorImpl(TaskManager.Stub.asInterface(binders.get(ManagerMirror.Type.MANAGER_MIRROR.toString()))));
                    FlicManagerMirror.getInstance().setValue(new FlicManagerMirrorImpl(BleScanner.Stub.asInterface(binders.get(FlicManagerMirror.Type.FLIC_MANAGER_MIRROR.toString()))));
                    ExecutorMirror.getInstance().setValue(new ExecutorMirrorAdapter(ScannerControl.Stub.asInterface(binders.get(ExecutorMirror.Type.EXECUTOR_MIRROR.toString()))));
                    CacheMirror.getInstance().setValue(new CacheMirrorAdapter(CacheServices.Stub.asInterface(binders.get(CacheMirror.Type.CACHE_MIRROR.toString()))));
                    APIMirror.getInstance().setValue(new ApiMirrorAdapter(NameProvider.Stub.asInterface(binders.get(APIMirror.Type.API_MIRROR.toString()))));
                    SPUMirror.getInstance().setValue(new SPUMirrorImpl(NameListService.Stub.asInterface(binders.get(SPUMirror.Type.SPU_MIRROR.toString()))));
                    SyncMirror.getInstance().setValue(new PeerMirror(RemoteHandle.Stub.asInterface(binders.get(SyncMirror.Type.SYNC_MIRROR.toString()))));
                    UIMirror.getInstance().setValue(new DeviceMirror(LocalHandle.Stub.asInterface(binders.get(UIMirror.Type.UI_MIRROR.toString()))));
                    WiFiMirror.getInstance().setValue(new WiFiMirrorImpl(WifiController.Stub.asInterface(binders.get(WiFiMirror.Type.WIFI_MIRROR.toString()))));
                    EthernetMirror.getInstance().setValue(new EthernetMirrorAdapter(EthernetController.Stub.asInterface(binders.get(EthernetMirror.Type.ETHERNET_MIRROR.toString()))));
                    NetworkMirror.getInstance().setValue(new NetworkMirrorImpl(CallbackRegistry.Stub.asInterface(binders.get(NetworkMirror.Type.NETWORK_MIRROR.toString()))));
                    ClockMirror.getInstance().setValue(new ClockMirrorAdapter(Timestamped.Stub.asInterface(binders.get(ClockMirror.Type.CLOCK_MIRROR.toString()))));
                    LinkUserHubMirror.getInstance().setValue(new LinkUserHubMirrorImpl(Identity.Stub.asInterface(binders.get(LinkUserHubMirror.Type.LINK_USER_HUB_MIRROR.toString()))));
                    ConfigMirror.getInstance().setValue(new ConfigMirrorAdapter(ParcelHolder.Stub.asInterface(binders.get(ConfigMirror.Type.CONFIG_MIRROR.toString()))));
                    FirmwareMirror.getInstance().setValue(new FirmwareMirrorAdapter(VersionProvider.Stub.asInterface(binders.get(FirmwareMirror.Type.FIRMWARE_MIRROR.toString()))));
                    FlicServiceMirror.getInstance().setValue(new ServicesMirror(plService));

                } catch (io.selrera.rpc.RemoteException e) {
                    logger.error("initialize", e);
                    onSessionEnded(String.valueOf(e));
                } catch (Exception e) {
                    logger.error("initialize", e);
                    onSessionEnded(String.valueOf(e));
                }
            }
            @Override
            public void onUnknownService() {
            }
            @Override
            public void onSessionEnded(String reason) {
                bleConnection=null;
                ManagerMirror.getInstance().clearValue();
                FlicManagerMirror.getInstance().clearValue();
                ExecutorMirror.getInstance().clearValue();
                CacheMirror.getInstance().clearValue();
                APIMirror.getInstance().clearValue();
                SPUMirror.getInstance().clearValue();
                SyncMirror.getInstance().clearValue();
                UIMirror.getInstance().clearValue();
                WiFiMirror.getInstance().clearValue();
                EthernetMirror.getInstance().clearValue();
                NetworkMirror.getInstance().clearValue();
                ClockMirror.getInstance().clearValue();
                LinkUserHubMirror.getInstance().clearValue();
                ConfigMirror.getInstance().clearValue();
                FirmwareMirror.getInstance().clearValue();

                FlicServiceMirror.getInstance().clearValue();
            }
            @Override
            public void onSessionFailed() {
                // Only the guard field is reset here; no mirror is cleared.
                bleConnection=null;
            }
        };

        // Offers the newest locally supported version, for example 3 when supportedVersions is
        // [1,2,3].
        supportedVersion = ActivityUtils.supportedVersions[ActivityUtils.supportedVersions.length-1];
        // Empties the secondary-client slot that connectUpdateService fills, so the new main
        // session starts without one.
        BleService.getInstance().secondaryClient = null;
        // Opens the RPC session named FlicService with the listener above. Mirrors are filled only
        // when onService3 is called.
        BleService.getInstance().connect(bleLinkManager, "FlicService", bleConnection, supportedVersion);
    }

    /**
     * Opens a separate RPC service, UpdateService, and reports its binder and disconnect to
     * serviceCallback. It has no connection guard and touches no mirror.
     */
    public void connectUpdateService(final BleLinkManager bleLinkManager, final ServiceCallback serviceCallback){
        // The update service is always requested at version 1. This local variable shadows the
        // supportedVersion field of the main session.
        int supportedVersion = 1;
        RPCClient client = new RPCClient("UpdateService", supportedVersion) {
            @Override
            protected void onService(io.selrera.rpc.jidl.IBinder binder) {
                logger.debug("hello");
                try {
                    // Exceptions thrown by the callback are logged and swallowed, so they do not
                    // propagate into the RPC client.
                    serviceCallback.onServiceConnected(binder);
                } catch (Exception e) {
                    logger.error("initialize", e);
                }
            }

            @Override
            public void onDisconnect(RPC.Connection connection) {
                // The base class handles the disconnect first, and only then is the caller told.
                super.onDisconnect(connection);
                serviceCallback.onDisconnected(connection);
            }

            @Override
            protected void onUnsupportedVersion(int[] supportedVersions) {

            }

            @Override
            protected void onUnknownService() {

            }
        };


        // Stored as BleService's secondary client and started by passing BleService's main client
        // to onConnect. bindBleService empties this slot again when it opens a new main session.
        BleService.getInstance().secondaryClient = client;
        client.onConnect(BleService.getInstance().client);
    }
}
