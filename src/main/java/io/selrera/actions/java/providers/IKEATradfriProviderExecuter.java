/*
 * Finds gateways by mDNS, pairs with each one by trading a user-supplied key for a pre-shared
 * secret, and then reads and sets light state over CoAP on DTLS. Gateways live in the provider's
 * immutable data map, which saveHub and removeHub replace whole before calling notifyUpdated.
 * Pairing, refresh and light requests run on one single-thread executor, results reach callers
 * through tasks posted to Threads, and each gateway's DTLS client is cached and closed after a
 * minute idle. The expected order is scan, then authenticate, then refresh, setLightStates or
 * getFirstLightState, which need the uuid and secret that authenticate stores; a handshake alert
 * 115 triggers one re-pairing and a retry.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.actions.java.providers.IKEATradfriProvider.Color;
import io.selrera.actions.java.providers.IKEATradfriProvider.Gateway;
import io.selrera.actions.java.providers.IKEATradfriProvider.Item;
import io.selrera.actions.java.providers.IKEATradfriProvider.SimpleItem;
import io.selrera.core.java.services.Threads;
import io.selrera.core.util.Pair2;
import io.selrera.services.java.IPReceiver;
import io.selrera.settings.java.providers.IKEATradfriSettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.californium.scandium.AlertHandler;
import org.eclipse.californium.scandium.DTLSConnector;
import org.eclipse.californium.scandium.config.DtlsConnectorConfig;
import org.eclipse.californium.scandium.dtls.AlertMessage;
import org.eclipse.californium.scandium.dtls.pskstore.StaticPskStore;
import org.eclipse.californium.scandium.dtls.HandshakeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gateway state is never changed in place: each change builds a new map and a new provider through
 * withData, so a Gateway object that a task captured keeps its old fields even after a later save.
 */
public class IKEATradfriProviderExecuter extends ProviderExecuterAdapter<IKEATradfriSettings, IKEATradfriProvider, IKEATradfriProvider.ProviderData> {
    private static final Logger logger = LoggerFactory.getLogger(IKEATradfriProviderExecuter.class);

