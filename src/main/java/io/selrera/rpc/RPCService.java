/*
 * Server side of an RPC link whose messages are protobuf-encoded: raw bytes from a connection are
 * parsed into a Message and sent to onTransact, which branches on the message type. A Bind asks
 * the subclass's onBind for a service and registers its binder under a fresh UUID; an Invoke looks
 * that binder up and runs it, and a Result completes a pending outgoing call; a Destroy drops a
 * binder. Shared state lives in static maps on RPC (binders, transactions, results) plus the
 * single static session value here, which the first checked message fixes and onDisconnect resets.
 * onConnect, onData and the state change in onDisconnect all lock RPC.class, so message handling
 * and connection state changes never interleave.
 */
package io.selrera.rpc;

import com.google.common.primitives.Ints;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Subclasses only supply onBind; connection handling, session checking and dispatch are
 * implemented here.
 */
public abstract class RPCService {
    private static final Logger logger = LoggerFactory.getLogger(RPCService.class);
    /**
     * One session for the whole process; null means none yet, so the next session checked is
     * adopted.
     */
    private static ByteString sess = null;

    protected RPCService() {
    }

    /**
     * Takes the same RPC.class lock as onData, so a connection never turns CONNECTED while a
     * message is being handled.
     */
    public void onConnect(final RPC.Connection connection) {
        synchronized (RPC.class) {
            connection.setState(RPC.Connection.State.CONNECTED);
        }
    }

    /**
     * The whole dispatch, including onBind, runs under RPC.class, so messages are handled one at a
     * time; bytes that fail to parse are logged and dropped with no reply to the peer.
     */
    public void onData(final RPC.Connection connection, final byte[] data) {
        synchronized (RPC.class) {
            try {
                onTransact(connection, MessageProtoc.Message.parseFrom(data));
            } catch (InvalidProtocolBufferException e) {
                logger.error("onData", e);
            }
        }
    }

    /**
     * Copies the recipients and pending results under the lock, then calls out with no lock held.
     * Clearing binders and the session means a reconnecting peer must bind again, and its first
     * message sets the new session.
     */
    public void onDisconnect(final RPC.Connection connection) {
        Set<IBinder.DeathRecipient> deathRecipients;
        Map<ByteString, RPC.Result> results;
        synchronized (RPC.class) {
            connection.setState(RPC.Connection.State.DISCONNECTED);
            RPC.binders.clear();
            sess = null;
            deathRecipients = new HashSet<>(connection.deathRecipients);
            results = new HashMap<>(RPC.results);
        }

        // Each death recipient runs once, after the state is already DISCONNECTED.
        for (IBinder.DeathRecipient deathRecipient : deathRecipients)
            deathRecipient.binderDied();

        // Fail every pending result; those whose transaction has a recursive call queued are retried until it is gone
        while (!results.isEmpty()) {
            Iterator<Map.Entry<ByteString, RPC.Result>> iterator = results.entrySet().iterator();
            while (iterator.hasNext()) {
                RPC.Result result = iterator.next().getValue();
                // A result is failed only when its transaction has no queued recursive runnable;
                // otherwise it stays in the copy for another pass of the outer loop.
                if (result.transaction.recursive == null) {
                    logger.debug("onDisconnect: " + result.transaction);
                    // notify must be called while holding the transaction's monitor, or Java
                    // throws IllegalMonitorStateException; the exception text and completed flag
                    // are set under the same lock.
                    synchronized (result.transaction) {
                        result.exception = "Remote disconnected";
                        result.completed = true;
                        result.transaction.notify();
                        iterator.remove();
                    }
                }
            }
        }
        logger.debug("onDisconnect: Done");
    }

    /**
     * Tagged result of onBind: type tells which one of the three fields is set, and the other two
     * are null. The constructor is private, so the create overloads are the only way to build one
     * and always pair the type with its matching field.
     */
    public static class BindResult {
        public static class UnsupportedVersion {
            /**
             * Stored as passed, without a copy; it is sent back as the list of versions the peer
             * may retry with.
             */
            public final int[] supportedVersions;

            public UnsupportedVersion(int[] supportedVersions) {
                this.supportedVersions = supportedVersions;
            }
        }

        /**
         * Carries no data; its presence alone marks an unknown service name.
         */
        public static class UnknownService {}

        public static class Service {
            public final IInterface iInterface;

            public Service(IInterface iInterface) {
                this.iInterface = iInterface;
            }
        }

