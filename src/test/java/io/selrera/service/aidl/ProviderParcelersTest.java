/*
 * Tests, under Robolectric, that parcelers looked up by type string in the ProviderParceler
 * registry carry provider data, provider settings and remote provider interfaces through an
 * Android Parcel. Each test writes with a parceler, rewinds the Parcel to position 0, reads back
 * with the same parceler and then recycles the Parcel. The settings test walks the whole registry
 * and finds each parceler's concrete settings class by reflection. The Hue test passes the written
 * binder through RemoteBinder, so calls and callbacks go through the AIDL proxy and stub rather
 * than straight to the object.
 */
package io.selrera.service.aidl;

import android.os.IBinder;
import android.os.Parcel;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.actions.java.providers.SonosProvider.Type;
import io.selrera.core.Schema;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.android.cache.providers.RecordProviders;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.settings.android.fields.TrackActivityModeField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProviderParcelersTest {

    /**
     * Anonymous device whose getters return the arguments, so every value written for a device is
     * one the test chose.
     */
    private static SonosProvider.SonosDevice device(final String id, final String ip, final String name, final boolean connected, final boolean playing) {
        return new SonosProvider.SonosDevice() {
            public String getId() { return id; }
            public String getIp() { return ip; }
            public String getName() { return name; }
            public boolean isConnected() { return connected; }
            public boolean isPlaying() { return playing; }
        };
    }

    /** A provider's data crosses the binder through the parceler the registry finds for its type. */
    @Test
    public void sonosDataRoundTripsThroughTheRegistry() {
        // The wildcards leave only the data type fixed, which is all parcelData and
        // unparcelProviderData need here; the registry key is the Sonos Type enum's string.
        ProviderParceler<?, SonosProvider.SonosDeviceList, ?> parceler = ProviderParceler.ParcelerRegistry.forType(Type.SONOS.toString());
        final List<SonosProvider.SonosDevice> devices = new ArrayList<>();
        devices.add(device("RINCON_1", "127.0.0.1", "Kitchen", true, false));
        // The second device has a null ip and the opposite connected and playing flags, so the
        // round trip covers a null string and both values of each boolean.
        devices.add(device("RINCON_2", null, "Hall", false, true));
        SonosProvider.SonosDeviceList data = new SonosProvider.SonosDeviceList() {
            public List<? extends SonosProvider.SonosDevice> getDevices() { return devices; }
        };

        Parcel parcel = Parcel.obtain();
        parceler.parcelData(parcel, data);
        // Writing leaves the data position at the end of what was written; without the rewind the
        // read would start past the data.
        parcel.setDataPosition(0);
        assertEquals(data, parceler.unparcelProviderData(parcel));
        // The Parcel goes back to Android's pool here, so it must not be touched after this line.
        parcel.recycle();
    }

    /** A recorded Strava run keeps its path when the session crosses the binder. */
    @Test
    public void stravaRunKeepsItsLocationsThroughTheParceler() {
        // The key comes from the Android-side Strava Type enum, while the data type is the
        // service-side RecordedSession.
        ProviderParceler<?, RecordProviders.RecordedSession, ?> parceler = ProviderParceler.ParcelerRegistry.forType(StravaProvider.Type.STRAVA.toString());
        final RecordProviders.RecordedActivity run = new RecordProviders.RecordedActivity() {
            public String getUuid() { return "run-1"; }
            public TrackActivityModeField.MODE getMode() { return TrackActivityModeField.MODE.RUN; }
            public ImmutableList<RecordProviders.RecordedGeoPoint> getLocations() {
                // One point at latitude 59.33, longitude 18.06, so the path carried through the
                // parcel is not empty.
                return ImmutableList.<RecordProviders.RecordedGeoPoint>of(new RecordProviders.RecordedGeoPoint() {
                    public double getLatitude() { return 59.33; }
                    public double getLongitude() { return 18.06; }
                });
            }
            public long getStartTime() { return 1000L; }
            public boolean isCompleted() { return true; }
        };
        RecordProviders.RecordedSession session = new RecordProviders.RecordedSession() {
            public String getClientId() { return "id"; }
            public String getClientSecret() { return "secret"; }
            public String getAccessToken() { return "tok"; }
            public List<RecordProviders.RecordedActivity> getActivities() { return Collections.singletonList(run); }
        };

        Parcel parcel = Parcel.obtain();
        parceler.parcelData(parcel, session);
        parcel.setDataPosition(0);
        // Only the first activity is compared with the original run; the session's client id,
        // secret and token are written but not asserted.
        assertEquals(run, parceler.unparcelProviderData(parcel).getActivities().get(0));
        parcel.recycle();
    }

    /**
     * Returns the marshalled bytes of the settings as written by this parceler; raw types let the
     * loop below pass any parceler and schema, and the finally block recycles the Parcel even if
     * parcelSettings throws.
     */
    private static byte[] settingsBytes(ProviderParceler parceler, Schema settings) {
        Parcel parcel = Parcel.obtain();
        try {
            parceler.parcelSettings(parcel, settings);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Every registered parceler reads back the provider settings it writes. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void everyRegisteredParcelerReadsBackItsSettings() throws Exception {
        // Stops the loop below from passing with nothing checked when the registry is empty.
        assertTrue(ProviderParceler.ParcelerRegistry.parcelers.size() > 0);
        for (ProviderParceler parceler : ProviderParceler.ParcelerRegistry.parcelers) {
            Class<?> settingsType = null;
            // Bridge methods are skipped because their return type is the erased one rather than
            // the concrete settings class; if the parceler's own class declares no
            // unparcelSettings, settingsType stays null and the cast below throws
            // NullPointerException.
            for (Method method : parceler.getClass().getDeclaredMethods()) {
                if (method.getName().equals("unparcelSettings") && !method.isBridge()) settingsType = method.getReturnType();
            }
            // Each settings class needs a no-argument constructor; the test uses the
            // default-valued instance it builds.
            Schema settings = (Schema) settingsType.getDeclaredConstructor().newInstance();
            Parcel parcel = Parcel.obtain();
            parceler.parcelSettings(parcel, settings);
            parcel.setDataPosition(0);
            Schema read = (Schema) parceler.unparcelSettings(parcel);
            // Read position equal to data size means reading consumed exactly the bytes that
            // writing produced, none short and none left over; the parceler's simple name labels a
            // failure.
            assertEquals(parceler.getClass().getSimpleName(), parcel.dataSize(), parcel.dataPosition());
            parcel.recycle();
            // The read-back copy is compared by writing it again and comparing bytes, so the check
            // does not depend on the settings class's equals.
            assertArrayEquals(parceler.getClass().getSimpleName(), settingsBytes(parceler, settings), settingsBytes(parceler, read));
            // Looking the parceler up by its own type must return this same instance, so no two
            // registered parcelers share a type string.
            assertSame(parceler, ProviderParceler.ParcelerRegistry.forType(parceler.getType().toString()));
        }
    }

    /**
     * The remote control of a provider, read in another process, reaches the service's provider
     * through the AIDL proxy and stub, and the provider's answer comes back through the callback.
     */
    @Test
    public void hueRefreshReachesTheServiceProviderAndItsErrorComesBack() throws Exception {
        // The registry key comes from the actions-side Hue Type, while the remote interface is the
        // service-side PhilipsHueProvider.RemoteProvider.
        ProviderParceler<?, ?, PhilipsHueProvider.RemoteProvider> parceler =
                ProviderParceler.ParcelerRegistry.forType(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString());
        final List<String> calls = new ArrayList<>();
        // Records each call in order, and answers refresh by calling onError with INVALID_RESPONSE
        // before returning.
        PhilipsHueProvider.RemoteProvider serviceSide = new PhilipsHueProvider.RemoteProvider() {
            public void authenticate(String bridgeId, String username, AuthenticateCallback callback) { }
            public void startScan(ScanCallback callback) { }
            public void refresh(String bridgeId, RefreshCallback callback) throws ServiceException {
                calls.add("refresh " + bridgeId);
                callback.onError(RefreshCallback.Error.INVALID_RESPONSE);
            }
            public void removeBridge(String bridgeId) {
                calls.add("remove " + bridgeId);
            }
            public void bind(Schema settings) { }
            public void setDisabled(boolean disabled) {
                calls.add("disabled " + disabled);
            }
        };

        Parcel parcel = Parcel.obtain();
        parceler.parcelRemote(parcel, serviceSide);
        parcel.setDataPosition(0);
        // parcelRemote wrote the service-side object as a binder; this reads that binder back as
        // the stub.
        IBinder stub = parcel.readStrongBinder();
        parcel.recycle();
        Parcel otherProcess = Parcel.obtain();
        // RemoteBinder answers no local interface, so unparcelRemoteProvider has to build a proxy
        // and each call below is marshalled through transact into the stub.
        otherProcess.writeStrongBinder(new RemoteBinder(stub));
        otherProcess.setDataPosition(0);
        PhilipsHueProvider.RemoteProvider uiSide = parceler.unparcelRemoteProvider(otherProcess);
        otherProcess.recycle();

        final List<PhilipsHueProvider.RemoteProvider.RefreshCallback.Error> errors = new ArrayList<>();
        // The callback is handed to the proxy; onError reaching it shows that the reply path back
        // across the binder works.
        uiSide.refresh("bridge-1", new PhilipsHueProvider.RemoteProvider.RefreshCallback() {
            public void onSuccess() { }
            public void onError(Error error) {
                errors.add(error);
            }
        });
        uiSide.removeBridge("bridge-2");
        uiSide.setDisabled(true);

        // The list order shows that the three calls reached the service side in the order they
        // were made.
        assertEquals(java.util.Arrays.asList("refresh bridge-1", "remove bridge-2", "disabled true"), calls);
        assertEquals(Collections.singletonList(PhilipsHueProvider.RemoteProvider.RefreshCallback.Error.INVALID_RESPONSE), errors);
    }
}
