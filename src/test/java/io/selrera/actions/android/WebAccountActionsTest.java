/*
 * Runs each web-account action executer against a LoopbackHost and then checks what reached it:
 * the method, path, bearer header and body of each recorded request, plus the notifications that
 * Robolectric's shadow records. Each test authorises a provider executer with a token, hands it to
 * PhoneServices, fills in the action's settings and runs the executer once or several times.
 * WebApis.standIn sends the web calls to the host. tearDown clears that redirection and closes the
 * host, so no test sees another test's requests. The Trafiklab test instead points the provider's
 * static API_URL at the host and restores it itself.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonParser;

import io.selrera.actions.android.actions.PublicTransportDeparturesAction;
import io.selrera.actions.android.actions.PublicTransportDeparturesActionExecuter;
import io.selrera.actions.android.actions.SendGmailAction;
import io.selrera.actions.android.actions.SendGmailActionExecuter;
import io.selrera.actions.android.actions.SpotifyAction;
import io.selrera.actions.android.actions.SpotifyActionExecuter;
import io.selrera.actions.android.actions.TimelyAction;
import io.selrera.actions.android.actions.TimelyActionExecuter;
import io.selrera.actions.android.actions.UberAction;
import io.selrera.actions.android.actions.UberActionExecuter;
import io.selrera.actions.android.providers.SpotifyProviderExecuter;
import io.selrera.actions.android.providers.UberProviderExecuter;
import io.selrera.actions.java.LoopbackHost;
import io.selrera.actions.java.WebApis;
import io.selrera.actions.java.providers.GoogleProviderExecuter;
import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.actions.java.providers.TimelyProviderExecuter;
import io.selrera.actions.java.providers.TrafiklabProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.core.util.Pair2;
import io.selrera.service.android.actions.cache.providers.UberProviderService;
import io.selrera.service.android.cache.providers.UberProvider;
import io.selrera.settings.android.actions.ConditionalAction;
import io.selrera.settings.android.actions.PublicTransportDeparturesSettings;
import io.selrera.settings.android.actions.SendGmailSettings;
import io.selrera.settings.android.actions.SpotifySettings;
import io.selrera.settings.android.actions.TimelyActionConfig;
import io.selrera.settings.android.fields.LocationField;
import io.selrera.settings.java.fields.IdNameField;
import io.selrera.settings.java.fields.SpotifyActionField;
import io.selrera.settings.java.fields.TimelyActionField;
import io.selrera.settings.java.providers.TimelyProviderSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Actions that use the user's account at a web service send the request the service expects, with
 * the user's token; a loopback stand-in takes the place of the service's host.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAccountActionsTest {
    /**
     * One Duration instance is shared by every action built in this class; no test changes it.
     */
    private static final Manager.Duration NOW = new Manager.Duration();

    /**
     * The Application returned by PhoneServices.install; tests use it to send broadcasts and to
     * look up the notification manager.
     */
    private Application application;
    /**
     * Set only by standIn or directly by the Trafiklab test. It stays null if a test fails before
     * either runs, which is why tearDown checks it.
     */
    private LoopbackHost host;

    @Before
    public void setUp() {
        // Runs before each test. Services given to PhoneServices.provide in a test are added on
        // top of what this installs.
        application = PhoneServices.install();
    }

    @After
    public void tearDown() {
        // The redirection is cleared before the host is closed, so no later call is routed to a
        // closed host.
        WebApis.standIn(null);
        if (host != null) {
            host.close();
        }
    }

    /**
     * Starts a host built with one reply text and routes WebApis to it. The host is also kept in
     * the field so tearDown closes it.
     */
    private LoopbackHost standIn(String reply) throws Exception {
        host = new LoopbackHost(reply);
        WebApis.standIn(host);
        return host;
    }

    @Test
    public void sendGmailSendsTheMailThroughTheGmailApi() throws Exception {
        // The Gmail call only needs an id back; the reply's content is not asserted.
        standIn("{\"id\":\"m1\"}");
        GoogleProviderExecuter google = new GoogleProviderExecuter();
        // The access token "tok" is the one expected in the Bearer header below. The client id,
        // secret and refresh token are not checked.
        google.authorize("id", "secret", "tok", "refresh");
        PhoneServices.provide(google);
        SendGmailSettings settings = new SendGmailSettings();
        // The receiver pairs a name with an address; only the address is checked, in the To
        // header.
        settings.getReceiversField().getValue().emails.add(new Pair2<>("Ann", "ann@example.org"));
        settings.getSubjectField().getValue().value = new Equatable.ValueBox<>("Late");
        settings.getBodyField().getValue().value = new Equatable.ValueBox<>("Ten minutes");

        // The state and environment are passed as null, so this executer runs with neither.
        new SendGmailActionExecuter().execute(new SendGmailAction("g", settings, NOW, null), null, null);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals("/gmail/v1/users/me/messages/send", request.uri);
        assertEquals("Bearer tok", request.authorization);
        // The request body is JSON whose "raw" member is the whole mail, Base64url-encoded.
        // Decoding it gives the MIME text that the next assertion searches.
        String mail = new String(Base64.getUrlDecoder().decode(JsonParser.parseString(request.body).getAsJsonObject().get("raw").getAsString()), StandardCharsets.UTF_8);
        // contains is used rather than equals, so header order, extra headers and line endings do
        // not matter. The decoded mail is the failure message.
        assertTrue(mail, mail.contains("To: ann@example.org") && mail.contains("Subject: Late") && mail.contains("Ten minutes"));
    }

    @Test
    public void spotifySavesThePlayingTrackToTheUsersLibrary() throws Exception {
        // Saving a track gets an empty reply, and the executer must still complete.
        standIn("");
        SpotifyProviderExecuter spotify = new SpotifyProviderExecuter();
        spotify.authorize("id", "secret", "tok", "refresh", "ann");
        PhoneServices.provide(spotify);
        // The playing track comes from this broadcast, not from the settings. The test expects the
        // part after "spotify:track:" to become the ids parameter.
        application.sendBroadcast(new Intent("com.spotify.music.metadatachanged").putExtra("id", "spotify:track:6rqhFgbbKwnb9MLmUQDhG6"));
        // Broadcasts are delivered on the main looper, so it is idled here to let the receiver
        // record the track before the action runs.
        shadowOf(Looper.getMainLooper()).idle();
        SpotifySettings settings = new SpotifySettings();
        settings.getSpotifyActionField().getValue().value = new Equatable.ScalarValue<>(SpotifyActionField.SpotifyAction.SAVE);

        new SpotifyActionExecuter().execute(new SpotifyAction("s", settings, NOW, null), null, null);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("PUT", request.method);
        assertEquals("/v1/me/tracks?ids=6rqhFgbbKwnb9MLmUQDhG6", request.uri);
        assertEquals("Bearer tok", request.authorization);
    }

    @Test
    public void timelyShowsARunningTimerAndLogsItOnTheSecondPress() throws Exception {
        // Only the press that logs time reaches the host; the reply's id is not asserted.
        standIn("{\"id\":\"e1\"}");
        TimelyProviderExecuter timely = new TimelyProviderExecuter();
        // Account a1 holds project p1, and the request path below is built from both ids:
        // /1.1/a1/projects/p1/events.
        timely.update(new TimelyProvider(new TimelyProviderSettings(), new TimelyProvider.TimelyData("id", "secret", "tok", "refresh",
                ImmutableMap.of("a1", new TimelyProvider.Account("a1", "Work", ImmutableMap.of("p1", new TimelyProvider.Project("p1", "Flic"))))), false));
        PhoneServices.provide(timely);
        TimelyActionConfig settings = new TimelyActionConfig();
        settings.getTimelyAction().getValue().value = new Equatable.ScalarValue<>(TimelyActionField.TimelyAction.TIMER);
        // The time field holds the id of project p1, the project the timer records against.
        settings.getTimeField().getValue().value = new Equatable.ScalarValue<>("p1");
        settings.getMessage().getValue().value = new Equatable.ValueBox<>("Standup");
        TimelyActionExecuter executer = new TimelyActionExecuter();
        TimelyAction action = new TimelyAction("t", settings, NOW, null);
        // The same state object is passed to every execute below. It carries the running timer
        // from one press to the next.
        TimelyActionExecuter.TimelyExecutionState state = executer.newState(action);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        // First press: starts the timer and shows exactly one notification, without sending
        // anything.
        executer.execute(action, state, null);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Timely recording active", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, host.requests.size());

        // Second press: removes the notification and logs the entry. Both presses happen at once,
        // so the logged duration is 0 hours and 0 minutes, and the note is the configured message.
        executer.execute(action, state, null);
        assertEquals(0, shadowOf(notifications).size());
        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/1.1/a1/projects/p1/events", request.uri);
        assertEquals("Bearer tok", request.authorization);
        assertTrue(request.body, request.body.contains("\"hours\":0") && request.body.contains("\"minutes\":0") && request.body.contains("\"note\":\"Standup\""));

        // A timer still running when its action is removed takes its notification with it.
        executer.execute(action, state, null);
        executer.terminate(state);
        // The third press showed a notification again; after terminate the count is back to 0.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void uberRequestsAnUberXFromThePickupToTheDestination() throws Exception {
        // One reply text serves both calls. Its products list answers the product lookup, and its
        // request fields answer the ride request.
        standIn("{\"products\":[{\"product_id\":\"pool\",\"display_name\":\"POOL\",\"description\":\"d\",\"capacity\":2,\"image\":\"i\"},"
                + "{\"product_id\":\"x1\",\"display_name\":\"uberX\",\"description\":\"d\",\"capacity\":4,\"image\":\"i\"}],"
                + "\"request_id\":\"r1\",\"status\":\"processing\",\"eta\":5,\"surge_multiplier\":null}");
        UberProviderExecuter uber = new UberProviderExecuter();
        uber.authorize("id", "secret", "tok", "refresh");
        PhoneServices.provide(uber);
        // Checks that the secret given to authorize is what the cache service holds for this
        // provider.
        assertEquals("secret", new UberProviderService().getProviderData(uber.getProvider()).getClientSecret());
        ConditionalAction settings = new ConditionalAction();
        // The primary field is the pickup and the secondary field the destination. They become the
        // start and end coordinates in the ride body.
        settings.getPrimaryField().getValue().latitude = 59.33;
        settings.getPrimaryField().getValue().longitude = 18.06;
        // The flag is set in this test, and the ride body below carries the end coordinates.
        settings.getConditionFlag().getValue().value = true;
        settings.getSecondaryField().getValue().latitude = 59.35;
        settings.getSecondaryField().getValue().longitude = 18.07;

        new UberActionExecuter().execute(new UberAction("u", settings, NOW, null), null, null);

        assertEquals(2, host.requests.size());
        // Products are looked up at the pickup point, so the query carries the primary field's
        // coordinates.
        assertEquals("/v1/products?latitude=59.33&longitude=18.06", host.requests.get(0).uri);
        LoopbackHost.Request ride = host.requests.get(1);
        assertEquals("POST", ride.method);
        assertEquals("/v1/requests", ride.uri);
        assertEquals("Bearer tok", ride.authorization);
        // POOL is listed first, yet the ride must use x1, the product whose display name is uberX.
        // The bodies are compared as parsed JSON, so key order and spacing do not matter.
        assertEquals(JsonParser.parseString("{\"start_latitude\":59.33,\"start_longitude\":18.06,\"end_latitude\":59.35,\"end_longitude\":18.07,\"product_id\":\"x1\"}"),
                JsonParser.parseString(ride.body));
    }

    @Test
    public void uberRideStillLookingForADriverIsShownAsTheCurrentRide() throws Exception {
        // eta is null here, and the ride must still be reported as an update rather than an error.
        standIn("{\"request_id\":\"r1\",\"status\":\"processing\",\"eta\":null,\"surge_multiplier\":1.0}");
        UberProviderExecuter uber = new UberProviderExecuter();
        uber.authorize("id", "secret", "tok", "refresh");
        // Updates and error names are collected in call order, so the final assert also shows that
        // no error was reported.
        final List<String> updates = new ArrayList<>();
        // The assertions follow straight after this call, so the callback must have run by the
        // time it returns.
        new UberProviderService().getRemoteProvider(uber).getCurrentRequest(new UberProvider.RemoteProvider.RemoteCurrentRequestCallback() {
            @Override public void onRequestUpdate(String requestId, String status, int waitingTime, double estimatedCost) { updates.add(requestId + " " + status); }
            @Override public void onRequestError(Error error) { updates.add(error.name()); }
        });

        assertEquals("/v1/requests/current", host.requests.get(0).uri);
        // Only the id and status are recorded; the waiting time and cost are not checked here.
        assertEquals(Arrays.asList("r1 processing"), updates);
    }

    @Test
    public void publicTransportDeparturesListsTheStationsDeparturesInANotification() throws Exception {
        // This host is not set up through standIn, because the Trafiklab executer reads its own
        // static API_URL, which is pointed at the host below. tearDown still closes it because the
        // field is set.
        host = new LoopbackHost("{\"StatusCode\":0,\"ResponseData\":{\"Metros\":[{\"GroupOfLine\":\"Grona linjen\",\"TransportMode\":\"METRO\",\"Destination\":\"Hasselby strand\",\"LineNumber\":\"19\"}],"
                + "\"Buses\":[{\"GroupOfLine\":null,\"TransportMode\":\"BUS\",\"Destination\":\"Slussen\",\"LineNumber\":\"53\"}]}}");
        // Saved so the finally block can put the static back even if the action throws.
        String api = TrafiklabProviderExecuter.API_URL;
        TrafiklabProviderExecuter.API_URL = host.url();
        try {
            PhoneServices.provide(new TrafiklabProviderExecuter());
            PublicTransportDeparturesSettings settings = new PublicTransportDeparturesSettings();
            // Station id 9192 goes into the query as siteid, and the name Slussen goes into the
            // notification text.
            settings.getStationField().getValue().value = new IdNameField.IdNameState("9192", "Slussen");

            new PublicTransportDeparturesActionExecuter().execute(new PublicTransportDeparturesAction("d", settings, NOW, null), null, null);
        } finally {
            TrafiklabProviderExecuter.API_URL = api;
        }

        assertTrue(host.requests.get(0).uri, host.requests.get(0).uri.startsWith("/realtimedeparturesV4.json?") && host.requests.get(0).uri.contains("siteid=9192"));
        // The notification is fetched by the fixed id the executer posts it under.
        Notification shown = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(134232);
        assertEquals("Departures from Slussen", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each line is GroupOfLine, then the line number, then the destination. The bus has a null
        // GroupOfLine, so its TransportMode BUS takes that place, giving "BUS - 53 mot Slussen".
        assertEquals(Arrays.asList("Grona linjen - 19 mot Hasselby strand", "BUS - 53 mot Slussen"),
                Arrays.stream(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
    }
}
