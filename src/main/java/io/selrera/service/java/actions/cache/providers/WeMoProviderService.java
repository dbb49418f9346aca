/*
 * getProviderData turns the provider's three device maps into view lists of light switches,
 * switches and bridges, and each bridge carries a list built from its own lights map.
 * getRemoteProvider wraps one executer. startScan relays each found id, and the scan's stop or
 * error, to the view's callback. Removal, refresh and settings calls queue work on the Threads
 * instance and return at once. Refresh adapts all three executer refresh callbacks to the single
 * view callback, translating errors by constant name. Exceptions thrown by view callbacks are
 * logged, not rethrown.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.WeMoProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.settings.java.providers.WeMoSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts the WeMo provider and its executer to the WeMoProvider view; a scan reports each device
 * it finds by id. The phone's provider keeps no link state: a device it holds is one that a scan
 * or refresh reached, so it is reported connected.
 */
public class WeMoProviderService implements ProviderService<WeMoSettings, io.selrera.actions.java.providers.WeMoProvider.Data,
        io.selrera.actions.java.providers.WeMoProvider, WeMoProviderExecuter, WeMoProvider.WeMoHub, WeMoProvider.RemoteProvider> {
    private static final Logger logger = LoggerFactory.getLogger(WeMoProviderService.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return io.selrera.actions.java.providers.WeMoProvider.Type.WEMO;
    }

    @Override
    public WeMoProvider.WeMoHub getProviderData(io.selrera.actions.java.providers.WeMoProvider provider) {
        // Each list is filled once per call from the current map values, so devices added or
        // removed later do not change it. Each view still reads its id, name, ip and port from the
        // device object on every call.
        final List<WeMoProvider.WeMoLightSwitch> lightSwitches = new ArrayList<>();
        for (final io.selrera.actions.java.providers.WeMoProvider.LightSwitch device : provider.getData().lightSwitches.values()) {
            lightSwitches.add(new WeMoProvider.WeMoLightSwitch() {
                public String getId() { return device.id; }
                public String getName() { return device.name; }
                public String getIp() { return device.ip; }
                public int getPort() { return device.port; }
                public boolean isConnected() { return true; }
            });
        }
        final List<WeMoProvider.WeMoSwitch> switches = new ArrayList<>();
        for (final io.selrera.actions.java.providers.WeMoProvider.Switch device : provider.getData().switches.values()) {
            switches.add(new WeMoProvider.WeMoSwitch() {
                public String getId() { return device.id; }
                public String getName() { return device.name; }
                public String getIp() { return device.ip; }
                public int getPort() { return device.port; }
                public boolean isConnected() { return true; }
            });
        }
        final List<WeMoProvider.WeMoBridge> bridges = new ArrayList<>();
        for (final io.selrera.actions.java.providers.WeMoProvider.Bridge device : provider.getData().bridges.values()) {
            final List<WeMoProvider.WeMoDevice> lights = new ArrayList<>();
            // A fresh lights list is built for each bridge and captured by that bridge's view, so
            // one bridge never exposes another's lights.
            for (final io.selrera.actions.java.providers.WeMoProvider.Light light : device.lights.values()) {
                // Light views expose only id and name; they have no address and no connection
                // state.
                lights.add(new WeMoProvider.WeMoDevice() {
                    public String getId() { return light.id; }
                    public String getName() { return light.name; }
                });
            }
            bridges.add(new WeMoProvider.WeMoBridge() {
                public String getId() { return device.id; }
                public String getName() { return device.name; }
                public String getIp() { return device.ip; }
                public int getPort() { return device.port; }
                public boolean isConnected() { return true; }
                public List<WeMoProvider.WeMoDevice> getDevices() { return lights; }
            });
        }
        return new WeMoProvider.WeMoHub() {
            public List<? extends WeMoProvider.WeMoLightSwitch> getLightSwitches() { return lightSwitches; }
            public List<? extends WeMoProvider.WeMoSwitch> getSwitches() { return switches; }
            public List<? extends WeMoProvider.WeMoBridge> getBridges() { return bridges; }
        };
    }

    /** Hands the executer's refresh result of any device kind on to the view's callback. */
    private static class Refresh implements WeMoProviderExecuter.RefreshBridgeCallback, WeMoProviderExecuter.RefreshSwitchCallback,
            WeMoProviderExecuter.RefreshLightSwitchCallback {
        /**
         * Each refresh request builds its own instance, so a result is always delivered to the
         * callback of the call that asked for it.
         */
        private final WeMoProvider.RemoteProvider.RefreshCallback callback;

        Refresh(WeMoProvider.RemoteProvider.RefreshCallback callback) {
            this.callback = callback;
        }

        /**
         * A single onSuccess implements the success method of all three executer interfaces at
         * once.
         */
        @Override
        public void onSuccess() {
            try {
                callback.onSuccess();
            } catch (ServiceException e) {
                logger.error("", e);
            }
        }

        /**
         * Not an override. It is the shared path for the three typed onError methods and for the
         * not-found case. Mapping goes through the view enum's valueOf, so an error name the view
         * lacks throws IllegalArgumentException out of this method, since only ServiceException is
         * caught.
         */
        void onError(String error) {
            try {
                callback.onError(WeMoProvider.RemoteProvider.RefreshCallback.Error.valueOf(error));
            } catch (ServiceException e) {
                logger.error("", e);
            }
        }

        /**
         * The three overloads differ only by enum type. Each reduces its constant to a name, so
         * all three executer enums must share constant names with the view's Error for errors to
         * pass through.
         */
        @Override
        public void onError(WeMoProviderExecuter.RefreshBridgeCallback.Error error) {
            onError(error.name());
        }

        @Override
        public void onError(WeMoProviderExecuter.RefreshSwitchCallback.Error error) {
            onError(error.name());
        }

        @Override
        public void onError(WeMoProviderExecuter.RefreshLightSwitchCallback.Error error) {
            onError(error.name());
        }
    }

    @Override
    public WeMoProvider.RemoteProvider getRemoteProvider(final WeMoProviderExecuter executer) {
        return new WeMoProvider.RemoteProvider() {
            @Override
            public void startScan(final ScanCallback callback) throws ServiceException {
                // Unlike removal and refresh, the scan is not queued: the executer's scan is
                // called on the caller's thread.
                executer.scan(new WeMoProviderExecuter.ScanCallback() {
                    @Override
                    public void onBridgeScanned(String id) {
                        try {
                            callback.onBridgeFound(id);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onSwitchScanned(String id) {
                        try {
                            callback.onSwitchFound(id);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onLightSwitchScanned(String id) {
                        try {
                            callback.onLightSwitchFound(id);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onStop() {
                        try {
                            callback.onStop();
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onError(WeMoProviderExecuter.ScanCallback.Error error) {
                        try {
                            // Uses the same name-based mapping as Refresh, here between the two
                            // scan error enums.
                            callback.onError(ScanCallback.Error.valueOf(error.name()));
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }
                });
            }

            @Override
            public void removeSwitch(final String id) throws ServiceException {
                // Queued, so this returns before the executer removes anything. getProviderData
                // may still list the switch until the task runs.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeSwitch(id);
                    }
                });
            }

            @Override
            public void removeLightSwitch(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeLightSwitch(id);
                    }
                });
            }

            @Override
            public void removeBridge(final String id) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeBridge(id);
                    }
                });
            }

            /** Refreshes a bridge: the parcelers carry this call as the bridge's refresh. */
            @Override
            public void refresh(final String id, final RefreshCallback callback) throws ServiceException {
                // The bridge is looked up inside the task, at run time. If the id was never
                // present, or the bridge was removed before the task ran, the callback gets
                // DEVICE_WAS_REMOVED instead of a refresh.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        io.selrera.actions.java.providers.WeMoProvider.Bridge bridge = executer.getProvider().getData().bridges.get(id);
                        if (bridge != null) {
                            executer.refreshBridge(bridge, new Refresh(callback));
                        } else {
                            // The name passed here comes from the view's own constant, so valueOf
                            // always finds it.
                            new Refresh(callback).onError(RefreshCallback.Error.DEVICE_WAS_REMOVED.name());
                        }
                    }
                });
            }

            @Override
            public void refreshSwitch(final String id, final RefreshCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Same lookup-then-refresh flow as refresh, but against the switches map;
                        // a missing id yields DEVICE_WAS_REMOVED.
                        io.selrera.actions.java.providers.WeMoProvider.Switch device = executer.getProvider().getData().switches.get(id);
                        if (device != null) {
                            executer.refreshSwitch(device, new Refresh(callback));
                        } else {
                            new Refresh(callback).onError(RefreshCallback.Error.DEVICE_WAS_REMOVED.name());
                        }
                    }
                });
            }

            @Override
            public void refreshLightSwitch(final String id, final RefreshCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Same flow again, against the lightSwitches map.
                        io.selrera.actions.java.providers.WeMoProvider.LightSwitch device = executer.getProvider().getData().lightSwitches.get(id);
                        if (device != null) {
                            executer.refreshLightSwitch(device, new Refresh(callback));
                        } else {
                            new Refresh(callback).onError(RefreshCallback.Error.DEVICE_WAS_REMOVED.name());
                        }
                    }
                });
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast runs on the calling thread, so a Schema that is not WeMoSettings fails
                // with ClassCastException before any task is queued.
                final WeMoSettings weMoSettings = (WeMoSettings) settings;
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, weMoSettings);
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                // ProviderUpdater applies the flag on the Threads instance after this method
                // returns; this call does not wait for tasks queued earlier by bind or removal.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }
        };
    }
}
