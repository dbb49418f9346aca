/*
 * Serves four caches to remote clients over Binder: button state, provider state, tasks and a
 * string array for settings. Each getter builds a new cache object whose extractData copies a
 * snapshot out of the Manager, FlicManager and Executor singletons into per-item field maps, and
 * whose storeState subscribes to those singletons so that any change calls notifyChanged. The
 * cache is then wrapped in a stub. Its register method ties the client binder's death to clearing
 * the cache listener, then installs a listener that forwards each change to the client. Its fetch
 * and query methods run the cache call through ThreadRunner and wrap the result in a parcel.
 */
package io.selrera.service.aidl.service;

import android.os.IBinder;
import android.os.RemoteException;

import io.selrera.actions.android.providers.AdminProvider;
import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.actions.android.providers.BrirotoProvider;
import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.actions.android.providers.SkypeProvider;
import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.actions.android.providers.TaskerProvider;
import io.selrera.actions.android.providers.UberProvider;
import io.selrera.actions.android.providers.UnifiedRemoteProvider;
import io.selrera.actions.android.providers.WazeProvider;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.EonProvider;
import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.actions.java.providers.HarmonyProvider;
import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.actions.java.providers.IFTTTProvider;
import io.selrera.actions.java.providers.IKEATradfriProvider;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.actions.java.providers.PhilipsHueProvider;
import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.actions.java.providers.SmartThingsProvider;
import io.selrera.actions.java.providers.SonosProvider;
import io.selrera.actions.java.providers.TelldusProvider;
import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.actions.java.providers.VLCProvider;
import io.selrera.actions.java.providers.WeMoProvider;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.actions.java.providers.YoProvider;
import io.selrera.cache.CacheSource;
import io.selrera.cache.State;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.TaskFieldsParcel;
import io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel;
import io.selrera.service.aidl.aidl.cache.buttons.ButtonFieldParcel;
import io.selrera.service.aidl.aidl.cache.buttons.FieldPatchParcel;
import io.selrera.service.aidl.aidl.cache.providers.ProviderPatchParcel;
import io.selrera.service.aidl.aidl.cache.providers.SelectorParcel;
import io.selrera.service.aidl.aidl.cache.parcel.PatchParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;
import io.selrera.service.aidl.clientactions.RemoteClient;
import io.selrera.service.aidl.buttons.IButtonCache;
import io.selrera.service.aidl.providers.IProviderCache;
import io.selrera.service.aidl.cache.client.IRemoteCache;
import io.selrera.service.aidl.remote.RemoteCache;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.entries.ArrayCache;
import io.selrera.service.cache.entries.StringArrayValue.StringArrayWrapper;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.buttons.ButtonCacheBase;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonsPatch;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderDataSet.ProviderDataPatch;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.cache.providers.ProviderStore;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.cache.tasks.TaskCacheProvider;
import io.selrera.settings.java.providers.WrappedFieldAction;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each getter call creates a fresh cache and stub, so two calls to the same getter give
 * independent caches with separate listeners and no shared snapshot state.
 */
class CacheBinderService extends RemoteCache.RemoteCacheStub {
    /**
     * Used only to record RemoteExceptions raised while forwarding a change notification to a
     * client.
     */
    private static final Logger logger = LoggerFactory.getLogger(CacheBinderService.class);

    /**
     * The three collections are passed as press, long press (hold), double press. This order must
     * match ButtonConfig's constructor, or actions move between gestures.
     */
    private ButtonConfig convert(Manager.Properties properties) {
        return new ButtonConfig(convert(properties.getPressBindings()), convert(properties.getLongPressBindings()), convert(properties.getDoublePressBindings()));
    }

    /**
     * Keeps the iteration order of the collection's services, so actions appear in the list in the
     * order getServices returns them. An empty collection yields an empty ActionList. The raw
     * iterator is cast per element, so every element must be a Manager.Entity or a
     * ClassCastException ends the conversion.
     */
    private ActionList convert(Manager.ServiceCollection serviceCollection) {
        List<Action> list = new LinkedList<>();
        Iterator iterator = serviceCollection.getServices().iterator();
        while (iterator.hasNext()) {
            Manager.Entity entity = (Manager.Entity) iterator.next();
            list.add(convert(entity));
        }
        return new ActionList(list);
    }