        public static BindResult create(Service service) {
            return new BindResult(Type.SERVICE, service, null, null);
        }

        public static BindResult create(UnsupportedVersion unsupportedVersion) {
            return new BindResult(Type.UNSUPPORTED_VERSION, null, unsupportedVersion, null);
        }

        public static BindResult create(UnknownService unknownService) {
            return new BindResult(Type.UNKNOWN_SERVICE, null, null, unknownService);
        }

        public enum Type {
            SERVICE, UNSUPPORTED_VERSION, UNKNOWN_SERVICE
        }
        public final Type type;
        public final Service service;
        public final UnsupportedVersion unsupportedVersion;
        public final UnknownService unknownService;
        private BindResult(Type type, Service service, UnsupportedVersion unsupportedVersion, UnknownService unknownService) {
            this.type = type;
            this.service = service;
            this.unsupportedVersion = unsupportedVersion;
            this.unknownService = unknownService;
        }
    }

    /**
     * Must not return null, since onTransact reads result.type straight away.
     */
    protected abstract RPCService.BindResult onBind(String service, int version);

    /**
     * Adopts the session if none is set, and otherwise only logs a mismatch without throwing;
     * callers compare against sess themselves. Example: with sess null, session A becomes sess; a
     * later B is logged and sess stays A.
     */
    public static void checkSession(final ByteString session) {
        if (sess == null) {
            sess = session;
        } else if (!sess.equals(session)) {
            // Try-with-resources removes both MDC keys after the one log line, so the hex session
            // values do not stick to later log entries on this thread.
            try (final MDC.MDCCloseable ignored = MDC.putCloseable("RPC::session_expected", RPC.bytesToHex(sess.toByteArray())); final MDC.MDCCloseable ignored2 = MDC.putCloseable("RPC::session_actual", RPC.bytesToHex(session.toByteArray()))) {
                logger.error("invalid session");
            }
        }
    }

    /**
     * Overrides the session without any check; passing null lets the next checkSession adopt
     * whatever arrives.
     */
    public static void setSession(ByteString sess) {
        RPCService.sess = sess;
    }

