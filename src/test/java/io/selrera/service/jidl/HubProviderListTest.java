/*
 * Runs the phone and the hub in one JVM and joins them with two single-thread executors: each
 * side's sent bytes are handed to the other side's onData on that executor's thread. bindHub makes
 * a fresh RPCClient, connects both ends and blocks until the phone holds a binder for
 * "FlicService". The hub's onBind hands out whatever interface the served field holds at that
 * moment. The first test lists the hub's typed binders and wires one into an APIMirror. The other
 * tests point served at a scanner binder built by fetchFromHub, then call the phone's resolver and
 * check what the hub-side provider recorded and what its callbacks sent back.
 */
package io.selrera.service.jidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Binder;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.service.java.cache.providers.EonProvider;
import io.selrera.service.java.cache.providers.LifxProvider;
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.service.jidl.jidl.remote.ScannerControl;
import io.selrera.service.mirrors.executors.ExecutorEntry;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.providers.ConfigSettings;
import io.selrera.settings.java.providers.EcobeeSettings;
import io.selrera.settings.java.providers.LifxProviderSettings;
import io.selrera.settings.java.providers.EonProviderSettings;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;
import io.selrera.rpc.RPC;
import io.selrera.rpc.RPCClient;
import io.selrera.rpc.RPCService;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.TypedBinderParcel;
import io.selrera.service.jidl.jidl.remote.NameProvider;
import io.selrera.service.jidl.jidl.services.ProviderListService;
import io.selrera.service.jidl.mirrors.services.ApiMirrorAdapter;
import io.selrera.service.mirrors.services.APIMirror;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * "FlicService", lists its typed binders and sets a mirror from one of them; a provider the hub
 * hands over arrives with its data, and its remote control reaches the hub's provider and answers back.
 */
public class HubProviderListTest {
    /**
     * Carries bytes the phone sends to the hub. A single-thread executor runs its tasks one at a
     * time in submission order, so the hub reads messages in the order they were sent.
     */
    private final ExecutorService toHub = Executors.newSingleThreadExecutor();
    /**
     * Carries bytes the hub sends to the phone, one at a time and in order, on a thread separate
     * from the hub's.
     */
    private final ExecutorService toPhone = Executors.newSingleThreadExecutor();

    /**
     * The hub's provider list. It answers with two entries of different types, so the test's map
     * keyed by type keeps both. Each binder's getName returns a fixed string, and the first test
     * checks the API_MIRROR one, "hub-token".
     */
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

    /**
     * Serves only the name "FlicService" and ignores the requested version. Any other name gets
     * UnknownService, which bindHub turns into an AssertionError.
     */
    private final RPCService hub = new RPCService() {
        @Override
        protected BindResult onBind(String name, int version) {
            // served is read here, on each bind, and not when the hub is built, so replacing it
            // before bindHub changes what the phone receives.
            return name.equals("FlicService") ? BindResult.create(new BindResult.Service(served))
                    : BindResult.create(new BindResult.UnknownService());
        }
    };

    /**
     * The interface handed out on the next bind. It starts as the provider list, and fetchFromHub
     * replaces it with a lambda that yields its scanner binder.
     */
    private IInterface served = hubProviders;
    /**
     * Set by bindHub before either side connects, so hubSide's delivery tasks never dereference it
     * while it is still unset during a bind.
     */
    private RPCClient phone;