    /**
     * The four values are positional, in the order type, identifier, service, duration, so they
     * must line up with Action's constructor. The type is passed as its toString form, not as the
     * type object.
     */
    private Action convert(Manager.Entity entity) {
        return new Action<>(
                entity.getType().toString(),
                entity.getIdentifier(),
                entity.getService(),
                entity.getDuration()
        );
    }

    @Override
    public IButtonCache getButtonCache() throws RemoteException {
        // The anonymous subclass supplies both hooks the cache base calls. storeState subscribes
        // to button sources, and extractData rebuilds the full button snapshot from scratch on
        // each call.
        final ButtonCacheBase buttonCache = new ButtonCacheBase() {
            @Override
            protected void storeState(State selector) {
                // Kept in a local because inside the anonymous listener classes below, this refers
                // to the listener, not the cache.
                final ButtonCacheBase cache = this;
                // Subscribes to the Manager's button list, so adding, changing or removing a
                // configured button marks the cache changed.
                Manager.getInstance().addButtonListener(new Manager.ButtonListener() {
                    @Override
                    public String getIdentifier() {
                        return "ButtonCache";
                    }

                    @Override
                    public void onButtonAdded(Manager.Button button) {
                        cache.notifyChanged();
                    }

                    @Override
                    public void onButtonChanged(Manager.Button button) {
                        cache.notifyChanged();
                    }

                    @Override
                    public void onButtonRemoved(Manager.Button button) {
                        cache.notifyChanged();
                    }
                });
                // Subscribes to Flic scan and connection events. Every callback except
                // onButtonConnectionFailed marks the cache changed.
                FlicManager.getInstance().addScanListener(new FlicManager.ScanListener() {
                    @Override
                    public String getId() {
                        return "ButtonCache";
                    }

                    @Override
                    public void onButtonDiscovered(FlicManager.ButtonState buttonState) {
                        cache.notifyChanged();
                    }

                    @Override
                    public void onButtonChanged(FlicManager.ButtonState buttonState) {
                        cache.notifyChanged();
                    }

                    @Override
                    public void onButtonRemoved(FlicManager.ButtonState buttonState) {
                        cache.notifyChanged();
                    }

                    // Left empty, so a failed connection attempt alone does not notify clients. A
                    // later connect or disconnect event still does.
                    @Override
                    public void onButtonConnectionFailed(String identifier, int reason) {

                    }

                    @Override
                    public void onButtonConnected(String s) {
                        cache.notifyChanged();
                    }

                    @Override
                    public void onButtonReady(String s) {
                        cache.notifyChanged();
                    }

                    @Override
                    public void onButtonDisconnected(String identifier, int reason) {
                        cache.notifyChanged();
                    }
                });
                // Subscribes to the Executor, but only additions are reported. Changes to existing
                // executor buttons do not trigger a notification from here.
                Executor.getInstance().addButtonListener(new Executor.ButtonListener() {
                    @Override
                    public String getId() {
                        return "ButtonCache";
                    }

                    @Override
                    public void onButtonAdded(Executor.FlicButton button) {
                        cache.notifyChanged();
                    }
                });
            }

            @Override
            protected io.selrera.cache.set.Data<String,
                    Data<Field, ObjectValue<ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>,
                    Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> extractData(State selector) {
                // The Manager's button list drives the snapshot. The Flic state and the executor
                // button are looked up by the same identifier, and either may be absent, in which
                // case each field derived from it falls back to false.
                ButtonCodec codec = new ButtonCodec();
                for (Manager.Button button : Manager.getInstance().getButtons()) {
                    FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(button.identifier);
                    Executor.FlicButton flicButton = Executor.getInstance().getButton(button.identifier);

                    ButtonFields fields = new ButtonFields();
                    fields.fields.put(Field.UUID, new ObjectValue<>(ButtonFields.FieldData.ofUuid(button.uuid)));
                    fields.fields.put(Field.NAME, new ObjectValue<>(ButtonFields.FieldData.ofName(button.name)));
                    fields.fields.put(Field.SPU, new ObjectValue<>(ButtonFields.FieldData.ofSpu(button.spu.toString())));
                    // Only buttons whose SPU is FLIC report their stored color. Any other SPU
                    // reports Color.FLIC_COLOR_WHITE whatever button.color holds.
                    fields.fields.put(Field.COLOR, new ObjectValue<>(ButtonFields.FieldData.ofColor(button.spu == SPU.FLIC ? button.color : Color.FLIC_COLOR_WHITE)));
                    // Reuses the outer convert overloads, qualified with CacheBinderService.this
                    // because this refers to the anonymous cache here.
                    fields.fields.put(Field.CONFIG, new ObjectValue<>(ButtonFields.FieldData.ofConfig(CacheBinderService.this.convert(button.properties))));
                    // For example, a button with no FlicManager state gets connected false, ready
                    // false, activeDisconnect false and hasKey false, because each null check
                    // short-circuits before reading a field.
                    fields.fields.put(Field.CONNECTED, new ObjectValue<>(ButtonFields.FieldData.ofConnected(buttonState != null && buttonState.connected)));
                    // READY is taken from the Flic state's paired flag, not from a separate ready
                    // flag.
                    fields.fields.put(Field.READY, new ObjectValue<>(ButtonFields.FieldData.ofReady(buttonState != null && buttonState.paired)));
                    // Always false. Nothing in the snapshot reads a source for this field.
                    fields.fields.put(Field.EXCLUSIVELY_PAUSED, new ObjectValue<>(ButtonFields.FieldData.ofExclusivelyPaused(false)));
                    // USER_PAUSED is taken from the executor button's connected flag, and is false
                    // when the Executor has no button with this identifier.
                    fields.fields.put(Field.USER_PAUSED, new ObjectValue<>(ButtonFields.FieldData.ofUserPaused(flicButton != null && flicButton.connected)));
                    fields.fields.put(Field.ACTIVE_DISCONNECT, new ObjectValue<>(ButtonFields.FieldData.ofActiveDisconnect(buttonState != null && buttonState.activeDisconnect)));
                    // HAS_KEY is taken from the Flic state's verified flag.
                    fields.fields.put(Field.HAS_KEY, new ObjectValue<>(ButtonFields.FieldData.ofHasKey(buttonState != null && buttonState.verified)));

                    // Each button's field map is keyed by its identifier, and that key is what
                    // client selectors address.
                    codec.items.put(button.identifier, fields);
                }
                return codec;
            }
        };

        // Every method on this stub works on the buttonCache captured above, so all calls through
        // one stub see the same cache and listener.
        return new IButtonCache.ButtonCacheStub() {
            @Override
            public void registerCallback(final CacheListener listener) throws RemoteException {
                // Registered before the listener is installed. If the client is already dead,
                // linkToDeath throws RemoteException and registration stops with no listener set.
                // Flags 0 is the standard value.
                listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        // Detaches the forwarding listener once the client process dies, so later
                        // changes are no longer pushed to a dead binder.
                        buttonCache.setListener((CacheSource.ChangeListener) null);
                    }
                }, 0);
                // The listener is installed through ThreadRunner rather than directly on the
                // binder thread. The call returns after runAndWait does.
                ThreadRunner.runAndWait(new Runnable() {
                    @Override
                    public void run() {
                        buttonCache.setListener(new CacheSource.ChangeListener() {
                            @Override
                            public void onChanged() {
                                // A failed remote callback is logged and swallowed, so the
                                // exception does not propagate back into the cache that raised the
                                // change.
                                try {
                                    listener.onCacheChanged();
                                } catch (RemoteException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public FieldPatchParcel getCache() throws RemoteException {
                // Fetches the whole cache and copies only the items of the resulting patch into a
                // ButtonsPatch. fetch must return a set-level Data.Patch, or the raw cast throws
                // ClassCastException.
                ButtonsPatch buttonsPatch = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    // Gives run a typed helper. run itself returns Object as the ResultTask
                    // interface requires.
                    public ButtonsPatch createPatch() {
                        return new ButtonsPatch(((io.selrera.cache.set.Data.Patch) buttonCache.fetch()).items);
                    }
                });
                return new FieldPatchParcel(buttonsPatch);
            }

            @Override
            public FieldPatchParcel query(final ButtonFieldParcel.SelectorParcel selectorParcel) throws RemoteException {
                ButtonsPatch buttonsPatch = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public ButtonsPatch createPatch() {
                        // The client's selector pair is handed to applyChanges, and the items of
                        // the patch it returns are sent back. This is the selective counterpart of
                        // getCache.
                        return new ButtonsPatch(((io.selrera.cache.set.Data.Patch) buttonCache.applyChanges(selectorParcel.pair)).items);
                    }
                });
                return new FieldPatchParcel(buttonsPatch);
            }
        };
    }

    @Override
    public IProviderCache getProviderCache() throws RemoteException {
        // Same pattern as the button cache, with one addition: the empty state is supplied
        // explicitly as a ProviderSelector built on Selector.SelectorNone.
        final ProviderStore providerCache = new ProviderStore() {
            @Override
            protected State createEmptyState() {
                return createSelector();
            }

            // Not an override. It is called only from createEmptyState above, and each call builds
            // a new selector.
            protected Selector<String, FieldSelector<io.selrera.service.cache.providers.Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>,
                    BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>,
                    ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>,
                    FieldSelector.FieldSelectorPatch<io.selrera.service.cache.providers.Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>,
                            BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>,
                            ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>,
                    Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>,
                            ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>,
                    Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> createSelector() {
                return new ProviderSelector(new Selector.SelectorNone());
            }

            @Override
            protected void storeState(State selector) {
                final ProviderStore cache = this;
                // Any provider update reported by the Executor marks the cache changed. There is
                // no separate add or remove event here.
                Executor.getInstance().addProviderListener(new Executor.ProviderListener() {
                    @Override
                    public String getId() {
                        return "ProviderCache";
                    }

                    @Override
                    public void onProviderUpdated(Executor.Provider<?, ?> provider) {
                        cache.notifyChanged();
                    }
                });
            }

            @Override
            protected io.selrera.cache.set.Data<String,
                    Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>,
                            ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>,
                    Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> extractData(State selector) {
                ProviderDataSet providerSet = new ProviderDataSet();
                // One entry is built for each provider executor the Executor reports. The provider
                // type, via toString, is the key, so client selectors address providers by type
                // name.
                for (ProviderExecuter providerExecuter : Executor.getInstance().getProviders()) {
                    Executor.Provider provider = providerExecuter.getProvider();
                    // The lookup result is dereferenced without a null check for DATA and REMOTE,
                    // so every listed provider type must have a ProviderService.
                    ProviderService service = ProviderService.ProviderLookup.findByType(provider.getType());
                    ProviderDataSet.ProviderFieldData fields = new ProviderDataSet.ProviderFieldData();
                    // READY is computed by isReady below. DISABLED and SETTINGS come straight from
                    // the provider.
                    fields.fields.put(io.selrera.service.cache.providers.Field.READY, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofReady(isReady(provider))));
                    fields.fields.put(io.selrera.service.cache.providers.Field.DISABLED, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofDisabled(provider.isDisabled())));
                    fields.fields.put(io.selrera.service.cache.providers.Field.SETTINGS, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofSettings(provider.getSettings())));
                    fields.fields.put(io.selrera.service.cache.providers.Field.DATA, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofData(service.getProviderData(provider))));
                    // REMOTE is derived from the executer wrapper, not the bare provider, unlike
                    // DATA on the line above.
                    fields.fields.put(io.selrera.service.cache.providers.Field.REMOTE, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofRemote(service.getRemoteProvider(providerExecuter))));
                    providerSet.items.put(provider.getType().toString(), fields);
                }
                return providerSet;
            }

            // A provider is ready when its settings are valid, it is enabled and it has what its type needs.
            private boolean isReady(Executor.Provider<?, ?> provider) {
                // Types are compared by reference and the first matching branch returns. Any type
                // with no branch falls through to the final rule: valid settings and not disabled.
                // Most branches cast getData to a type-specific class before testing, so a
                // provider whose data has another class throws ClassCastException even when
                // disabled.
                if (provider.getType() == AdminProvider.Type.ADMIN) {
                    return provider.getSettings().isValid() && !provider.isDisabled() && AdminProvider.isAuthorized();
                }
                // An alarm provider needs at least one alarm. For example, valid settings, enabled
                // and an empty alarms collection give true && true && false, so false.
                if (provider.getType() == AlarmProvider.Type.ALARM) {
                    AlarmProvider.AlarmData data = (AlarmProvider.AlarmData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.alarms.isEmpty();
                }
                if (provider.getType() == AndroidTVProvider.Type.ANDROID_TV) {
                    AndroidTVProvider.TvData data = (AndroidTVProvider.TvData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.tvInputs.isEmpty();
                }
                if (provider.getType() == AppleTVProvider.Type.APPLE_TV) {
                    AppleTVProvider.AppleTVDeviceData data = (AppleTVProvider.AppleTVDeviceData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.devices.isEmpty();
                }
                if (provider.getType() == BoseProvider.Type.BOSE) {
                    BoseProvider.SpeakerData data = (BoseProvider.SpeakerData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.speakers.isEmpty();
                }
                if (provider.getType() == ChromeCastProvider.Type.CHROME_CAST) {
                    ChromeCastProvider.ChromeCastDeviceData data = (ChromeCastProvider.ChromeCastDeviceData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.devices.isEmpty();
                }
                if (provider.getType() == ConfigProvider.Type.CONFIG) {
                    ConfigProvider.ConfigData data = (ConfigProvider.ConfigData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.configs.isEmpty();
                }
                if (provider.getType() == EcobeeProvider.Type.ECOBEE) {
                    EcobeeProvider.AuthData data = (EcobeeProvider.AuthData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.thermostats.isEmpty();
                }
                if (provider.getType() == EonProvider.Type.EON) {
                    EonProvider.Credentials data = (EonProvider.Credentials) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.devices.isEmpty();
                }
                if (provider.getType() == GoogleProvider.Type.GOOGLE) {
                    GoogleProvider.Credentials data = (GoogleProvider.Credentials) provider.getData();
                    // The Google token must be non-null and non-empty. A token of "" makes the
                    // provider not ready.
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null && !data.token.isEmpty();
                }
                // Always not ready, whatever the settings or disabled flag.
                if (provider.getType() == BrirotoProvider.Type.BRIROTO) {
                    return false;
                }
                if (provider.getType() == HarmonyProvider.Type.HARMONY) {
                    HarmonyProvider.Credentials data = (HarmonyProvider.Credentials) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.hubs.isEmpty();
                }
                // Readiness for this type uses only the settings check and the disabled flag, the
                // same as the fallback rule.
                if (provider.getType() == IFTTTProvider.Type.IFTTT) {
                    IFTTTProvider.ProviderData data = (IFTTTProvider.ProviderData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled();
                }
                if (provider.getType() == IKEATradfriProvider.Type.IKEA_TRADFRI) {
                    IKEATradfriProvider.ProviderData data = (IKEATradfriProvider.ProviderData) provider.getData();
                    boolean hasSecret = false;
                    // Stops at the first gateway with a non-null secret. No gateways at all leaves
                    // hasSecret false and the provider not ready.
                    Iterator iterator = data.gateways.values().iterator();
                    while (iterator.hasNext()) {
                        if (((IKEATradfriProvider.Gateway) iterator.next()).secret != null) {
                            hasSecret = true;
                            break;
                        }
                    }
                    return provider.getSettings().isValid() && !provider.isDisabled() && hasSecret;
                }
                if (provider.getType() == JawboneProvider.Type.JAWBONE) {
                    JawboneProvider.JawboneData data = (JawboneProvider.JawboneData) provider.getData();
                    // Only a null check here. Unlike Google, Slack and Twitter, an empty token
                    // still counts as ready.
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null;
                }
                if (provider.getType() == LifxProvider.Type.LIFX) {
                    LifxProvider.LifxData data = (LifxProvider.LifxData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.lights.isEmpty();
                }
                if (provider.getType() == HomeConnectProvider.Type.HOME_CONNECT) {
                    HomeConnectProvider.HomeConnectData data = (HomeConnectProvider.HomeConnectData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.appliances.isEmpty();
                }
                if (provider.getType() == LightifyProvider.Type.LIGHTIFY) {
                    LightifyProvider.LightifyData data = (LightifyProvider.LightifyData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.lights.isEmpty();
                }
                if (provider.getType() == PhilipsHueProvider.Type.PHILIPS_HUE) {
                    PhilipsHueProvider.HueData data = (PhilipsHueProvider.HueData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.bridges.isEmpty();
                }
                if (provider.getType() == RunkeeperProvider.Type.RUNKEEPER) {
                    RunkeeperProvider.RunkeeperData data = (RunkeeperProvider.RunkeeperData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null;
                }
                if (provider.getType() == SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM) {
                    SamsungMultiroomProvider.SamsungData data = (SamsungMultiroomProvider.SamsungData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.speakers.isEmpty();
                }
                if (provider.getType() == ShazamProvider.Type.SHAZAM) {
                    // Casts the provider object itself, not its data, and asks it whether any
                    // supported app is installed.
                    ShazamProvider shazam = (ShazamProvider) provider;
                    return provider.getSettings().isValid() && !provider.isDisabled() && shazam.isAnyInstalled();
                }
                if (provider.getType() == SkypeProvider.Type.SKYPE) {
                    SkypeProvider skype = (SkypeProvider) provider;
                    // The provider is cast, but readiness reads the installed flag from its data.
                    return provider.getSettings().isValid() && !provider.isDisabled() && ((SkypeProvider.SkypeData) skype.getData()).installed;
                }
                if (provider.getType() == SlackProvider.Type.SLACK) {
                    SlackProvider.SlackCredentials data = (SlackProvider.SlackCredentials) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null && !data.token.isEmpty();
                }
                if (provider.getType() == SpotifyProvider.Type.SPOTIFY) {
                    SpotifyProvider.SpotifyData data = (SpotifyProvider.SpotifyData) provider.getData();
                    // Only requires an access token to be present. Its content is not checked.
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.accessToken != null;
                }
                if (provider.getType() == SmartThingsProvider.Type.SMARTTHINGS) {
                    // Same outcome as the fallback: only settings validity and the disabled flag
                    // matter for this type.
                    SmartThingsProvider.Data data = (SmartThingsProvider.Data) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled();
                }
                if (provider.getType() == SonosProvider.Type.SONOS) {
                    SonosProvider.Speakers data = (SonosProvider.Speakers) provider.getData();
                    // Ready once at least one speaker is known, by id.
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.speakersById.isEmpty();
                }
                if (provider.getType() == StravaProvider.Type.STRAVA) {
                    StravaProvider.StravaData data = (StravaProvider.StravaData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null;
                }
                if (provider.getType() == TaskerProvider.Type.TASKER) {
                    TaskerProvider.Data data = (TaskerProvider.Data) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.taskerInstalled;
                }
                if (provider.getType() == TelldusProvider.Type.TELLDUS) {
                    TelldusProvider.ProviderData data = (TelldusProvider.ProviderData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.devices.isEmpty();
                }
                if (provider.getType() == TimelyProvider.Type.TIMELY) {
                    TimelyProvider.TimelyData data = (TimelyProvider.TimelyData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.accounts.isEmpty();
                }
                // No data-specific condition applies for this type beyond the fallback checks.
                if (provider.getType() == TrafiklabProvider.Type.TRAFIKLAB) {
                    TrafiklabProvider.TrafiklabData data = (TrafiklabProvider.TrafiklabData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled();
                }
                if (provider.getType() == TwitterProvider.Type.TWITTER) {
                    TwitterProvider.Credentials data = (TwitterProvider.Credentials) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null && !data.token.isEmpty();
                }
                if (provider.getType() == UberProvider.Type.UBER) {
                    UberProvider.UberData data = (UberProvider.UberData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.token != null;
                }
                if (provider.getType() == UnifiedRemoteProvider.Type.UNIFIED_REMOTE) {
                    UnifiedRemoteProvider unifiedRemote = (UnifiedRemoteProvider) provider;
                    // Same shape as Skype: the cast is on the provider, the installed flag comes
                    // from its data.
                    return provider.getSettings().isValid() && !provider.isDisabled() && ((UnifiedRemoteProvider.UnifiedRemoteData) unifiedRemote.getData()).installed;
                }
                if (provider.getType() == VLCProvider.Type.VLC) {
                    VLCProvider.HostsData data = (VLCProvider.HostsData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.hosts.isEmpty();
                }
                if (provider.getType() == WebOSProvider.Type.WEB_OS) {
                    WebOSProvider.DeviceSet data = (WebOSProvider.DeviceSet) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.devices.isEmpty();
                }
                if (provider.getType() == WazeProvider.Type.WAZE) {
                    WazeProvider.WazeData data = (WazeProvider.WazeData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.wazeInstalled;
                }
                if (provider.getType() == WeMoProvider.Type.WEMO) {
                    WeMoProvider.Data data = (WeMoProvider.Data) provider.getData();
                    // Ready when any of bridges, switches or light switches is non-empty. For
                    // example, one switch and no bridges or light switches is enough.
                    return provider.getSettings().isValid() && !provider.isDisabled() && (!data.bridges.isEmpty() || !data.switches.isEmpty() || !data.lightSwitches.isEmpty());
                }
                if (provider.getType() == WinkProvider.Type.WINK) {
                    WinkProvider.WinkData data = (WinkProvider.WinkData) provider.getData();
                    return provider.getSettings().isValid() && !provider.isDisabled() && !data.scenes.isEmpty();
                }
                if (provider.getType() == YoProvider.Type.YO) {
                    // Casts the settings rather than the data. The settings object must be a
                    // WrappedFieldAction or the cast throws.
                    WrappedFieldAction data = (WrappedFieldAction) provider.getSettings();
                    // Walks the action field value through three nested value levels, stopping at
                    // the first null, and requires the innermost string to be non-empty. An empty
                    // string there makes the provider not ready.
                    return provider.getSettings().isValid() && !provider.isDisabled() && data.getActionField().getValue() != null && data.getActionField().getValue().value != null && data.getActionField().getValue().value.value != null && !data.getActionField().getValue().value.value.isEmpty();
                }
                // Rule for any type with no branch above.
                return provider.getSettings().isValid() && !provider.isDisabled();
            }
        };

        // Mirrors the button stub, using provider parcels and the SelectorItemParcel query type.
        return new IProviderCache.ProviderCacheStub() {
            @Override
            public void registerCallback(final CacheListener listener) throws RemoteException {
                listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        // Clears the provider cache's listener when the client process dies.
                        providerCache.setListener((CacheSource.ChangeListener) null);
                    }
                }, 0);
                ThreadRunner.runAndWait(new Runnable() {
                    @Override
                    public void run() {
                        providerCache.setListener(new CacheSource.ChangeListener() {
                            @Override
                            public void onChanged() {
                                try {
                                    listener.onCacheChanged();
                                } catch (RemoteException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public ProviderPatchParcel getCache() throws RemoteException {
                // fetch must yield a set-level Data.Patch. Its items are rewrapped as a
                // ProviderDataPatch for parceling.
                ProviderDataPatch patch = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public ProviderDataPatch createPatch() {
                        return new ProviderDataPatch(((io.selrera.cache.set.Data.Patch) providerCache.fetch()).items);
                    }
                });
                return new ProviderPatchParcel(patch);
            }

            @Override
            public ProviderPatchParcel query(final SelectorParcel.SelectorItemParcel selectorParcel) throws RemoteException {
                ProviderDataPatch patch = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public ProviderDataPatch createPatch() {
                        // Applies the client's selector pair and returns only the items of the
                        // resulting patch.
                        return new ProviderDataPatch(((io.selrera.cache.set.Data.Patch) providerCache.applyChanges(selectorParcel.pair)).items);
                    }
                });
                return new ProviderPatchParcel(patch);
            }
        };
    }

    @Override
    public IRemoteCache getTaskCache() throws RemoteException {
        // Task cache. storeState subscribes to the Manager's task events, and extractData rebuilds
        // every task's field map on each call.
        final TaskCacheProvider taskCache = new TaskCacheProvider() {
            @Override
            protected void storeState(State selector) {
                final TaskCacheProvider taskCacheSelf = this;
                // Adding, changing or removing a task marks the cache changed.
                Manager.getInstance().addTaskListener(new Manager.TaskListener() {
                    @Override
                    public String getIdentifier() {
                        return "TaskCache";
                    }

                    @Override
                    public void onTaskAdded(Manager.Task task) {
                        taskCacheSelf.notifyChanged();
                    }

                    @Override
                    public void onTaskChanged(Manager.Task task) {
                        taskCacheSelf.notifyChanged();
                    }

                    @Override
                    public void onTaskRemoved(Manager.Task task) {
                        taskCacheSelf.notifyChanged();
                    }
                });
            }

            @Override
            protected io.selrera.cache.set.Data<String, Data<io.selrera.service.cache.tasks.Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, Data.Patch<io.selrera.service.cache.tasks.Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> extractData(State selector) {
                TaskCacheData taskData = new TaskCacheData();
                // One entry is added for each task in the Manager's list, keyed by the task
                // identifier.
                for (Manager.Task task : Manager.getInstance().getTasks()) {
                    TaskCacheData.TaskFieldData fields = new TaskCacheData.TaskFieldData();
                    fields.fields.put(io.selrera.service.cache.tasks.Field.NAME, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofName(task.name)));
                    fields.fields.put(io.selrera.service.cache.tasks.Field.COLOR, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofColor(task.color)));
                    fields.fields.put(io.selrera.service.cache.tasks.Field.ICON, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofIcon(task.icon)));
                    // Task actions are converted with the same press, hold and double-press
                    // mapping used for buttons.
                    fields.fields.put(io.selrera.service.cache.tasks.Field.CONFIG, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofConfig(CacheBinderService.this.convert(task.getProperties()))));
                    // Always true. No task value feeds this field.
                    fields.fields.put(io.selrera.service.cache.tasks.Field.SHOW_NOTIFICATION, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofShowNotification(true)));
                    // ALLOW_REMOTE_TRIGGER is taken from task.enabled.
                    fields.fields.put(io.selrera.service.cache.tasks.Field.ALLOW_REMOTE_TRIGGER, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofAllowRemoteTrigger(task.enabled)));
                    // ALLOW_LOCAL_TRIGGER is taken from task.locked.
                    fields.fields.put(io.selrera.service.cache.tasks.Field.ALLOW_LOCAL_TRIGGER, new ObjectValue<>(TaskCacheData.TaskFieldData.TaskFieldValue.ofAllowLocalTrigger(task.locked)));
                    taskData.items.put(task.identifier, fields);
                }
                return taskData;
            }
        };

        // Same registration and fetch pattern as the other stubs, under this interface's method
        // names. Patches go out as a plain set-level Data.Patch rather than a typed subclass.
        return new IRemoteCache.Stub() {
            @Override
            public void registerListener(final CacheListener listener) throws RemoteException {
                listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        // Clears the task cache's listener when the client process dies.
                        taskCache.setListener((CacheSource.ChangeListener) null);
                    }
                }, 0);
                ThreadRunner.runAndWait(new Runnable() {
                    @Override
                    public void run() {
                        taskCache.setListener(new CacheSource.ChangeListener() {
                            @Override
                            public void onChanged() {
                                try {
                                    listener.onCacheChanged();
                                } catch (RemoteException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public PatchParcel getCache() throws RemoteException {
                io.selrera.cache.set.Data.Patch patch = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public io.selrera.cache.set.Data.Patch createPatch() {
                        // Copies the fetched patch's items into a new generic Data.Patch, which is
                        // what PatchParcel wraps.
                        return new io.selrera.cache.set.Data.Patch<>(((io.selrera.cache.set.Data.Patch) taskCache.fetch()).items);
                    }
                });
                return new PatchParcel(patch);
            }

            @Override
            public PatchParcel fetchCache(final io.selrera.service.aidl.aidl.cache.parcel.SelectorParcel.SelectorEntryParcel selectorParcel) throws RemoteException {
                io.selrera.cache.set.Data.Patch patch = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public io.selrera.cache.set.Data.Patch createPatch() {
                        // Same as getCache, but limited by the client's selector pair through
                        // applyChanges.
                        return new io.selrera.cache.set.Data.Patch<>(((io.selrera.cache.set.Data.Patch) taskCache.applyChanges(selectorParcel.pair)).items);
                    }
                });
                return new PatchParcel(patch);
            }
        };
    }

    @Override
    public RemoteClient getSettingsCache() throws RemoteException {
        // extractData always returns an empty String array, and storeState subscribes to nothing.
        // Nothing in this class therefore calls notifyChanged on this cache.
        final ArrayCache actionCache = new ArrayCache() {
            @Override
            protected ObjectValue<String[]> extractData(State nothingSelector) {
                return new ObjectValue<>(new String[0]);
            }

            @Override
            protected void storeState(State stringSelector) {
            }
        };

        return new RemoteClient.Stub() {
            @Override
            public void registerListener(final CacheListener listener) throws RemoteException {
                listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        // Clears the array cache's listener when the client process dies.
                        actionCache.setListener((CacheSource.ChangeListener) null);
                    }
                }, 0);
                ThreadRunner.runAndWait(new Runnable() {
                    @Override
                    public void run() {
                        actionCache.setListener(new CacheSource.ChangeListener() {
                            @Override
                            public void onChanged() {
                                try {
                                    listener.onCacheChanged();
                                } catch (RemoteException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public StringArrayParcel fetchAll() throws RemoteException {
                StringArrayWrapper wrapper = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public StringArrayWrapper createPatch() {
                        // fetch must return an ObjectValuePatch whose value is a String array. The
                        // array is wrapped as-is for parceling.
                        return new StringArrayWrapper((String[]) ((ObjectValue.ObjectValuePatch) actionCache.fetch()).value);
                    }
                });
                return new StringArrayParcel(wrapper);
            }

            @Override
            public StringArrayParcel query(final TaskFieldsParcel.TaskSelectorParcel selectorParcel) throws RemoteException {
                StringArrayWrapper wrapper = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
                    @Override
                    public Object run() {
                        return createPatch();
                    }

                    public StringArrayWrapper createPatch() {
                        // This query passes the selector's flagHolder, not a pair, to
                        // applyChanges. The resulting patch value must be a String array.
                        return new StringArrayWrapper((String[]) ((ObjectValue.ObjectValuePatch) actionCache.applyChanges(selectorParcel.flagHolder)).value);
                    }
                });
                return new StringArrayParcel(wrapper);
            }
        };
    }
}
