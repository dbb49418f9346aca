/*
 * Runs RPC clients over BLE link sessions. connect registers a session per listener and builds an
 * RPCClient whose outgoing bytes go to the link manager. It then starts a link session whose
 * callbacks feed received packets and connect and disconnect events into that client, or into
 * secondaryClient when one is set. Version negotiation updates the shared MirrorConnector and
 * ManagerMirror singletons before the listener is told that the root service is ready.
 * sessionActive and restartPending are instance-wide flags, so when several connect calls run they
 * reflect whichever session reported last.
 */
package io.selrera.ui.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.ble.BleLinkManager;
import io.selrera.core.service.Service2;
import io.selrera.rpc.RPC;
import io.selrera.rpc.RPCClient;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.ui.activities.ActivityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleService implements Service2<BleService> {
    private static final Logger logger = LoggerFactory.getLogger(BleService.class);

    public interface ConnectionListener {
        void onService3(IBinder binder);
        void onUnsupportedVersion(int[] versions);
        void onUnknownService();
        void onSessionFailed();
        void onSessionEnded(String sessionId);
    }

    public static enum Type implements ServiceType {
        BLE_SERVICE,
    }

    private static class ClientSession {
        public final ConnectionListener listener;
        public final BleLinkManager session;

        private ClientSession(ConnectionListener listener, BleLinkManager session) {
            this.listener = listener;
            this.session = session;
        }
    }

    @Override
    public ServiceType getServiceType() {
        return Type.BLE_SERVICE;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    private static BleService instance;

    public static BleService getInstance() {
        return instance;
    }

    public static void setInstance(BleService instance) {
        BleService.instance = instance;
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public RPCClient client;
    public RPCClient secondaryClient;
    private boolean sessionActive;
    private boolean restartPending;

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isRestartPending() {
        return restartPending;
    }

    /**
     * Holds at most one session per listener, and a new connect with the same listener replaces
     * the entry.
     */
    private Map<ConnectionListener, ClientSession> sessionsByListener = new HashMap<ConnectionListener, ClientSession>();

    /**
     * Removes the entry only while it is still this session, so a failure or loss on an older
     * session cannot drop a newer session registered for the same listener.
     */
    private synchronized void removeSession(ConnectionListener listener, ClientSession clientSession) {
        if (sessionsByListener.get(listener) == clientSession) {
            sessionsByListener.remove(listener);
        }
    }

    public synchronized void connect(final BleLinkManager bleLinkManager, final String host, final ConnectionListener listener, int port) {
        final ClientSession clientSession = new ClientSession(listener, bleLinkManager);
        sessionsByListener.put(listener, clientSession);
        // One-element arrays let the anonymous classes below update these byte counters, which
        // feed only the debug logging.
        final int[] sent = new int[] {0};
        final int[] received = new int[] {0};
        final RPC.Connection connection = new RPC.Connection() {
            @Override
            public synchronized void send(byte[] data) {
                sent[0] += data.length;
                logger.debug("client sent: " + data.length + ", total: " + sent[0]);
                // Outgoing RPC bytes go straight to the BLE link. send is synchronized on this
                // connection object, so concurrent sends update the counter one at a time.
                bleLinkManager.sendPacket(data);
            }
        };
        final RPCClient sessionClient = new RPCClient(host, port) {
            @Override
            protected void onService(IBinder rootService) {
                // Publishes the client's current version to both mirror singletons before handing
                // the root service to the listener.
                MirrorConnector.getInstance().supportedVersion = this.version;
                ManagerMirror.getInstance().revision = this.version;
                listener.onService3(rootService);
            }

            @Override
            protected void onUnsupportedVersion(int[] supportedVersions) {
                // Pick the newest offered version that this client also supports
                int version = -1;
                // Example: the server offers {1, 2, 3} and ActivityUtils.supportedVersions is {1,
                // 2}. The scan starts at 3 and finds no match, then 2 matches, so version becomes
                // 2.
                for (int i = supportedVersions.length-1; i >= 0; i--) {
                    for (int v : ActivityUtils.supportedVersions) {
                        if (v == supportedVersions[i]) {
                            version = v;
                            break;
                        }
                    }
                    if (version != -1) {
                        break;
                    }
                }

                if (version == -1) {
                    listener.onUnsupportedVersion(supportedVersions);
                } else {
                    MirrorConnector.getInstance().supportedVersion = version;
                    ManagerMirror.getInstance().revision = version;
                    this.version = version;
                    // Connects again on the same connection with the chosen version. This calls
                    // sessionClient itself, not activeClient.
                    onConnect(connection);
                }
            }

            @Override
            protected void onUnknownService() {
                listener.onUnknownService();
            }
        };
        // Overwrites the public client field, so it refers to the client of the most recent
        // connect call.
        client = sessionClient;
        bleLinkManager.startSession(new BleLinkManager.SessionCallback() {

            // Set once the session starts, so a later start failure is not reported to the
            // listener as onSessionFailed.
            private boolean started = false;

            @Override public void onSessionStarted(String sessionId) {
                logger.debug("Session started: " + sessionId);
                sessionActive = true;
                restartPending = false;
                started = true;
                activeClient().onConnect(connection);
            }

            // secondaryClient, when set, takes over all traffic from this session's client.
            public RPCClient activeClient() {
                return secondaryClient != null ? secondaryClient : sessionClient;
            }

            @Override public void onSessionResumed(String sessionId) {
                logger.debug("Session continued: " + sessionId);
            }

            @Override public void onSessionStartFailed(String sessionId) {
                logger.debug("Session failed to start: " + sessionId);
                removeSession(listener, clientSession);
                if (!started) {
                    listener.onSessionFailed();
                }
            }

            @Override public void onSessionLost(String sessionId, boolean reconnectAvailable) {
                logger.debug("Session ended: " + sessionId + " will start new session: " + reconnectAvailable);
                sessionActive = false;
                // When reconnectAvailable is true the session entry is kept for the next session.
                // Otherwise the entry is removed before the listener hears that the session ended.
                restartPending = reconnectAvailable;
                activeClient().onDisconnect(connection);
                if (!reconnectAvailable) {
                    removeSession(listener, clientSession);
                }
                listener.onSessionEnded(sessionId);
            }

            @Override public void onPacketReceived(String sessionId, byte[] data) {
                received[0] += data.length;
                logger.debug("client received: " + data.length + ", total: " + received[0]);
                activeClient().onData(connection, data);
            }
        });
    }
}
