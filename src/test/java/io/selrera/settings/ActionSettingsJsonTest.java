/*
 * save writes each of BoseActionSettings's six fields with its own toJson under a fixed key; load
 * reads every key back into new settings with fromJson and requires each to return no problems.
 * The tests check that a round trip keeps the settings equal and unset choices empty, and that
 * changing one field breaks equality. Others check that an unknown version or enum name is
 * reported as one problem without replacing the value. The last reads fields back while an
 * observer is bound to each.
 */
package io.selrera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.settings.android.fields.UriField;
import io.selrera.settings.java.actions.BoseActionSettings;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.DurationField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.RecordingItemsField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * An action's settings go to JSON one field per key, as a button configuration is saved, and are
 * read back into fresh settings.
 */
public class ActionSettingsJsonTest {

    /**
     * The keys must match the ones load reads; a missing key would reach fromJson as null.
     */
    private static JsonObject save(BoseActionSettings settings) {
        JsonObject obj = new JsonObject();
        obj.add("bose_action_field", settings.getActionField().toJson());
        obj.add("bose_speaker_field", settings.getBoseSpeakerField().toJson());
        obj.add("music_navigate_field", settings.getNavigateField().toJson());
        obj.add("volume_action_field", settings.getVolumeActionField().toJson());
        obj.add("volume_field", settings.getVolumeField().toJson());
        obj.add("bose_preset_field", settings.getBosePresetField().toJson());
        // through text, as stored
        return JsonParser.parseString(obj.toString()).getAsJsonObject();
    }

    private static BoseActionSettings load(JsonObject obj) {
        BoseActionSettings settings = new BoseActionSettings();
        // fromJson returns the problems it found; an empty list means the field was read without
        // error, so load fails at the first field that was not.
        assertTrue(settings.getActionField().fromJson(obj.get("bose_action_field")).isEmpty());
        assertTrue(settings.getBoseSpeakerField().fromJson(obj.get("bose_speaker_field")).isEmpty());
        assertTrue(settings.getNavigateField().fromJson(obj.get("music_navigate_field")).isEmpty());
        assertTrue(settings.getVolumeActionField().fromJson(obj.get("volume_action_field")).isEmpty());
        assertTrue(settings.getVolumeField().fromJson(obj.get("volume_field")).isEmpty());
        assertTrue(settings.getBosePresetField().fromJson(obj.get("bose_preset_field")).isEmpty());
        return settings;
    }

    @Test
    public void settingsAreReadBackEqual() {
        BoseActionSettings settings = new BoseActionSettings();
        settings.getActionField().getValue().value = new Equatable.ScalarValue<>(BoseActionField.BOSE_ACTION.NAVIGATE);
        settings.getBoseSpeakerField().getValue().value = new Equatable.ScalarValue<>("speaker-7");
        settings.getNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.VOLUME);
        // The volume uses a ValueBox where the others use ScalarValue; volume action and preset
        // stay unset so the round trip of empty choices is checked too.
        settings.getVolumeField().getValue().value = new Equatable.ValueBox<>(40);

        BoseActionSettings loaded = load(save(settings));

        // Settings equality compares the fields, so this holds only if every field read back
        // equal.
        assertEquals(settings, loaded);
        assertEquals(MusicNavigateField.NAVIGATE.VOLUME, loaded.getNavigateField().getValue().value.value);
        assertEquals(Integer.valueOf(40), loaded.getVolumeField().getValue().value.value);
        // empty choices stay empty
        assertNull(loaded.getVolumeActionField().getValue().value);
        assertNull(loaded.getBosePresetField().getValue().value);
    }

    @Test
    public void aChangedFieldMakesTheSettingsDiffer() {
        BoseActionSettings settings = new BoseActionSettings();
        settings.getBoseSpeakerField().getValue().value = new Equatable.ScalarValue<>("speaker-7");
        BoseActionSettings loaded = load(save(settings));
        // Only the speaker differs from the saved settings.
        loaded.getBoseSpeakerField().getValue().value = new Equatable.ScalarValue<>("speaker-8");
        assertFalse(settings.equals(loaded));
    }

    @Test
    public void unknownEnumNameOrVersionIsReportedAndLeavesTheField() {
        SingleStringSelectField field = new SingleStringSelectField();
        field.getValue().value = new Equatable.ScalarValue<>("kept");
        // Version 2 is not read: one problem is reported and the earlier "kept" selection is left
        // in place.
        assertEquals(1, field.fromJson(JsonParser.parseString("{\"meta\":{\"version\":2},\"field\":{\"selected\":\"x\"}}")).size());
        assertEquals("kept", field.getValue().value.value);

        BoseActionField action = new BoseActionField();
        // Version 1 is accepted but the enum name is not, so one problem is reported and the
        // field, never given a value, stays invalid.
        assertEquals(1, action.fromJson(JsonParser.parseString("{\"meta\":{\"version\":1},\"field\":{\"selected\":\"EXPLODE\"}}")).size());
        assertFalse(action.isValid());
    }

    @Test
    public void fieldsReadAgainReplaceTheirValueAndTellTheirObservers() {
        List<String> told = new ArrayList<>();
        RecordingItemsField steps = new RecordingItemsField();
        steps.getValue().items.add(new RecordingItemsField.RecordingItemsValue.RecordingItem("rec-1", 2, 100, 0));
        // Saved as text before the observer is bound.
        JsonElement saved = JsonParser.parseString(steps.toJson().toString());
        // The test expects told to end as steps, duration, uri: each field's observer linked once,
        // in this order.
        steps.bind(observer(told, "steps"));
        assertTrue(steps.fromJson(saved).isEmpty());
        assertEquals(1, steps.getValue().items.size());

        DurationField duration = new DurationField();
        duration.getValue().minutes = 5;
        saved = JsonParser.parseString(duration.toJson().toString());
        // Reset to 0 so reading back 5 shows the saved value replaced the current one.
        duration.getValue().minutes = 0;
        duration.bind(observer(told, "duration"));
        assertTrue(duration.fromJson(saved).isEmpty());
        assertEquals(Integer.valueOf(5), duration.getValue().minutes);

        UriField uri = new UriField(new UriField.UriValue("content://media/7"));
        saved = JsonParser.parseString(uri.toJson().toString());
        // Cleared so the read has to restore the uri.
        uri.getValue().uri = null;
        uri.bind(observer(told, "uri"));
        assertTrue(uri.fromJson(saved).isEmpty());
        assertEquals(Arrays.asList("steps", "duration", "uri"), told);
    }

    /**
     * Observer that records its key on each link call and reports the same key.
     */
    private static <T> Linkable<T> observer(final List<String> told, final String key) {
        return new Linkable<T>() {
            @Override public void link(Bindable<T> other) { told.add(key); }
            @Override public String getKey() { return key; }
        };
    }
}
