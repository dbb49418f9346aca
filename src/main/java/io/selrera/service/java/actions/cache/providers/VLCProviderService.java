/*
 * getProviderData copies the provider's host map into a list of VLCServer views, each reading its
 * HostConfig's fields when called. getRemoteProvider wraps one executer. startScan calls the
 * executer's scan directly and relays its outcome. connect, bind and setDisabled queue their work
 * on the Threads instance and return before it runs. Exceptions from the view's callbacks are
 * logged rather than rethrown, because the executer's callback methods declare none.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.VLCProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.VLCProvider;
import io.selrera.settings.java.providers.VLCProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts the VLC provider and its executer to the VLCProvider view: the added hosts, a scan that
 * probes and adds one host, and connect, which the screen and the parcelers use to drop a host.
 */
public class VLCProviderService implements ProviderService<VLCProviderSettings, io.selrera.actions.java.providers.VLCProvider.HostsData,
        io.selrera.actions.java.providers.VLCProvider, VLCProviderExecuter, VLCProvider.VLCServerList, VLCProvider.RemoteProvider> {
    private static final Logger logger = LoggerFactory.getLogger(VLCProviderService.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return io.selrera.actions.java.providers.VLCProvider.Type.VLC;
    }

    @Override
    public VLCProvider.VLCServerList getProviderData(io.selrera.actions.java.providers.VLCProvider provider) {
        final List<VLCProvider.VLCServer> servers = new ArrayList<>();
        // The list is built once per call, so hosts added to the map later are absent from it.
        // Each entry, however, reads host, port and password from its HostConfig on every call
        // rather than copying them.
        for (final io.selrera.actions.java.providers.VLCProvider.HostConfig host : provider.getData().hosts.values()) {
            servers.add(new VLCProvider.VLCServer() {
                @Override
                public String getHost() {
                    return host.host;
                }

                @Override
                public short getPort() {
                    return host.port;
                }

                @Override
                public String getPassword() {
                    return host.password;
                }
            });
        }
        return new VLCProvider.VLCServerList() {
            @Override
            public List<? extends VLCProvider.VLCServer> getServers() {
                return servers;
            }
        };
    }

    @Override
    public VLCProvider.RemoteProvider getRemoteProvider(final VLCProviderExecuter executer) {
        return new VLCProvider.RemoteProvider() {
            @Override
            public void startScan(final String host, final int port, final String password, final ScanCallback callback) throws ServiceException {
                // The int port is narrowed to short by a cast: 8080 stays 8080, 40000 becomes
                // -25536, and 70000 wraps to 4464.
                executer.scan(host, (short) port, password, new VLCProviderExecuter.ScanCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            callback.onSuccess();
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onError(VLCProviderExecuter.ScanCallback.Error error) {
                        try {
                            // Errors cross between the two enums by constant name. valueOf throws
                            // IllegalArgumentException if the executer reports a constant the
                            // view's ScanCallback.Error lacks, and only ServiceException is caught
                            // here.
                            callback.onError(ScanCallback.Error.valueOf(error.name()));
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }
                });
            }

            @Override
            public void connect(final String host, final int port) throws ServiceException {
                // Queued on the Threads instance, so connect returns before removeDevice runs. A
                // host may still appear in getProviderData until the task has run.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.removeDevice(host, port);
                    }
                });
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast runs on the calling thread, so settings of another Schema type fail
                // with ClassCastException before anything is queued.
                final VLCProviderSettings vlcSettings = (VLCProviderSettings) settings;
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, vlcSettings);
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                // disabled is captured as a final and applied by ProviderUpdater on the Threads
                // instance after this method has returned.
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
