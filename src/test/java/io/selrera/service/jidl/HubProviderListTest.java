package io.selrera.service.jidl;

import static org.junit.Assert.assertEquals;

import io.selrera.rpc.RPC;
import io.selrera.rpc.RPCClient;
import io.selrera.rpc.RPCService;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.service.jidl.jidl.parcels.TypedBinderParcel;
import io.selrera.service.jidl.jidl.remote.NameProvider;
import io.selrera.service.jidl.jidl.services.ProviderListService;
import io.selrera.service.jidl.mirrors.services.ApiMirrorAdapter;
import io.selrera.service.mirrors.services.APIMirror;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The phone and the hub joined by an rpc byte pipe, as over BLE: the phone binds the hub's
 * "FlicService", lists its typed binders and sets a mirror from one of them.
 */
public class HubProviderListTest {
    private final ExecutorService toHub = Executors.newSingleThreadExecutor();
    private final ExecutorService toPhone = Executors.newSingleThreadExecutor();

    private final ProviderListService.Stub hubProviders = new ProviderListService.Stub() {
        @Override
        public List<TypedBinderParcel> listProviders() {
            return Arrays.asList(
                    new TypedBinderParcel(APIMirror.Type.API_MIRROR.toString(), new NameProvider.Stub() {
                        @Override
                        public String getName() {
                            return "hub-token";
                        }
                    }),
                    new TypedBinderParcel("SYNC_MIRROR", new NameProvider.Stub() {
                        @Override
                        public String getName() {
                            return "other";
                        }
                    }));
        }
    };

    private final RPCService hub = new RPCService() {
        @Override
        protected BindResult onBind(String name, int version) {
            return name.equals("FlicService") ? BindResult.create(new BindResult.Service(hubProviders))
                    : BindResult.create(new BindResult.UnknownService());
        }
    };

    private RPCClient phone;

    private final RPC.Connection hubSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            toPhone.execute(() -> phone.onData(phoneSide, data));
        }
    };

    private final RPC.Connection phoneSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            toHub.execute(() -> hub.onData(hubSide, data));
        }
    };

    @After
    public void disconnect() {
        phone.onDisconnect(phoneSide);
        hub.onDisconnect(hubSide);
        toHub.shutdownNow();
        toPhone.shutdownNow();
    }

    @Test
    public void phoneSetsTheApiMirrorFromTheHubsListedBinder() throws Exception {
        CompletableFuture<IBinder> bound = new CompletableFuture<>();
        phone = new RPCClient("FlicService", 1) {
            @Override
            protected void onService(IBinder iBinder) {
                bound.complete(iBinder);
            }

            @Override
            protected void onUnknownService() {
                bound.completeExceptionally(new AssertionError("unknown service"));
            }

            @Override
            protected void onUnsupportedVersion(int[] versions) {
                bound.completeExceptionally(new AssertionError("unsupported version"));
            }
        };
        hub.onConnect(hubSide);
        phone.onConnect(phoneSide);

        Map<String, IBinder> binders = new HashMap<>();
        for (TypedBinderParcel typed : ProviderListService.Stub.asInterface(bound.get(10, TimeUnit.SECONDS)).listProviders())
            binders.put(typed.type, typed.binder);
        assertEquals(2, binders.size());

        APIMirror mirror = new APIMirror();
        mirror.setValue(new ApiMirrorAdapter(NameProvider.Stub.asInterface(binders.get(APIMirror.Type.API_MIRROR.toString()))));
        assertEquals("hub-token", mirror.getApiToken());
    }
}
