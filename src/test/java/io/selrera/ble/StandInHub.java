package io.selrera.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RPC;
import io.selrera.rpc.RPCService;
import io.selrera.rpc.jidl.Binder;
import io.selrera.service.jidl.jidl.parcels.TypedBinderParcel;
import io.selrera.service.jidl.jidl.services.ProviderListService;
import io.selrera.service.jidl.mirrors.services.ClockMirror;
import io.selrera.service.jidl.mirrors.services.LinkUserHubMirror;
import io.selrera.service.mirrors.services.CacheMirror;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

/**
 * A hub on this machine as the app's hub link reaches it: the link (the BLE connection, its password handshake and
 * session) is a byte pipe to the hub's RPC service, as HubUpdateScreenTest's is, and the hub serves its "FlicService":
 * the identity that the app links to its user, its clock and its caches (holding no buttons). Set as the app's
 * BleLinkManager before a screen takes it.
 */
public class StandInHub extends BleLinkManager implements AutoCloseable {
    public static final String ADDRESS = "80:E4:DA:7F:00:01";
    private final String linkUserId, serial, password;
    private final ExecutorService toHub = Executors.newSingleThreadExecutor();
    private final ExecutorService toPhone = Executors.newSingleThreadExecutor();
    private SessionCallback session;
    private long clock;

    /**
     * A hub with the given id for the user link, serial number and password; turns Bluetooth on and lets the app
     * locate, as its connection to a hub needs.
     */
    public StandInHub(String linkUserId, String serial, String password) {
        super(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        this.linkUserId = linkUserId;
        this.serial = serial;
        this.password = password;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The hub's side of the calls the phone's proxies make, under the proxies' transaction codes. */
    private final Binder identity = new Binder() {
        @Override
        protected Parcel onTransact(int code, Parcel in, int flags) {
            Parcel reply = new Parcel();
            reply.writeString(code == 0 ? linkUserId : serial);
            return reply;
        }
    };

    private final Binder timestamped = new Binder() {
        @Override
        protected Parcel onTransact(int code, Parcel in, int flags) {
            Parcel reply = new Parcel();
            if (code == 0) {
                clock = in.readLong();
            } else {
                reply.writeLong(clock);
            }
            return reply;
        }
    };

    /** A cache store: it takes the phone's notifier (code 0) and answers each read with no entries. */
    private final Binder store = new Binder() {
        @Override
        protected Parcel onTransact(int code, Parcel in, int flags) {
            Parcel reply = new Parcel();
            if (code != 0) {
                reply.writeBoolean(true);
                reply.writeInt(0);
            }
            return reply;
        }
    };

    private final Binder caches = new Binder() {
        @Override
        protected Parcel onTransact(int code, Parcel in, int flags) {
            Parcel reply = new Parcel();
            reply.writeBinder(store);
            return reply;
        }
    };

    private final ProviderListService.Stub providers = new ProviderListService.Stub() {
        @Override
        public List<TypedBinderParcel> listProviders() {
            return Arrays.asList(new TypedBinderParcel(LinkUserHubMirror.Type.LINK_USER_HUB_MIRROR.toString(), identity),
                    new TypedBinderParcel(ClockMirror.Type.CLOCK_MIRROR.toString(), timestamped),
                    new TypedBinderParcel(CacheMirror.Type.CACHE_MIRROR.toString(), caches));
        }
    };

    private final RPCService hub = new RPCService() {
        @Override
        protected BindResult onBind(String name, int version) {
            return name.equals("FlicService") ? BindResult.create(new BindResult.Service(providers))
                    : BindResult.create(new BindResult.UnknownService());
        }
    };

    private final RPC.Connection hubSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            toPhone.execute(() -> session.onPacketReceived(ADDRESS, data));
        }
    };

    /** Reaches the hub at once: the handshake is done when the password is the hub's. */
    @Override
    public void connect(String address, String password, boolean passwordHashed, ConnectionCallback callback) {
        callback.onGattConnecting(address);
        callback.onGattReady(address);
        if (password.equals(this.password)) {
            callback.onHandshakeDone(address);
        } else {
            callback.onDisconnected(address, 1);
        }
    }

    @Override
    public void startSession(SessionCallback sessionCallback) {
        session = sessionCallback;
        hub.onConnect(hubSide);
        session.onSessionStarted(ADDRESS);
    }

    @Override
    public void sendPacket(byte[] data) {
        toHub.execute(() -> hub.onData(hubSide, data));
    }

    @Override
    public void close() {
        toHub.shutdownNow();
        toPhone.shutdownNow();
    }
}
