package io.selrera.service.jidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.selrera.rpc.Parcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.hub.actions.PlaySoundHubSettings;
import io.selrera.settings.idname.IdNameField;
import io.selrera.settings.java.fields.SelectField;

import org.junit.Test;

/**
 * An action's settings go through the parceler that the registry finds for the action's type, over
 * the bytes of the wire, and come back as the same settings.
 */
public class ActionParcelerTest {

    private static PlaySoundHubSettings roundTrip(PlaySoundHubSettings settings) {
        ActionParceler<PlaySoundHubSettings> parceler = ActionParceler.ParcelerRegistry.find("PLAY_SOUND_HUB");
        Parcel out = new Parcel();
        parceler.parcelSettings(out, settings);
        return parceler.unparcelSettings(new Parcel(out.serialize()));
    }

    @Test
    public void playSoundHubActionRoundTripsWithAndWithoutASound() {
        PlaySoundHubSettings back = roundTrip(new PlaySoundHubSettings(new IdNameField(
                new SelectField.SelectFieldValue<>(new IdNameField.Entry("bell", "Door bell")))));
        assertEquals("bell", back.soundField.getValue().value.id);
        assertEquals("Door bell", back.soundField.getValue().value.name);

        assertNull(roundTrip(new PlaySoundHubSettings()).soundField.getValue().value);
    }
}
