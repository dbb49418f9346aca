/*
 * Checks that DnsSdDiscoverer.ServiceListener passes MdnsDeviceScanner events on to a
 * Discoverer.DiscoveryListener as found and lost DeviceEntry callbacks. The relay is built as an
 * inner instance of a DnsSdDiscoverer and registered on the scanner. Responses are fed in through
 * MdnsDiscoveryTest.respond, and the main looper is idled before the scan-start replay is
 * triggered.
 */
package com.google.android.tv.support.remote.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.tv.support.remote.discovery2.MdnsDeviceScanner;
import com.google.android.tv.support.remote.discovery2.MdnsDiscoveryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DnsSdDiscovererTest {

    @Test
    public void theScannersTvsReachTheListenerAsFoundAndAReplacedOneAsLost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MdnsDeviceScanner scanner = new MdnsDeviceScanner(context, "_androidtvremote._tcp.local.");
        final List<String> events = new ArrayList<>();
        // Only found and lost events are recorded, each as the port of the entry's URI, so the
        // list shows which response each event came from.
        DnsSdDiscoverer.ServiceListener relay = new DnsSdDiscoverer(context, "_androidtvremote._tcp.").new ServiceListener(new Discoverer.DiscoveryListener() {
            @Override public void onDiscoveryStarted() { }
            @Override public void onDiscoveryFinished() { }
            @Override public void onDeviceFound(DeviceEntry entry) { events.add("found " + entry.getUri().getPort()); }
            @Override public void onDeviceLost(DeviceEntry entry) { events.add("lost " + entry.getUri().getPort()); }
            @Override public void onError(int errCode) { }
        }, scanner);
        scanner.addListener(relay);

        MdnsDiscoveryTest.respond(scanner, 6466);
        // The second response has the same service name but port 6467, so the scanner replaces its
        // entry and the relay reports the 6466 entry lost before the 6467 one is found.
        MdnsDiscoveryTest.respond(scanner, 6467);
        shadowOf(Looper.getMainLooper()).idle();
        // A scan that starts again replays the TV the scanner holds.
        relay.onScanStarted();
        // The fourth entry comes from onScanStarted alone, because by then the scanner holds only
        // the 6467 service.
        assertEquals(Arrays.asList("found 6466", "lost 6466", "found 6467", "found 6467"), events);
    }
}
