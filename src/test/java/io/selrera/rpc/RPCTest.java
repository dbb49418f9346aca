/*
 * Checks RPCClient and RPCService against each other over an in-memory connection. Each side's
 * send runs the peer's onData on a single-thread executor, so messages stay in order and arrive
 * off the sender's thread. bind builds a client, connects both sides and waits for bound, which
 * one of the client's callbacks completes with a binder, a message or the supported versions.
 * Invokes on the returned IBinder cross the executors to the calculator's onTransact, and replies
 * come back the same way. After each test both sides are disconnected and the executors are shut
 * down.
 */
package io.selrera.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * A client and a service joined by a byte pipe: each side's send hands the bytes, in order, to the
 * other side's onData on a thread of the pipe, as a BLE link to the hub does.
 */
public class RPCTest {
    /**
     * One single-thread executor per direction keeps the byte order of each side's sends.
     */
    private final ExecutorService toService = Executors.newSingleThreadExecutor();
    private final ExecutorService toClient = Executors.newSingleThreadExecutor();
    /**
     * Only the first complete takes effect, so it holds whichever bind outcome arrived. Tests that
     * expect no binder read it again after bind.
     */
    private final CompletableFuture<Object> bound = new CompletableFuture<>();

    // The service's interface: code 0 doubles an int, 1 throws, 2 hands back a binder of its own
    private final Binder calculator = new Binder() {
        // Each call builds a fresh reply. An exception thrown here reaches the caller as a
        // RemoteException whose message is the class name and text, and unknown codes fall to the
        // base class, whose error names the code.
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            Parcel reply = new Parcel();
            switch (code) {
                case 0:
                    reply.writeInt(data.readInt() * 2);
                    return reply;
                case 1:
                    throw new IllegalStateException("no such lamp: " + data.readString());
                case 2:
                    // Kept final so each binder returned for code 2 remembers the prefix sent with
                    // that call; it ignores its own code and answers every call.
                    final String prefix = data.readString();
                    reply.writeBinder(new Binder() {
                        @Override
                        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
                            Parcel reply = new Parcel();
                            reply.writeString(prefix + data.readString());
                            return reply;
                        }
                    });
                    return reply;
                default:
                    return super.onTransact(code, data, flags);
            }
        }
    };

    private final RPCService service = new RPCService() {
        // The name is checked before the version, so an unknown name wins even with a bad version.
        // Version 2 is the only one accepted and the only one listed back.
        @Override
        protected BindResult onBind(String name, int version) {
            if (!name.equals("Calculator"))
                return BindResult.create(new BindResult.UnknownService());
            if (version != 2)
                return BindResult.create(new BindResult.UnsupportedVersion(new int[]{2}));
            return BindResult.create(new BindResult.Service(new IInterface() {
                @Override
                public IBinder asBinder() {
                    return calculator;
                }
            }));
        }
    };

    private final RPC.Connection serviceSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            // client is read when the task runs, not when the connection is built, so it must be
            // assigned before any data flows; bind assigns it before connecting.
            toClient.execute(() -> client.onData(clientSide, data));
        }
    };

    private final RPC.Connection clientSide = new RPC.Connection() {
        @Override
        public void send(byte[] data) {
            toService.execute(() -> service.onData(serviceSide, data));
        }
    };

    private RPCClient client;

    /**
     * Returns the bound binder, or null when the service was unknown or the version unsupported;
     * those tests read bound for the detail.
     */
    private IBinder bind(String name, int version) throws Exception {
        client = new RPCClient(name, version) {
            @Override
            protected void onService(IBinder iBinder) {
                bound.complete(iBinder);
            }

            @Override
            protected void onUnknownService() {
                bound.complete("unknown service");
            }

            @Override
            protected void onUnsupportedVersion(int[] versions) {
                bound.complete(versions);
            }
        };
        // The service learns of the connection before the client, so it is ready when the client's
        // first bytes arrive.
        service.onConnect(serviceSide);
        client.onConnect(clientSide);
        Object result = bound.get(10, TimeUnit.SECONDS);
        return result instanceof IBinder ? (IBinder) result : null;
    }

    @After
    public void disconnect() {
        // client stays null if a test never got as far as bind.
        if (client != null)
            client.onDisconnect(clientSide);
        service.onDisconnect(serviceSide);
        // shutdownNow also interrupts any delivery still running, so no task outlives the test.
        toService.shutdownNow();
        toClient.shutdownNow();
    }

    @Test
    public void boundServiceAnswersWithResultAndWithException() throws Exception {
        IBinder calculator = bind("Calculator", 2);

        Parcel data = new Parcel();
        data.writeInt(21);
        // Code 0 doubles the value: 21 comes back as 42.
        assertEquals(42, calculator.invoke(0, data, 0).readInt());

        Parcel lamp = new Parcel();
        lamp.writeString("kitchen");
        try {
            calculator.invoke(1, lamp, 0);
            fail();
        } catch (RemoteException e) {
            assertEquals("java.lang.IllegalStateException: no such lamp: kitchen", e.getMessage());
        }

        try {
            // Code 7 is not handled by the calculator, so the error comes from the base onTransact
            // and must name the code.
            calculator.invoke(7, new Parcel(), 0);
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("7"));
        }
    }

    @Test
    public void binderInAReplyIsCalledOnTheService() throws Exception {
        IBinder calculator = bind("Calculator", 2);
        Parcel data = new Parcel();
        data.writeString("hello, ");
        // The binder read from the reply refers to an object living on the service; invoking it
        // runs its onTransact there, joining "hello, " and "hub".
        IBinder greeter = calculator.invoke(2, data, 0).readBinder();

        Parcel name = new Parcel();
        name.writeString("hub");
        assertEquals("hello, hub", greeter.invoke(0, name, 0).readString());
    }

    @Test(timeout = 10000)
    public void callOnABinderTheServiceNoLongerHoldsFails() throws Exception {
        IBinder calculator = bind("Calculator", 2);
        // Clearing the static table makes the service forget the calculator while the client still
        // holds a reference. The test timeout guards against a call that never returns.
        RPC.binders.clear();
        try {
            calculator.invoke(0, new Parcel(), 0);
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("invalid jidl object"));
        }
    }

    @Test
    public void unsupportedVersionIsToldWithTheSupportedOnes() throws Exception {
        bind("Calculator", 1);
        assertArrayEquals(new int[]{2}, (int[]) bound.get());
    }

    @Test
    public void unknownServiceIsToldToTheClient() throws Exception {
        bind("Printer", 2);
        assertEquals("unknown service", bound.get());
    }

    @Test
    public void disconnectTellsLinkedRecipientsAndFailsLaterCalls() throws Exception {
        IBinder calculator = bind("Calculator", 2);
        CompletableFuture<Boolean> died = new CompletableFuture<>();
        calculator.linkToDeath(() -> died.complete(true));

        // Only the client side is told of the disconnect. Recipients run, and later calls fail
        // locally with "remote not connected".
        client.onDisconnect(clientSide);
        assertTrue(died.get(10, TimeUnit.SECONDS));
        try {
            calculator.invoke(0, new Parcel(), 0);
            fail();
        } catch (RemoteException e) {
            assertEquals("remote not connected", e.getMessage());
        }
    }

    @Test
    public void disconnectTellsRecipientsThatUnlinkThemselves() throws Exception {
        final IBinder calculator = bind("Calculator", 2);
        // Two recipients each unlink themselves while being notified; the latch only reaches zero
        // if removal during notification does not skip the other one.
        final CountDownLatch died = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            calculator.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    calculator.unlinkToDeath(this);
                    died.countDown();
                }
            });
        }

        client.onDisconnect(clientSide);
        assertTrue(died.await(10, TimeUnit.SECONDS));
    }
}
