/*
 * Turns the set cache's items map into Button objects, pairing each string key with that button's
 * field data.
 */
package io.selrera.service.cache.buttons;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Read view over the button set cache. Each call reads the cache's current items and wraps them in
 * new Button objects.
 */
public class ButtonList  {
    private final Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> cache;

    public ButtonList(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> cache) {
        this.cache = cache;
    }

    public List<Button> getAll() {
        // A new list is built on each call, in the iteration order of the cache's items map; later
        // cache changes do not add entries to it or remove them.
        List<Button> buttons = new LinkedList<>();
        for (Map.Entry<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> entry : cache.items.entrySet()) {
            buttons.add(new Button(entry.getKey(), entry.getValue()));
        }
        return buttons;
    }

    public Button getById(String deviceId) {
        // An unknown id throws a RuntimeException with the message "Cache miss" rather than
        // returning null, so callers must check for the id first or catch the exception.
        if (cache.items.containsKey(deviceId)) {
            return new Button(deviceId, cache.items.get(deviceId));
        }
        throw new RuntimeException("Cache miss");
    }
}
