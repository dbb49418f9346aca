/*
 * Acts as the client end of a link: it binds to a named service at a version, filters incoming
 * messages by session and dispatches them by type. The transport drives it through onConnect,
 * onData and onDisconnect. onConnect sends a Bind message. The BindResult reply reaches the
 * abstract callbacks on the RPC pool as a service proxy, an unsupported version or an unknown
 * service. Invoke messages run against binders in RPC's table, Result messages wake calls waiting
 * in RPC.invoke, and Destroy messages drop a binder. onDisconnect fails every pending call and
 * fires death recipients.
 */
package io.selrera.rpc;

import com.google.common.primitives.Ints;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import io.selrera.rpc.jidl.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RPCClient {
    private static final Logger logger = LoggerFactory.getLogger(RPCClient.class);

    private final String service;
    /**
     * Sent in the Bind message; a rejecting remote answers with the versions it supports.
     */
    public int version;

    public RPC.Connection connection;
    /**
     * Set by onConnect and cleared by onDisconnect; onData accepts only messages carrying this
     * value.
     */
    public ByteString session;

    public RPCClient(String service, int version) {
        this.service = service;
        this.version = version;
    }

    /**
     * Shares the other client's connection and session, or creates a new session if that client
     * has none.
     */
    public void onConnect(RPCClient duplicate) {
        onConnect(duplicate.connection, duplicate.session);
    }

    private void onConnect(RPC.Connection connection, ByteString session) {
        // Holding the global lock keeps the state change from interleaving with invoke's state
        // check or onDisconnect.
        synchronized (RPC.class) {
            this.connection = connection;
            connection.setState(RPC.Connection.State.CONNECTED);
            if (session == null) {
                this.session = RPC.newUUID();
            } else {
                this.session = session;
            }
            RPCService.setSession(this.session);

            MessageProtoc.Message.Bind.Builder bind = MessageProtoc.Message.Bind.newBuilder();
            bind.setService(service);
            bind.setVersion(version);
            MessageProtoc.Message.Builder message = MessageProtoc.Message.newBuilder();
            message.setType(MessageProtoc.Message.Type.TypeBind);
            message.setSession(UuidProtoc.UUID.newBuilder().setValue(this.session));
            message.setBind(bind);

            try {
                // A failed send is only logged, and the connection stays CONNECTED.
                connection.send(message.build().toByteArray());
            } catch (IOException e) {
                logger.error("onConnect", e);
            }
        }
    }

    public void onConnect(RPC.Connection connection) {
        onConnect(connection, null);
    }

    public void onData(RPC.Connection connection, byte[] bytes) {
        try {
            MessageProtoc.Message message = MessageProtoc.Message.parseFrom(bytes);
            // Messages for other sessions are dropped silently, and so is every message once
            // onDisconnect has set the session to null.
            if (Objects.equals(message.getSession().getValue(), session)) {
                onTransact(connection, message);
            }
        } catch (InvalidProtocolBufferException e) {
            // Only decode failures are caught here; a RuntimeException from onTransact reaches the
            // caller.
            logger.error("onData", e);
        }
    }

    public void onDisconnect(RPC.Connection connection) {
        logger.debug("onDisconnect: start");
        List<RPC.Result> results;
        synchronized (RPC.class) {
            connection.setState(RPC.Connection.State.DISCONNECTED);
            // Clearing the session makes onData ignore late messages on this link.
            session = null;
            synchronized (RPC.binders) {
                // The table is process-wide, so every registered binder is dropped, not only those
                // sent over this link.
                RPC.binders.clear();
            }

            // Copying and emptying the set first makes each recipient fire once, even if a
            // callback calls unlinkToDeath.
            List<IBinder.DeathRecipient> deathRecipients = new ArrayList<IBinder.DeathRecipient>(connection.deathRecipients);
            connection.deathRecipients.clear();
            for (IBinder.DeathRecipient deathRecipient : deathRecipients) {
                deathRecipient.binderDied();
            }

            synchronized (RPC.results) {
                // Takes every pending call, whichever connection it was sent on.
                results = new ArrayList<RPC.Result>(RPC.results.values());
                RPC.results.clear();
            }
        }
        // Outside the global lock: a waiting call that runs a nested call keeps its transaction
        // until the nested invoke, which takes that lock, returns
        for (RPC.Result result : results) {
            // This is the monitor the caller waits on; setting completed ends its loop, and it
            // throws RemoteException with this text.
            synchronized (result.transaction) {
                result.exception = "Remote disconnected";
                result.completed = true;
                result.transaction.notify();
            }
        }
        logger.debug("onDisconnect: done");
    }

    protected abstract void onService(IBinder iBinder);
    protected abstract void onUnknownService();
    protected abstract void onUnsupportedVersion(int[] versions);

    /**
     * Bind callbacks and invocations move off the calling thread, so a blocking two-way call
     * inside them does not stop this thread from handling the Result it waits for.
     */
    protected void onTransact(final RPC.Connection connection, final MessageProtoc.Message message) {
        logger.debug("onTransact: " + message.toString());
        // Replies and proxies reuse the message's session, which onData has already matched
        // against this client's.
        final ByteString session = message.getSession().getValue();
        if (message.getType() == MessageProtoc.Message.Type.TypeBindResult) {
            final MessageProtoc.Message.BindResult bindResult = message.getBindResult();
            if (bindResult.getType() == MessageProtoc.Message.BindResult.Type.TypeService) {
                final ByteString uuid = bindResult.getService().getUuid().getValue();
                // The proxy targets the service id from the reply and sends its calls through
                // RPC.invoke on this connection and session.
                RPC.executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        onService(new IBinder() {
                            @Override
                            public Parcel invoke(int code, Parcel parcel, int flags) throws RemoteException {
                                return RPC.invoke(connection, session, uuid, code, parcel, flags);
                            }

                            @Override
                            public void linkToDeath(DeathRecipient deathRecipient) {
                                synchronized (RPC.class) {
                                    // onDisconnect holds this lock while firing recipients, so a
                                    // recipient is either stored in time to fire then, or fired
                                    // here at once.
                                    if (connection.getState() == RPC.Connection.State.CONNECTED) {
                                        connection.deathRecipients.add(deathRecipient);
                                    } else {
                                        deathRecipient.binderDied();
                                    }
                                }
                            }

                            @Override
                            public void unlinkToDeath(DeathRecipient deathRecipient) {
                                synchronized (RPC.class) {
                                    connection.deathRecipients.remove(deathRecipient);
                                }
                            }
                        });
                    }
                });
            } else if (bindResult.getType() == MessageProtoc.Message.BindResult.Type.TypeUnsupportedVersion) {
                RPC.executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The reply lists the versions the remote accepts, passed on as an int
                        // array.
                        onUnsupportedVersion(Ints.toArray(bindResult.getUnsupportedVersion().getSupportedVersionsList()));
                    }
                });
            } else if (bindResult.getType() == MessageProtoc.Message.BindResult.Type.TypeUnknownService) {
                RPC.executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        onUnknownService();
                    }
                });
            } else {
                // Any other bind result type throws on the delivering thread.
                throw new RuntimeException();
            }
        } else if (message.getType() == MessageProtoc.Message.Type.TypeInvoke) {
            final MessageProtoc.Message.Invoke invoke = message.getInvoke();
            final ByteString uuid = invoke.getUuid().getValue();
            final ByteString transactionUUID = invoke.getTransactionUUID().getValue();
            final ByteString invocationUUID = invoke.getInvocationUUID().getValue();
            final int code = invoke.getCode();
            final Parcel parcel = new Parcel(invoke.getParcel());
            parcel.connection = connection;

            final int flags = invoke.getFlags();

            final IBinder iBinder;
            synchronized (RPC.binders) {
                iBinder = RPC.binders.get(uuid);
            }
            if (iBinder != null) {
                logger.debug("invoke: " + iBinder.getClass());

                RPC.Transaction recursiveTransaction;
                synchronized (RPC.transactions) {
                    recursiveTransaction = RPC.transactions.get(transactionUUID);
                }
                // A local thread still waiting in RPC.invoke under this transaction id means the
                // remote is calling back while serving that thread's call.
                final boolean recursive = recursiveTransaction != null;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A top-level two-way invocation tags the pool thread with the caller's
                        // transaction id, so calls the binder makes reuse it and the remote's
                        // callbacks come back here; a nested call runs on a thread that already
                        // carries the id.
                        if (!recursive && ((flags & RPC.FLAG_ONEWAY)) == 0) {
                            RPC.transactionUUID.set(transactionUUID);
                        }

                        Parcel returnParcel = null;
                        Exception exception = null;

                        try {
                            returnParcel = iBinder.invoke(code, parcel, flags);
                            synchronized (RPC.binders) {
                                // Binders in the return parcel become callable by the remote
                                // before the reply goes out.
                                RPC.binders.putAll(returnParcel.binders);
                            }
                        } catch (Exception e) {
                            exception = e;
                        }

                        if ((flags & RPC.FLAG_ONEWAY) == 0) {
                            MessageProtoc.Message.Result.Builder result = MessageProtoc.Message.Result.newBuilder();
                            if (exception == null) {
                                result.setSuccess(true);
                                result.setResult(ParcelProtoc.Parcel.newBuilder(returnParcel.serialize()).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).build());
                            } else {
                                result.setSuccess(false);
                                // The text is the class name, a colon and the message; a null
                                // message gives, for example, "java.lang.IllegalStateException: "
                                // with nothing after it.
                                result.setException(exception.getClass().getName() + ": " + (exception.getMessage() == null ? "" : exception.getMessage()));
                            }
                            // The caller matches this reply to its waiting Result by this id.
                            result.setInvocationUUID(UuidProtoc.UUID.newBuilder().setValue(invocationUUID));

                            MessageProtoc.Message response = MessageProtoc.Message.newBuilder().setType(MessageProtoc.Message.Type.TypeResult).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).setResult(result).build();
                            try {
                                connection.send(response.toByteArray());
                            } catch (IOException e) {
                                logger.error("onTransact", e);
                            }
                        }

                        // Tests the same bit as FLAG_ONEWAY and removes the tag set at the start,
                        // so the pool thread does not carry it into later tasks.
                        if (!recursive && ((1 & flags)) == 0) {
                            RPC.transactionUUID.set(null);
                        }
                    }
                };
                if (recursive) {
                    // Hand the call to the thread already waiting on this transaction
                    synchronized (recursiveTransaction) {
                        recursiveTransaction.recursive = runnable;
                        recursiveTransaction.notify();
                    }
                } else {
                    RPC.executorService.submit(runnable);
                }
            } else {
                // With no binder under that id, the call is logged and dropped, and no Result is
                // sent back.
                logger.error("Invalid jidl object: " + uuid.toStringUtf8());
            }
        } else if (message.getType() == MessageProtoc.Message.Type.TypeResult) {
            MessageProtoc.Message.Result result = message.getResult();
            ByteString invocationUUID = result.getInvocationUUID().getValue();
            RPC.Result callResult;
            synchronized (RPC.results) {
                // A result for a call that onDisconnect has already failed finds no entry here and
                // is only logged.
                callResult = RPC.results.get(invocationUUID);
            }
            if (callResult != null) {
                RPC.Transaction send = callResult.transaction;
                // invoke holds this monitor from send until wait, so locking it here guarantees
                // the caller is already waiting when notified.
                synchronized(send) {
                    if (result.getSuccess()) {
                        Parcel parcel = new Parcel(result.getResult());
                        parcel.connection = connection;
                        callResult.result = parcel;
                    } else {
                        callResult.exception = result.getException();
                    }
                    callResult.completed = true;
                    callResult.transaction.notify();
                }
            } else {
                logger.error("Invalid jidl result uuid: " + invocationUUID);
            }
        } else if (message.getType() == MessageProtoc.Message.Type.TypeDestroy) {
            MessageProtoc.Message.Destroy destroy = message.getDestroy();
            ByteString uuid = destroy.getUuid().getValue();
            synchronized (RPC.binders) {
                // Later Invoke messages aimed at this id find no binder and are dropped.
                RPC.binders.remove(uuid);
            }
        }
    }
}
