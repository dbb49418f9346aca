/*
 * Tests ButtonsCache with a subclass whose fetchData hands out patches queued by the test and
 * whose applyChanges answers an empty patch. Each refresh therefore delivers the next queued patch
 * to a subscriber that selects every Field. Three patches in turn create button dev1 with name,
 * ready flag and config, change only its name, and delete it; the subscriber's data and its update
 * count are checked after each step.
 */
package io.selrera.service.cache.buttons;


import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.Data.Patch.FieldPatch;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Data.Patch.ItemPatch;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields.FieldData;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ButtonsCacheTest {

    // Builds a ButtonsPatch holding one item update for deviceId, with one field update per value
    // keyed by that value's own field; if two values share a field, the later one wins in the map.
    private static ButtonCodec.ButtonsPatch patch(String deviceId, FieldData... values) {
        Map<Field, FieldPatch> fields = new HashMap<>();
        for (FieldData value : values) {
            fields.put(value.field, new FieldPatch(new FieldPatch.Update(new ObjectValue.ObjectValuePatch<>(value))));
        }
        Map items = new HashMap();
        items.put(deviceId, new ItemPatch(new ItemPatch.Update(new ButtonCodec.ButtonFields.FieldsPatch((Map) fields))));
        return new ButtonCodec.ButtonsPatch(items);
    }

    /**
     * Patches fetched from the service side reach a screen's subscriber: a new button with its
     * fields, then a change of one field that leaves the others, then the button's removal.
     */
    @Test
    public void buttonsCacheAppliesPatches() {
        final Deque<Changes> fetched = new ArrayDeque<>();
        ButtonsCache cache = new ButtonsCache() {
            @Override
            protected Changes applyChanges(Changes changes) {
                // Returns an empty patch, so nothing is passed on from this side of the cache.
                return new ButtonCodec.ButtonsPatch(new HashMap());
            }

            @Override
            protected Changes fetchData() {
                // Each refresh takes the oldest queued patch first.
                return fetched.poll();
            }
        };
        final int[] updates = {0};
        Map<Field, ButtonSelector.ButtonFieldSelector.FlagField> all = new HashMap<>();
        // A true flag for every Field, so the subscriber is sent all of a button's fields.
        for (Field field : Field.values()) all.put(field, new ButtonSelector.ButtonFieldSelector.FlagField(true));
        ButtonsCache.Provider subscriber = new ButtonsCache.Provider(new ButtonSelector(new ButtonSelector.FieldsSelector(new ButtonSelector.ButtonFieldSelector(all))),
                new ButtonsCache.Spec() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        updates[0]++;
                    }
                });
        cache.update(subscriber, true);

        ButtonConfig config = new ButtonConfig(new ActionList(), new ActionList(), new ActionList());
        fetched.add(patch("dev1", FieldData.ofName("Kitchen"), FieldData.ofReady(true), FieldData.ofConfig(config)));
        cache.refresh();
        Button button = new ButtonList((Data) subscriber.getData()).getById("dev1");
        assertEquals("Kitchen", button.getName());
        assertTrue(button.isReady());
        assertEquals(config, button.getButtonConfig());

        // Only the name is sent; isReady still being true below shows that the field patch merges
        // into the stored button instead of replacing it.
        fetched.add(patch("dev1", FieldData.ofName("Hall")));
        cache.refresh();
        button = new ButtonList((Data) subscriber.getData()).getById("dev1");
        assertEquals("Hall", button.getName());
        assertTrue(button.isReady());

        // A Delete item patch for dev1 removes the whole button, leaving the list empty.
        fetched.add(new ButtonCodec.ButtonsPatch(Collections.singletonMap("dev1", new ItemPatch(new ItemPatch.Delete()))));
        cache.refresh();
        assertTrue(new ButtonList((Data) subscriber.getData()).getAll().isEmpty());
        // Three updates, one for each refresh, so registering the subscriber with update did not
        // call onUpdate.
        assertEquals(3, updates[0]);
    }
}
