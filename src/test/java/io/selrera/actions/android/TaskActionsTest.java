package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.actions.DeadMansGripAction;
import io.selrera.actions.android.actions.DeadMansGripActionExecuter;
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
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The actions that run a task: the Executor holds a task whose press opens a web page. */
@RunWith(RobolectricTestRunner.class)
public class TaskActionsTest {
    private static final Manager.Duration NOW = new Manager.Duration();
    private Application application;

    @Before
    public void setUp() {
        application = PhoneServices.install();
        Map<Manager.Entity.Kind, ActionExecuter<?, ?>> executers = new HashMap<>();
        executers.put(OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER, new OpenInternetBrowserActionExecuter());
        Executor executor = new Executor(executers, new HashMap<io.selrera.core.java.services.Executor.Provider.ProviderType, ProviderExecuter<?, ?, ?>>());
        io.selrera.core.java.services.Executor.setInstance(executor);
        OpenInternetBrowserSettings page = new OpenInternetBrowserSettings();
        page.getUrlField().getValue().value = new Equatable.ValueBox<>("https://example.org/");
        Manager.ServiceCollection press = new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(new OpenInternetBrowserAction("page", page, NOW, null)));
        executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry("task-1",
                new Manager.Properties(press, new Manager.ServiceCollection(), new Manager.ServiceCollection()), false));
    }

    private Uri openedPage() {
        android.content.Intent started = shadowOf(application).getNextStartedActivity();
        return started == null ? null : started.getData();
    }

    @Test
    public void executeTaskRunsTheTasksActions() {
        DeviceSettingAction settings = new DeviceSettingAction(new TaskIdField(new TaskIdField.TaskIdValue("task-1")));

        new ExecuteTaskActionExecuter().execute(new ExecuteTaskAction("e", settings, NOW, null), null, null);

        assertEquals(Uri.parse("https://example.org/"), openedPage());
    }

    @Test
    public void deadMansGripRunsTheTaskWhenNoPressRestartsItsCountdownInTime() {
        TimeSnoozeAction settings = new TimeSnoozeAction();
        settings.getTimeValue().getValue().value = new Equatable.ScalarValue<>("task-1");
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
}
