/*
 * Checks that values written to a Parcel are read back in the same order after serializing it to
 * protobuf bytes and parsing them into a new Parcel. Each read must match the type of the next
 * entry, so a wrong read or a read past the end throws. Lamp is a minimal Parcelable whose CREATOR
 * drives the typed object, list and array methods.
 */
package io.selrera.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.rpc.jidl.StringCreator;
import io.selrera.rpc.jidl.StringParceler;

import java.util.Arrays;

import org.junit.Test;

public class ParcelTest {
    /**
     * Writes the name and then the level, and CREATOR reads them in that same order; swapping
     * either side would trip the parcel's type check.
     */
    static class Lamp implements Parcelable {
        static final Creator<Lamp> CREATOR = new Creator<Lamp>() {
            @Override
            public Lamp createFromParcel(Parcel parcel) {
                return new Lamp(parcel.readString(), parcel.readInt());
            }

            @Override
            public Lamp[] newArray(int size) {
                // Lets createTypedArray allocate a Lamp[] of the right length before filling it.
                return new Lamp[size];
            }
        };
        final String name;
        final int level;

        Lamp(String name, int level) {
            this.name = name;
            this.level = level;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(name);
            parcel.writeInt(level);
        }
    }

    // As it arrives on the other side of a connection
    static Parcel sent(Parcel parcel) throws Exception {
        // Going through bytes means the reader sees only what survived serialization, not the
        // objects held by the writing parcel.
        return new Parcel(ParcelProtoc.Parcel.parseFrom(parcel.serialize().toByteArray()));
    }

    @Test
    public void everyWrittenTypeIsReadBack() throws Exception {
        // An empty subclass is enough, since only the binder's presence is checked on the reading
        // side.
        Binder binder = new Binder() {
        };
        Parcel out = new Parcel();
        out.writeBoolean(true);
        out.writeByte((byte) -3);
        out.writeInt(-70000);
        out.writeLong(1L << 40);
        out.writeFloat(0.25f);
        out.writeDouble(-1e100);
        out.writeString("lamp");
        // A null and an empty string are written one after another, and the reads show the two
        // stay distinct.
        out.writeString(null);
        out.writeString("");
        out.writeBinder(binder);
        // Writes the same binder again through its interface, so the parcel holds two binder
        // entries.
        out.writeInterface(new IInterface() {
            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return binder;
            }
        });
        out.writeTypedObject(new Lamp("hall", 3));
        out.writeTypedObject((Lamp) null);
        // A null element inside the list comes back as null at index 1, not as an empty Lamp.
        out.writeTypedList(Arrays.asList(new Lamp("a", 1), null));
        out.writeTypedList(Arrays.asList("x", null, "z"), StringParceler.INSTANCE);
        out.writeTypedArray(new Lamp[]{new Lamp("b", 2)});
        out.writeTypedArray((Lamp[]) null);
        out.writeByteArray(new byte[]{1, -1, 127});
        out.writeByteArray(null);
        out.writeIntArray(new int[]{5, -6});
        out.writeIntArray(null);
        // Both the direct binder write and the interface write are counted, even though they refer
        // to the same object.
        assertEquals(2, out.binders.size());

        // Reads below follow the exact order of the writes above.
        Parcel in = sent(out);
        assertEquals(true, in.readBoolean());
        assertEquals(-3, in.readByte());
        assertEquals(-70000, in.readInt());
        assertEquals(1L << 40, in.readLong());
        // A delta of 0 demands an exact match; 0.25 and -1e100 come back bit-for-bit.
        assertEquals(0.25f, in.readFloat(), 0);
        assertEquals(-1e100, in.readDouble(), 0);
        assertEquals("lamp", in.readString());
        assertNull(in.readString());
        assertEquals("", in.readString());
        assertNotNull(in.readBinder());
        assertNotNull(in.readBinder());
        Lamp lamp = in.readTypedObject(Lamp.CREATOR);
        assertEquals("hall", lamp.name);
        assertEquals(3, lamp.level);
        assertNull(in.readTypedObject(Lamp.CREATOR));
        java.util.List<Lamp> lamps = in.createTypedArrayList(Lamp.CREATOR);
        assertEquals("a", lamps.get(0).name);
        assertNull(lamps.get(1));
        assertEquals(Arrays.asList("x", null, "z"), in.createTypedArrayList(StringCreator.INSTANCE));
        assertEquals(2, in.createTypedArray(Lamp.CREATOR)[0].level);
        assertNull(in.createTypedArray(Lamp.CREATOR));
        assertArrayEquals(new byte[]{1, -1, 127}, in.createByteArray());
        assertNull(in.createByteArray());
        assertArrayEquals(new int[]{5, -6}, in.createIntArray());
        assertNull(in.createIntArray());
    }

    @Test
    public void readingAnotherTypeOrPastTheEndThrows() throws Exception {
        Parcel out = new Parcel();
        // A single int is written. Reading a string fails on the type tag, and the next readInt
        // then finds the parcel empty, which shows the failed read had already used up the entry.
        out.writeInt(1);
        Parcel in = sent(out);
        try {
            in.readString();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unexpected parcel type: TypeInt", e.getMessage());
        }
        try {
            in.readInt();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Reading from empty parcel", e.getMessage());
        }

        // The first int acts as an array length of 5, but only one element follows, so
        // createIntArray runs out of entries and throws.
        Parcel count = new Parcel();
        count.writeInt(5);
        count.writeInt(1);
        try {
            sent(count).createIntArray();
            fail();
        } catch (IllegalStateException e) {
            assertFalse(e.getMessage().isEmpty());
        }
    }
}
