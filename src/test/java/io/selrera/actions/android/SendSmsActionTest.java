/*
 * Checks that the text-sending executers pass their message and receivers to the account server's
 * HTTP API, and that they report refusals through Notify. setUp installs PhoneServices, starts the
 * account server, and points the API client at the server's loopback port with the same
 * application id. tearDown closes the server and clears the GPS singleton. Plain texts are sent by
 * send and checked right away, while the location variant records a GPS fix in the location
 * shadow, installs AndroidGps and then polls the server until a text arrives.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import io.selrera.actions.android.actions.SendLocationSMSAction;
import io.selrera.actions.android.actions.SendLocationSMSActionExecuter;
import io.selrera.actions.android.actions.SendSMSAction;
import io.selrera.actions.android.actions.SendSMSActionExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.util.Pair2;
import io.selrera.services.android.AndroidGps;
import io.selrera.services.android.UriBuilderImpl;
import io.selrera.services.java.HttpApiClient;
import io.selrera.services.java.TrustedAccountServer;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.settings.android.actions.SendSmsSettings;
import io.selrera.settings.java.fields.SendLocationSMSModeField;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Send SMS and send location SMS hand the text to the vendor's cloud, here its stand-in over HTTPS on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SendSmsActionTest {
    /**
     * Created in setUp and closed in tearDown, so each test starts with no recorded texts.
     */
    private TrustedAccountServer cloud;
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = PhoneServices.install();
        cloud = new TrustedAccountServer("app-id");
        URIBuilder.setInstance(new UriBuilderImpl());
        // Host and port are the loopback address and the port the server actually bound, so the
        // test needs no fixed port.
        API.setInstance(new HttpApiClient("app-id", "app-secret", "127.0.0.1", cloud.server.getPort()));
    }

    @After
    public void tearDown() {
        cloud.close();
        // Clears the GPS instance that the location tests install, so it does not carry into later
        // tests.
        GPS.setInstance(null);
    }

    private static void send(String text, String... numbers) {
        SendSmsSettings settings = new SendSmsSettings();
        for (String number : numbers) {
            // Each number is stored as both parts of the pair.
            settings.getReceiversField().getValue().phoneNumbers.add(new Pair2<>(number, number));
        }
        settings.getBodyField().getValue().value = new Equatable.ValueBox<>(text);
        // A fresh Duration on every call; no looper idling follows, so the send's outcome must be
        // visible by the time execute returns.
        new SendSMSActionExecuter().execute(new SendSMSAction("s", settings, new Manager.Duration(), null), null, null);
    }

    @Test
    public void theTextGoesToTheReceiversThroughTheCloud() {
        send("On my way", "+46701234567", "+46707654321");

        // One recorded request carrying the message and both numbers, with no notification, means
        // the send succeeded in a single call.
        assertEquals(1, cloud.server.getSentTexts().size());
        assertEquals("On my way", cloud.server.getSentTexts().get(0).get("message").getAsString());
        assertEquals(2, cloud.server.getSentTexts().get(0).getAsJsonArray("phone_numbers").size());
        assertEquals(Arrays.asList(), PhoneServices.notifications);
    }

    @Test
    public void aRefusedTextIsExplained() {
        // A number without a leading plus is expected to be refused for its format.
        send("On my way", "0701234567");
        // Six numbers, one more than the limit of 5 that the expected error names.
        send("Hi", "+46701000001", "+46701000002", "+46701000003", "+46701000004", "+46701000005", "+46701000006");

        // Neither call may reach the server; the two errors arrive in call order under the "Send
        // Text Error" title.
        assertEquals(0, cloud.server.getSentTexts().size());
        assertEquals(Arrays.asList("Send Text Error: Please update number to international format.", "Send Text Error: Too many numbers, limit 5"),
                PhoneServices.notifications);
    }

    @Test
    public void sendLocationSmsTextsALinkToTheGpsFix() throws Exception {
        JsonObject sent = sendLocationSms(SendLocationSMSModeField.LOCATION_SMS_MODE.LINK);
        // Passing the whole JSON as the failure message shows what was sent. Only the start of the
        // text is fixed: the map link for the fix, a blank line, the body, then another blank
        // line.
        assertTrue(sent.toString(), sent.get("message").getAsString().startsWith("http://maps.google.com/maps?q=loc:59.33,18.06\n\nPick me up\n\n"));
        assertEquals("+46701234567", sent.getAsJsonArray("phone_numbers").get(0).getAsString());
    }

    @Test
    public void sendLocationSmsLeavesOutAnAddressTheGeocoderDoesNotKnow() throws Exception {
        // In BOTH mode the start is expected to match LINK mode, with nothing placed between the
        // link and the body.
        String message = sendLocationSms(SendLocationSMSModeField.LOCATION_SMS_MODE.BOTH).get("message").getAsString();
        assertTrue(message, message.startsWith("http://maps.google.com/maps?q=loc:59.33,18.06\n\nPick me up\n\n"));
    }

    /** Texts Ann the GPS fix 59.33, 18.06 in the given mode; returns the text the server got. */
    private JsonObject sendLocationSms(SendLocationSMSModeField.LOCATION_SMS_MODE mode) throws Exception {
        // Permission and an enabled GPS provider are set first, and the fix is simulated before
        // AndroidGps is installed, so it is already the provider's latest location.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.33);
        fix.setLongitude(18.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        GPS.setInstance(new AndroidGps());
        SendLocationSmsSettings settings = new SendLocationSmsSettings();
        settings.getModeField().getValue().value = new Equatable.ScalarValue<>(mode);
        settings.getReceiversField().getValue().phoneNumbers.add(new Pair2<>("Ann", "+46701234567"));
        settings.getBodyField().getValue().value = new Equatable.ValueBox<>("Pick me up");

        new SendLocationSMSActionExecuter().execute(new SendLocationSMSAction("l", settings, new Manager.Duration(), null), null, null);
        // Runs whatever the executer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // the GPS service listens for ten seconds before it gives its fix
        for (int i = 0; i < 300 && cloud.server.getSentTexts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return cloud.server.getSentTexts().get(0);
    }
}
