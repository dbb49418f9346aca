/*
 * Walks the app from the provider list into each provider's screen and checks what those screens
 * find through servers answering on this machine. Each test except the TV one goes through
 * openFromList, which signs a user in, taps the matching card and builds the activity it starts.
 * The media servers run on HttpServer, and the speakers answer an SSDP search on a UDP socket. The
 * light cloud runs on a LoopbackHost handed to WebApis, and the TV browses mDNS and answers a DAAP
 * login. Waits go through until, which pumps the main thread while the service works on its own
 * threads. Before the absence of a row is asserted, settle drains the service's Threads queue.
 */
package io.selrera.app;

import io.selrera.poiclib.StandInButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.selrera.actions.java.LoopbackHost;
import io.selrera.actions.java.actions.AppleTVAction;
import io.selrera.actions.java.WebApis;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.ui.ui.activities.ConfigureActionActivity;
import io.selrera.ui.ui.activities.ListProvidersActivity;
import io.selrera.ui.wrappers.provider_wrappers.views.AppleTVView;
import io.selrera.ui.wrappers.provider_wrappers.views.LifxView;
import io.selrera.ui.wrappers.provider_wrappers.views.SonosView;
import io.selrera.ui.wrappers.provider_wrappers.views.TelldusView;
import io.selrera.ui.wrappers.provider_wrappers.views.VLCView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start with a user signed in, the provider list (or an action's provider link) opens a provider's screen, which finds devices or an account
 * through the service and lists what the service stores (stand-ins on this machine answer for the devices and the cloud).
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderSearchTest {

    @Test
    public void vlcScreenSavesAndListsTwoAnsweringServersAndRefusesAWrongPassword() throws Exception {
        // Three servers on separate loopback addresses, each with its own password, so the
        // addresses listed show which servers were accepted.
        HttpServer first = vlc("127.0.0.2", "pw-1"), second = vlc("127.0.0.3", "pw-2"), third = vlc("127.0.0.4", "pw-3");
        try {
            VLCView screen = (VLCView) openFromList("VLC");
            View add = screen.findViewById(R.id.provider_vlc_add);
            // Waiting for the listener avoids tapping before the screen has wired the button.
            assertTrue(until(add::hasOnClickListeners));
            addServer(screen, third, "wrong");
            addServer(screen, first, "pw-1");
            addServer(screen, second, "pw-2");
            View devices = screen.findViewById(R.id.provider_vlc_devices);
            assertTrue(ScreensTest.texts(devices).toString(), until(() -> ScreensTest.texts(devices).containsAll(Arrays.asList("127.0.0.2", "127.0.0.3"))));
            // An absence cannot be waited for, so the service's queued work is drained first;
            // otherwise the rejected server could still be added after the check.
            settle();
            List<String> shown = ScreensTest.texts(devices);
            assertFalse(shown.toString(), shown.contains("127.0.0.4"));
            // Exactly two rows: no duplicate and no row for the rejected server.
            assertEquals(2, ((ViewGroup) devices).getChildCount());
        } finally {
            // stop(0) closes each server at once, also when an assertion failed.
            first.stop(0);
            second.stop(0);
            third.stop(0);
        }
    }

    @Test
    public void sonosSearchListsBothSpeakersOfTheAnswerAndOneIsRemoved() throws Exception {
        // The SSDP search (pointed at this machine by the build's ssdp.address) is answered for two speakers.
        try (DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900))) {
            // Answers every M-SEARCH on UDP port 1900 with two responses, one per speaker, each
            // sent back to the address the search came from.
            Thread answering = new Thread(() -> {
                byte[] buffer = new byte[1024];
                try {
                    while (true) {
                        DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                        ssdp.receive(search);
                        // Datagrams that are not searches are skipped, so only a search triggers
                        // answers.
                        if (!new String(search.getData(), 0, search.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) continue;
                        for (String speaker : new String[]{"127.0.0.2 RINCON_A", "127.0.0.3 RINCON_B"}) {
                            String[] ipAndId = speaker.split(" ");
                            // The two answers differ only in address and id, so they describe two
                            // distinct speakers, with LOCATION pointing at port 1400 on each
                            // address.
                            byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age = 1800\r\nLOCATION: http://" + ipAndId[0] + ":1400/xml/group_description.xml\r\n"
                                    + "ST: urn:smartspeaker-audio:service:SpeakerGroup:1\r\nUSN: uuid:" + ipAndId[1] + "::urn:smartspeaker-audio:service:SpeakerGroup:1\r\n\r\n")
                                    .getBytes(StandardCharsets.US_ASCII);
                            ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            // A daemon thread does not keep the JVM alive. Closing the socket at the end of the
            // try makes receive throw, which ends the loop.
            answering.setDaemon(true);
            answering.start();

            SonosView screen = (SonosView) openFromList("Sonos");
            View search = screen.findViewById(R.id.provider_sonos_search);
            assertTrue(until(search::hasOnClickListeners));
            // The search runs only on this tap.
            search.performClick();
            ViewGroup devices = (ViewGroup) screen.findViewById(R.id.provider_sonos_devices);
            assertTrue(ScreensTest.texts(devices).toString(), until(() -> ScreensTest.texts(devices).containsAll(Arrays.asList("127.0.0.2", "127.0.0.3"))));

            // The first speaker's menu, its remove entry and the confirmation.
            View row = devices.getChildAt(0);
            // Which speaker comes first is not fixed, so the removed one is read from the row and
            // the kept one is derived from it.
            String removed = ((TextView) row.findViewById(R.id.provider_sonos_text)).getText().toString();
            long now = SystemClock.uptimeMillis();
            // The edit icon is pressed with a single ACTION_DOWN event at (10, 10) rather than
            // with performClick.
            row.findViewById(R.id.provider_sonos_edit).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Idling lets the menu dialog show before its remove entry is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.popup_edit_actions_menu_remove).performClick();
            // The same again for the confirmation dialog, whose positive button confirms the
            // removal.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The service drops it, and the screen's data from the cache holds only the other one.
            String kept = removed.equals("127.0.0.2") ? "127.0.0.3" : "127.0.0.2";
            assertTrue(until(() -> ips(screen).equals(Arrays.asList(kept))));
            // Only texts starting with "127." are compared, so only address rows count.
            assertEquals(Arrays.asList(kept), ScreensTest.texts(devices).stream().filter(text -> text.startsWith("127.")).toList());
        }
    }

    @Test
    public void lifxCloudLoginListsTheAccountsLights() throws Exception {
        // One light as the cloud returns it: %1$s fills the id suffix and the uuid suffix, and
        // %2$s fills the label.
        String light = "{\"id\":\"d073d500000%1$s\",\"uuid\":\"uuid-%1$s\",\"label\":\"%2$s\",\"connected\":true,\"power\":\"on\","
                + "\"color\":{\"hue\":0.0,\"saturation\":0.0,\"kelvin\":3500},\"brightness\":1.0,\"group\":{\"id\":\"g1\",\"name\":\"Hall\"},"
                + "\"location\":{\"id\":\"l1\",\"name\":\"Home\"},\"product\":{\"name\":\"LIFX A19\",\"capabilities\":{\"has_color\":true,\"has_variable_color_temp\":true}}}";
        // Two lights, with indices 1 and 2, labelled Hall light and Porch light.
        String lights = "[" + String.format(light, 1, "Hall light") + "," + String.format(light, 2, "Porch light") + "]";
        // The LIFX cloud (its OAuth token address and web API) on this machine.
        LoopbackHost cloud = new LoopbackHost(uri -> uri.startsWith("/oauth/token")
                ? "{\"access_token\":\"at-1\",\"refresh_token\":\"rt-1\",\"token_type\":\"bearer\",\"expires_in\":3600}"
                : uri.startsWith("/v1/scenes") ? "[]" : lights);
        // Hands the local host to WebApis; the finally passes null again.
        WebApis.standIn(cloud);
        try {
            // The card's name is taken from the string resource, so it matches whatever the
            // resources hold.
            LifxView screen = (LifxView) openFromList(RuntimeEnvironment.getApplication().getString(R.string.provider_lifx_name));
            View authorization = screen.findViewById(R.id.provider_lifx_authorization_button);
            assertTrue(until(authorization::hasOnClickListeners));
            // The tap starts the login activity for a result; its intent is taken from the
            // screen's shadow.
            authorization.performClick();
            ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
            // The browser comes back to the login screen on its redirect with a code.
            ActivityController<LifxView.AuthoriseActivity> authorise = Robolectric.buildActivity(LifxView.AuthoriseActivity.class, login.intent).setup();
            // The redirect arrives as a new intent carrying the code c-42.
            authorise.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("flic://lifx-callback?code=c-42")));
            assertTrue(until(authorise.get()::isFinishing));
            // The login activity's result code and intent are handed back to the provider screen.
            shadowOf(screen).receiveResult(login.intent, shadowOf(authorise.get()).getResultCode(), shadowOf(authorise.get()).getResultIntent());

            // Waits for the second light's label, since the lights arrive from the service's
            // threads.
            List<String> shown = ScreensTest.textsOnce(screen.getWindow().getDecorView(), "Porch light");
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hall light", "Porch light", screen.getString(R.string.provider_lifx_authorized_description))));
            // The host's own threads add to requests, so the list is read under its lock.
            synchronized (cloud.requests) {
                // The lights call must carry at-1, the access token from the token answer, as a
                // bearer header.
                assertTrue(cloud.requests.stream().anyMatch(request -> request.uri.equals("/v1/lights/all") && "Bearer at-1".equals(request.authorization)));
            }
        } finally {
            // Reset before the host is closed.
            WebApis.standIn(null);
            cloud.close();
        }
    }

    @Test
    public void telldusLoginThatCannotReachTheServerClosesTheLoginScreenAndSaysSo() throws Exception {
        // No stand-in answers for the Telldus servers, so the login's first token request fails.
        TelldusView screen = (TelldusView) openFromList("Telldus");
        View authorization = screen.findViewById(R.id.provider_telldus_authorization_button);
        assertTrue(until(authorization::hasOnClickListeners));
        authorization.performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // Building the login activity makes it ask for its first token. With nothing answering,
        // that request fails.
        TelldusView.AuthoriseActivity authorise = Robolectric.buildActivity(TelldusView.AuthoriseActivity.class, login.intent).setup().get();
        // On that failure the activity finishes and shows a toast with exactly this text.
        assertTrue(until(authorise::isFinishing));
        assertEquals("Could not log in to Telldus, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appleTvLinkOfAnActionOpensTheScreenWhoseScanPairsATvThatBrowsesForTheRemote() throws Exception {
        // Port 3689 is bound before the TV thread starts, so its DAAP socket exists before any
        // login. Closing it at the end of the try also ends the TV's browse loop.
        try (ServerSocket daap = new ServerSocket(3689)) {
            Thread tv = new Thread(() -> appleTv("LivingRoomTV", daap));
            tv.setDaemon(true);
            tv.start();
            // An Apple TV action's screen for a button links to the provider, whose screen scans when it loads.
            ScreensTest.addDesk();
            // The configure screen for a new TV action on Desk's click; its provider link leads to
            // the provider's screen.
            ConfigureActionActivity configure = StartProgram.open(ConfigureActionActivity.class, ScreensTest.configureIntent(AppleTVAction.Type.APPLE_TV.toString()));
            View decor = configure.getWindow().getDecorView();
            // The link view only appears once the screen has loaded, so the test waits for it by
            // id.
            assertTrue(until(() -> decor.findViewById(R.id.provider_link_link) != null));
            decor.findViewById(R.id.provider_link_link).performClick();
            Intent next = shadowOf(configure).getNextStartedActivity();
            // The screen is built with setup, which runs its create, start and resume; the
            // provider's scan runs when the screen loads.
            AppleTVView screen = Robolectric.buildActivity(AppleTVView.class, next).setup().get();
            // Pairing is done once the provider's data holds a device with id LivingRoomTV, the
            // name the TV paired under.
            assertTrue(until(() -> screen.getProvider().getData().getDevices().stream().anyMatch(device -> device.getId().equals("LivingRoomTV"))));
            VolumeProvider.Speaker paired = screen.getProvider().getData().getDevices().get(0);
            // Exactly one device after pairing.
            assertEquals(1, screen.getProvider().getData().getDevices().size());
            // The paired address must equal this machine's address, which is where the TV browses
            // mDNS from.
            assertEquals(InetAddress.getLocalHost().getHostAddress(), paired.getAddress());
        }
    }

    /** Signed in, the provider list opens and its card named name opens the provider's screen. */
    private static Activity openFromList(String name) throws Exception {
        // A signed-in profile is set before the list opens.
        User.getInstance().updateProfile("ann@example.com", "Ann", "Lee", "user-1", "token-1");
        ListProvidersActivity list = StartProgram.open(ListProvidersActivity.class, new Intent());
        View decor = list.getWindow().getDecorView();
        // Waits until name is shown on the list, and fails if it never is.
        assertTrue(ScreensTest.textsOnce(decor, name).contains(name));
        ViewGroup cards = (ViewGroup) list.findViewById(R.id.activity_list_providers_scroll);
        // Every card whose name label equals name has its ripple clicked; the loop does not stop
        // at the first match.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.activity_list_providers_scroll_item_name)).getText().toString())) {
                card.findViewById(R.id.activity_list_providers_ripple).performClick();
            }
        }
        // The class of the started activity is loaded by name from the intent's component and
        // built with setup.
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idling runs the work posted during create and resume before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * An Apple TV: browses by mDNS on this machine's address for a touch remote, asks the one it finds to pair it as
     * name, and answers that remote's login on daap (port 3689) with a session id.
     */
    private static void appleTv(String name, ServerSocket daap) {
        try {
            // The mDNS browser binds to getLocalHost, the same address the test expects the paired
            // device to have.
            JmDNS browser = JmDNS.create(InetAddress.getLocalHost());
            try {
                ServiceInfo[] remotes = {};
                // Each list call waits up to 1000 ms. The loop repeats until a remote is seen or
                // the test closes daap.
                while (remotes.length == 0 && !daap.isClosed()) {
                    remotes = browser.list("_touch-remote._tcp.local.", 1000);
                }
                // The pairing request goes to the first address and the port the remote
                // advertised.
                try (Socket pair = new Socket(remotes[0].getInetAddresses()[0], remotes[0].getPort())) {
                    // servicename carries name, which the test later finds as the device's id.
                    pair.getOutputStream().write(("GET /pair?pairingcode=5E2C4A8B9D1F3E70&servicename=" + name + " HTTP/1.1\r\nHost: remote\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    // accept blocks until the app logs in on 3689; the test closing daap ends it
                    // with an IOException.
                    try (Socket login = daap.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(login.getInputStream(), StandardCharsets.US_ASCII));
                        // Any other first line ends the TV without an answer.
                        if (!request.readLine().startsWith("GET /login?pairing-guid=")) return;
                        // Headers are read up to the blank line that ends them.
                        while (!request.readLine().isEmpty()) {
                            // the request's headers
                        }
                        // mlog { mstt 200, mlid 7 }
                        byte[] body = ByteBuffer.allocate(32).put("mlog".getBytes(StandardCharsets.US_ASCII)).putInt(24)
                                .put("mstt".getBytes(StandardCharsets.US_ASCII)).putInt(4).putInt(200)
                                .put("mlid".getBytes(StandardCharsets.US_ASCII)).putInt(4).putInt(7).array();
                        OutputStream out = login.getOutputStream();
                        // Content-Length is body.length, which is 32: the mlog tag and its length
                        // of 24 take 8 bytes, and each of the two inner entries takes 12 (a 4-byte
                        // tag, a 4-byte length and a 4-byte value).
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/x-dmap-tagged\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(body);
                        out.flush();
                    }
                }
            } finally {
                // The browser is closed whether or not pairing got through.
                browser.close();
            }
        } catch (IOException stopped) {
            // the test is over
        }
    }

    /** Fills the VLC screen's fields with the server's address and the password, and taps add. */
    private static void addServer(VLCView screen, HttpServer server, String password) {
        ((EditText) screen.findViewById(R.id.provider_vlc_ip)).setText(server.getAddress().getAddress().getHostAddress());
        ((EditText) screen.findViewById(R.id.provider_vlc_port)).setText(String.valueOf(server.getAddress().getPort()));
        ((EditText) screen.findViewById(R.id.provider_vlc_password)).setText(password);
        // The add tap uses whatever the three fields hold at that moment.
        screen.findViewById(R.id.provider_vlc_add).performClick();
    }

    /** A VLC HTTP interface on host: its status answers only VLC's basic authentication with password (no user name). */
    private static HttpServer vlc(String host, String password) throws IOException {
        // The header value the server accepts: "Basic " plus the Base64 of ":" followed by the
        // password.
        String expected = "Basic " + Base64.getEncoder().encodeToString((":" + password).getBytes(StandardCharsets.UTF_8));
        // The app keeps a VLC port in a short.
        for (int port = 20000 + new Random().nextInt(10000); ; port++) {
            HttpServer server;
            try {
                // The start port lies between 20000 and 29999. Stepping past taken ports keeps it
                // below 32767, the largest short, unless thousands of ports in a row are taken. A
                // port already taken moves the loop on to the next one.
                server = HttpServer.create(new InetSocketAddress(host, port), 0);
            } catch (BindException taken) {
                continue;
            }
            // status.xml answers 200 with a stopped state only for the exact header. Anything
            // else, a missing header included, gets 401 with no body (-1).
            server.createContext("/requests/status.xml", exchange -> {
                byte[] status = "<root><state>stopped</state></root>".getBytes(StandardCharsets.UTF_8);
                if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.sendResponseHeaders(200, status.length);
                    exchange.getResponseBody().write(status);
                } else {
                    exchange.sendResponseHeaders(401, -1);
                }
                // Closing the exchange finishes each response.
                exchange.close();
            });
            // Returns on the first port that binds; the loop has no other exit.
            server.start();
            return server;
        }
    }

    /** The speakers' addresses in the Sonos screen's data. */
    private static List<String> ips(SonosView screen) {
        // Reads the provider's data rather than the view, so it checks what the service stores.
        List<String> ips = new ArrayList<>();
        for (SonosProvider.SonosDevice device : screen.getProvider().getData().getDevices()) {
            ips.add(device.getIp());
        }
        return ips;
    }

    /** Whether done holds within 20 s, the main thread run meanwhile. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // Every wait in these tests goes through this one helper.
        return StandInButton.pumpUntil(done, null);
    }

    /** Waits until the service's threads have run what was queued on them, then runs the main thread. */
    private static void settle() throws InterruptedException {
        // Three rounds: work that the main thread queues during one round's idle is waited for in
        // the next round.
        for (int i = 0; i < 3; i++) {
            CountDownLatch main = new CountDownLatch(1);
            // The latch opens when the submitted task runs on the service's threads.
            Threads.getInstance().submit(main::countDown);
            // Fails the test if that task has not run within 10 s.
            assertTrue(main.await(10, TimeUnit.SECONDS));
            // The 200 ms pause gives other threads time to pass on their work before the main
            // thread runs.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
