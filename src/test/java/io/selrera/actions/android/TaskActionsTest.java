/*
 * Tests the actions that run a stored task, using a real Executor that holds one task, "task-1",
 * whose press runs a single open-browser action. setUp gives that Executor an executer for the
 * open-browser type only and no providers, then adds the task as a button entry. Every check reads
 * the next activity the application started and compares its data URI with the page. The
 * execute-task test runs the task directly, and the two grip tests drive a countdown with the
 * paused main looper's clock.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;

import io.selrera.actions.android.actions.DeadMansGripAction;
import io.selrera.actions.android.actions.DeadMansGripActionExecuter;
import io.selrera.actions.android.actions.DeadMansGripActionSerializer;
import io.selrera.actions.android.actions.ExecuteTaskAction;
import io.selrera.actions.android.actions.ExecuteTaskActionExecuter;
import io.selrera.actions.android.actions.OpenInternetBrowserAction;
import io.selrera.actions.android.actions.OpenInternetBrowserActionExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Manager;
import io.selrera.services.java.Executor;
import io.selrera.settings.android.actions.DeviceSettingAction;
import io.selrera.settings.android.actions.OpenInternetBrowserSettings;
import io.selrera.settings.android.actions.TimeSnoozeAction;
import io.selrera.settings.android.fields.TaskIdField;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The actions that run a task: the Executor holds a task whose press opens a web page. */
@RunWith(RobolectricTestRunner.class)
public class TaskActionsTest {
    private static final Manager.Duration NOW = new Manager.Duration();
    private Application application;

    @Before
    public void setUp() {
        application = PhoneServices.install();
        // Only the open-browser type is mapped, so a task holding any other kind of action has no
        // executer here.
        Map<Manager.Entity.Kind, ActionExecuter<?, ?>> executers = new HashMap<>();
        executers.put(OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER, new OpenInternetBrowserActionExecuter());
        // The concrete Executor from the services package is installed under the core interface of
        // the same simple name, which is why full names are used.
        Executor executor = new Executor(executers, new HashMap<io.selrera.core.java.services.Executor.Provider.ProviderType, ProviderExecuter<?, ?, ?>>());
        io.selrera.core.java.services.Executor.setInstance(executor);
        OpenInternetBrowserSettings page = new OpenInternetBrowserSettings();
        page.getUrlField().getValue().value = new Equatable.ValueBox<>("https://example.org/");
        // The first of the three collections holds the page action; the other two are left empty.
        Manager.ServiceCollection press = new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(new OpenInternetBrowserAction("page", page, NOW, null)));
        executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry("task-1",
                new Manager.Properties(press, new Manager.ServiceCollection(), new Manager.ServiceCollection()), false));
    }

    private Uri openedPage() {
        android.content.Intent started = shadowOf(application).getNextStartedActivity();
        // Returns null when no activity start is left to read, which the grip tests use to show
        // that the task did not run.
        return started == null ? null : started.getData();
    }

    @Test
    public void executeTaskRunsTheTasksActions() {
        // The task id must equal the id of the button entry added in setUp.
        DeviceSettingAction settings = new DeviceSettingAction(new TaskIdField(new TaskIdField.TaskIdValue("task-1")));

        new ExecuteTaskActionExecuter().execute(new ExecuteTaskAction("e", settings, NOW, null), null, null);

        assertEquals(Uri.parse("https://example.org/"), openedPage());
    }

    @Test
    public void deadMansGripRunsTheTaskWhenNoPressRestartsItsCountdownInTime() {
        TimeSnoozeAction settings = new TimeSnoozeAction();
        settings.getTimeValue().getValue().value = new Equatable.ScalarValue<>("task-1");
        // Ten-second countdown. Trace: press at 0 s and press again at 6 s. At 12 s only 6 s have
        // passed since the restart, so nothing opens, and the first countdown, due at 10 s, must
        // have been dropped. At 17 s, 11 s after the restart, the page opens.
        settings.getCountField().getValue().seconds = 10;
        DeadMansGripActionExecuter executer = new DeadMansGripActionExecuter();
        DeadMansGripAction action = new DeadMansGripAction("d", settings, NOW, null);

        executer.execute(action, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        executer.execute(action, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(openedPage());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Uri.parse("https://example.org/"), openedPage());
    }

    @Test
    public void deadMansGripSavedBeforeItsPressLimitStopsTheCountdownAtThe101stPress() {
        // Every media source reports 1000 ms and prepares at once; the listener collects each
        // player created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TimeSnoozeAction saved = new TimeSnoozeAction();
        saved.getTimeValue().getValue().value = new Equatable.ScalarValue<>("task-1");
        saved.getCountField().getValue().seconds = 10;
        // Settings of version 0 carry neither "meta" nor the press limit.
        JsonObject json = new DeadMansGripActionSerializer().serializeSettings(saved).getAsJsonObject();
        json.remove("meta");
        json.remove("integer_input_field");
        // Deserialising the stripped JSON gives settings that carry no press limit.
        DeadMansGripAction action = new DeadMansGripAction("d", new DeadMansGripActionSerializer().deserializeSettings(json), NOW, null);
        DeadMansGripActionExecuter executer = new DeadMansGripActionExecuter();

        // 101 presses with no looper idling, so no countdown can fire between them.
        for (int press = 0; press < 101; press++) {
            executer.execute(action, null, null);
        }
        // Exactly one player, set to the success buzzer, was created across all 101 presses.
        assertEquals(1, players.size());
        assertEquals(R.raw.buzzer_success, shadowOf(players.get(0)).getSourceResId());
        // 11 s is past the 10 s countdown, so a page that has still not opened shows that no
        // countdown was left running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(openedPage());
    }
}
