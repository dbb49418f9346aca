/*
 * Checks that each ActionParceler writes action settings into an Android Parcel and reads back the
 * same settings, using Robolectric's Parcel. roundTrip writes, rewinds, reads and requires that
 * reading used up every byte written. bytes gives the marshalled form, so two settings objects can
 * be compared by their bytes. The registry test builds default settings for every registered
 * parceler, finding the settings class by reflection, and checks both the round trip and that the
 * registry lookup returns the same parceler.
 */
package io.selrera.service.aidl;

import android.os.Parcel;

import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.core.Schema;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.ValueAction;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionParcelersTest {

    private static <S extends Schema> S roundTrip(ActionParceler<S> parceler, S settings) {
        Parcel parcel = Parcel.obtain();
        try {
            parceler.parcelSettings(parcel, settings, 0);
            // The read must start where writing began; without rewinding, it would start at the
            // end of the data.
            parcel.setDataPosition(0);
            S read = parceler.unparcelSettings(parcel);
            // A position short of the size means the reader skipped bytes the writer produced,
            // which would throw off whatever follows in a real transaction.
            assertEquals(parceler.getClass().getSimpleName() + " reads all it writes", parcel.dataSize(), parcel.dataPosition());
            return read;
        } finally {
            // Recycling in finally returns the parcel to the pool even when an assertion fails.
            parcel.recycle();
        }
    }

    /** An action's settings cross the binder through the parceler the registry finds for its type. */
    @Test
    public void vibrateSettingsRoundTripThroughTheRegistry() {
        // Looks up the parceler by the action type's string form, as happens when settings cross
        // the binder.
        ActionParceler<ValueAction> parceler = ActionParceler.ParcelerRegistry.forType(VibrateAction.Type.VIBRATE.toString());
        ValueAction read = roundTrip(parceler, new ValueAction(new MultiIntegerField(new ValueFieldValue<>(new ValueBox<>(7)))));
        assertEquals(Integer.valueOf(7), read.getValueField().getValue().value.value);

        // An empty field round-trips as a null value rather than a default number.
        ValueAction unset = roundTrip(parceler, new ValueAction(new MultiIntegerField()));
        assertNull(unset.getValueField().getValue().value);
    }

    private static <S extends Schema> byte[] bytes(ActionParceler<S> parceler, S settings) {
        Parcel parcel = Parcel.obtain();
        try {
            parceler.parcelSettings(parcel, settings, 0);
            // marshall gives raw bytes, so the settings can be compared without relying on how
            // Schema implements equals.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Every registered parceler reads back what it writes: the settings it reads parcel to the same bytes. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void everyRegisteredParcelerReadsBackItsSettings() throws Exception {
        assertTrue(ActionParceler.ParcelerRegistry.parcelers.size() > 0);
        for (ActionParceler parceler : ActionParceler.ParcelerRegistry.parcelers) {
            Class<?> settingsType = null;
            for (Method method : parceler.getClass().getDeclaredMethods()) {
                // The generic interface method also exists as a bridge that returns the erased
                // type; skipping bridges leaves the concrete settings class. That class must have
                // a no-argument constructor for the next line.
                if (method.getName().equals("unparcelSettings") && !method.isBridge()) settingsType = method.getReturnType();
            }
            Schema settings = (Schema) settingsType.getDeclaredConstructor().newInstance();
            // Bytes from the default settings must equal bytes from the settings read back, so any
            // field lost or changed in reading shows up here.
            assertArrayEquals(parceler.getClass().getSimpleName(), bytes(parceler, settings), bytes(parceler, roundTrip(parceler, settings)));
            // Looking up the parceler's own type must find this same parceler, so no two
            // registered parcelers claim the same type.
            assertEquals(parceler, ActionParceler.ParcelerRegistry.forType(parceler.getType().toString()));
        }
    }
}