    /**
     * The hub's end of the pipe. Sending queues delivery to the phone on toPhone and passes
     * phoneSide as the connection, so the phone's replies travel back through phoneSide.send.
     */
    private final RPC.Connection hubSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            toPhone.execute(() -> phone.onData(phoneSide, data));
        }
    };

    /**
     * The phone's end of the pipe. It mirrors hubSide: delivery to the hub runs on toHub, with
     * hubSide as the connection for replies.
     */
    private final RPC.Connection phoneSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            toHub.execute(() -> hub.onData(hubSide, data));
        }
    };

    /**
     * Runs after each test. Both sides hear of the disconnect before the executors stop, and
     * shutdownNow interrupts a delivery still running and discards any still queued.
     */
    @After
    public void disconnect() {
        phone.onDisconnect(phoneSide);
        hub.onDisconnect(hubSide);
        toHub.shutdownNow();
        toPhone.shutdownNow();
    }

    /** Binds the hub's "FlicService" over the pipe and gives the phone's binder for it. */
    IBinder bindHub() throws Exception {
        // Completed by whichever of the client's three callbacks fires first. get rethrows a
        // refusal as an ExecutionException whose cause is the AssertionError, and it throws
        // TimeoutException if no answer arrives within 10 seconds.
        CompletableFuture<IBinder> bound = new CompletableFuture<>();
        // A new client for each bind, asking for "FlicService" at version 1, which the hub accepts
        // because its onBind checks only the name.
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
        // The hub is connected before the phone, so whatever the phone sends on connecting is
        // delivered through toHub to a hub that already knows hubSide.
        hub.onConnect(hubSide);
        phone.onConnect(phoneSide);
        return bound.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void phoneSetsTheApiMirrorFromTheHubsListedBinder() throws Exception {
        // Keyed by type: a duplicate type would overwrite an entry, so the size check of 2 also
        // shows that both distinct types crossed the pipe.
        Map<String, IBinder> binders = new HashMap<>();
        for (TypedBinderParcel typed : ProviderListService.Stub.asInterface(bindHub()).listProviders())
            binders.put(typed.type, typed.binder);
        assertEquals(2, binders.size());

        APIMirror mirror = new APIMirror();
        // The API_MIRROR binder becomes a NameProvider proxy wrapped in the adapter. "hub-token"
        // exists only in the hub stub's getName, so the assertion shows that getApiToken went
        // through the adapter and over the pipe to the hub.
        mirror.setValue(new ApiMirrorAdapter(NameProvider.Stub.asInterface(binders.get(APIMirror.Type.API_MIRROR.toString()))));
        assertEquals("hub-token", mirror.getApiToken());
    }

    /**
     * The hub answers ScannerControl.fetch with its provider laid out as ProviderParcel reads it (type,
     * settings, data, remote), written by the parceler registered for the type; the phone reads it
     * through ProviderParcel.
     */
    private <S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>> ExecutorEntry<?, ?, ?> fetchFromHub(
            String type, S settings, PD data, RP remote) throws Exception {
        // Looked up by the same type string the reply carries, so the phone reads settings, data
        // and remote with the parceler that wrote them. The type parameters are bound only by the
        // caller's arguments.
        ProviderParceler<S, PD, RP> parceler = ProviderParceler.ProviderParcelerRegistry.findByType(type);
        // Ignores code, in and flags, so every transaction, fetch included, gets this same reply.
        Binder scanner = new Binder() {
            @Override
            protected Parcel onTransact(int code, Parcel in, int flags) {
                // A new Parcel on each transaction. Its fields are written in the order the phone
                // reads them, and swapping any two would make the phone read one field's bytes as
                // another's.
                Parcel reply = new Parcel();
                reply.writeBoolean(true);
                reply.writeString(type);
                parceler.parcelSettings(reply, settings);
                parceler.parcelData(reply, data);
                // The hub-side provider goes into the reply, and that is how the phone's resolver
                // can later call back into hubLifx, hubSlack and the others.
                parceler.parcelRemote(reply, remote);
                return reply;
            }
        };
        // Swapped in before bindHub, so this test's bind hands the phone the scanner and not the
        // provider list.
        served = () -> scanner;
        // The scanner ignores the address argument. getMirror returns the entry the phone built
        // from the reply, with the data as its provider and a proxy to the hub's provider as its
        // resolver.
        return ScannerControl.Stub.asInterface(bindHub()).fetch("80:e4:da:70:00:01").getMirror();
    }

    @Test(timeout = 30000)
    public void hubsLifxAccountReachesThePhoneAndItsRefreshAnswersBack() throws Exception {
        // Fixed values that give the parceler a light with every field filled in. The test
        // compares only the account as a whole, not these fields.
        LifxProvider.LifxLight light = new LifxProvider.LifxLight() {
            public String getId() { return "d073d5000001"; }
            public String getUuid() { return "uuid-1"; }
            public String getLabel() { return "Desk"; }
            public boolean isDimmable() { return true; }
            public boolean isColorable() { return false; }
            public boolean isOn() { return true; }
            public float getHue() { return 120f; }
            public float getSaturation() { return 0.5f; }
            public int getKelvin() { return 3500; }
            public float getBrightness() { return 0.75f; }
            public boolean isConnected() { return true; }
            public String getLocationName() { return "Home"; }
            public String getGroupName() { return "Office"; }
            public String getProductName() { return "LIFX White 800"; }
            public String getProductType() { return "lifx_white_800"; }
        };
        LifxProvider.LifxGroup group = new LifxProvider.LifxGroup() {
            public String getUuid() { return "group-1"; }
            public String getName() { return "Office"; }
        };
        // The data handed over for "LIFX": one light and one group, plus credentials.
        LifxProvider.LifxAccount account = new LifxProvider.LifxAccount() {
            public String getClientId() { return "client"; }
            public String getClientSecret() { return "secret"; }
            public String getAccessToken() { return "token"; }
            public String getRefreshToken() { return "refresh"; }
            public List<? extends LifxProvider.LifxLight> getLights() { return Collections.singletonList(light); }
            public List<? extends LifxProvider.LifxGroup> getGroups() { return Collections.singletonList(group); }
        };
        // Records, in order, the calls that reach the hub's provider. The phone's calls must
        // arrive there to appear in it.
        List<String> calls = new ArrayList<>();
        // refresh records itself and answers UNAUTHORIZED, so the test sees an error travel back
        // to the phone's callback. setDisabled records its argument.
        LifxProvider.RemoteProvider hubLifx = new LifxProvider.RemoteProvider() {
            public void authorize(String clientId, String clientSecret, String authCode, String redirectUri) { }
            public void refresh(RefreshCallback callback) throws ServiceException {
                calls.add("refresh");
                callback.onError(RefreshCallback.Error.UNAUTHORIZED);
            }
            public void unauthorize() { }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) {
                calls.add("disabled " + disabled);
            }
        };

        ExecutorEntry<?, ?, ?> entry = fetchFromHub("LIFX", new LifxProviderSettings(), account, hubLifx);
        // assertEquals calls account.equals, which the anonymous class inherits from Object, so
        // this passes only if getProvider returns this very instance.
        assertEquals(account, entry.getProvider());
        // The phone-side callback collects the errors it receives here. It is checked straight
        // after the calls, without waiting.
        List<LifxProvider.RemoteProvider.RefreshCallback.Error> errors = new ArrayList<>();
        LifxProvider.RemoteProvider phoneLifx = (LifxProvider.RemoteProvider) entry.getResolver();
        // Called on the phone's proxy. The assertions below run as soon as these calls return, so
        // they rely on each call, callback included, finishing its round trip before it returns.
        phoneLifx.refresh(new LifxProvider.RemoteProvider.RefreshCallback() {
            public void onSuccess() { }
            public void onError(Error e) { errors.add(e); }
        });
        phoneLifx.setDisabled(true);
        // The order shows the hub received refresh before setDisabled, and the string "disabled
        // true" shows that the boolean arrived unchanged.
        assertEquals(Arrays.asList("refresh", "disabled true"), calls);
        assertEquals(Collections.singletonList(LifxProvider.RemoteProvider.RefreshCallback.Error.UNAUTHORIZED), errors);
    }

    @Test(timeout = 30000)
    public void hubsSlackListsReachThePhoneThroughTheirCallbacks() throws Exception {
        // The data handed over for "SLACK". The test checks it only as a whole instance, through
        // getProvider.
        SlackProvider.SlackAccount account = new SlackProvider.SlackAccount() {
            public String getClientId() { return "U1"; }
            public String getClientSecret() { return "T1"; }
            public String getAccessToken() { return "xoxp-1"; }
        };
        // A channel and a group that the hub returns through its callbacks. The test expects these
        // same instances in received.
        SlackProvider.SlackChannel channel = new SlackProvider.SlackChannel() {
            public String getId() { return "C1"; }
            public String getName() { return "general"; }
            public long getCreated() { return 1449252889L; }
            public String getTopic() { return "news"; }
            public boolean isArchived() { return false; }
            public boolean isVerified() { return true; }
            public int getMemberCount() { return 4; }
            public String getPurpose() { return "all"; }
            public String getCreatorId() { return "U2"; }
        };
        SlackProvider.SlackGroup group = new SlackProvider.SlackGroup() {
            public String getId() { return "G1"; }
            public String getName() { return "team"; }
            public long getCreated() { return 1449252890L; }
            public String getTopic() { return ""; }
            public boolean isArchived() { return true; }
            public List<String> getMemberIds() { return Arrays.asList("U1", "U2"); }
            public String getPurpose() { return "plans"; }
            public String getCreatorId() { return "U1"; }
        };
        List<String> calls = new ArrayList<>();
        // Each method takes a different path: getChannels records its arguments and returns one
        // channel, getGroups returns one group without recording, and getUsers answers with an
        // error.
        SlackProvider.RemoteProvider hubSlack = new SlackProvider.RemoteProvider() {
            public void authorize(String clientId, String clientSecret, String code) { }
            public void getChannels(String accountId, int limit, RemoteGetChannelsCallback callback) throws ServiceException {
                calls.add("channels " + accountId + " " + limit);
                callback.onChannels(Collections.singletonList(channel));
            }
            public void getGroups(String accountId, int limit, RemoteGetGroupsCallback callback) throws ServiceException {
                callback.onGroups(Collections.singletonList(group));
            }
            public void getUsers(String accountId, int limit, RemoteGetUsersCallback callback) throws ServiceException {
                callback.onError(RemoteGetUsersCallback.Error.UNAUTHORIZED);
            }
            public void unauthorize() { }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) { }
        };

        ExecutorEntry<?, ?, ?> entry = fetchFromHub("SLACK", new SlackProviderSettings(), account, hubSlack);
        assertEquals(account, entry.getProvider());
        SlackProvider.RemoteProvider phoneSlack = (SlackProvider.RemoteProvider) entry.getResolver();
        // Holds list items and errors together, in arrival order, so one assertion covers all
        // three callbacks.
        List<Object> received = new ArrayList<>();
        // Both methods take account id "U1" and limit 100. Only getChannels records them, which
        // lets the test check that both arguments crossed the pipe intact.
        phoneSlack.getChannels("U1", 100, new SlackProvider.RemoteProvider.RemoteGetChannelsCallback() {
            public void onChannels(List<SlackProvider.SlackChannel> channels) { received.addAll(channels); }
            public void onError(Error error) { received.add(error); }
        });
        phoneSlack.getGroups("U1", 100, new SlackProvider.RemoteProvider.RemoteGetGroupsCallback() {
            public void onGroups(List<SlackProvider.SlackGroup> groups) { received.addAll(groups); }
            public void onError(Error error) { received.add(error); }
        });
        phoneSlack.getUsers("U1", 100, new SlackProvider.RemoteProvider.RemoteGetUsersCallback() {
            public void onUsers(List<SlackProvider.SlackUser> users) { received.addAll(users); }
            public void onError(Error error) { received.add(error); }
        });
        // One entry, because only getChannels records. "channels U1 100" carries both arguments as
        // sent.
        assertEquals(Collections.singletonList("channels U1 100"), calls);
        // In the order the phone's calls ran: the channel from onChannels, the group from
        // onGroups, then the UNAUTHORIZED error from getUsers' onError.
        assertEquals(Arrays.asList(channel, group, SlackProvider.RemoteProvider.RemoteGetUsersCallback.Error.UNAUTHORIZED), received);
    }

    @Test(timeout = 30000)
    public void hubsButtonConfigsReachThePhoneAndItsSyncAnswersBack() throws Exception {
        // Gives the config a nested action: one SONOS action in the first ActionList and the other
        // two lists empty.
        ButtonConfig actions = new ButtonConfig(new ActionList(Collections.<Action>singletonList(
                new Action<>("SONOS", "action-1", new SonosActionSettings(), new Manager.Duration(0, 5, 0, true)))), new ActionList(), new ActionList());
        // One config, "Kitchen" with serial "config-1", wrapped in a one-entry list that becomes
        // the handed-over data.
        ButtonProviders.ButtonConfig config = new ButtonProviders.ButtonConfig() {
            public String getName() { return "Kitchen"; }
            public String getSerial() { return "config-1"; }
            public ButtonConfig getButton() { return actions; }
        };
        ButtonProviders.ButtonList configs = new ButtonProviders.ButtonList() {
            public List<? extends ButtonProviders.ButtonConfig> getEntries() { return Collections.singletonList(config); }
        };
        List<String> calls = new ArrayList<>();
        // sync records itself and reports success. getConfig returns the config only for
        // "config-1" and null for any other id.
        ButtonProviders.ButtonConfigProvider hubConfigs = new ButtonProviders.ButtonConfigProvider() {
            public void sync(ButtonConfigCallback callback) throws ServiceException {
                calls.add("sync");
                callback.onSuccess();
            }
            public void deleteConfig(String configId) { }
            public void loadConfig(ButtonProviders.ButtonConfig c) { }
            public ButtonProviders.ButtonConfig getConfig(String id) { return id.equals("config-1") ? config : null; }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) { }
        };

        // Handed over under "CONFIG", with the ButtonList as the data and hubConfigs as the
        // remote.
        ExecutorEntry<?, ?, ?> entry = fetchFromHub("CONFIG", new ConfigSettings(), configs, hubConfigs);
        assertEquals(configs, entry.getProvider());
        ButtonProviders.ButtonConfigProvider phoneConfigs = (ButtonProviders.ButtonConfigProvider) entry.getResolver();
        List<String> answers = new ArrayList<>();
        // Goes over the pipe to hubConfigs.sync, whose onSuccess comes back as "success" in
        // answers.
        phoneConfigs.sync(new ButtonProviders.ButtonConfigProvider.ButtonConfigCallback() {
            public void onSuccess() { answers.add("success"); }
            public void onError() { answers.add("error"); }
        });
        assertEquals(Collections.singletonList("sync"), calls);
        assertEquals(Collections.singletonList("success"), answers);
        // A known id returns the hub's config instance, and an unknown id returns null on the
        // phone as well.
        assertEquals(config, phoneConfigs.getConfig("config-1"));
        assertNull(phoneConfigs.getConfig("none"));
    }

    @Test(timeout = 30000)
    public void hubsEonAccountWithItsDeviceReachesThePhone() throws Exception {
        // A link, a device and one account nested inside the credentials, so the handed-over data
        // has several levels.
        EonProvider.Link link = new EonProvider.Link() {
            public String getId() { return "brand-1"; }
            public String getUrl() { return "https://brand.example/meter"; }
        };
        EonProvider.Device device = new EonProvider.Device() {
            public String getId() { return "device-1"; }
            public String getName() { return "Meter"; }
            public String getModel() { return "M1"; }
            public EonProvider.Link getLink() { return link; }
        };
        EonProvider.Accessory accessory = new EonProvider.Accessory() {
            public String getId() { return "account-1"; }
            public List<EonProvider.FeatureParcel> getFeatures() { return Collections.emptyList(); }
            public EonProvider.Device getDevice() { return device; }
        };
        EonProvider.Credentials credentials = new EonProvider.Credentials() {
            public List<? extends EonProvider.Accessory> getAccounts() { return Collections.singletonList(accessory); }
            public String getClientId() { return "client"; }
            public String getClientSecret() { return "secret"; }
            public String getAccessToken() { return "token"; }
            public String getRefreshToken() { return "refresh"; }
        };
        // Every method does nothing, so this test checks only that the "EON" data reaches the
        // phone.
        EonProvider.AuthProvider hubEon = new EonProvider.AuthProvider() {
            public void authorize(String clientId, String clientSecret, String code, String redirectUri, long timeout) { }
            public void setCallback(AuthorizeCallback callback) { }
            public void unauthorize() { }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) { }
        };

        ExecutorEntry<?, ?, ?> entry = fetchFromHub("EON", new EonProviderSettings(), credentials, hubEon);
        assertEquals(credentials, entry.getProvider());
    }

    @Test(timeout = 30000)
    public void hubsTrafiklabSearchAnswersThePhone() throws Exception {
        // The one result the hub's search returns, a stop with its name, id, serial and version.
        DiscoveryProviders.DiscoveredDevice stop = new DiscoveryProviders.DiscoveredDevice() {
            public String getName() { return "Odenplan"; }
            public String getId() { return "9117"; }
            public String getSerialNumber() { return "METRO"; }
            public String getVersion() { return "17"; }
        };
        List<String> calls = new ArrayList<>();
        // Records the query and key it receives, then answers with the stop through onResult.
        DiscoveryProviders.DiscoveryProvider hubTrafiklab = new DiscoveryProviders.DiscoveryProvider() {
            public void setCallback(String query, String apiKey, DiscoveryCallback callback) throws ServiceException {
                calls.add(query + " " + apiKey);
                callback.onResult(Collections.singletonList(stop));
            }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) { }
        };

        // The data is an empty DiscoveryInfo, since this test uses only the resolver.
        ExecutorEntry<?, ?, ?> entry = fetchFromHub("TRAFIKLAB", new TrafiklabProviderSettings(), new DiscoveryProviders.DiscoveryInfo() { }, hubTrafiklab);
        // Filled by the phone-side callback once setCallback's query "Odenplan" with key "key" has
        // reached the hub and its onResult has come back.
        List<DiscoveryProviders.DiscoveredDevice> found = new ArrayList<>();
        ((DiscoveryProviders.DiscoveryProvider) entry.getResolver()).setCallback("Odenplan", "key", new DiscoveryProviders.DiscoveryProvider.DiscoveryCallback() {
            public void onResult(List<DiscoveryProviders.DiscoveredDevice> devices) { found.addAll(devices); }
            public void onEmpty() { }
        });
        // "Odenplan key" shows that the query and the key crossed the pipe in their positions.
        assertEquals(Collections.singletonList("Odenplan key"), calls);
        assertEquals(Collections.singletonList(stop), found);
    }

    @Test(timeout = 30000)
    public void phonesEcobeeAuthorizeReachesTheHubWithItsPeriod() throws Exception {
        // Handed over under "ECOBEE" with no accounts. Only the resolver is used.
        AuthProviders.AuthInfo info = new AuthProviders.AuthInfo() {
            public List<? extends AuthProviders.AuthAccount> getAccounts() { return Collections.emptyList(); }
            public String getClientId() { return "client"; }
            public String getClientSecret() { return "secret"; }
            public String getAccessToken() { return "token"; }
            public String getRefreshToken() { return "refresh"; }
        };
        List<String> calls = new ArrayList<>();
        // Records clientId, pin and subscription. The other two arguments are not recorded.
        AuthProviders.AuthProvider hubEcobee = new AuthProviders.AuthProvider() {
            public void authorize(String clientId, String clientSecret, String appKey, String pin, long subscription) {
                calls.add(clientId + " " + pin + " " + subscription);
            }
            public void setCallback(AuthCallback callback) { }
            public void unauthorize() { }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) { }
        };

        ExecutorEntry<?, ?, ?> entry = fetchFromHub("ECOBEE", new EcobeeSettings(), info, hubEcobee);
        ((AuthProviders.AuthProvider) entry.getResolver()).authorize("client", "secret", "app-key", "pin-1", 30L);
        // "client pin-1 30" shows that the first argument, the fourth and the long 30 reached the
        // hub unchanged.
        assertEquals(Collections.singletonList("client pin-1 30"), calls);
    }
}
