/*
 * Runs the Android TV action executer against a fake paired TV on loopback and checks the TV map
 * kept by the provider executer. In the first test, a background thread plays the TV and collects
 * the packets it receives. The test registers that TV with a provider executer under the key the
 * action settings name, hands the executer to PhoneServices, runs the action, and then pumps the
 * main looper until the TV thread finishes. The second test needs no sockets: it only removes one
 * stored TV and inspects what is left.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.tv.remote.RemotePacketEncoder;
import com.google.android.tv.support.remote.core.ReceiverTest;
import com.google.common.collect.ImmutableMap;

import io.selrera.actions.android.actions.AndroidTVAction;
import io.selrera.actions.android.actions.AndroidTVActionExecuter;
import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.actions.android.providers.AndroidTVProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AndroidTVSettings;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;
import io.selrera.settings.android.fields.AndroidTVActionField;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android TV action sends its key through the TV remote protocol to a paired TV on loopback;
 * the TVs the provider was stored with stay known to its executer.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidTVActionTest {

    @Test
    public void powerSendsThePowerKeyToTheChosenTv() throws Exception {
        Application application = PhoneServices.install();
        // The socket's bound port is written into the TV's tcp URI below, so the action connects
        // to whichever free port the server got.
        SSLServerSocket server = ReceiverTest.pairedTv(application);
        ExecutorService tv = Executors.newSingleThreadExecutor();
        // The TV runs on its own thread so this thread stays free to idle the main looper; the
        // future yields the received packets in arrival order.
        Future<List<byte[]>> received = tv.submit(ReceiverTest.remoteTv(server));
        AndroidTVProviderExecuter remote = new AndroidTVProviderExecuter();
        remote.update(new AndroidTVProvider(new AndroidTVProviderSettings(), new AndroidTVProvider.TvData(ImmutableMap.of("127.0.0.1",
                new AndroidTVProvider.TvInput("127.0.0.1", "Living Room", "tcp://127.0.0.1:" + server.getLocalPort() + "/_androidtvremote._tcp#Living%20Room", true))), false));
        PhoneServices.provide(remote);
        AndroidTVSettings settings = new AndroidTVSettings();
        settings.getAction().getValue().value = new Equatable.ScalarValue<>(AndroidTVActionField.Action.POWER);
        settings.getAndroidTvField().getValue().value = new Equatable.ScalarValue<>("127.0.0.1");

        new AndroidTVActionExecuter().execute(new AndroidTVAction("t", settings, new Manager.Duration(), null), null, null);

        // Under Robolectric, work posted to the main looper runs only when the looper is idled, so
        // the test idles it every 20 ms for up to 20 seconds until the TV thread finishes.
        long deadline = System.currentTimeMillis() + 20000;
        while (!received.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After the configure request, the key press goes down.
        assertArrayEquals(new RemotePacketEncoder().buildNextKeyEventPacket(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER), received.get().get(1));
        server.close();
        tv.shutdown();
    }

    @Test
    public void storedTvsStayWhenAnotherIsRemoved() {
        AndroidTVProviderExecuter remote = new AndroidTVProviderExecuter();
        remote.update(new AndroidTVProvider(new AndroidTVProviderSettings(), new AndroidTVProvider.TvData(ImmutableMap.of(
                "10.0.0.2", new AndroidTVProvider.TvInput("10.0.0.2", "Living Room", "tcp://10.0.0.2:6466/", true),
                "10.0.0.3", new AndroidTVProvider.TvInput("10.0.0.3", "Kitchen", "tcp://10.0.0.3:6466/", true))), false));

        // Two TVs are stored; removing one must leave the other's entry unchanged.
        remote.removeDevice("10.0.0.3");

        assertEquals(java.util.Collections.singleton("10.0.0.2"), remote.getProvider().getData().tvInputs.keySet());
    }
}
