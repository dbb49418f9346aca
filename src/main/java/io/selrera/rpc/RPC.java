/*
 * Sends remote calls over a Connection and blocks the calling thread until the matching reply
 * arrives, using process-wide tables that RPCClient's message handler reads and fills. invoke
 * registers a Result under a fresh invocation id and a Transaction under the caller's transaction
 * id, sends an Invoke message, then waits on the Transaction's monitor. The handler either
 * completes the Result and notifies, or hands over a nested incoming call to run on the waiting
 * thread. Ids are 16-byte little-endian encodings of random UUIDs.
 */
package io.selrera.rpc;

import com.google.protobuf.ByteString;

import io.selrera.rpc.jidl.IBinder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RPC {
    /**
     * With this bit set, invoke sends the message and returns null at once; no Result is
     * registered and no reply is awaited.
     */
    public final static int FLAG_ONEWAY = 0x01;

    private static final Logger logger = LoggerFactory.getLogger(RPC.class);

    /**
     * Transaction id of the call chain the current thread is in; nested invoke calls on this
     * thread reuse it so the remote side can route its callbacks back here.
     */
    static final ThreadLocal<ByteString> transactionUUID = new ThreadLocal<>();
    /**
     * Local objects the remote side may call, keyed by the id used as the Invoke target; filled
     * from parcels in both directions and emptied on disconnect.
     */
    static final Map<ByteString, IBinder> binders = new HashMap<>();
    /**
     * Pending two-way calls keyed by invocation id; an entry lives until its call finishes or
     * onDisconnect fails it.
     */
    static final Map<ByteString, Result> results = new HashMap<>();
    /**
     * For each transaction id, the Transaction of the innermost call still waiting; a nested call
     * replaces it and puts the outer one back when done.
     */
    static final Map<ByteString, Transaction> transactions = new HashMap<>();
    /**
     * At most 10 bind callbacks or incoming invocations run at once; further tasks queue.
     */
    static final ExecutorService executorService = Executors.newFixedThreadPool(10, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    logger.error("uncaught exception: " + thread.getName(), throwable);
                }
            });
            return thread;
        }
    });

    public abstract static class Connection {
        Set<IBinder.DeathRecipient> deathRecipients = new HashSet<>();
        /**
         * Starts DISCONNECTED, so invoke refuses calls until onConnect marks it CONNECTED.
         */
        private State state = State.DISCONNECTED;

        public enum State {
            CONNECTED,
            DISCONNECTED
        }

        public State getState() {
            return state;
        }
        public void setState(State state) {
            this.state = state;
        }

        public abstract void send(byte[] data) throws IOException;
    }

    /**
     * Written by the result handler or onDisconnect while holding the transaction's monitor, then
     * read by the waiting thread.
     */
    protected static class Result {
        public Transaction transaction;
        public boolean completed = false;
        public Parcel result;
        /**
         * Non-null means failure; invoke throws it as a RemoteException instead of returning
         * result.
         */
        public String exception;
    }

    protected static class Transaction {
        public Runnable recursive;
    }

    /**
     * Writes the most significant 64 bits, then the least, each little-endian, giving 16 bytes;
     * toUUID reads them back in the same order.
     */
    public static ByteString newUUID() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return ByteString.copyFrom(bb.array());
    }

    public static UUID toUUID(ByteString uuid) {
        ByteBuffer bb = ByteBuffer.wrap(uuid.toByteArray());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return new UUID(bb.getLong(), bb.getLong());
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase hex digits, high nibble first: byte -1 masks to 255 and
     * gives FF, 0x3C gives 3C.
     */
    static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static Parcel invoke(final Connection connection, final ByteString session, ByteString uuid, int code, Parcel parcel, int flags) throws RemoteException {
        if (connection == null) {
            throw new RemoteException("remote not connected");
        }

        // Reusing the thread's id lets the remote side recognise this call as a callback within
        // the call it is serving.
        ByteString transactionUUID;
        if (RPC.transactionUUID.get() == null) {
            transactionUUID = RPC.newUUID();
        } else {
            transactionUUID = RPC.transactionUUID.get();
        }
        // Unique per call; the Result reply is matched on it.
        ByteString invocationUUID = RPC.newUUID();

        MessageProtoc.Message.Invoke.Builder invoke = MessageProtoc.Message.Invoke.newBuilder();
        invoke.setUuid(UuidProtoc.UUID.newBuilder().setValue(uuid))
                .setTransactionUUID(UuidProtoc.UUID.newBuilder().setValue(transactionUUID))
                .setInvocationUUID(UuidProtoc.UUID.newBuilder().setValue(invocationUUID))
                .setCode(code)
                .setParcel(ParcelProtoc.Parcel.newBuilder(parcel.serialize()).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).build())
                .setFlags(flags);

        MessageProtoc.Message message = MessageProtoc.Message.newBuilder().setType(MessageProtoc.Message.Type.TypeInvoke).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).setInvoke(invoke).build();

        if ((flags & FLAG_ONEWAY) > 0) {
            synchronized (RPC.class) {
                if (connection.getState() == Connection.State.DISCONNECTED) {
                    throw new RemoteException("remote not connected");
                }
                synchronized (binders) {
                    binders.putAll(parcel.binders);
                }
            }

            try {
                connection.send(message.toByteArray());
            } catch (IOException e) {
                logger.error("invoke", e);
                throw new RemoteException("remote not connected");
            }
            return null;
        }

        Transaction transaction = new Transaction();
        final Result result = new Result();
        result.transaction = transaction;

        Transaction oldTransaction;

        // onDisconnect takes the same lock, so a call either sees DISCONNECTED and throws, or is
        // registered in time for onDisconnect to fail it.
        synchronized (RPC.class) {
            if (connection.getState() == Connection.State.DISCONNECTED) {
                throw new RemoteException("remote not connected");
            }

            synchronized (binders) {
                binders.putAll(parcel.binders);
            }
            synchronized (results) {
                results.put(invocationUUID, result);
            }
            synchronized (RPC.transactions) {
                oldTransaction = RPC.transactions.get(transactionUUID);
                if (oldTransaction == null) {
                    RPC.transactionUUID.set(transactionUUID);
                }
                // Incoming callbacks on this transaction now wake this thread rather than an outer
                // waiter.
                RPC.transactions.put(transactionUUID, transaction);
            }
        }

        // Sending while holding the monitor stops the result handler, which locks the same
        // Transaction, from notifying before wait starts.
        synchronized (transaction) {
            try {
                connection.send(message.toByteArray());
                while (!result.completed) {
                    try {
                        // An interrupt is only logged; waiting continues until completed is set.
                        transaction.wait();
                    } catch (InterruptedException e) {
                        logger.error("waitForResult: " + invocationUUID + " was interrupted", e);
                    }
                    // A nested call on the same transaction is run on this waiting thread
                    if (transaction.recursive != null) {
                        logger.debug("recursive call: " + transactionUUID);
                        transaction.recursive.run();
                        transaction.recursive = null;
                    }
                }
            } catch(IOException e) {
                // A send failure leaves completed false but exits the loop; the message becomes
                // the thrown RemoteException.
                result.exception = e.getMessage();
            }

            // The outermost call drops the entry and clears the thread's mark; a nested call
            // restores the outer Transaction so later callbacks reach the still-waiting outer
            // call.
            if (oldTransaction == null) {
                synchronized (RPC.transactions) {
                    RPC.transactions.remove(transactionUUID);
                    RPC.transactionUUID.set(null);
                }
            } else {
                synchronized (RPC.transactions) {
                    RPC.transactions.put(transactionUUID, oldTransaction);
                }
            }
            synchronized (results) {
                results.remove(invocationUUID);
            }

            if (result.exception != null) {
                throw new RemoteException(result.exception);
            }

            return result.result;
        }
    }
}
