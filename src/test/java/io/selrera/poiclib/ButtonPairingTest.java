/*
 * Runs pairing end to end under Robolectric. It starts the scan wizard, lets StandInButton
 * advertise until the app opens a link, then idles the main looper until the wizard's onReady
 * hands over a button. It then checks the unlock request path, the verified id and serial, the
 * connected state, a command signed with the session, and that the manager knows the button.
 */
package io.selrera.poiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A button is found by the scan wizard, connected and paired through ButtonManager. The button is a
 * plain stand-in on Robolectric's Bluetooth shadows that answers the GATT writes as the protocol
 * code expects; the vendor's unlock and MAC-range servers are a loopback stand-in sharing the
 * button's key.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonPairingTest {

    @Test
    public void aButtonIsScannedConnectedAndPaired() throws Exception {
        try (StandInButton button = new StandInButton()) {
            StandInButton.startButtonLibrary(RuntimeEnvironment.getApplication(), "app-id", "app-secret");
            ButtonManager manager = ButtonManager.getInstance();
            final AtomicReference<FlicButton> ready = new AtomicReference<>();
            final AtomicReference<String> found = new AtomicReference<>();
            manager.getScanWizard().start(new DiscoveryConnector.ConnectCallback() {
                @Override
                public void onDeviceFound(DiscoveryConnector connector, String address, int rssi, boolean isPrivateMode, int scanOptionId) {
                    // The address, private-mode flag and scan option id are joined into one
                    // string, so a single assertion checks all three.
                    found.set(address + " " + isPrivateMode + " " + scanOptionId);
                }

                @Override
                public void onReady(DiscoveryConnector connector, FlicButton button) {
                    ready.set(button);
                }
            });
            assertTrue(manager.isScanning());

            assertTrue("no connection attempt", button.advertiseUntilConnected());
            assertEquals(StandInButton.ADDRESS + " false 21", found.get());

            assertTrue("pairing did not complete", StandInButton.pumpUntil(() -> ready.get() != null, null));
            FlicButton paired = ready.get();
            assertEquals("/api/v1/buttons/00112233445566778899aabbccddeeff/unlock", button.unlockPath.get());
            assertTrue(paired.isVerified());
            assertEquals("00112233445566778899aabbccddeeff", paired.getVerifiedId());
            assertEquals("AA0001", paired.getSerialNumber());
            assertEquals(FlicButton.STATE_CONNECTED, paired.getConnectionState());
            assertTrue("no command signed with the session", StandInButton.pumpUntil(() -> button.signedCommands.get() > 0, null));
            assertNotNull(manager.getButton(StandInButton.ADDRESS));
            assertTrue(manager.getKnownButtons().contains(paired));
        }
    }
}
