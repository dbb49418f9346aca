/*
 * Drives the hub firmware update screen against a hub served in the same process. Two
 * single-thread executors carry each byte array that one RPC connection sends to the other side's
 * onData, so the phone's client and the hub's RPCService talk only through that relay. The hub
 * binds only the UpdateService name. Its stub answers four transaction codes: a fixed version, a
 * connected ethernet with an address, a disconnected WiFi and a successful Internet check. The
 * test connects the hub side and puts a client on BleService whose connection is the phone side.
 * It then opens the screen and reads what it shows until the ready text appears.
 */
package io.selrera.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RPC;
import io.selrera.rpc.RPCClient;
import io.selrera.rpc.RPCService;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.service.jidl.jidl.parcels.wifi.EthernetStateParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.UpdateStatusParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.WifiStateParcel;
import io.selrera.service.jidl.jidl.remote.CompletionCallback;
import io.selrera.service.jidl.jidl.remote.EntriesCallback;
import io.selrera.service.jidl.jidl.remote.ProgressCallback;
import io.selrera.service.jidl.jidl.remote.ServiceController;
import io.selrera.service.jidl.jidl.remote.StatusCallback;
import io.selrera.service.jidl.mirrors.services.UpdateMirror;
import io.selrera.ui.services.BleService;
import io.selrera.ui.ui.activities.HubFirmwareUpdateActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hub's firmware update screen, over an rpc byte pipe that stands for the BLE link to a hub. */
@RunWith(RobolectricTestRunner.class)
public class HubUpdateScreenTest {
    /**
     * Each direction has its own single thread, so byte arrays sent one way arrive in the order
     * they were sent and never overlap one another.
     */
    private final ExecutorService toHub = Executors.newSingleThreadExecutor();
    /**
     * Kept apart from toHub, so a delivery to the phone can run while the hub thread is still
     * busy, and the other way round.
     */
    private final ExecutorService toPhone = Executors.newSingleThreadExecutor();

    /** The hub's update service (a stand-in): its version, a plugged-in ethernet cable, no WiFi, and the Internet reached. */
    private final ServiceController.Stub updateService = new ServiceController.Stub() {
        // The stub acts as its own binder.
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The hub's side of the calls the phone's proxy makes, under the proxy's transaction codes. */
        @Override
        protected Parcel onTransact(int code, Parcel in, int flags) {
            // Any code not handled below gets this empty reply.
            Parcel reply = new Parcel();
            if (code == 0) {
                // Code 0 answers with the version string, which the screen puts into its sentence
                // about updating from 2.4.1.
                reply.writeString(getVersion());
            } else if (code == 2) {
                // Code 2 returns the WiFi state and code 5 the ethernet state. These codes must
                // match what the phone's proxy sends, or the screen gets the empty reply instead.
                reply.writeTypedObject(getState());
            } else if (code == 5) {
                reply.writeTypedObject(getConfig());
            } else if (code == 6) {
                // The Internet check answers through the phone's completion callback: success.
                IBinder callback = in.readBinder();
                // The callback runs on its own thread, so onTransact can return the reply to code
                // 6 without waiting on the callback's own trip through the relay.
                new Thread(() -> {
                    try {
                        callback.invoke(0, new Parcel(), 0);
                    } catch (RemoteException e) {
                        // A failure here is thrown on this short-lived thread, not on the test's
                        // thread.
                        throw new IllegalStateException(e);
                    }
                }).start();
            }
            // For code 6 the reply carries nothing; the result of the check travels through the
            // callback instead.
            return reply;
        }

        @Override
        public String getVersion() {
            return "2.4.1";
        }

        @Override
        public EthernetStateParcel getConfig() {
            Parcel state = new Parcel();
            // The state goes in as the enum's ordinal; the test expects the screen to show it as
            // "Ethernet: Connected".
            state.writeInt(UpdateMirror.EthernetState.ConnectionState.CONNECTED.ordinal());
            // The address the screen is expected to show after "IP: ".
            state.writeString("192.0.2.7");
            return new EthernetStateParcel(state);
        }

        @Override
        public WifiStateParcel getState() {
            Parcel state = new Parcel();
            // WiFi is disconnected, followed by a false flag and a null string; the texts the test
            // asserts name only the ethernet connection.
            state.writeInt(UpdateMirror.WiFiState.ConnectionState.DISCONNECTED.ordinal());
            state.writeBoolean(false);
            state.writeString(null);
            return new WifiStateParcel(state);
        }

        // The four listener methods keep no callbacks, so no progress, entries or status is pushed
        // to the screen; only the answers to its polls reach it.
        @Override
        public void addCompletionListener(CompletionCallback callback) {
        }

        @Override
        public void addProgressListener(ProgressCallback callback) {
        }

        @Override
        public void addEntriesListener(EntriesCallback callback) {
        }

        @Override
        public void registerCallback(UpdateStatusParcel parcel, StatusCallback callback) {
        }
    };

    private final RPCService hub = new RPCService() {
        @Override
        protected BindResult onBind(String name, int version) {
            // Only the name "UpdateService" binds, whatever version is asked for; any other name
            // gets an unknown-service result.
            return name.equals("UpdateService") ? BindResult.create(new BindResult.Service(updateService))
                    : BindResult.create(new BindResult.UnknownService());
        }
    };

    private final RPC.Connection phoneSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            // Data the phone sends reaches the hub on the toHub thread, with hubSide as the
            // connection the hub answers on.
            toHub.execute(() -> hub.onData(hubSide, data));
        }
    };

    private final RPC.Connection hubSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            // Hub replies go to BleService's secondaryClient, read at delivery time, not to the
            // client set in the test.
            toPhone.execute(() -> BleService.getInstance().secondaryClient.onData(phoneSide, data));
        }
    };

    @Test
    public void updateScreenShowsTheHubsNetworkAndOffersTheUpdate() throws Exception {
        // The phone's link to the hub, as BleService holds it once a hub session has started.
        hub.onConnect(hubSide);
        // The client's callbacks do nothing; the screen only needs a client that carries the
        // phone-side connection.
        BleService.getInstance().client = new RPCClient("FlicService", 1) {
            @Override
            protected void onService(IBinder binder) {
            }

            @Override
            protected void onUnknownService() {
            }

            @Override
            protected void onUnsupportedVersion(int[] versions) {
            }
        };
        // Set after hub.onConnect, so both ends of the relay are wired before the screen sends its
        // first request.
        BleService.getInstance().client.connection = phoneSide;

        HubFirmwareUpdateActivity update = StartProgram.open(HubFirmwareUpdateActivity.class, new Intent());
        try {
            // The screen polls the hub every 2 s and shows each answer on the main thread.
            List<String> shown = ScreensTest.textsOnce(update.getWindow().getDecorView(), "Ready to install!");
            // All five texts must be present in the same snapshot; the failure message lists
            // everything that was shown.
            assertTrue(shown.toString(), shown.contains("Ethernet: Connected") && shown.contains("IP: 192.0.2.7")
                    && shown.contains("PRESS TO CONFIGURE") && shown.contains("Ready to install!")
                    && shown.contains("This will update your hub firmware from 2.4.1 to the latest version."));
        } finally {
            // Stops the screen's status poller.
            update.onDestroy();
            // shutdownNow drops queued deliveries and interrupts a running one, so no byte array
            // arrives after the test ends.
            toHub.shutdownNow();
            toPhone.shutdownNow();
        }
    }
}
