/*
 * Carries call arguments and results for the RPC layer as an ordered list of typed objects inside
 * a protobuf builder: writes append to the end, reads remove from the front. Reads must therefore
 * mirror the order and kinds of the writes, and each reader throws if the next object's type tag
 * differs. Arrays and lists are an int length (-1 for null) followed by their elements, and typed
 * objects carry a boolean presence flag first. Written binders get a fresh UUID and are kept in
 * the binders map. Read binders become proxies that call back through RPC using this parcel's
 * connection and session.
 */
package io.selrera.rpc;

import com.google.protobuf.ByteString;

import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Parcel {
	private static final Logger logger = LoggerFactory.getLogger(Parcel.class);

	private static final boolean DELIMITER = false;
	/**
	 * Works as a queue: next() takes index 0, and every write adds at the end.
	 */
	private ParcelProtoc.Parcel.Builder parcel;

	/**
	 * The proxies from readBinder read this field each time they run, so a connection set after
	 * reading still takes effect.
	 */
	RPC.Connection connection;
	/**
	 * Local binders written into this parcel, keyed by the UUID that travels in its place.
	 */
	Map<ByteString, IBinder> binders;

	public Parcel() {
		parcel = ParcelProtoc.Parcel.newBuilder();
		binders = new HashMap<>();
	}

	/**
	 * Wraps a received message in a builder, so reading consumes the builder's copy while the
	 * message itself stays unchanged.
	 */
	public Parcel(ParcelProtoc.Parcel parcel) {
		this.parcel = ParcelProtoc.Parcel.newBuilder(parcel);
		binders = new HashMap<>();
	}

	// Removes and returns the first object of the parcel
	private ParcelProtoc.Parcel.Object next() {
		// Throws instead of returning a default, so a read past the end shows up as a mismatch
		// with the writer.
		if (parcel.getObjectsList().size() <= 0)
			throw new IllegalStateException("Reading from empty parcel");
		ParcelProtoc.Parcel.Object result = parcel.getObjects(0);
		parcel.removeObjects(0).build();
		return result;
	}

	// Reads an element count; every element takes at least one object of the parcel
	private int readLength() {
		// Rejects a count larger than what is left before anything is allocated; for example, a
		// length of 5 with 3 objects left throws. Negative values pass so callers can return null
		// for -1.
		int length = readInt();
		if (length > parcel.getObjectsList().size())
			throw new IllegalStateException("Length exceeds remaining parcel objects: " + length);
		return length;
	}

	/**
	 * Mirror of writeTypedList: each element is read with readTypedObject, so null elements come
	 * back as null.
	 */
	public final <T> ArrayList<T> createTypedArrayList(Parcelable.Creator<T> list) {
		int size = readLength();
		if (size < 0) {
			return null;
		}
		ArrayList<T> ret = new ArrayList<T>(size);
		while (size-- > 0) {
			ret.add(readTypedObject(list));
		}
		return ret;
	}

	/**
	 * Uses the creator's newArray because a generic T[] cannot be built directly.
	 */
	public final <T> T[] createTypedArray(Parcelable.Creator<T> c) {
		int length = readLength();
		if (length < 0) {
			return null;
		} else {
			final T[] array = c.newArray(length);
			for (int i = 0; i < length; i++) {
				array[i] = readTypedObject(c);
			}
			return array;
		}
	}

	/**
	 * Each byte arrives as its own int object, as writeByteArray sends it.
	 */
	public final byte[] createByteArray() {
		int length = readLength();
		if (length < 0) {
			return null;
		} else {
			byte[] v = new byte[length];
			for (int i = 0; i < length; i++) {
				v[i] = readByte();
			}
			return v;
		}
	}

	public final int[] createIntArray() {
		int length = readLength();
		if (length < 0) {
			return null;
		} else {
			int[] v = new int[length];
			for (int i = 0; i < length; i++) {
				v[i] = readInt();
			}
			return v;
		}
	}

	/**
	 * The parcel's session is checked before the binder object is consumed. The returned proxy
	 * closes over that session and UUID, so every call targets the remote binder.
	 */
	public IBinder readBinder() {
		final ByteString session = parcel.getSession().getValue();
		RPCService.checkSession(session);
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeIBinder)
			throw new RuntimeException("Unexpected parcel type: " + type);
		final ByteString uuid = o.getIBinder().getUuid().getValue();
		// Drops any local binder stored under the same UUID.
		if (binders.containsKey(uuid))
			binders.remove(uuid);
		return new IBinder() {
			@Override
			public Parcel invoke(int operation, Parcel parcel, int flags) throws RemoteException {
				return RPC.invoke(connection, session, uuid, operation, parcel, flags);
			}

			@Override
			public void linkToDeath(DeathRecipient recipient) {
				// While connected, the recipient is registered; otherwise it is told at once that
				// the binder died. With no connection, nothing happens.
				synchronized (RPC.class) {
					if (connection != null)
						if (connection.getState() == RPC.Connection.State.CONNECTED)
							connection.deathRecipients.add(recipient);
						else
							recipient.binderDied();
				}
			}

			@Override
			public void unlinkToDeath(final DeathRecipient recipient) {
				synchronized (RPC.class) {
					if (connection != null) {
						connection.deathRecipients.remove(recipient);
					}
				}
			}

			// Tells the remote side to release the binder once it is no longer referenced here
			@Override
			protected void finalize() throws Throwable {
				// The state is read under the RPC.class lock, but sending happens outside it; the
				// Destroy message names both the binder's UUID and the session.
				if (connection != null) {
					RPC.Connection c = null;
					synchronized (RPC.class) {
						if (connection.getState() == RPC.Connection.State.CONNECTED)
							c = connection;
					}
					if (c != null) {
						MessageProtoc.Message.Destroy.Builder destroy = MessageProtoc.Message.Destroy.newBuilder();
						destroy.setUuid(UuidProtoc.UUID.newBuilder().setValue(uuid));
						c.send(MessageProtoc.Message.newBuilder().setType(MessageProtoc.Message.Type.TypeDestroy).setSession(UuidProtoc.UUID.newBuilder().setValue(session)).setDestroy(destroy).build().toByteArray());
					}
				}
			}
		};
	}

	/**
	 * next() removes the object before its type is checked, so a type mismatch still consumes that
	 * object.
	 */
	public boolean readBoolean() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeBoolean)
			throw new RuntimeException("Unexpected parcel type: " + type);
		return o.getBoolean().getValue();
	}

	/**
	 * Keeps the low 8 bits of the int, so the -1 written for byte -1 reads back as -1.
	 */
	public byte readByte() {
		return (byte) readInt();
	}

	public double readDouble() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeDouble)
			throw new RuntimeException("Unexpected parcel type: " + type);
		return o.getDouble().getValue();
	}

	public float readFloat() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeFloat)
			throw new RuntimeException("Unexpected parcel type: " + type);
		return o.getFloat().getValue();
	}

	public int readInt() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeInt)
			throw new RuntimeException("Unexpected parcel type: " + type);
		return o.getInt().getValue();
	}

	public long readLong() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeLong)
			throw new RuntimeException("Unexpected parcel type: " + type);
		return o.getLong().getValue();
	}

	public String readString() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeString)
			throw new RuntimeException("Unexpected parcel type: " + type);
		// A separate null flag lets null and the empty string travel as different values.
		return o.getString().getNull() ? null : o.getString().getValue();
	}

	private ByteString readDelimiter() {
		ParcelProtoc.Parcel.Object o = next();
		ParcelProtoc.Parcel.Object.Type type = o.getType();
		if (type != ParcelProtoc.Parcel.Object.Type.TypeDelimiter)
			throw new RuntimeException("Unexpected parcel type: " + type);
		return o.getDelimiter().getUuid().getValue();
	}

	/**
	 * The boolean written by writeTypedObject decides whether the creator reads any fields.
	 */
	public final <T> T readTypedObject(Parcelable.Creator<T> creator) {
		if (readBoolean()) {
			return creator.createFromParcel(this);
		} else {
			return null;
		}
	}

	/**
	 * Builds a message from the current objects without clearing them, so writing can go on
	 * afterward.
	 */
	public ParcelProtoc.Parcel serialize() {
		return parcel.build();
	}

	public void writeBoolean(Boolean v) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeBoolean);
		o.setBoolean(ParcelProtoc.Parcel.Object.Boolean.newBuilder().setValue(v));
		parcel.addObjects(o.build()).build();
	}

	/**
	 * Stored as a sign-extended int, so byte -1 travels as int -1.
	 */
	public void writeByte(byte v) {
		writeInt(v);
	}

	public void writeDouble(double v) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeDouble);
		o.setDouble(ParcelProtoc.Parcel.Object.Double.newBuilder().setValue(v));
		parcel.addObjects(o.build()).build();
	}

	public void writeFloat(float v) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeFloat);
		o.setFloat(ParcelProtoc.Parcel.Object.Float.newBuilder().setValue(v));
		parcel.addObjects(o.build()).build();
	}

	public void writeInt(int v) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeInt);
		o.setInt(ParcelProtoc.Parcel.Object.Int.newBuilder().setValue(v));
		parcel.addObjects(o.build()).build();
	}

	public void writeLong(long v) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeLong);
		o.setLong(ParcelProtoc.Parcel.Object.Long.newBuilder().setValue(v));
		parcel.addObjects(o.build()).build();
	}

	/**
	 * Only a new UUID goes into the parcel; the interface's binder stays in binders under that
	 * UUID.
	 */
	public void writeInterface(IInterface interface_) {
		ByteString uuid = RPC.newUUID();
		binders.put(uuid, interface_.asBinder());
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeIBinder);
		o.setIBinder(ParcelProtoc.Parcel.Object.IBinder.newBuilder().setUuid(UuidProtoc.UUID.newBuilder().setValue(uuid)));
		parcel.addObjects(o.build()).build();
	}

	public void writeBinder(IBinder binder) {
		ByteString uuid = RPC.newUUID();
		binders.put(uuid, binder);
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeIBinder);
		o.setIBinder(ParcelProtoc.Parcel.Object.IBinder.newBuilder().setUuid(UuidProtoc.UUID.newBuilder().setValue(uuid)));
		parcel.addObjects(o.build()).build();
	}

	public void writeString(String v) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeString);
		// Null sets only the null flag and no value, which is what readString checks.
		o.setString((v == null ? ParcelProtoc.Parcel.Object.String.newBuilder().setNull(true) : ParcelProtoc.Parcel.Object.String.newBuilder().setValue(v)).build());
		parcel.addObjects(o.build()).build();
	}

	private void writeDelimiter(ByteString uuid) {
		ParcelProtoc.Parcel.Object.Builder o = ParcelProtoc.Parcel.Object.newBuilder();
		o.setType(ParcelProtoc.Parcel.Object.Type.TypeDelimiter);
		o.setDelimiter(ParcelProtoc.Parcel.Object.Delimiter.newBuilder().setUuid(UuidProtoc.UUID.newBuilder().setValue(uuid)));
		parcel.addObjects(o.build()).build();
	}

	/**
	 * Writes true and then the parceler's fields, or just false for null; readTypedObject expects
	 * the same layout.
	 */
	public final <T> void writeTypedObject(T val, final Parcelable.Parceler<T> parceler) {
		if (val != null) {
			writeBoolean(true);
			parceler.writeToParcel(val, this);
		} else {
			writeBoolean(false);
		}
	}

	public final <T extends Parcelable> void writeTypedObject(T val) {
		writeTypedObject(val, new Parcelable.Parceler<T>() {
			@Override
			public void writeToParcel(T v, Parcel parcel) {
				v.writeToParcel(parcel);
			}
		});
	}

	/**
	 * A null list is written as -1 alone. A list of two items whose second is null becomes int 2,
	 * true plus the first item's fields, then false.
	 */
	public final <T> void writeTypedList(List<T> val, final Parcelable.Parceler<T> parceler) {
		if (val == null) {
			writeInt(-1);
			return;
		}
		int N = val.size();
		int i = 0;
		writeInt(N);
		while (i < N) {
			writeTypedObject(val.get(i), parceler);
			i++;
		}
	}

	public final <T extends Parcelable> void writeTypedList(List<T> val) {
		writeTypedList(val, new Parcelable.Parceler<T>() {
			@Override
			public void writeToParcel(T v, Parcel parcel) {
				v.writeToParcel(parcel);
			}
		});
	}

	public final <T> void writeTypedArray(T[] val, final Parcelable.Parceler<T> parceler) {
		if (val == null) {
			writeInt(-1);
			return;
		}
		int n = val.length;
		writeInt(n);
		for (int i = 0; i < n; i++) {
			writeTypedObject(val[i], parceler);
		}
	}

	public final <T extends Parcelable> void writeTypedArray(T[] val) {
		writeTypedArray(val, new Parcelable.Parceler<T>() {
			@Override
			public void writeToParcel(T v, Parcel parcel) {
				v.writeToParcel(parcel);
			}
		});
	}

	/**
	 * Each byte becomes its own int object, so {1, -1} is written as three ints: 2, 1, -1.
	 */
	public final void writeByteArray(byte[] b) {
		if (b == null) {
			writeInt(-1);
			return;
		}
		int n = b.length;
		writeInt(n);
		for (int i = 0; i < n; i++) {
			writeByte(b[i]);
		}
	}

	/**
	 * Same layout as the byte array, and createIntArray reads it back.
	 */
	public final void writeIntArray(int[] val) {
		if (val == null) {
			writeInt(-1);
			return;
		}
		int n = val.length;
		writeInt(n);
		for (int i = 0; i < n; i++) {
			writeInt(val[i]);
		}
	}
}