    protected void onTransact(final RPC.Connection connection, final MessageProtoc.Message message) {
        logger.debug("onTransact: " + message.toString());

        final ByteString session = message.getSession().getValue();
        checkSession(session);
        // After checkSession, equality holds only if the session was just adopted or already
        // matched; any other message is dropped with no reply.
        if (!session.equals(sess)) {
            return;
        }

        if (message.getType() == MessageProtoc.Message.Type.TypeBind) {
            MessageProtoc.Message.Bind bind = message.getBind();

            // The UUID is made before onBind and is used only when a service is returned.
            final ByteString binderUuid = RPC.newUUID();

            RPCService.BindResult result = onBind(bind.getService(), bind.getVersion());

            if (result.type == RPCService.BindResult.Type.SERVICE) {
                synchronized (RPC.binders) {
                    logger.debug("adding binder: " + RPC.toUUID(binderUuid));
                    // Registering asBinder under this UUID is what lets later Invoke and Destroy
                    // messages naming it find the object.
                    RPC.binders.put(binderUuid, result.service.iInterface.asBinder());
                }

                MessageProtoc.Message.BindResult.Builder bindResultBuilder = MessageProtoc.Message.BindResult.newBuilder();

                MessageProtoc.Message.BindResult.Service.Builder bindService = MessageProtoc.Message.BindResult.Service.newBuilder();
                bindService.setUuid(UuidProtoc.UUID.newBuilder().setValue(binderUuid));

                bindResultBuilder.setType(MessageProtoc.Message.BindResult.Type.TypeService);
                bindResultBuilder.setService(bindService);

                // The reply echoes the request's session so the peer's own session check accepts
                // it.
                MessageProtoc.Message bindResult = MessageProtoc.Message.newBuilder()
                        .setType(MessageProtoc.Message.Type.TypeBindResult)
                        .setSession(UuidProtoc.UUID.newBuilder().setValue(session))
                        .setBindResult(bindResultBuilder)
                        .build();
                try {
                    logger.debug("send: " + bindResult.toString());
                    connection.send(bindResult.toByteArray());
                } catch (IOException e) {
                    logger.error("onTransact", e);
                }
            } else if (result.type == RPCService.BindResult.Type.UNSUPPORTED_VERSION) {
                MessageProtoc.Message.BindResult.Builder bindResultBuilder = MessageProtoc.Message.BindResult.newBuilder();

                MessageProtoc.Message.BindResult.UnsupportedVersion.Builder unsupportedVersionBuilder = MessageProtoc.Message.BindResult.UnsupportedVersion.newBuilder();
                // Ints.asList wraps the int array as a List of Integer, which the repeated
                // protobuf field needs.
                unsupportedVersionBuilder.addAllSupportedVersions(Ints.asList(result.unsupportedVersion.supportedVersions));

                bindResultBuilder.setType(MessageProtoc.Message.BindResult.Type.TypeUnsupportedVersion);
                bindResultBuilder.setUnsupportedVersion(unsupportedVersionBuilder);

                MessageProtoc.Message bindResult = MessageProtoc.Message.newBuilder()
                        .setType(MessageProtoc.Message.Type.TypeBindResult)
                        .setSession(UuidProtoc.UUID.newBuilder().setValue(session))
                        .setBindResult(bindResultBuilder)
                        .build();
                try {
                    logger.debug("send: " + bindResult.toString());
                    connection.send(bindResult.toByteArray());
                } catch (IOException e) {
                    logger.error("onTransact", e);
                }
            } else if (result.type == RPCService.BindResult.Type.UNKNOWN_SERVICE) {
                MessageProtoc.Message.BindResult.Builder bindResultBuilder = MessageProtoc.Message.BindResult.newBuilder();

                MessageProtoc.Message.BindResult.UnknownService.Builder unknownServiceBuilder = MessageProtoc.Message.BindResult.UnknownService.newBuilder();

                bindResultBuilder.setType(MessageProtoc.Message.BindResult.Type.TypeUnknownService);
                bindResultBuilder.setUnknownService(unknownServiceBuilder);

                MessageProtoc.Message bindResult = MessageProtoc.Message.newBuilder()
                        .setType(MessageProtoc.Message.Type.TypeBindResult)
                        .setSession(UuidProtoc.UUID.newBuilder().setValue(session))
                        .setBindResult(bindResultBuilder)
                        .build();
                try {
                    logger.debug("send: " + bindResult.toString());
                    connection.send(bindResult.toByteArray());
                } catch (IOException e) {
                    logger.error("onTransact", e);
                }
            } else {
                // Treats any bind result type outside the three handled ones as a programming
                // error.
                throw new RuntimeException();
            }
        } else if (message.getType() == MessageProtoc.Message.Type.TypeInvoke) {
            MessageProtoc.Message.Invoke invoke = message.getInvoke();

            final ByteString uuid = invoke.getUuid().getValue();
            final ByteString transactionUUID = invoke.getTransactionUUID().getValue();
            final ByteString invocationUUID = invoke.getInvocationUUID().getValue();
            final int code = invoke.getCode();
            final int flags = invoke.getFlags();
            // The incoming parcel is tagged with the connection the request arrived on.
            final Parcel in = new Parcel(invoke.getParcel());
            in.connection = connection;

            final IBinder iBinder;

            synchronized (RPC.binders) {
                iBinder = RPC.binders.get(uuid);
            }

            // An unknown binder UUID still gets a failure Result for two-way calls, keyed by
            // invocationUUID so the caller's pending result can complete; one-way calls are only
            // logged.
            if (iBinder == null) {
                logger.error("Invalid jidl object: " + RPC.toUUID(uuid));
                if ((flags & RPC.FLAG_ONEWAY) == 0) {
                    MessageProtoc.Message.Result.Builder resultBuilder = MessageProtoc.Message.Result.newBuilder();

                    resultBuilder.setSuccess(false);
                    resultBuilder.setException("invalid jidl object: " + RPC.toUUID(uuid));
                    resultBuilder.setInvocationUUID(UuidProtoc.UUID.newBuilder().setValue(invocationUUID));
                    try {
                        connection.send(MessageProtoc.Message.newBuilder().setType(MessageProtoc.Message.Type.TypeResult).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).setResult(resultBuilder).build().toByteArray());
                    } catch (IOException e) {
                        logger.error("onTransact", e);
                    }
                }
                return;
            }

            boolean recursive;

            RPC.Transaction transaction;

            synchronized (RPC.transactions) {
                transaction = RPC.transactions.get(transactionUUID);
            }
            // A call is recursive when its transaction UUID is already registered in
            // RPC.transactions on this side; it is then handed to that transaction instead of the
            // thread pool.
            recursive = transaction != null;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Only fresh two-way calls set RPC.transactionUUID, and the matching block at
                    // the end clears it; recursive and one-way calls leave it as it is.
                    if (!recursive && (flags & RPC.FLAG_ONEWAY) == 0) {
                        RPC.transactionUUID.set(transactionUUID);
                    }

                    Parcel out = null;
                    Exception exception = null;
                    try {
                        logger.debug("invoke: class:" + iBinder.getClass().getName() + ", code:" + code + ", flags:" + flags);
                        out = iBinder.invoke(code, in, flags);

                        synchronized (RPC.binders) {
                            for (ByteString binderUuid : out.binders.keySet())
                                logger.debug("adding binder: " + RPC.toUUID(binderUuid));

                            // Binders placed in the reply parcel are registered so the peer can
                            // invoke them later; if invoke throws, none are added.
                            RPC.binders.putAll(out.binders);
                        }
                    } catch (Exception e) {
                        exception = e;
                        logger.error("invoke exception", e);
                    }
                    if ((flags & RPC.FLAG_ONEWAY) == 0) {
                        MessageProtoc.Message.Result.Builder resultBuilder = MessageProtoc.Message.Result.newBuilder();

                        if (exception == null) {
                            resultBuilder.setSuccess(true);
                            // out is set here because invoke returned; if invoke returned null,
                            // out.binders throws inside the try, so the caller gets a failure
                            // result instead.
                            resultBuilder.setResult(ParcelProtoc.Parcel.newBuilder(out.serialize()).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).build());
                        } else {
                            resultBuilder.setSuccess(false);
                            // Text is the class name, a colon and the message, or an empty
                            // message; e.g. an IllegalStateException with no message becomes
                            // "java.lang.IllegalStateException: ".
                            resultBuilder.setException(exception.getClass().getName() + ": " + (exception.getMessage() == null ? "" : exception.getMessage()));
                        }
                        resultBuilder.setInvocationUUID(UuidProtoc.UUID.newBuilder().setValue(invocationUUID));

                        MessageProtoc.Message result = MessageProtoc.Message.newBuilder()
                                .setType(MessageProtoc.Message.Type.TypeResult)
                                .setSession(UuidProtoc.UUID.newBuilder().setValue(session))
                                .setResult(resultBuilder)
                                .build();
                        logger.debug("send: " + result.toString());
                        try {
                            connection.send(result.toByteArray());
                        } catch (IOException e) {
                            logger.error("onTransact", e);
                        }
                    }
                    if (!recursive && (flags & RPC.FLAG_ONEWAY) == 0) {
                        RPC.transactionUUID.set(null);
                    }
                }
            };

            // The runnable is stored on the transaction and its monitor notified, so it runs on
            // whatever thread waits there; one stored before the last is taken is overwritten.
            if (recursive) {
                synchronized (transaction) {
                    transaction.recursive = runnable;
                    transaction.notify();
                }
            } else {
                // Fresh calls go to the shared executor, so onData returns without waiting for the
                // binder to finish.
                RPC.executorService.submit(runnable);
            }
        } else if (message.getType() == MessageProtoc.Message.Type.TypeResult) {
            MessageProtoc.Message.Result result = message.getResult();
            final ByteString uuid = result.getInvocationUUID().getValue();

            RPC.Result callback;
            synchronized (RPC.results) {
                // Pending results are keyed by invocationUUID, which the Result echoes back.
                callback = RPC.results.get(uuid);
            }
            if (callback != null) {
                synchronized (callback.transaction) {
                    // Success carries the reply parcel, tagged with its connection; failure
                    // carries only the exception string. completed is set either way.
                    if (result.getSuccess()) {
                        Parcel parcel = new Parcel(result.getResult());
                        parcel.connection = connection;
                        callback.result = parcel;
                    } else {
                        callback.exception = result.getException();
                    }
                    callback.completed = true;
                    callback.transaction.notify();
                }
            } else {
                // A result with no matching pending entry is logged and dropped.
                logger.error("Invalid jidl result uuid: " + RPC.toUUID(uuid));
            }
        } else if (message.getType() == MessageProtoc.Message.Type.TypeDestroy) {
            MessageProtoc.Message.Destroy destroy = message.getDestroy();

            final ByteString binderUuid = destroy.getUuid().getValue();

            synchronized (RPC.binders) {
                logger.debug("removing binder: " + RPC.toUUID(binderUuid));
                // Once removed, any later Invoke naming this UUID gets the invalid-object reply.
                RPC.binders.remove(binderUuid);
            }
        }
    }
}
