package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import io.selrera.actions.android.TaskBroadCastReciever;
import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.poiclib.StandInButton;
import io.selrera.services.java.TrustedAccountServer;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.InternetRequestField;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics of the actions that run, uploaded from the program's start to the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final AtomicInteger requests = new AtomicInteger();

    /** Runs the task through its broadcast n times and waits until its request has gone out each time. */
    private void run(String task, int n) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int sent = requests.get() + n;
        for (int i = 0; i < n; i++) {
            app.sendBroadcast(new Intent().setClassName(app, TaskBroadCastReciever.class.getName()).putExtra("identifier", task));
        }
        assertTrue(StandInButton.pumpUntil(() -> requests.get() == sent, null));
        // each run's event is queued
        FlicApplicationTest.settle();
    }

    @Test
    public void aFullBatchOfActionRunsReachesTheServerAndABatchItMissedIsSentWithTheNext() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        web.start();
        try {
            try (TrustedAccountServer host = StartProgram.startAccountServer()) {
                // The task editor's step: a task bound to an Internet request.
                InternetRequestActionSettings settings = new InternetRequestActionSettings();
                settings.getUrl().getValue().value = new Equatable.ValueBox<>("http://localhost:" + web.getAddress().getPort() + "/ping");
                settings.getRequestMode().getValue().value = new Equatable.ScalarValue<>(InternetRequestField.Mode.INTERNET_GET);
                Manager.Properties properties = new Manager.Properties(new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(
                        new InternetRequestAction("ping", settings, new Manager.Duration(), null))), new Manager.ServiceCollection(), new Manager.ServiceCollection());
                Manager.getInstance().addTask(new Manager.Task("ping-task", "Ping", properties, Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
                FlicApplicationTest.settle();

                // The 50th run fills the batch.
                run("ping-task", 50);
                assertTrue(StandInButton.pumpUntil(() -> host.server.getStatistics().size() == 50, null));
                // the upload reads the server's answer before the server stops
                Thread.sleep(1000);
                for (JsonElement event : host.server.getStatistics()) {
                    assertEquals("ACTION_EXECUTED INTERNET_REQUEST", event.getAsJsonObject().get("event_type").getAsString() + " "
                            + event.getAsJsonObject().getAsJsonObject("data").get("type").getAsString());
                }
            }

            // A batch that finds the server down (past the minute an upload waits after the last) stays queued and goes
            // with the next run once the server is back (its certificate, made first, takes longer than the refused
            // upload); the batch sent before does not go again.
            DateTimeUtils.setCurrentMillisOffset(2 * 60 * 1000);
            run("ping-task", 50);
            try (TrustedAccountServer host = StartProgram.startAccountServer()) {
                DateTimeUtils.setCurrentMillisOffset(4 * 60 * 1000);
                run("ping-task", 1);
                StandInButton.pumpUntil(() -> host.server.getStatistics().size() > 50, null);
                assertEquals(51, host.server.getStatistics().size());
            }
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            web.stop(0);
        }
    }
}
