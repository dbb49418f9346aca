/*
 * Round-trips multi-select fields through JSON. A string selection read back makes an empty field
 * valid and equal to the original; an enum selection read into a field replaces what it held
 * rather than adding to it. A read with one bad entry reports one problem and keeps the whole
 * previous selection.
 */
package io.selrera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import io.selrera.core.events.Equatable;
import io.selrera.settings.android.fields.AlarmDaysMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class MultiSelectFieldJsonTest {

    @Test
    public void selectionSurvivesJson() {
        MultiStringSelectField field = new MultiStringSelectField();
        // A field with nothing selected is invalid.
        assertFalse(field.isValid());
        field.getValue().selected.add(new Equatable.ObjectValue<>("button-a"));
        field.getValue().selected.add(new Equatable.ObjectValue<>("button-b"));

        MultiStringSelectField loaded = new MultiStringSelectField();
        assertTrue(loaded.fromJson(JsonParser.parseString(field.toJson().toString())).isEmpty());

        assertTrue(loaded.isValid());
        assertEquals(field, loaded);
        assertTrue(loaded.getValue().selected.contains(new Equatable.ObjectValue<>("button-b")));
    }

    @Test
    public void enumSelectionSurvivesJsonAndReplacesTheOldOne() {
        AlarmDaysMultiSelectField days = new AlarmDaysMultiSelectField();
        days.getValue().selected.add(new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.MONDAY));
        days.getValue().selected.add(new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.FRIDAY));

        AlarmDaysMultiSelectField loaded = new AlarmDaysMultiSelectField();
        // SUNDAY is selected before the read so the result shows whether the saved days replace it
        // or join it.
        loaded.getValue().selected.add(new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.SUNDAY));
        // Read from the JsonElement itself, with no pass through text.
        assertTrue(loaded.fromJson(days.toJson()).isEmpty());

        assertEquals(new HashSet<>(Arrays.asList(
                new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.MONDAY),
                new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.FRIDAY))), loaded.getValue().selected);
    }

    @Test
    public void badEntryKeepsTheSelection() {
        AlarmDaysMultiSelectField days = new AlarmDaysMultiSelectField();
        days.getValue().selected.add(new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.MONDAY));
        // TUESDAY is a valid day and FUNDAY is not; one problem is reported and neither entry is
        // applied, so MONDAY alone stays selected.
        assertEquals(1, days.fromJson(JsonParser.parseString("{\"meta\":{\"version\":1},\"field\":{\"selected\":[\"TUESDAY\",\"FUNDAY\"]}}")).size());
        assertEquals(1, days.getValue().selected.size());
        assertTrue(days.getValue().selected.contains(new Equatable.ObjectValue<>(AlarmDaysMultiSelectField.Day.MONDAY)));
    }
}
