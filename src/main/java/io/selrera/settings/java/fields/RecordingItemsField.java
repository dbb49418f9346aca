/*
 * Holds an observable, ordered list of recording entries, each with a recording id, a multiplier
 * and two delays in milliseconds, and converts the list to and from JSON. toJson writes an object
 * whose items array has one object per entry, in list order. fromJson reads the same shape back
 * into the existing list. The field counts as valid only while the list has at least one entry.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecordingItemsField extends ObservableValue<RecordingItemsField, RecordingItemsField.RecordingItemsValue> {
    public static class RecordingItemsValue implements Equatable<RecordingItemsValue> {
        /**
         * Equality compares all four members, with a null recording id equal only to another null.
         */
        public static class RecordingItem {
            public String recordingId;
            public int multiplier;
            public int repeatDelayMs;
            public int delayMs;

            public RecordingItem(String recordingId, int multiplier, int repeatDelayMs, int delayMs) {
                this.recordingId = recordingId;
                this.multiplier = multiplier;
                this.repeatDelayMs = repeatDelayMs;
                this.delayMs = delayMs;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                RecordingItem that = (RecordingItem) o;

                return Objects.equals(recordingId, that.recordingId) && multiplier == that.multiplier && repeatDelayMs == that.repeatDelayMs && delayMs == that.delayMs;
            }
        }

        /**
         * Holds the list passed in, not a copy, so callers and fromJson change it in place.
         */
        public final List<RecordingItem> items;

        public RecordingItemsValue(List<RecordingItem> items) {
            this.items = items;
        }

        public RecordingItemsValue() {
            this(new ArrayList<RecordingItem>());
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RecordingItemsValue that = (RecordingItemsValue) o;

            // Delegates to List.equals, so both lists need the same entries in the same order,
            // compared with RecordingItem.equals.
            return items.equals(that.items);
        }
    }

    public RecordingItemsField() {
        super(new RecordingItemsValue());
    }

    public RecordingItemsField(RecordingItemsValue initialValue) {
        super(initialValue);
    }

    @Override
    public boolean isValid() {
        // An empty list is invalid; one entry of any content is enough.
        return !getValue().items.isEmpty();
    }

    public JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (RecordingItemsValue.RecordingItem item : getValue().items) {
            JsonObject entry = new JsonObject();
            entry.addProperty("recordingId", item.recordingId);
            entry.addProperty("multiplier", item.multiplier);
            entry.addProperty("repeatDelayMs", item.repeatDelayMs);
            entry.addProperty("delayMs", item.delayMs);
            array.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("items", array);
        return result;
    }

    /**
     * The decoded items replace the current ones in the same list, and observers are notified.
     */
    public List<Exception> fromJson(JsonElement json) {
        List<Exception> errorList = new ArrayList<>();
        // The element must be an object holding an items array; otherwise this throws before the
        // list is touched.
        JsonArray array = json.getAsJsonObject().getAsJsonArray("items");
        List<RecordingItemsValue.RecordingItem> items = getValue().items;
        // If an entry fails to parse, the exception propagates after this clear, leaving only the
        // entries read before it and sending no notification.
        items.clear();
        for(JsonElement i : array) {
            JsonObject o = i.getAsJsonObject();
            items.add(new RecordingItemsValue.RecordingItem(o.get("recordingId").getAsString(), o.get("multiplier").getAsInt(), o.get("repeatDelayMs").getAsInt(), o.get("delayMs").getAsInt()));
        }
        notifyUpdated();
        // Nothing in this method adds to the list, so it is always empty; failures surface as
        // thrown exceptions.
        return errorList;
    }
}
