/*
 * Checks that cache selectors, selector patches and a data patch come back intact after
 * serialization, along two paths. On the rpc path, overTheLink writes a jidl Parcelable into an
 * rpc Parcel, serializes it to protobuf bytes and parses a new Parcel from them. On the Android
 * path, acrossProcesses writes into an android.os.Parcel and rewinds it. The nested subclasses
 * supply the per-level writers and readers, which nest item, field and flag parcels inside one
 * another. Results are compared through SyncedCacheTest's covered and values helpers, so a
 * selector counts as equal when it lets through the same item fields.
 */
package io.selrera.cache;

import static io.selrera.cache.SyncedCacheTest.all;
import static io.selrera.cache.SyncedCacheTest.combined;
import static io.selrera.cache.SyncedCacheTest.covered;
import static io.selrera.cache.SyncedCacheTest.fields;
import static io.selrera.cache.SyncedCacheTest.row;
import static io.selrera.cache.SyncedCacheTest.set;
import static io.selrera.cache.SyncedCacheTest.values;
import static org.junit.Assert.assertEquals;

import io.selrera.cache.auxvalue.FlagValue;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.fieldpatch.StateList;
import io.selrera.cache.parcel.ParcelableFlag;
import io.selrera.cache.parcel.ParcelableValue;
import io.selrera.cache.parcel2.PatchParcel;
import io.selrera.cache.parcel2.SelectorParcel;
import io.selrera.cache.patch.ParcelableField;
import io.selrera.cache.patch.ParcelablePatch;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.parcel.ParcelHelper;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.ParcelProtoc;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Selectors sent as the caches send them, over the hub link in rpc parcels and between the app's
 * processes in Android parcels, and a data patch between the processes. Keys are strings; field
 * selectors and values are nested parcels, as the button caches write them.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class CacheParcelTest {
    // One selector of each shape is listed: none, an explicit per-item set, all items with one
    // field selector, and combined, which is an all-items part plus a set part. Both tests loop
    // over this list.
    static final List<Selector> SELECTORS = Arrays.asList(
            new Selector<>(new Selector.SelectorNone()),
            set("a", fields("name"), "b", fields("name", "color")),
            all(fields("color")),
            combined(fields("name"), "c", fields("color")));

    // rpc parcels (hub link)

    static class Flag extends FlagValue {
        /**
         * The CREATOR lets Fields.readState rebuild a Flag through readTypedObject. Without it, a
         * nested flag could not be read back from an rpc parcel.
         */
        static final Creator<Flag> CREATOR = new Creator<Flag>() {
            public Flag createFromParcel(Parcel parcel) { return new Flag(parcel); }
            public Flag[] newArray(int size) { return new Flag[size]; }
        };
        Flag(BooleanSelector flag) { super(flag); }
        Flag(Parcel parcel) { super(parcel); }
    }

    // Encodes a field selector for the rpc parcel. Each field name is written as a string, and
    // each field's BooleanSelector state is nested as a typed Flag parcel.
    static class Fields extends StateList {
        static final Creator<Fields> CREATOR = new Creator<Fields>() {
            public Fields createFromParcel(Parcel parcel) { return new Fields(parcel); }
            public Fields[] newArray(int size) { return new Fields[size]; }
        };
        Fields(FieldSelector state) { super(state); }
        Fields(Parcel parcel) { super(parcel); }
        /**
         * A parcel is read in the order it was written, so writeKey and readKey, and writeState
         * and readState, must stay symmetric. Otherwise every later value is read from the wrong
         * place.
         */
        protected void writeKey(Parcel parcel, Object key) { parcel.writeString((String) key); }
        protected Object readKey(Parcel parcel) { return parcel.readString(); }
        /**
         * The cast holds only for BooleanSelector states, which is what the fields helper builds.
         * Any other state type fails here with a ClassCastException.
         */
        protected void writeState(Parcel parcel, State state) { parcel.writeTypedObject(new Flag((BooleanSelector) state)); }
        protected State readState(Parcel parcel) { return parcel.readTypedObject(Flag.CREATOR).flag; }
    }

    // Encodes a whole Selector for the rpc parcel. Item keys are strings, and each item's
    // FieldSelector is nested as a typed Fields parcel. Reading it back exposes the result as
    // .selector.
    static class Items extends io.selrera.cache.itempatch.SelectorParcel {
        Items(Selector selector) { super(selector); }
        Items(Parcel parcel) { super(parcel); }
        protected void writeKey(Parcel parcel, Object key) { parcel.writeString((String) key); }
        protected Object readKey(Parcel parcel) { return parcel.readString(); }
        protected void writeItem(Parcel parcel, State item) { parcel.writeTypedObject(new Fields((FieldSelector) item)); }
        protected State readItem(Parcel parcel) { return parcel.readTypedObject(Fields.CREATOR).state; }
    }

    // Uses the same key and item encoding as Items, applied to a SelectorPatch. Reading it back
    // exposes the patch as .pair.
    static class ItemsPatch extends io.selrera.cache.itempatch.SelectorParcel.PairParcel {
        ItemsPatch(Selector.SelectorPatch pair) { super(pair); }
        ItemsPatch(Parcel parcel) { super(parcel); }
        protected void writeKey(Parcel parcel, Object key) { parcel.writeString((String) key); }
        protected Object readKey(Parcel parcel) { return parcel.readString(); }
        protected void writeItem(Parcel parcel, State item) { parcel.writeTypedObject(new Fields((FieldSelector) item)); }
        protected State readItem(Parcel parcel) { return parcel.readTypedObject(Fields.CREATOR).state; }
    }

    // The parcel goes through its protobuf byte form and is parsed again. This exercises the bytes
    // that actually cross the hub link, not just the in-memory parcel object.
    static Parcel overTheLink(io.selrera.rpc.jidl.Parcelable parcelable) throws Exception {
        Parcel parcel = new Parcel();
        parcelable.writeToParcel(parcel);
        return new Parcel(ParcelProtoc.Parcel.parseFrom(parcel.serialize().toByteArray()));
    }

    // Android parcels (between the app's processes)

    static class AndroidFlag extends ParcelableFlag {
        /**
         * The Android-side CREATOR, which AndroidFields.readState passes to ParcelHelper.read to
         * rebuild each flag.
         */
        static final Creator<AndroidFlag> CREATOR = new Creator<AndroidFlag>() {
            public AndroidFlag createFromParcel(android.os.Parcel in) { return new AndroidFlag(in); }
            public AndroidFlag[] newArray(int size) { return new AndroidFlag[size]; }
        };
        AndroidFlag(BooleanSelector flag) { super(flag); }
        AndroidFlag(android.os.Parcel in) { super(in); }
    }

    // The Android counterpart of Fields. Field names are written as strings, and each state is
    // nested as an AndroidFlag through ParcelHelper.write and read. The rebuilt selector is read
    // from .fieldMap.
    static class AndroidFields extends ParcelableField {
        static final Creator<AndroidFields> CREATOR = new Creator<AndroidFields>() {
            public AndroidFields createFromParcel(android.os.Parcel in) { return new AndroidFields(in); }
            public AndroidFields[] newArray(int size) { return new AndroidFields[size]; }
        };
        AndroidFields(FieldSelector fieldMap) { super(fieldMap); }
        AndroidFields(android.os.Parcel in) { super(in); }
        protected void writeField(android.os.Parcel dest, Object field, int flags) { dest.writeString((String) field); }
        protected Object readField(android.os.Parcel in) { return in.readString(); }
        protected State readState(android.os.Parcel in) { return ParcelHelper.read(in, AndroidFlag.CREATOR).flag; }
        protected void writeState(android.os.Parcel dest, State state, int flags) { ParcelHelper.write(dest, new AndroidFlag((BooleanSelector) state), flags); }
    }

    // The Android counterpart of Items. Item keys are strings, and each item's field selector is
    // nested as an AndroidFields through writeParcelable and readParcelable.
    static class AndroidItems extends SelectorParcel {
        AndroidItems(Selector selector) { super(selector); }
        AndroidItems(android.os.Parcel in) { super(in); }
        protected void writeKey(android.os.Parcel dest, Object key, int flags) { dest.writeString((String) key); }
        protected Object readKey(android.os.Parcel in) { return in.readString(); }
        protected void writeItem(android.os.Parcel dest, State item, int flags) { ParcelHelper.writeParcelable(dest, new AndroidFields((FieldSelector) item), flags); }
        protected State readItem(android.os.Parcel in) { return ParcelHelper.readParcelable(in, AndroidFields.CREATOR).fieldMap; }
    }

    // Encodes a single string field value. There is no aux data, so Void is the aux type and null
    // is passed for it in both constructors.
    static class AndroidValue extends ParcelableValue<String, Void> {
        static final Creator<AndroidValue> CREATOR = new Creator<AndroidValue>() {
            public AndroidValue createFromParcel(android.os.Parcel in) { return new AndroidValue(in); }
            public AndroidValue[] newArray(int size) { return new AndroidValue[size]; }
        };
        AndroidValue(ObjectValue.ObjectValuePatch<String> value) { super(value, null); }
        AndroidValue(android.os.Parcel in) { super(in, null); }
        protected void writeData(android.os.Parcel dest, String data, int flags, Void aux) { dest.writeString(data); }
        protected String readData(android.os.Parcel in, Void aux) { return in.readString(); }
    }

    // Encodes a field-level data patch. Field names go through writeValue and readValue as
    // strings. Each field's update is nested as an AndroidValue, which relies on every update
    // being an ObjectValuePatch of String. Both aux arguments are null.
    static class AndroidFieldsChange extends ParcelablePatch {
        static final Creator<AndroidFieldsChange> CREATOR = new Creator<AndroidFieldsChange>() {
            public AndroidFieldsChange createFromParcel(android.os.Parcel in) { return new AndroidFieldsChange(in); }
            public AndroidFieldsChange[] newArray(int size) { return new AndroidFieldsChange[size]; }
        };
        AndroidFieldsChange(io.selrera.cache.field.Data.Patch patch) { super(patch, null, null); }
        AndroidFieldsChange(android.os.Parcel in) { super(in, null, null); }
        protected void writeFieldValue(android.os.Parcel dest, Changes update, int flags, Object aux) { ParcelHelper.write(dest, new AndroidValue((ObjectValue.ObjectValuePatch<String>) update), flags); }
        protected Changes readFieldValue(android.os.Parcel in, Object aux) { return ParcelHelper.read(in, AndroidValue.CREATOR).value; }
        protected void writeValue(android.os.Parcel dest, Object field, int flags, Object aux) { dest.writeString((String) field); }
        protected Object readValue(android.os.Parcel in, Object aux) { return in.readString(); }
    }

    // Encodes an item-level data patch. Item keys are strings, and each item's patch is nested as
    // an AndroidFieldsChange. The rebuilt patch is read from .patch.
    static class AndroidItemsChange extends PatchParcel {
        AndroidItemsChange(Data.Patch patch) { super(patch); }
        AndroidItemsChange(android.os.Parcel in) { super(in); }
        protected Object readKey(android.os.Parcel in) { return in.readString(); }
        protected Changes readPatch(Object key, android.os.Parcel in) { return ParcelHelper.read(in, AndroidFieldsChange.CREATOR).patch; }
        protected void writePatch(android.os.Parcel dest, Object key, Changes changes, int flags) { ParcelHelper.write(dest, new AndroidFieldsChange((io.selrera.cache.field.Data.Patch) changes), flags); }
        protected void writeKey(android.os.Parcel dest, Object key, int flags) { dest.writeString((String) key); }
    }

    // Writes the parcelable with flags 0, then rewinds to position 0 so that the reading
    // constructor starts at the first byte. Without the rewind, reads would begin at the end of
    // the written data.
    static android.os.Parcel acrossProcesses(android.os.Parcelable parcelable) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    // a: name changed, color dropped; b: gone; c: new
    static SyncedCacheTest.Items before() {
        // extractData does not read its state argument, so passing null yields the whole table.
        // row leaves out null values, so item b gets a name field and no color field.
        SyncedCacheTest.ItemSource source = new SyncedCacheTest.ItemSource();
        source.table.put("a", row("lamp", "red"));
        source.table.put("b", row("speaker", null));
        return source.extractData(null);
    }

    // Item a has no color field here and c has no name field, so the diff from before has to drop
    // a field, remove an item and add one.
    static SyncedCacheTest.Items after() {
        SyncedCacheTest.ItemSource source = new SyncedCacheTest.ItemSource();
        source.table.put("a", row("lamp 2", null));
        source.table.put("c", row(null, "blue"));
        return source.extractData(null);
    }

    // For each selector, the selector itself and the patch that grows it into target both go
    // through overTheLink. For example, the none selector gives a target that covers only c.name,
    // and applying the sent patch to none must cover exactly that.
    @Test
    public void selectorsAndTheirPatchesCrossTheHubLink() throws Exception {
        for (Selector selector : SELECTORS) {
            assertEquals(covered(selector), covered(new Items(overTheLink(new Items(selector))).selector));
            // Merging in c's name means every diff carries at least one added selection, even when
            // the selector already holds c.
            Selector target = selector.merge(set("c", fields("name")));
            Selector.SelectorPatch patch = new ItemsPatch(overTheLink(new ItemsPatch(selector.diff(target)))).pair;
            assertEquals(covered(target), covered(selector.applyChanges(patch)));
        }
    }

    // The Android path carries selectors only as whole values, but it carries the data patch as
    // well. The patch is built from before to after, sent across, then applied to a fresh before.
    // The result must equal after's values: a holds only name lamp 2, and c holds only color blue.
    @Test
    public void selectorsAndDataPatchCrossProcesses() {
        for (Selector selector : SELECTORS)
            assertEquals(covered(selector), covered(new AndroidItems(acrossProcesses(new AndroidItems(selector))).selector));
        // before() builds new Items on each call, so the patch is applied to a copy untouched by
        // the diff.
        Data.Patch patch = new AndroidItemsChange(acrossProcesses(new AndroidItemsChange(before().diff(after())))).patch;
        assertEquals(values(after()), values(before().apply(patch)));
    }
}