    /**
     * Single worker thread that runs the pairing, refresh and light tasks, the idle-close timers,
     * the alert-driven closes and the flag resets, so in this code coapClientsMap and
     * isReauthenticating are touched only from this thread.
     */
    private final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thr = new Thread(r);
            thr.setName("IKEA_TRADFRI");
            return thr;
        }
    });

    /**
     * Passed as both executors of every cached CoapEndpoint, so message handling for all gateways
     * shares this one thread, apart from the request thread that blocks waiting for replies.
     */
    private final ScheduledExecutorService endpointExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thr = new Thread(r);
            thr.setName("IKEA_TRADFRI2");
            return thr;
        }
    });

    /**
     * Cached DTLS client per gateway deviceId, paired with its pending one-minute close;
     * closeCoapClient is the one place that removes an entry, and it destroys the endpoint as it
     * does.
     */
    private final Map<String, Pair2<CoapClient, ScheduledFuture<?>>> coapClientsMap = new HashMap<>();

    /**
     * Raised while a re-pairing after alert 115 is under way and cleared five seconds after that
     * pairing succeeds; while it is set, a further 115 handshake failure is reported as COAP_ERROR
     * instead of starting another re-pairing.
     */
    private boolean isReauthenticating;

    public IKEATradfriProviderExecuter() {
        // Starts with empty settings and an empty gateway map; in this code only saveHub and
        // removeHub replace that data afterwards.
        super(new IKEATradfriProvider(new IKEATradfriSettings(), new IKEATradfriProvider.ProviderData(ImmutableMap.of()), false));
    }

    /**
     * onHubDiscovered fires at most once per resolved IPv4 address, onStop when the 30-second
     * window ends, and onError only when the mDNS responder cannot be created.
     */
    public interface ScanCallback {
        void onHubDiscovered(String deviceId);

        void onStop();

        void onError(Error error);

        enum Error {
            NETWORK_ERRROR
        }
    }

    /**
     * Discovery starts from a task posted with postToUi, and each found hub is reported to the
     * callback before it is merged into stored data.
     */
    public void scan(final ScanCallback callback) {
        logger.debug("starting scan");
        // scanHttp runs inside this posted task, so its IOException is caught here and turned into
        // onError on the same path.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    scanHttp(new ScanHttpListener() {
                        @Override
                        public void onHubFound(final Gateway gateway) {
                            logger.debug("scan: found hub " + gateway.deviceId);
                            callback.onHubDiscovered(gateway.deviceId);
                            // Storing runs as a separate submitted task after onHubDiscovered
                            // returns, so inside that callback getHub does not yet return the
                            // newly found data.
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // A rediscovered hub keeps the address, port and name just
                                    // found but its stored uuid, secret, firmware and items; for
                                    // example, a paired hub seen at a new address is saved with
                                    // the new ip and its old secret, so it stays paired.
                                    Gateway newGateway = gateway;

                                    if (provider.getData().gateways.containsKey(gateway.deviceId)) {
                                        Gateway oldGateway = provider.getData().gateways.get(gateway.deviceId);
                                        newGateway = new Gateway(newGateway.deviceId, newGateway.ip, newGateway.port, newGateway.name, oldGateway.uuid, oldGateway.secret, oldGateway.firmware, oldGateway.items);
                                    }

                                    saveHub(newGateway);
                                }
                            });
                        }

                        @Override
                        public void onStop() {
                            callback.onStop();
                        }
                    });
                } catch (IOException e) {
                    // Reached when JmDNS.create fails; no onStop follows, because the timer that
                    // sends it is scheduled after that call and is never reached.
                    callback.onError(ScanCallback.Error.NETWORK_ERRROR);
                }
            }
        });
    }

    /**
     * Hop between scanHttp and scan: onHubFound arrives through a postToUi task, onStop from the
     * task that Threads schedules for the end of the scan.
     */
    public interface ScanHttpListener {
        void onHubFound(Gateway gateway);

        void onStop();
    }

    private void scanHttp(final ScanHttpListener listener) throws IOException {
        // Addresses already handled, keyed by the first IPv4 address of a resolved service; it is
        // filled before the name check, so any resolved service at an address, gateway or not,
        // claims that address for the rest of the scan.
        final Set<String> seenAddresses = new HashSet<>();
        // Binds the responder to the address that IPReceiver reports; this is the call whose
        // IOException scan reports as NETWORK_ERRROR.
        final JmDNS jmdns = JmDNS.create(IPReceiver.getInstance().getAddress(), null);
        final ServiceListener serviceListener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent serviceEvent) {
                logger.debug("scanHttp: serviceAdded");
            }

            @Override
            public void serviceRemoved(ServiceEvent serviceEvent) {
                logger.debug("scanHttp: serviceRemoved");
            }

            @Override
            public void serviceResolved(ServiceEvent serviceEvent) {
                logger.debug("scanHttp: serviceResolved");
                if (seenAddresses.contains(serviceEvent.getInfo().getInet4Addresses()[0].getHostAddress())) {
                    return;
                }
                seenAddresses.add(serviceEvent.getInfo().getInet4Addresses()[0].getHostAddress());

                // The prefix is tested on the event name, but the id is cut from the info name;
                // both drop the first three characters, so "gw-xyz" gives deviceId and name "xyz".
                // The new Gateway has null uuid, secret and firmware and no items, which refresh
                // and the light calls treat as not yet paired.
                if (serviceEvent.getName().startsWith("gw-") || serviceEvent.getName().startsWith("gw:")) {
                    final Gateway gateway = new Gateway(serviceEvent.getInfo().getName().substring(3), serviceEvent.getInfo().getInet4Addresses()[0].getHostAddress(), serviceEvent.getInfo().getPort(), serviceEvent.getInfo().getName().substring(3), null, null, null, ImmutableMap.<String, Item>of());
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHubFound(gateway);
                        }
                    });
                }
            }
        };

        logger.debug("scanHttp: adding jmDNS service listener");
        // Resolutions reach serviceResolved, which hands each gateway to the listener through
        // postToUi rather than calling it directly.
        jmdns.addServiceListener("_coap._udp.local.", serviceListener);

        // The scan ends after 30 seconds
        Threads.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                logger.debug("scanHttp: removing jmDNS service listener");
                // The listener is removed before the responder closes, a failed close is ignored,
                // and onStop fires in either case.
                jmdns.removeServiceListener("_coap._udp.local.", serviceListener);

                try {
                    jmdns.close();
                } catch (IOException e) {
                }

                listener.onStop();
            }
        }, 30000L);
    }

    /**
     * Destroys the cached endpoint and drops its entry together; for an id with no entry it only
     * logs.
     */
    private void closeCoapClient(String deviceId) {
        Pair2<CoapClient, ScheduledFuture<?>> c = coapClientsMap.get(deviceId);
        if(c != null) {
            logger.debug("closeCoapClient: closing connection to " + deviceId);
            c.getFirst().getEndpoint().destroy();
            coapClientsMap.remove(deviceId);
        } else {
            logger.debug("closeCoapClient: connection already closed to " + deviceId);
        }
    }

    /**
     * Returns the gateway's cached client pointed at uri, or builds one on first use; either way
     * it restarts the one-minute idle close, so a gateway in steady use keeps one DTLS session.
     * Every caller runs on executorService, the one thread that touches coapClientsMap.
     */
    private CoapClient getCoapClient(final Gateway gateway, String uri) throws IOException {
        CoapClient coapClient;
        if(!coapClientsMap.containsKey(gateway.deviceId)) {
            // Port 0 binds an ephemeral local port; the PSK identity is the uuid and the key is
            // the secret that authenticate stored, so the secret must be non-null here:
            // setLightStates and getFirstLightState skip gateways without uuid or secret, while
            // refresh checks only the secret.
            final DtlsConnectorConfig.Builder builder = new DtlsConnectorConfig.Builder().setAddress(new InetSocketAddress(0));
            builder.setPskStore(new StaticPskStore(gateway.uuid, gateway.secret.getBytes()));
            final DTLSConnector dtlsConnector = new DTLSConnector(builder.build());

            // Alert 115 is not acted on here; the callers' RuntimeException handlers look for a
            // HandshakeException carrying that code. Any other alert closes the cached client
            // through a task on executorService, so the next request builds a fresh connection.
            dtlsConnector.setAlertHandler(new AlertHandler() {
                @Override
                public void onAlert(InetSocketAddress peerAddress, AlertMessage alert) {
                    logger.debug("getConnection: onError");

                    // 115: unknown PSK identity
                    if (alert.getDescription().getCode() == 115) {
                        logger.debug("got 115");
                        String pass = gateway.firmware;
                    } else {
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                closeCoapClient(gateway.deviceId);
                            }
                        });
                    }
                }
            });

            // Resets Californium's process-wide standard configuration to built-in defaults
            // without reading a properties file; authenticate does the same before its own
            // endpoint.
            NetworkConfig.setStandard(NetworkConfig.createStandardWithoutFile());
            final CoapEndpoint coapEndpoint = new CoapEndpoint.Builder().setConnector(dtlsConnector).setNetworkConfig(NetworkConfig.getStandard()).build();
            coapEndpoint.setExecutors(endpointExecutorService, endpointExecutorService);
            coapClient = new CoapClient(uri);
            coapClient.setEndpoint(coapEndpoint);
            // 30000 ms is the wait for each request; a blocking request that times out gives a
            // null response, which the callers turn into CoapResponseException(null).
            coapClient.setTimeout(30000L);
        } else {
            logger.debug("getClient: found existing connection to " + gateway.deviceId);
            Pair2<CoapClient, ScheduledFuture<?>> pair = coapClientsMap.get(gateway.deviceId);
            coapClient = pair.getFirst();
            // Reuse only repoints the URI; requests on one client do not overlap because every
            // caller runs on the single executorService thread.
            coapClient.setURI(uri);

            ScheduledFuture<?> scheduledFuture = pair.getSecond();
            // The old idle close is cancelled without interrupting it, and the step below
            // schedules a fresh one for both branches.
            scheduledFuture.cancel(false);
        }

        // The connection is closed after a minute without use
        ScheduledFuture<?> scheduledFuture = executorService.schedule(new Runnable() {
            @Override
            public void run() {
                closeCoapClient(gateway.deviceId);
            }
        }, 1, TimeUnit.MINUTES);

        // put replaces the previous pair for this id, leaving one entry and one pending close per
        // gateway after a reuse.
        coapClientsMap.put(gateway.deviceId, new Pair2<>(coapClient, scheduledFuture));
        return coapClient;
    }

    /**
     * Calls arrive through Threads.submit; onSuccess runs after saveHub has stored the new
     * credentials, so getHub inside it returns the newly paired gateway.
     */
    public interface AuthenticateCallback {
        void onSuccess();

        void onError(ErrorCode error);

        enum ErrorCode {
            NETWORK_ERROR,
            AUTHENTICATION_ERROR,
            UNKNOWN_ERROR
        }
    }

    /**
     * Pairs with a gateway on executorService over a one-off DTLS connection that uses the fixed
     * identity Client_identity and the user key, posts a fresh random identity, and stores the
     * secret the gateway returns. This connection is not cached; the finally block destroys it
     * whatever the outcome.
     */
    public void authenticate(final Gateway gateway, final String authenticationKey, final AuthenticateCallback callback) {
        logger.debug("authenticate: " + gateway.deviceId);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // A random UUID with its dashes removed, 32 hex characters, which becomes the PSK
                // identity that getCoapClient uses for every later connection to this gateway.
                final String gatewayUuid = UUID.randomUUID().toString().replaceAll("-", "");

                DtlsConnectorConfig.Builder builder = new DtlsConnectorConfig.Builder().setAddress(new InetSocketAddress(0));
                builder.setPskStore(new StaticPskStore("Client_identity", authenticationKey.getBytes()));
                DTLSConnector dtlsConnector = new DTLSConnector(builder.build());

                String uri = "coaps://" + gateway.ip + ":" + gateway.port + "/15011/9063";
                logger.debug("authenticate: connecting to " + uri);

                NetworkConfig.setStandard(NetworkConfig.createStandardWithoutFile());
                CoapClient client = new CoapClient(uri);
                client.setEndpoint(new CoapEndpoint.Builder().setConnector(dtlsConnector).setNetworkConfig(NetworkConfig.getStandard()).build());
                client.setTimeout(30000L);

                try {
                    long startNanos = System.nanoTime();
                    // Sends the new identity in a JSON body under key 9090; the call blocks for up
                    // to the 30000 ms timeout.
                    CoapResponse response = client.post("{ \"9090\" : \"" + gatewayUuid + "\" }", 0);

                    long endNanos = System.nanoTime();
                    // Nanoseconds are converted to milliseconds by integer division, so
                    // 1,500,000,000 ns logs as 1500.
                    long millisecondsTaken = (endNanos - startNanos) /1000000;
                    logger.debug("Time taken for coap authenticate: " + millisecondsTaken);
                    if (response != null) {
                        logger.debug("authenticate: CoAP response code " + response.getCode());
                        if (response.isSuccess()) {
                            // Only CREATED counts as paired; another 2.xx success such as CHANGED
                            // ends in AUTHENTICATION_ERROR, the same as a refusal.
                            if (response.getCode().equals(ResponseCode.CREATED)) {
                                JsonParser P = new JsonParser();
                                JsonObject object = P.parse(response.getResponseText()).getAsJsonObject();
                                // The secret is read from key 9091; a body without that key
                                // throws, which the catch below reports as UNKNOWN_ERROR.
                                final String psk = object.get("9091").getAsString();

                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The user key is stored in the firmware slot, and
                                        // refresh, setLightStates and getFirstLightState later
                                        // pass gateway.firmware back to authenticate, which is
                                        // what lets them re-pair without asking for the key again;
                                        // items are carried over as they were.
                                        Gateway newGateway = new Gateway(gateway.deviceId, gateway.ip, gateway.port, gateway.name, gatewayUuid, psk, authenticationKey, gateway.items);
                                        saveHub(newGateway);
                                        callback.onSuccess();
                                    }
                                });
                            } else {
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(AuthenticateCallback.ErrorCode.AUTHENTICATION_ERROR);
                                    }
                                });
                            }
                        } else {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(AuthenticateCallback.ErrorCode.AUTHENTICATION_ERROR);
                                }
                            });
                        }
                    } else {
                        logger.debug("authenticate: CoAP response was null");
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(AuthenticateCallback.ErrorCode.NETWORK_ERROR);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Every exception, network or JSON failures included, ends as UNKNOWN_ERROR;
                    // NETWORK_ERROR here means only a null response, such as after the timeout.
                    logger.error("", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(AuthenticateCallback.ErrorCode.UNKNOWN_ERROR);
                        }
                    });
                } finally {
                    // Runs on every path, so the one-off connector is released after success and
                    // after failure.
                    client.getEndpoint().destroy();
                }
            }
        });
    }

    /**
     * Calls arrive through Threads.submit; DEVICE_WAS_REMOVED means the gateway was no longer in
     * stored data when the fetched lights were applied, and UNKNOWN_PSK_IDENTITY means the
     * identity was rejected and no key was kept to re-pair.
     */
    public interface RefreshCallback {
        void onSuccess();

        void onError(Error error);

        enum Error {
            NETWORK_ERROR,
            COAP_ERROR,
            UNAUTHORIZED,
            DEVICE_WAS_REMOVED,
            UNKNOWN_PSK_IDENTITY
        }
    }

    /**
     * Carries the CoAP code of a non-success reply, or null when no reply came back; callers
     * single out UNAUTHORIZED and treat every other value, null included, as COAP_ERROR.
     */
    private static class CoapResponseException extends Exception {
        private final ResponseCode responseCode;

        public ResponseCode getResponseCode() {
            return responseCode;
        }

        private CoapResponseException(ResponseCode responseCode) {
            this.responseCode = responseCode;
        }
    }

    /**
     * Thrown by getLightStateHttp when a successful reply cannot be read as a light state;
     * getFirstLightState maps it to BAD_RESPONSE.
     */
    protected static class BadResponseException extends Exception {
        public BadResponseException() {
        }
    }

    /**
     * Re-reads the gateway's light list and stores it in place of the old items; a gateway without
     * a secret fails at once with UNAUTHORIZED, without any network call.
     */
    public void refresh(final Gateway gateway, final RefreshCallback callback) {
        logger.debug("refreshing " + gateway.deviceId);
        if (gateway.secret != null) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Item> items = getLightsHttp(gateway);
                        logger.debug("refresh: got " + items.size() + " lights");

                        // Guava's builder rejects duplicate keys when build() runs, so each item
                        // id returned by getLightsHttp has to appear once.
                        final ImmutableMap.Builder<String, Item> builder = new ImmutableMap.Builder<>();
                        for(Item item : items) {
                            builder.put(item.id, item);
                        }

                        // The new items are applied inside a task posted to Threads, where saveHub
                        // and the callback also run, not on executorService.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // The presence check comes after the fetch, so a gateway removed
                                // during it is not written back; the saved copy takes every field
                                // except items from the gateway passed in, not from the one now
                                // stored.
                                if (provider.getData().gateways.containsKey(gateway.deviceId)) {
                                    Gateway newGateway = new Gateway(gateway.deviceId, gateway.ip, gateway.port, gateway.name, gateway.uuid, gateway.secret, gateway.firmware, builder.build());
                                    saveHub(newGateway);
                                    callback.onSuccess();
                                } else {
                                    callback.onError(RefreshCallback.Error.DEVICE_WAS_REMOVED);
                                }
                            }
                        });
                    } catch (CoapResponseException e) {
                        logger.error("", e);
                        // UNAUTHORIZED drops the uuid, secret and items but keeps the key in
                        // firmware, so the gateway reads as unpaired until authenticate runs
                        // again.
                        if (e.getResponseCode() != null && e.getResponseCode().equals(ResponseCode.UNAUTHORIZED)) {
                            logger.debug("authenticate: unauthorized response code, unauthorizing");
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    Gateway newGateway = new Gateway(gateway.deviceId, gateway.ip, gateway.port, gateway.name, null, null, gateway.firmware, ImmutableMap.of());
                                    saveHub(newGateway);
                                    callback.onError(RefreshCallback.Error.UNAUTHORIZED);
                                }
                            });
                        } else {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(RefreshCallback.Error.COAP_ERROR);
                                }
                            });
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(RefreshCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch(RuntimeException e) {
                        logger.error("", e);
                        // call rethrows a HandshakeException cause unwrapped, so it shows up here;
                        // JSON failures inside getLightsHttp also land here and end as COAP_ERROR,
                        // as does alert 115 while isReauthenticating is set.
                        if(e.getCause() instanceof HandshakeException && ((HandshakeException)e.getCause()).getAlert().getDescription().getCode() == 115 && !isReauthenticating) {
                            if(gateway.firmware != null) {
                                // The flag goes up and the rejected client is dropped before
                                // re-pairing with the kept key, so the retry opens a new DTLS
                                // session under the new identity instead of reusing the cached
                                // one.
                                isReauthenticating = true;
                                closeCoapClient(gateway.deviceId);
                                authenticate(gateway, gateway.firmware, new AuthenticateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Reads the stored gateway, which authenticate's saveHub
                                        // has just updated with the new uuid and secret, and
                                        // refreshes again with it; the retry reports to the same
                                        // callback.
                                        Gateway gatewayNew = getHub(gateway.deviceId);
                                        // The flag stays up for five seconds, so a 115 failure
                                        // during the retry within that time reports COAP_ERROR
                                        // rather than re-pairing again.
                                        executorService.schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                isReauthenticating = false;
                                            }
                                        },5, TimeUnit.SECONDS);
                                        refresh(gatewayNew, callback);
                                    }

                                    @Override
                                    public void onError(ErrorCode error) {
                                        // Every pairing failure, network ones included, reaches
                                        // the caller as UNAUTHORIZED.
                                        Threads.getInstance().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(RefreshCallback.Error.UNAUTHORIZED);
                                            }
                                        });
                                    }
                                });
                            } else {
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Credentials are cleared only if the stored gateway still
                                        // has the uuid and secret this request used, so a newer
                                        // pairing saved meanwhile is kept; the caller gets
                                        // UNKNOWN_PSK_IDENTITY in both cases.
                                        Gateway existingHub = getProvider().getData().gateways.get(gateway.deviceId);
                                        if(existingHub != null && Objects.equals(existingHub.uuid, gateway.uuid) && Objects.equals(existingHub.secret, gateway.secret)) {
                                            Gateway newGateway = new Gateway(existingHub.deviceId, existingHub.ip, existingHub.port, existingHub.name, null, null, existingHub.firmware, existingHub.items);
                                            saveHub(newGateway);
                                        }
                                        callback.onError(RefreshCallback.Error.UNKNOWN_PSK_IDENTITY);
                                    }
                                });
                            }
                        } else {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(RefreshCallback.Error.COAP_ERROR);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // No secret means pairing never completed or was cleared, so this reports without
            // touching the network.
            Threads.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    callback.onError(RefreshCallback.Error.UNAUTHORIZED);
                }
            });
        }
    }

    /**
     * Builds a fresh map holding every other gateway plus this one under its deviceId, so an
     * existing entry is replaced and moves to the end of ImmutableMap's insertion order; the
     * provider is then swapped for a copy with that data and notifyUpdated is called.
     */
    private void saveHub(Gateway gateway) {
        logger.debug("saveHub: " + gateway.deviceId);
        ImmutableMap.Builder<String, Gateway> builder = new ImmutableMap.Builder<>();
        for (Gateway g : provider.getData().gateways.values()) {
            if (!gateway.deviceId.equals(g.deviceId)) {
                builder.put(g.deviceId, g);
            }
        }
        builder.put(gateway.deviceId, gateway);
        provider = (IKEATradfriProvider) provider.withData(new IKEATradfriProvider.ProviderData(builder.build()));
        notifyUpdated();
    }

    /**
     * Copies every entry except the one keyed by this deviceId; an unknown id leaves the same
     * gateways but still replaces the provider and calls notifyUpdated.
     */
    public void removeHub(Gateway gateway) {
        logger.debug("removeHub: " + gateway.deviceId);
        ImmutableMap.Builder<String, Gateway> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, Gateway> entry : provider.getData().gateways.entrySet()) {
            if (!entry.getKey().equals(gateway.deviceId)) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }
        provider = (IKEATradfriProvider) provider.withData(new IKEATradfriProvider.ProviderData(builder.build()));
        notifyUpdated();
    }

    /**
     * Scans the stored map by key and returns null when no gateway has that id.
     */
    public Gateway getHub(String id) {
        for (Map.Entry<String, Gateway> entry : provider.getData().gateways.entrySet()) {
            if (entry.getKey().equals(id)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Lists the gateway's devices with one GET on /15001, then one GET per returned id on the same
     * cached client, keeping some of them as items; the URI fixes port 5684 and does not use
     * gateway.port.
     */
    private List<Item> getLightsHttp(final Gateway gateway) throws IOException, CoapResponseException {
        List<Item> items = new ArrayList<>();

        CoapClient client = getCoapClient(gateway, "coaps://" + gateway.ip + ":5684/15001");

        CoapResponse response = call(client::get);
        // A non-success code or no reply aborts the whole listing, and the items gathered so far
        // are dropped with the exception.
        if (response != null) {
            logger.debug("getLightsHttp: CoAP response code " + response.getCode());
            if (!response.isSuccess()) {
                logger.debug("getLightsHttp: CoAP response code " + response.getCode());
                throw new CoapResponseException(response.getCode());
            }
        } else {
            logger.debug("getLightsHttp: CoAP response was null");
            throw new CoapResponseException(null);
        }

        JsonParser P = new JsonParser();
        // The reply must be a JSON array of ids; each element is read with getAsString, so a
        // numeric id 12 becomes the text "12" used in the next URI and as the item id.
        JsonArray array = P.parse(response.getResponseText()).getAsJsonArray();
        for (JsonElement element : array) {
            String id = element.getAsString();

            String uri = "coaps://" + gateway.ip + ":5684/15001/" + id;
            logger.debug("getLightsHttp: connecting to " + uri);
            // One client is repointed for each device, so a single DTLS session serves the whole
            // listing.
            client.setURI(uri);

            response = call(client::get);
            if (response != null) {
                if(!response.isSuccess()) {
                    logger.debug("getLightsHttp: CoAP response code " + response.getCode());
                    throw new CoapResponseException(response.getCode());
                }
            } else {
                logger.debug("getLightsHttp: CoAP response was null");
                throw new CoapResponseException(null);
            }

            JsonObject object = P.parse(response.getResponseText()).getAsJsonObject();
            // Devices lacking key 5750 or 9003 are skipped; for the rest the name comes from 9001,
            // a 5750 value of 2 yields an Item, 3 yields a SimpleItem and any other value is
            // dropped, so {"5750":3,"9003":1,"9001":"x"} gives a SimpleItem named x.
            if (object.has("5750") && object.has("9003")) {
                String name = object.get("9001").getAsString();
                if (object.get("5750").getAsInt() == 2) {
                    items.add(new Item(id, name));
                } else if (object.get("5750").getAsInt() == 3) {
                    items.add(new SimpleItem(id, name));
                }
            }
        }

        return items;
    }

    /**
     * The constants are ranked by ordinal: when several lights fail, setLightStates reports the
     * highest-ordinal error it saw, so reordering them changes which error callers receive.
     */
    public interface SetLightStatesCallback {
        void onSuccess();

        void onError(Error error);

        enum Error {
            NETWORK_ERROR,
            COAP_ERROR,
            UNAUTHORIZED,
            NOT_AUTHENTICATED,
            UNKNOWN_PSK_IDENTITY
        }
    }

    /**
     * Applies one state to the listed lights in turn on executorService and makes one report:
     * onSuccess if any light accepted it, otherwise the highest-ranked error.
     */
    public void setLightStates(final List<Pair2<Gateway, Item>> states, final boolean state, final Color color, final Integer brightness, final SetLightStatesCallback callback) {
        logger.debug("setLightState to state: " + state + " color: " + color + " brightness: " + brightness);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                SetLightStatesCallback.Error error = null;
                boolean success = false;
                for(Pair2<Gateway, Item> pair : states) {
                    final Gateway gateway = pair.getFirst();
                    final Item item = pair.getSecond();

                    // Uses the credentials captured in the list, so a pairing saved after the list
                    // was built is not seen; such lights are skipped without a network call.
                    if (gateway.uuid == null || gateway.secret == null) {
                        // An error replaces only a lower-ordinal one: NETWORK_ERROR from one light
                        // followed by NOT_AUTHENTICATED from another leaves NOT_AUTHENTICATED, and
                        // the reverse order ends the same way.
                        if(error == null || error.ordinal() < SetLightStatesCallback.Error.NOT_AUTHENTICATED.ordinal()) {
                            error = SetLightStatesCallback.Error.NOT_AUTHENTICATED;
                        }
                        continue;
                    }

                    try {
                        setLightStateHttp(gateway, item, state, color, brightness);
                        // Once true it stays true, so a mix of accepted and failed lights still
                        // reports onSuccess and the recorded error is not sent.
                        success = true;
                        continue;
                    } catch (IOException e) {
                        logger.error("", e);
                        if(error == null || error.ordinal() < SetLightStatesCallback.Error.NETWORK_ERROR.ordinal()) {
                            error = SetLightStatesCallback.Error.NETWORK_ERROR;
                        }
                        continue;
                    } catch (CoapResponseException e) {
                        logger.error("", e);
                        // An UNAUTHORIZED reply wipes this gateway's uuid, secret and items in
                        // stored data without comparing them first, and the loop moves on; later
                        // lights on the same gateway still use the credentials captured in the
                        // list.
                        if (e.getResponseCode() != null && e.getResponseCode().equals(ResponseCode.UNAUTHORIZED)) {
                            logger.debug("setLightState: unauthorized response code, unauthorizing");
                            if(error == null || error.ordinal() < SetLightStatesCallback.Error.UNAUTHORIZED.ordinal()) {
                                error = SetLightStatesCallback.Error.UNAUTHORIZED;
                            }
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    Gateway newGateway = new Gateway(gateway.deviceId, gateway.ip, gateway.port, gateway.name, null, null, gateway.firmware, ImmutableMap.of());
                                    saveHub(newGateway);
                                }
                            });
                        } else {
                            if(error == null || error.ordinal() < SetLightStatesCallback.Error.COAP_ERROR.ordinal()) {
                                error = SetLightStatesCallback.Error.COAP_ERROR;
                            }
                        }
                        continue;
                    }  catch(RuntimeException e) {
                        logger.error("", e);
                        // Alert 115 with no re-pairing under way is the one case that leaves the
                        // loop; lights not yet tried are left to the retry, and other runtime
                        // failures count as COAP_ERROR.
                        if(e.getCause() instanceof HandshakeException && ((HandshakeException)e.getCause()).getAlert().getDescription().getCode() == 115 && !isReauthenticating) {
                            if(gateway.firmware != null) {
                                isReauthenticating = true;
                                closeCoapClient(gateway.deviceId);
                                authenticate(gateway, gateway.firmware, new AuthenticateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Gateway gatewayNew = getHub(gateway.deviceId);

                                        List<Pair2<Gateway, Item>> listNew = new ArrayList<>();
                                        for(Pair2<Gateway, Item> pair : states) {
                                            // Every pair on the re-paired gateway gets the stored,
                                            // freshly paired copy, so a list with two lights on
                                            // gateway A and one on B comes back with both A
                                            // entries updated and B unchanged, and the whole list
                                            // is sent again, including lights already set in this
                                            // pass.
                                            listNew.add(new Pair2<>(pair.getFirst().deviceId.equals(gatewayNew.deviceId) ? gatewayNew : pair.getFirst(), pair.getSecond()));
                                        }

                                        executorService.schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                isReauthenticating = false;
                                            }
                                        },5, TimeUnit.SECONDS);
                                        setLightStates(listNew, state, color, brightness, callback);
                                    }

                                    @Override
                                    public void onError(AuthenticateCallback.ErrorCode error) {
                                        Threads.getInstance().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(SetLightStatesCallback.Error.UNAUTHORIZED);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Without a kept key, UNKNOWN_PSK_IDENTITY overwrites any earlier
                                // error regardless of rank and the loop stops; stored credentials
                                // are cleared only if they still match the ones used.
                                error = SetLightStatesCallback.Error.UNKNOWN_PSK_IDENTITY;
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        Gateway existingHub = getProvider().getData().gateways.get(gateway.deviceId);
                                        if(existingHub != null && Objects.equals(existingHub.uuid, gateway.uuid) && Objects.equals(existingHub.secret, gateway.secret)) {
                                            Gateway newGateway = new Gateway(existingHub.deviceId, existingHub.ip, existingHub.port, existingHub.name, null, null, existingHub.firmware, existingHub.items);
                                            saveHub(newGateway);
                                        }
                                    }
                                });
                            }
                        } else {
                            if(error == null || error.ordinal() < SetLightStatesCallback.Error.COAP_ERROR.ordinal()) {
                                error = SetLightStatesCallback.Error.COAP_ERROR;
                            }
                            continue;
                        }
                    }
                    // Reached only from the alert 115 branch; every other outcome continues with
                    // the next light.
                    break;
                }

                // A pass where nothing succeeded and no error was recorded, such as an empty list
                // or a first light that triggered re-pairing, posts nothing to the callback.
                final boolean succeeded = success;
                final SetLightStatesCallback.Error lastError = error;
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        if(succeeded) {
                            callback.onSuccess();
                        } else if (lastError != null) {
                            callback.onError(lastError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a PUT to the light's resource on the gateway's own port: turning on with both color
     * and brightness sends the brightness under 5851 and the colour's two values under 5709 and
     * 5710, turning on with either one null sends only 5850 set to 1, and turning off sends 5850
     * set to 0.
     */
    private void setLightStateHttp(Gateway gateway, Item item, boolean state, Color color, Integer brightness) throws IOException, CoapResponseException {
        String uri = "coaps://" + gateway.ip + ":" + gateway.port + "/15001/" + item.id;
        logger.debug("setLightStateHttp: connecting to " + uri);
        CoapClient client = getCoapClient(gateway, uri);

        String payload;
        if (state) {
            if (color != null && brightness != null) {
                String p1, p2;
                // WHITE and MIDDLE have their own pairs; every other Color constant takes the
                // default pair.
                switch (color) {
                    case WHITE:
                        p1 = "24930";
                        p2 = "24694";
                        break;
                    case MIDDLE:
                        p1 = "30140";
                        p2 = "26909";
                        break;
                    default:
                        p1 = "33135";
                        p2 = "27211";
                        break;
                }
                // Brightness is capped at 254: 255 and 300 both send 254, while 100 is sent as is
                // and negative values pass through unchanged.
                payload = "{\"3311\": [{ \"5851\" : " + (brightness >= 255 ? 254 : brightness) + ", \"5709\": " + p1 + ", \"5710\": " + p2 + " }]}";
            } else {
                payload = "{\"3311\": [{ \"5850\" : 1 }]}";
            }
        } else {
            payload = "{\"3311\": [{ \"5850\" : 0 }]}";
        }

        // payload is assigned exactly once on each branch, which keeps it effectively final for
        // the lambda; call maps library failures to IOException.
        CoapResponse response = call(() -> client.put(payload, 0));
        if (response != null) {
            logger.debug("setLightStateHttp: CoAP response code " + response.getCode());
            if (!response.isSuccess()) {
                throw new CoapResponseException(response.getCode());
            }
        } else {
            logger.debug("setLightStateHttp: CoAP response was null");
            throw new CoapResponseException(null);
        }
    }

    /**
     * onLightState receives the whole requested list, not only the light that answered; the errors
     * are ranked by ordinal as in SetLightStatesCallback, but here UNAUTHORIZED ranks above
     * NOT_AUTHENTICATED.
     */
    public interface FirstLightStateCallback {
        void onLightState(boolean state, List<Pair2<Gateway, Item>> trigger);
        void onError(Error error);

        enum Error {
            NETWORK_ERROR,
            COAP_ERROR,
            BAD_RESPONSE,
            NOT_AUTHENTICATED,
            UNAUTHORIZED,
            UNKNOWN_PSK_IDENTITY
        }
    }

    /**
     * Reads lights in list order on executorService, reports the state of the first one that
     * answers and stops; errors from lights tried before it are still sent through onError after
     * onLightState is posted.
     */
    public void getFirstLightState(final List<Pair2<Gateway, Item>> states, final FirstLightStateCallback callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                FirstLightStateCallback.Error error = null;
                for (Pair2<Gateway, Item> pair : states) {
                    final Gateway gateway = pair.getFirst();
                    final Item item = pair.getSecond();

                    if (gateway.uuid == null || gateway.secret == null) {
                        if(error == null || error.ordinal() < FirstLightStateCallback.Error.NOT_AUTHENTICATED.ordinal()) {
                            error = FirstLightStateCallback.Error.NOT_AUTHENTICATED;
                        }
                        continue;
                    }

                    try {
                        // After a successful read the state is posted and control falls through to
                        // the break below, so no further light is queried.
                        final boolean state = getLightStateHttp(gateway, item);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLightState(state, states);
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        if(error == null || error.ordinal() < FirstLightStateCallback.Error.NETWORK_ERROR.ordinal()) {
                            error = FirstLightStateCallback.Error.NETWORK_ERROR;
                        }
                        continue;
                    } catch (BadResponseException e) {
                        logger.error("", e);
                        if(error == null || error.ordinal() < FirstLightStateCallback.Error.BAD_RESPONSE.ordinal()) {
                            error = FirstLightStateCallback.Error.BAD_RESPONSE;
                        }
                        continue;
                    } catch (CoapResponseException e) {
                        logger.error("", e);
                        // Unlike setLightStates, this clears credentials only while the stored
                        // gateway still has the uuid and secret this request used, and it also
                        // empties the stored items.
                        if (e.getResponseCode() != null && e.getResponseCode().equals(ResponseCode.UNAUTHORIZED)) {
                            logger.debug("setLightState: unauthorized response code, unauthorizing");
                            if(error == null || error.ordinal() < FirstLightStateCallback.Error.UNAUTHORIZED.ordinal()) {
                                error = FirstLightStateCallback.Error.UNAUTHORIZED;
                            }
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    Gateway existingHub = getProvider().getData().gateways.get(gateway.deviceId);
                                    if(existingHub != null && Objects.equals(existingHub.uuid, gateway.uuid) && Objects.equals(existingHub.secret, gateway.secret)) {
                                        Gateway newGateway = new Gateway(existingHub.deviceId, existingHub.ip, existingHub.port, existingHub.name, null, null, existingHub.firmware, ImmutableMap.<String, Item>of());
                                        saveHub(newGateway);
                                    }
                                }
                            });
                        } else {
                            if(error == null || error.ordinal() < FirstLightStateCallback.Error.COAP_ERROR.ordinal()) {
                                error = FirstLightStateCallback.Error.COAP_ERROR;
                            }
                        }
                        continue;
                    } catch(RuntimeException e) {
                        logger.error("", e);
                        // Same re-pairing rule as refresh and setLightStates: alert 115 with a
                        // kept key and no re-pairing under way re-pairs and retries the whole
                        // list; otherwise the result is UNKNOWN_PSK_IDENTITY, or COAP_ERROR for
                        // other runtime failures.
                        if(e.getCause() instanceof HandshakeException && ((HandshakeException)e.getCause()).getAlert().getDescription().getCode() == 115 && !isReauthenticating) {
                            if(gateway.firmware != null) {
                                isReauthenticating = true;
                                closeCoapClient(gateway.deviceId);
                                authenticate(gateway, gateway.firmware, new AuthenticateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Gateway gatewayNew = getHub(gateway.deviceId);

                                        List<Pair2<Gateway, Item>> listNew = new ArrayList<>();
                                        for(Pair2<Gateway, Item> pair : states) {
                                            listNew.add(new Pair2<>(pair.getFirst().deviceId.equals(gatewayNew.deviceId) ? gatewayNew : pair.getFirst(), pair.getSecond()));
                                        }
                                        executorService.schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                isReauthenticating = false;
                                            }
                                        },5, TimeUnit.SECONDS);
                                        getFirstLightState(listNew, callback);
                                    }

                                    @Override
                                    public void onError(AuthenticateCallback.ErrorCode error) {
                                        Threads.getInstance().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(FirstLightStateCallback.Error.UNAUTHORIZED);
                                            }
                                        });
                                    }
                                });
                            } else {
                                error = FirstLightStateCallback.Error.UNKNOWN_PSK_IDENTITY;
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        Gateway existingHub = getProvider().getData().gateways.get(gateway.deviceId);
                                        if(existingHub != null && Objects.equals(existingHub.uuid, gateway.uuid) && Objects.equals(existingHub.secret, gateway.secret)) {
                                            Gateway newGateway = new Gateway(existingHub.deviceId, existingHub.ip, existingHub.port, existingHub.name, null, null, existingHub.firmware, existingHub.items);
                                            saveHub(newGateway);
                                        }
                                    }
                                });
                            }
                        } else {
                            if(error == null || error.ordinal() < FirstLightStateCallback.Error.COAP_ERROR.ordinal()) {
                                error = FirstLightStateCallback.Error.COAP_ERROR;
                            }
                            continue;
                        }
                    }
                    // Reached after a successful read or a 115 handshake failure; every other
                    // failure moves on to the next light.
                    break;
                }

                // An empty list, or a pass that stopped for re-pairing before any error was
                // recorded, sends nothing from this pass.
                if(error != null) {
                    final FirstLightStateCallback.Error finalError = error;
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(finalError);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches one device on the fixed port 5684 and returns whether the 5850 value in the first
     * object of its 3311 array, or failing that its 3312 array, is non-zero; a value of 0 gives
     * false and 1 gives true.
     */
    private boolean getLightStateHttp(Gateway gateway, Item item) throws IOException, CoapResponseException, BadResponseException {
        String uri = "coaps://" + gateway.ip + ":5684/15001/" + item.id;

        CoapClient client = getCoapClient(gateway, uri);
        CoapResponse response = call(client::get);
        if (response != null) {
            logger.debug("getFirstLightState: CoAP response code " + response.getCode());
            if (!response.isSuccess()) {
                logger.debug("getLightStateHttp: CoAP resoponse code: " + response.getCode());
                throw new CoapResponseException(response.getCode());
            }
        } else {
            logger.debug("getFirstLightState: CoAP response was null");
            throw new CoapResponseException(null);
        }

        try {
            JsonParser P = new JsonParser();
            JsonObject object = P.parse(response.getResponseText()).getAsJsonObject();
            // A body that has 3311 but no 5850 in its first object does not fall back to 3312; it
            // goes straight to BadResponseException.
            if (object.has("3311")) {
                JsonObject light = object.getAsJsonArray("3311").get(0).getAsJsonObject();
                if (light.has("5850")) {
                    return light.get("5850").getAsInt() != 0;
                }
            } else if (object.has("3312")) {
                JsonObject light = object.getAsJsonArray("3312").get(0).getAsJsonObject();
                if (light.has("5850")) {
                    return light.get("5850").getAsInt() != 0;
                }
            }
            throw new BadResponseException();
        } catch (Exception e) {
            // This also catches the BadResponseException thrown just above and any parse or cast
            // failure, logging each and replacing it with a fresh BadResponseException.
            logger.error("", e);
            throw new BadResponseException();
        }
    }

    /**
     * Californium reports a failed exchange as a ConnectorException, which the callers here treat
     * as the network failure it is, like an IOException.
     */
    private static CoapResponse call(java.util.concurrent.Callable<CoapResponse> exchange) throws IOException {
        // IOException passes through unchanged and other checked exceptions are wrapped in
        // IOException, so the callers report both as NETWORK_ERROR.
        try {
            return exchange.call();
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            // A RuntimeException whose cause is a HandshakeException is rethrown as is, because
            // the callers' RuntimeException handlers read its alert code to decide on re-pairing;
            // any other runtime failure is wrapped and counted as a network error.
            if (e.getCause() instanceof HandshakeException) {
                throw e;
            }
            throw new IOException(e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
