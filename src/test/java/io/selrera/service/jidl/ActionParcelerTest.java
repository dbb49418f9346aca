/*
 * Round-trips SonosActionSettings through the parceler that ActionParceler.ParcelerRegistry.find
 * returns for "SONOS", and checks that find rejects an unknown type with a RuntimeException whose
 * message names it.
 */
package io.selrera.service.jidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.TrackField;

import org.junit.Test;

/**
 * An action's settings go through the parceler that the registry finds for the action's type, over
 * the bytes of the wire, and come back as the same settings, unset fields included.
 */
public class ActionParcelerTest {

    @Test
    public void sonosActionRoundTripsThroughItsRegisteredParceler() {
        SonosActionSettings settings = new SonosActionSettings();
        // The four fields use different value holders (a scalar string, a scalar enum, a ValueBox
        // integer and a TrackState), so each kind is carried through the parceler.
        settings.getSonosRoom().getValue().value = new Equatable.ScalarValue<>("Kitchen");
        settings.getSonosAction().getValue().value = new Equatable.ScalarValue<>(SonosActionField.SONOS_ACTION.SPOTIFY);
        settings.getVolumeLevel().getValue().value = new Equatable.ValueBox<>(30);
        settings.getSpotifyOther().getValue().value = new TrackField.TrackState("spotify:track:1", "Song");

        ActionParceler<SonosActionSettings> parceler = ActionParceler.ParcelerRegistry.find("SONOS");
        Parcel out = new Parcel();
        parceler.parcelSettings(out, settings);
        // A new Parcel is built from the serialized bytes, so reading shares no state with the
        // writer and only the bytes carry the settings.
        SonosActionSettings back = parceler.unparcelSettings(new Parcel(out.serialize()));

        assertEquals(settings, back);
        // The track title is checked directly as well, so the test does not rest only on the
        // settings class's equals.
        assertEquals("Song", back.getSpotifyOther().getValue().value.title);
    }

    @Test
    public void anActionTypeWithNoParcelerIsRefused() {
        try {
            ActionParceler.ParcelerRegistry.find("NO_SUCH_ACTION");
            // fail() throws AssertionError, which is not a RuntimeException, so it escapes the
            // catch and fails the test if find returns normally.
            fail();
        } catch (RuntimeException e) {
            // The exact text, with the type name in single quotes, is asserted.
            assertEquals("Unknown action type: 'NO_SUCH_ACTION'", e.getMessage());
        }
    }
}
