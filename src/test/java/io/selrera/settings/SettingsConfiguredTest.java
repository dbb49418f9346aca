/*
 * Checks when two action settings objects report themselves valid. The tests fill fields one at a
 * time through their value holders and assert isValid() after each change, which pins down which
 * fields are required and how that set shifts. The location message needs receivers, a body and a
 * mode, and it declares the fine-location permission. The speaker action's required fields change
 * with the chosen action.
 */
package io.selrera.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.settings.java.actions.BoseActionSettings;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SendLocationSMSModeField;
import org.junit.Test;

public class SettingsConfiguredTest {

    @Test
    public void configuredOnlyWhenRequiredFieldsAreFilledAndPermissionReported() {
        SendLocationSmsSettings settings = new SendLocationSmsSettings();
        // Fresh settings have nothing filled in, so they are expected to be invalid.
        assertFalse(settings.isValid());
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, settings.getRequiredPermissions());

        settings.getReceiversField().getValue().phoneNumbers.add(new Pair2<>("Ann", "+4612345"));
        settings.getBodyField().getValue().value = new Equatable.ValueBox<>("I am here");
        // Receivers and a body are not enough while the mode is still empty.
        assertFalse(settings.isValid());

        settings.getModeField().getValue().value = new Equatable.ScalarValue<>(SendLocationSMSModeField.LOCATION_SMS_MODE.LINK);
        assertTrue(settings.isValid());

        // An empty receiver list counts as unfilled even when every other field is set.
        settings.getReceiversField().getValue().phoneNumbers.clear();
        assertFalse(settings.isValid());
    }

    @Test
    public void requiredFieldsFollowTheChosenAction() {
        BoseActionSettings settings = new BoseActionSettings();
        settings.getActionField().getValue().value = new Equatable.ScalarValue<>(BoseActionField.BOSE_ACTION.NAVIGATE);
        settings.getBoseSpeakerField().getValue().value = new Equatable.ScalarValue<>("speaker-7");
        settings.getNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.VOLUME);
        // volume navigation also needs the volume action and level
        assertFalse(settings.isValid());
        settings.getNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.NEXT);
        // The next-track navigation needs no further fields, so the action, the speaker and the
        // navigation are enough.
        assertTrue(settings.isValid());

        settings.getActionField().getValue().value = new Equatable.ScalarValue<>(BoseActionField.BOSE_ACTION.PRESET);
        // Switching to the preset action adds the preset number as a required field.
        assertFalse(settings.isValid());
        settings.getBosePresetField().getValue().value = new Equatable.ScalarValue<>(2);
        assertTrue(settings.isValid());
    }
}
