/*
 * Checks that the task, config and button editors store each drag, edit and removal of an action,
 * and that the next run uses what is stored. Each test opens an editor through open, which also
 * binds FlicService. It moves rows of the DragLinearLayout with synthetic touches or adds rows
 * through the picker, then polls the Manager or config provider through paths until the stored
 * lists match. A run is then started by tapping a task card or pressing a StandInButton. The
 * executor listener fills ran and the loopback server fills requested; assertRan checks both and
 * clears them, so each check sees only the runs since the one before.
 */
package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpServer;

import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.actions.java.actions.ChangeConfigAction;
import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.ConfigProviderExecuter;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.User;
import io.selrera.poiclib.StandInButton;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.aidl.service.FlicService;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.ui.ui.activities.ConfigureActionActivity;
import io.selrera.ui.ui.activities.EditActionsActivity;
import io.selrera.ui.ui.activities.EditConfigsActivity;
import io.selrera.ui.ui.activities.EditTasksActivity;
import io.selrera.ui.ui.activities.PickActionActivity;
import io.selrera.ui.ui.activities.main.TasksContainerActivity;
import io.selrera.ui.ui.views.DragLinearLayout;
import io.selrera.ui.ui.views.TaskButtonView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The action editors of tasks, configs and buttons, from the program's start with a user signed in: rows are
 * reordered by drag and removed, and the next run runs what is left in the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * Created on a free loopback port in start and stopped in stop; url reads its port, so url and
     * request work only while it is running.
     */
    private HttpServer server;
    /** The paths the local web server was asked for. */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    /** The URLs of the internet requests the executor ran, in the order it ran them. */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    /**
     * Signs a profile in before any screen opens, then starts the recording server and registers
     * the executor listener, so everything a test triggers is captured from its first step.
     */
    @Before
    public void start() throws Exception {
        User.getInstance().updateProfile("ann@example.com", "Ann", "Lee", "user-1", "token-1");
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is kept, without host or query, so assertRan can compare it with the
            // bare paths the tests pass.
            requested.add(exchange.getRequestURI().getPath());
            // A length of -1 means a 200 response with no body, and closing ends the exchange at
            // once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Every environment change of an internet request action adds its URL. Because assertRan
        // compares the whole list, a second change for the same run would show up there as a
        // duplicate URL.
        Executor.getInstance().addListener(new Executor.ExecutorListener() {
            @Override
            public void onEnvironmentChanged(Manager.Entity<?, ?> entity, Executor.Environment environment) {
                if (entity instanceof InternetRequestAction) {
                    ran.add(((InternetRequestAction) entity).getSettings().getUrl().getValue().value.value);
                }
            }

            @Override
            public String getId() {
                return "EditorsTest";
            }
        });
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Builds a GET internet request with the given identifier and a default duration; the URL
     * points at this test's server, so running it adds to both requested and ran.
     */
    private InternetRequestAction request(String id, String path) {
        InternetRequestActionSettings settings = new InternetRequestActionSettings();
        settings.getUrl().getValue().value = new Equatable.ValueBox<>(url(path));
        settings.getRequestMode().getValue().value = new Equatable.ScalarValue<>(InternetRequestField.Mode.INTERNET_GET);
        return new InternetRequestAction(id, settings, new Manager.Duration(), null);
    }

    /** Waits until the executor has run these paths in this order and the server has been asked for each; then forgets them. */
    private void assertRan(String... paths) throws InterruptedException {
        // The executor records full URLs, so the expected list is built the same way.
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            urls.add(url(path));
        }
        // Polls until both lists hold at least as many entries as expected; on a timeout the
        // message shows what did run.
        assertTrue(ran.toString(), StandInButton.pumpUntil(() -> ran.size() >= paths.length && requested.size() >= paths.length, null));
        // The pause gives any extra run or request time to arrive, so the exact comparisons below
        // also catch runs beyond the expected count.
        Thread.sleep(300);
        // Order is checked only on ran, the executor's own order. Requested is compared as a set
        // plus a count, so the order the server handles requests in does not matter. For
        // ("/blinds", "/lamp"), ran must be exactly [url("/blinds"), url("/lamp")], while
        // requested may hold the two paths either way round.
        assertEquals(urls, ran);
        assertEquals(new HashSet<>(Arrays.asList(paths)), new HashSet<>(requested));
        assertEquals(paths.length, requested.size());
        // Clearing both lists lets the next assertRan in the same test count from zero.
        ran.clear();
        requested.clear();
    }

    /** Serves FlicService to the screens' bind, as StartProgram.open does, and opens the activity. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws InterruptedException {
        // The component this intent names is the one the screens bind to.
        Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), FlicService.class.getName());
        // Creates the service and registers its onBind binder with the shadow application, so a
        // bindService call for that component receives it.
        FlicService service = Robolectric.buildService(FlicService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        return next(type, intent);
    }

    /** Opens an activity started by another, the service already served. */
    private static <T extends Activity> ActivityController<T> next(Class<T> type, Intent intent) throws InterruptedException {
        // setup drives the activity through create, start and resume and makes it visible. The
        // class name is set on the intent so it names the activity being built.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup();
        // About two seconds of sleep-and-idle rounds, giving background loading time to post its
        // results to the main thread.
        idle(20);
        return controller;
    }

    /**
     * Each round sleeps 100 ms and then runs everything queued on the main looper. Three rounds
     * give background threads about 300 ms to hand their work over.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Fails with the given message if done does not become true while StandInButton.pumpUntil
     * waits.
     */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue(what, StandInButton.pumpUntil(done, null));
    }

    /**
     * Depth-first and in pre-order: a matching parent is added before its children. The same list
     * is passed down and returned, so callers hand in a fresh empty list.
     */
    private static <V extends View> List<V> all(View root, Class<V> type, List<V> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * A single-pointer event at x = 10; down time and event time are both now, so every event
     * looks like part of one fresh gesture.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    /** A finger on the drag layout's child at from, moved in small steps to the middle of the child at to, then lifted. */
    private static void drag(DragLinearLayout layout, int from, int to) throws InterruptedException {
        View row = layout.getChildAt(from);
        View target = layout.getChildAt(to);
        // The drag starts from the vertical middle of the moved row, in the layout's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // The end point is nudged 2 px past the target's middle in the direction of travel, so the
        // row passes that midpoint. From index 2 to 1 the nudge is -2: with the target's top at
        // 100 and height 100, the drag ends at 148.
        float end = target.getTop() + target.getHeight() / 2f + (to < from ? -2 : 2);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y));
        // Twenty equal steps. For example, from y = 250 to 148 each step is -5.1, moving the
        // finger gradually rather than jumping straight to the end.
        float step = (end - y) / 20;
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y + step * i));
        }
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, end));
        // Lets the layout finish its move animation and the editor store the new order before the
        // caller checks.
        idle(3);
    }

    /** A tap on the settings area of the drag layout's child at index opens the row's menu; its remove item is clicked. */
    private static void remove(DragLinearLayout layout, int index) throws InterruptedException {
        // The settings area inside the row at that index, rather than the row itself, is what
        // opens the menu.
        View settings = layout.getChildAt(index).findViewById(R.id.activity_edit_actions_action_settings);
        // A down and up at y = 1, in the settings view's own coordinates, make a tap with no
        // movement.
        settings.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        settings.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
        idle(3);
        // The menu opened by that tap is the most recent dialog; its remove item is clicked
        // directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_edit_actions_menu_remove).performClick();
        idle(3);
    }

    /** The paths of the internet requests among the actions, the ids of the others. */
    private static List<String> paths(Manager.ServiceCollection actions) {
        List<String> paths = new ArrayList<>();
        for (Manager.Entity<?, ?> action : actions.getServices()) {
            paths.add(action instanceof InternetRequestAction
                    ? ((InternetRequestAction) action).getSettings().getUrl().getValue().value.value.replaceAll("^http://[^/]+", "") : action.getIdentifier());
        }
        return paths;
    }

    /** What each child of an editor's drag layout shows: "row" for a trigger row's head, the path of an action's request. */
    private static List<String> shown(DragLinearLayout rows) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView desc = rows.getChildAt(i).findViewById(R.id.activity_edit_actions_action_desc);
            // A child without the description view counts as a trigger row's head. Otherwise only
            // a trailing lowercase path segment is kept, so text ending in "/blinds" gives
            // "/blinds", and text that does not match is kept whole.
            shown.add(desc == null ? "row" : desc.getText().toString().replaceAll(".*(/[a-z]+)$", "$1"));
        }
        return shown;
    }

    @Test
    public void theTaskEditorReordersAndRemovesAndTheTaskRunsWhatIsLeftInTheNewOrder() throws Exception {
        // A task whose press bindings hold lamp then blinds; its other two binding lists are
        // empty.
        Manager.getInstance().addTask(new Manager.Task("task-1", "Bedtime", new Manager.Properties(new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(
                request("lamp", "/lamp"), request("blinds", "/blinds"))), new Manager.ServiceCollection(), new Manager.ServiceCollection()),
                Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        Intent intent = new Intent().putExtra("identifier", "task-1").putExtra("color", Manager.Task.Color.TEAL).putExtra("name", "Bedtime");
        EditTasksActivity editor = open(EditTasksActivity.class, intent).get();
        DragLinearLayout rows = editor.findViewById(R.id.activity_edit_task_drag_linear);
        // Three children are the head and the two actions. The last child must also have a height,
        // so the drag coordinates are read after layout.
        until("the task's actions are not shown", () -> rows.getChildCount() == 3 && rows.getChildAt(2).getHeight() > 0);

        // Moves blinds, at index 2, above lamp, at index 1.
        drag(rows, 2, 1);
        until("the new order was not stored", () -> paths(Manager.getInstance().findTask("task-1").properties.getPressBindings()).equals(Arrays.asList("/blinds", "/lamp")));
        // The tasks screen runs a task when its card is tapped.
        TasksContainerActivity tasks = next(TasksContainerActivity.class, new Intent()).get();
        // Waits for the tasks screen to list the task before tapping its card.
        until("the task is not listed", () -> !all(tasks.getWindow().getDecorView(), TaskButtonView.class, new ArrayList<>()).isEmpty());
        ((ViewGroup) all(tasks.getWindow().getDecorView(), TaskButtonView.class, new ArrayList<>()).get(0)).getChildAt(0).performClick();
        // The run follows the new stored order.
        assertRan("/blinds", "/lamp");

        // After the drag the rows are head, blinds, lamp, so index 2 removes lamp.
        remove(rows, 2);
        until("the removal was not stored", () -> paths(Manager.getInstance().findTask("task-1").properties.getPressBindings()).equals(Arrays.asList("/blinds")));
        // The row is gone from the layout as well as from the stored task.
        assertEquals(2, rows.getChildCount());
        ((ViewGroup) all(tasks.getWindow().getDecorView(), TaskButtonView.class, new ArrayList<>()).get(0)).getChildAt(0).performClick();
        assertRan("/blinds");
    }

    @Test
    public void theTaskEditorKeepsAnEditedRowInItsPlaceSoALaterDragMovesTheRowsShown() throws Exception {
        // Three actions, so the editor shows a head and three rows.
        Manager.getInstance().addTask(new Manager.Task("task-1", "Bedtime", new Manager.Properties(new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(
                request("lamp", "/lamp"), request("blinds", "/blinds"), request("door", "/door"))), new Manager.ServiceCollection(), new Manager.ServiceCollection()),
                Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        Intent intent = new Intent().putExtra("identifier", "task-1").putExtra("color", Manager.Task.Color.TEAL).putExtra("name", "Bedtime");
        EditTasksActivity editor = open(EditTasksActivity.class, intent).get();
        DragLinearLayout rows = editor.findViewById(R.id.activity_edit_task_drag_linear);
        until("the task's actions are not shown", () -> rows.getChildCount() == 4 && rows.getChildAt(3).getHeight() > 0);

        // The first action is edited: its editor returns it with another address.
        rows.getChildAt(1).performClick();
        until("the action's editor was not opened", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        // The action sent to the editor is changed in place to point at "/light", standing for the
        // user's edit.
        ActionParcel sent = edit.intent.getParcelableExtra("action");
        ((InternetRequestActionSettings) sent.action.getData()).getUrl().getValue().value = new Equatable.ValueBox<>(url("/light"));
        // The result carries the changed action and the trigger type the editor was sent, so the
        // editor can put it back on the same trigger.
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("action", new ActionParcel(sent.action))
                .putExtra("trigger_type", edit.intent.getSerializableExtra("trigger_type")));
        // The edited action keeps its place: first, ahead of blinds and door.
        until("the edit was not stored", () -> paths(Manager.getInstance().findTask("task-1").properties.getPressBindings()).equals(Arrays.asList("/light", "/blinds", "/door")));
        // Waits until the edited row is laid out again before dragging, so the drag reads current
        // geometry.
        until("the edited action is not shown", () -> rows.getChildCount() == 4 && rows.getChildAt(1).getHeight() > 0);

        // Moves door above blinds. The stored order can only come out as light, door, blinds if
        // the rows shown after the edit still match the stored list.
        drag(rows, 3, 2);
        until("the new order was not stored", () -> paths(Manager.getInstance().findTask("task-1").properties.getPressBindings()).equals(Arrays.asList("/light", "/door", "/blinds")));
    }

    /** The search wizard's step, as in FlicApplicationTest: the started FlicManager scans, connects and pairs the stand-in. */
    private static Manager.Button pair(StandInButton button) throws Exception {
        assertTrue("the button was not paired", button.pairThroughScanWizard());
        // The Manager keys buttons by the lowercased address.
        Manager.Button known = Manager.getInstance().findButton(StandInButton.ADDRESS.toLowerCase());
        assertNotNull(known);
        return known;
    }

    @Test
    public void theConfigEditorShowsEachListOnItsRowMovesReordersAndRemovesAndTheLoadedConfigRunsEachRowOnItsGesture() throws Exception {
        // Configs are saved and read through this provider executer, not through the Manager.
        ConfigProviderExecuter configs = Executor.getInstance().getProviderExecuter(ConfigProvider.Type.CONFIG);
        // The Properties arguments are press, long press and double press, so blinds is on hold
        // and fan and radio are on double click.
        configs.saveConfig(new ConfigProvider.Config2("config-1", "Evening", new Manager.Properties(
                new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(request("lamp", "/lamp"))),
                new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(request("blinds", "/blinds"))),
                new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(request("fan", "/fan"), request("radio", "/radio"))))), false);
        Intent intent = new Intent().putExtra("config_id", "config-1").putExtra("name", "Evening");
        EditConfigsActivity editor = open(EditConfigsActivity.class, intent).get();
        DragLinearLayout rows = editor.findViewById(R.id.activity_edit_configs_drag_linear);
        // Each list on its own gesture's row: the click row and its action, the double-click row and its two, the hold row and its action.
        until("the config's actions are not shown", () -> rows.getChildCount() == 7 && rows.getChildAt(6).getHeight() > 0);
        // The editor shows the gestures in a different order from the constructor: click, then
        // double click, then hold.
        assertEquals(Arrays.asList("row", "/lamp", "row", "/fan", "/radio", "row", "/blinds"), shown(rows));
        // Reads the saved config back in press, long press and double press order, matching the
        // constructor rather than the screen.
        Supplier<List<List<String>>> stored = () -> {
            Manager.Properties config = configs.getProvider().getData().configs.get("config-1").getConfig();
            return Arrays.asList(paths(config.getPressBindings()), paths(config.getLongPressBindings()), paths(config.getDoublePressBindings()));
        };

        // The double-click row's first action is dragged above its row's head into the click row, then above the click row's first action.
        drag(rows, 3, 2);
        until("the move into the click row was not stored", () -> stored.get().equals(Arrays.asList(Arrays.asList("/lamp", "/fan"), Arrays.asList("/blinds"), Arrays.asList("/radio"))));
        // The rows are now head, lamp, fan, …, so dragging index 2 to index 1 puts fan ahead of
        // lamp.
        drag(rows, 2, 1);
        until("the new order was not stored", () -> stored.get().equals(Arrays.asList(Arrays.asList("/fan", "/lamp"), Arrays.asList("/blinds"), Arrays.asList("/radio"))));
        // Index 2 is now lamp, so only fan stays on press.
        remove(rows, 2);
        until("the removal was not stored", () -> stored.get().equals(Arrays.asList(Arrays.asList("/fan"), Arrays.asList("/blinds"), Arrays.asList("/radio"))));

        // A press on a button whose click changes its config to this one loads it; the next press runs it.
        try (StandInButton button = new StandInButton()) {
            Manager.Button known = pair(button);
            // A change-config action set to config-1 that lists this button among the buttons it
            // applies to.
            ChangeConfigActionSettings change = new ChangeConfigActionSettings();
            change.getConfigField().getValue().value = new Equatable.ScalarValue<>("config-1");
            change.getFlicsField().getValue().selected.add(new Equatable.ObjectValue<>(known.identifier));
            // Replaces the button's bindings with only that action on click, keeping its uuid,
            // color, kind and serial number.
            Manager.getInstance().dropButton(new Manager.Button(known.identifier, known.uuid, "Desk", new Manager.Properties(new Manager.ServiceCollection(
                    ImmutableList.<Manager.Entity<?, ?>>of(new ChangeConfigAction("change", change, new Manager.Duration(), null))), new Manager.ServiceCollection(),
                    new Manager.ServiceCollection()), known.color, known.spu, known.serialNumber));
            idle(5);
            // This first press runs the change, which copies the config's bindings onto the
            // button; the check reads them back from the Manager.
            button.press();
            until("the config was not loaded", () -> paths(Manager.getInstance().findButton(known.identifier).properties.getPressBindings()).equals(Arrays.asList("/fan")));
            idle(5);
            // Each gesture runs its own row's actions.
            button.press(0x0A);
            assertRan("/fan");
            button.press(0x0B);
            assertRan("/radio");
            button.press(0x03);
            assertRan("/blinds");
        }
    }

    /** The picker, then the configure screen, as Android runs them from the editor's Add on a trigger row; a filled URL is stored. */
    private void addThroughThePicker(ActivityController<EditActionsActivity> editor, int row, String path) throws InterruptedException {
        editor.get().findViewById(row).performClick();
        idle(2);
        // The editor's Add must have asked for the picker.
        ShadowActivity.IntentForResult pick = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(PickActionActivity.class.getName(), pick.intent.getComponent().getClassName());
        editor.pause();
        ActivityController<PickActionActivity> picker = next(PickActionActivity.class, pick.intent);
        editor.stop();
        // ScreensTest.withText finds a view by its text. The picker fills its list after opening,
        // so the card is waited for.
        until("the picker shows no actions", () -> ScreensTest.withText(picker.get().getWindow().getDecorView(), "Internet request") != null);
        View card = ScreensTest.withText(picker.get().getWindow().getDecorView(), "Internet request");
        // The text sits inside the card; the loop climbs parents until it reaches the view that
        // holds the clickable ripple.
        while (card.findViewById(R.id.activity_edit_action_action_ripple) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.activity_edit_action_action_ripple).performClick();
        idle(2);
        ShadowActivity.IntentForResult configure = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(ConfigureActionActivity.class.getName(), configure.intent.getComponent().getClassName());
        picker.pause();
        ActivityController<ConfigureActionActivity> configurer = next(ConfigureActionActivity.class, configure.intent);
        picker.stop();
        until("the configure screen shows no fields", () -> !all(configurer.get().findViewById(R.id.activity_configure_action_settings), EditText.class, new ArrayList<>()).isEmpty());
        // The GET label itself may not be clickable, so the loop below climbs to the ancestor that
        // has the click listener.
        View get = ScreensTest.withText(configurer.get().getWindow().getDecorView(), configurer.get().getString(R.string.field_internet_request_get));
        while (!get.hasOnClickListeners()) {
            get = (View) get.getParent();
        }
        get.performClick();
        // The URL is typed into the first text field of the settings area.
        all(configurer.get().findViewById(R.id.activity_configure_action_settings), EditText.class, new ArrayList<>()).get(0).setText(url(path));
        configurer.get().findViewById(R.id.activity_configure_action_add_button).performClick();
        idle(2);
        // Taking the action finishes the configure screen and sets its result.
        assertTrue("the configure screen did not take the action", configurer.get().isFinishing());

        configurer.pause();
        // Hands the configure screen's result to the picker, as Android would before the picker
        // resumes.
        shadowOf(picker.get()).receiveResult(configure.intent, shadowOf(configurer.get()).getResultCode(), shadowOf(configurer.get()).getResultIntent());
        picker.restart().resume();
        configurer.stop().destroy();
        // The picker passes the action on and finishes in turn.
        assertTrue("the picker did not hand on the action", picker.get().isFinishing());
        picker.pause();
        // The picker's result reaches the editor through the same request it started.
        shadowOf(editor.get()).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        editor.restart().resume();
        picker.stop().destroy();
        // Gives the editor time to store the new action before the caller polls for it.
        idle(10);
    }

    @Test
    public void theButtonEditorAddsTwoThroughThePickerReordersAndRemovesAndAPressRunsWhatIsLeft() throws Exception {
        try (StandInButton button = new StandInButton()) {
            Manager.Button known = pair(button);
            String address = known.identifier;

            // The editor finds the button by device_id; the other extras describe it to the
            // screen.
            Intent intent = new Intent().putExtra("device_id", address).putExtra("spu", SPU.FLIC).putExtra("color", known.color).putExtra("name", "Desk");
            ActivityController<EditActionsActivity> editor = open(EditActionsActivity.class, intent);
            DragLinearLayout rows = editor.get().findViewById(R.id.activity_edit_actions_drag_linear);
            addThroughThePicker(editor, R.id.activity_edit_actions_onclick, "/lamp");
            until("the first action was not stored", () -> paths(Manager.getInstance().findButton(address).properties.getPressBindings()).equals(Arrays.asList("/lamp")));
            addThroughThePicker(editor, R.id.activity_edit_actions_onclick, "/blinds");
            until("the second action was not stored", () -> paths(Manager.getInstance().findButton(address).properties.getPressBindings()).equals(Arrays.asList("/lamp", "/blinds")));
            // Three trigger heads plus two actions in the click row make five children.
            until("the actions are not shown", () -> rows.getChildCount() == 5 && rows.getChildAt(2).getHeight() > 0);

            // The rows are click head, lamp, blinds, then the other two heads, so index 2 is
            // blinds.
            drag(rows, 2, 1);
            until("the new order was not stored", () -> paths(Manager.getInstance().findButton(address).properties.getPressBindings()).equals(Arrays.asList("/blinds", "/lamp")));
            // A press runs the click bindings in their new order.
            button.press();
            assertRan("/blinds", "/lamp");
            // Index 2 is now lamp, so only blinds remains.
            remove(rows, 2);
            until("the removal was not stored", () -> paths(Manager.getInstance().findButton(address).properties.getPressBindings()).equals(Arrays.asList("/blinds")));

            button.press();
            assertRan("/blinds");
        }
    }

    @Test
    public void theButtonEditorKeepsEachRowsActionOnItsGestureAndEachGestureRunsOnlyItsRow() throws Exception {
        try (StandInButton button = new StandInButton()) {
            Manager.Button known = pair(button);
            String address = known.identifier;
            // Reads the stored bindings in press, long press and double press order.
            Supplier<List<List<String>>> stored = () -> {
                Manager.Properties properties = Manager.getInstance().findButton(address).properties;
                return Arrays.asList(paths(properties.getPressBindings()), paths(properties.getLongPressBindings()), paths(properties.getDoublePressBindings()));
            };

            Intent intent = new Intent().putExtra("device_id", address).putExtra("spu", SPU.FLIC).putExtra("color", known.color).putExtra("name", "Desk");
            ActivityController<EditActionsActivity> editor = open(EditActionsActivity.class, intent);
            // The actions are added in the order double click, hold, click, which differs from
            // both the stored and the shown order, so a row filed under the wrong gesture would
            // show in the checks.
            addThroughThePicker(editor, R.id.activity_edit_actions_ondoubleclick, "/double");
            until("the double click's action was not stored on double press", () -> stored.get().equals(Arrays.asList(Arrays.asList(), Arrays.asList(), Arrays.asList("/double"))));
            addThroughThePicker(editor, R.id.activity_edit_actions_onhold, "/hold");
            until("the hold's action was not stored on long press", () -> stored.get().equals(Arrays.asList(Arrays.asList(), Arrays.asList("/hold"), Arrays.asList("/double"))));
            addThroughThePicker(editor, R.id.activity_edit_actions_onclick, "/press");
            until("the click's action was not stored on press", () -> stored.get().equals(Arrays.asList(Arrays.asList("/press"), Arrays.asList("/hold"), Arrays.asList("/double"))));
            // The editor is closed completely, so the reopened one must build its rows from what
            // was stored.
            editor.pause().stop().destroy();

            // Opened again, each row shows its own gesture's action: the click row, then the double-click row, then the hold row.
            EditActionsActivity reopened = next(EditActionsActivity.class, intent).get();
            DragLinearLayout rows = reopened.findViewById(R.id.activity_edit_actions_drag_linear);
            // Three heads plus one action under each make six children.
            until("the actions are not shown", () -> rows.getChildCount() == 6 && rows.getChildAt(5).getHeight() > 0);
            assertEquals(Arrays.asList("row", "/press", "row", "/double", "row", "/hold"), shown(rows));

            // Each code is checked against a single gesture's action, so running another row's
            // action would fail the check.
            button.press(0x0A);
            assertRan("/press");
            button.press(0x0B);
            assertRan("/double");
            button.press(0x03);
            assertRan("/hold");
        }
    }

    @Test
    public void aFindMyPhoneButtonGetsItsFindOnHoldAndItsEditorOpensThatAction() throws Exception {
        // A find-my-phone button stored with empty properties.
        Manager.getInstance().dropButton(new Manager.Button("80:e4:da:00:00:01", "uuid-keys", "Keys", new Manager.Properties(), Color.FLIC_COLOR_WHITE, SPU.FIND_MY_PHONE, "serial-keys"));
        Manager.Properties defaults = Manager.getInstance().findButton("80:e4:da:00:00:01").properties;
        // Storing it filled in defaults: vibrate on press and find on long press, with nothing on
        // double press.
        assertEquals(VibrateAction.Type.VIBRATE, defaults.getPressBindings().getServices().get(0).getType());
        assertEquals(FindMyPhoneAction.Type.FIND_MY_PHONE, defaults.getLongPressBindings().getServices().get(0).getType());
        assertTrue(defaults.getDoublePressBindings().getServices().isEmpty());
        // Stored again, the defaults fit the rules and stay as they are.
        Manager.getInstance().dropButton(Manager.getInstance().findButton("80:e4:da:00:00:01"));
        // Storing the stored button again leaves its bindings unchanged.
        assertEquals(defaults, Manager.getInstance().findButton("80:e4:da:00:00:01").properties);

        Intent intent = new Intent().putExtra("device_id", "80:e4:da:00:00:01").putExtra("spu", SPU.FIND_MY_PHONE).putExtra("color", Color.FLIC_COLOR_WHITE).putExtra("name", "Keys");
        EditActionsActivity editor = open(EditActionsActivity.class, intent).get();
        // Opening this button's editor at once starts the configure screen for the find action,
        // without any tap.
        ShadowActivity.IntentForResult configure = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ConfigureActionActivity.class.getName(), configure.intent.getComponent().getClassName());
        assertEquals(FindMyPhoneAction.Type.FIND_MY_PHONE.toString(), configure.intent.<ActionParcel>getParcelableExtra("action").action.getType());
        // The configure screen gets the find action together with the hold trigger, the gesture it
        // is bound to.
        assertEquals(Executor.FlicButton.TriggerType.ON_HOLD, configure.intent.getSerializableExtra("trigger_type"));
    }

    @Test
    public void aFindMyPhoneButtonWithAStrayDoublePressActionKeepsOnlyItsDefaults() {
        // The only action given is a request on double press, which is not among this kind of
        // button's defaults.
        Manager.getInstance().dropButton(new Manager.Button("80:e4:da:00:00:02", "uuid-bag", "Bag", new Manager.Properties(new Manager.ServiceCollection(),
                new Manager.ServiceCollection(), new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(request("lamp", "/lamp")))), Color.FLIC_COLOR_WHITE, SPU.FIND_MY_PHONE, "serial-bag"));
        Manager.Properties defaults = Manager.getInstance().findButton("80:e4:da:00:00:02").properties;
        // Find stays on long press and the double-press request is dropped.
        assertEquals(FindMyPhoneAction.Type.FIND_MY_PHONE, defaults.getLongPressBindings().getServices().get(0).getType());
        assertTrue(defaults.getDoublePressBindings().getServices().isEmpty());
    }
}
