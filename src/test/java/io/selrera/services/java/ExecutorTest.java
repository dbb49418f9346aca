/*
 * Wires the global service instances (thread pools, SPU rules, a LocalManager, a radio-less
 * FlicManager and an Executor), joins manager and executor through ManagerExecutorConnector, and
 * registers one button with separate action lists for click, hold and double click. Each test then
 * feeds presses into FlicManager's dispatch methods. A Recorder bound to the RECORD kind logs
 * "identifier trigger" strings, so the assertions read which actions ran and in what order. setUp
 * sets every instance before the connector is initialized and before the button is dropped into
 * the manager and added to FlicManager.
 */
package io.selrera.services.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import io.selrera.core.Schema;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.events.Bindable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** A press reported by FlicManager reaches, through Executor, the executer bound to that trigger. */
public class ExecutorTest {
    /**
     * RECORD is the only kind given an executer in setUp; UNBOUND has none and is used to show
     * that such an action is skipped.
     */
    enum ActionKind implements Manager.Entity.Kind { RECORD, UNBOUND }

    /**
     * Minimal action entity whose identifier and data are both its id; its type is RECORD unless a
     * subclass overrides getType, and each getService call builds a new Schema that is valid, has
     * no children and needs no permissions.
     */
    static class Action implements Manager.Entity<Schema, String> {
        final String id;
        /**
         * A no-argument Duration is used for actions expected to run during the press itself; the
         * "later" action gets a non-default one and is expected to run only after the press call
         * returns.
         */
        final Manager.Duration duration;
        Action(String id, Manager.Duration duration) { this.id = id; this.duration = duration; }
        @Override public ActionKind getType() { return ActionKind.RECORD; }
        @Override public String getData() { return id; }
        @Override public Manager.Duration getDuration() { return duration; }
        @Override public String getIdentifier() { return id; }
        @Override public Schema getService() {
            return new Schema() {
                @Override public boolean isValid() { return true; }
                @Override public Bindable<?>[] getChildren() { return new Bindable<?>[0]; }
                @Override public String[] getRequiredPermissions() { return new String[0]; }
            };
        }
    }

    /** The executer bound to ActionKind.RECORD: notes which action ran, for which trigger. */
    static class Recorder implements ActionExecuter<Manager.Entity<?, ?>, Integer> {
        /**
         * Synchronized because the delayed action is awaited through a latch and may append from a
         * thread other than the test's.
         */
        final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counted down once, when the "later" action runs, so the test waits at most 5 seconds
         * instead of sleeping.
         */
        final CountDownLatch delayedRun = new CountDownLatch(1);
        @Override public Manager.Entity.Kind getType() { return ActionKind.RECORD; }
        /**
         * State starts at 0, update keeps it unchanged, and execute returns it plus one, so it
         * counts runs; terminate has nothing to release.
         */
        @Override public Integer newState(Manager.Entity<?, ?> configuration) { return 0; }
        @Override public Integer update(Manager.Entity<?, ?> configuration, Integer state) { return state; }
        @Override public void terminate(Integer state) { }
        /**
         * Builds entries such as "click ON_CLICK" from the action identifier and the trigger type
         * found in the environment's flicInfo.
         */
        @Override public Integer execute(Manager.Entity<?, ?> action, Integer state, io.selrera.core.java.services.Executor.Environment env) {
            runs.add(action.getIdentifier() + " " + env.flicInfo.triggerType);
            if (action.getIdentifier().equals("later")) {
                delayedRun.countDown();
            }
            return state + 1;
        }
    }

    private FlicManagerWithoutRadio flicManager;
    private Recorder recorder;

    /**
     * Wraps the given actions, in order, into one trigger's immutable action list.
     */
    private static Manager.ServiceCollection actions(Action... actions) {
        return new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>copyOf(actions));
    }

    @Before
    public void setUp() {
        Threads.setInstance(new ThreadPools());
        io.selrera.core.java.services.SPU.setInstance(new PlainButtonRules());
        LocalManager manager = new LocalManager();
        Manager.setInstance(manager);
        flicManager = new FlicManagerWithoutRadio();
        FlicManager.setInstance(flicManager);
        recorder = new Recorder();
        Map<Manager.Entity.Kind, ActionExecuter<?, ?>> executers = new HashMap<>();
        executers.put(ActionKind.RECORD, recorder);
        // Only RECORD has an executer and the provider map is empty, so any action of another kind
        // finds no executer.
        Executor executor = new Executor(executers, new HashMap<io.selrera.core.java.services.Executor.Provider.ProviderType, ProviderExecuter<?, ?, ?>>());
        io.selrera.core.java.services.Executor.setInstance(executor);
        // Buttons reach the executor as the program joins them: through ManagerExecutorConnector.
        Map<Service2.ServiceType, Service2<?>> services = new HashMap<>();
        services.put(Manager.Type.MANAGER, manager);
        services.put(io.selrera.core.java.services.Executor.Type.EXECUTOR, executor);
        new ManagerExecutorConnector().initialize(services);

        // The three lists are the click, hold and double-click actions, as the expected "click
        // ON_CLICK", "hold ON_HOLD" and "double ON_DOUBLE_CLICK" entries show; hold also carries
        // the delayed "later" action.
        Manager.Duration now = new Manager.Duration();
        Manager.Properties properties = new Manager.Properties(actions(new Action("click", now)),
                actions(new Action("hold", now), new Action("later", new Manager.Duration(0, 0, 50, true))),
                actions(new Action("double", now)));
        // The button is configured in the manager first, then made known to FlicManager; presses
        // from an id that was never added are expected to run nothing.
        manager.dropButton(new Manager.Button("80:e4:da:70:00:01", null, "Desk", properties, Color.FLIC_COLOR_UNKNOWN, SPU.FLIC, null));
        flicManager.addButton("80:e4:da:70:00:01", false, io.selrera.core.java.services.FlicManager.LatencyMode.NormalLatency, 0);
    }

    @Test
    public void clickDoubleClickAndHoldEachRunTheirOwnActionsAndDelayedOnesLater() throws Exception {
        // The second and third arguments mark a queued press and its age in seconds (false, 0 is a
        // fresh press); the three flags select single click here, then double click and hold in
        // the next calls.
        flicManager.onButtonSingleOrDoubleClickOrHold("80:e4:da:70:00:01", false, 0, true, false, false, 0);
        assertEquals(Collections.singletonList("click ON_CLICK"), recorder.runs);

        flicManager.onButtonSingleOrDoubleClickOrHold("80:e4:da:70:00:01", false, 0, false, true, false, 0);
        assertEquals("double ON_DOUBLE_CLICK", recorder.runs.get(1));

        flicManager.onButtonSingleOrDoubleClickOrHold("80:e4:da:70:00:01", false, 0, false, false, true, 0);
        assertEquals("hold ON_HOLD", recorder.runs.get(2));
        // The delayed action is scheduled, not run at once.
        assertEquals(3, recorder.runs.size());
        // The hold call returned with three entries, so the fourth can only come from the
        // scheduled run; await returns false if it does not happen within 5 seconds.
        assertTrue(recorder.delayedRun.await(5, TimeUnit.SECONDS));
        assertEquals("later ON_HOLD", recorder.runs.get(3));
    }

    @Test
    public void pressesOfAnUnknownOrLateButtonRunNothing() {
        // This id was never added to FlicManager nor dropped into the manager.
        flicManager.onButtonSingleOrDoubleClickOrHold("80:e4:da:70:00:02", false, 0, true, false, false, 0);
        // More than 15 s late: dropped by FlicManager.
        flicManager.onButtonSingleOrDoubleClickOrHold("80:e4:da:70:00:01", true, 16, true, false, false, 0);
        // A single-click-only flavour of the same press is ignored for a button with all three triggers.
        flicManager.onButtonClickOrHold("80:e4:da:70:00:01", false, 0, true, false, 0);
        assertEquals(Collections.emptyList(), recorder.runs);
    }

    @Test
    public void anActionWhoseKindHasNoExecuterIsSkippedAndTheNextOneRuns() {
        Manager.Duration now = new Manager.Duration();
        // Same action but with its kind overridden to UNBOUND.
        Action unbound = new Action("unbound", now) {
            @Override public ActionKind getType() { return ActionKind.UNBOUND; }
        };
        // The click list puts the unbound action before the recorded one, so a single "click
        // ON_CLICK" entry shows the first was skipped without stopping the list.
        Manager.getInstance().dropButton(new Manager.Button("80:e4:da:70:00:03", null, "Hall", new Manager.Properties(actions(unbound, new Action("click", now)), actions(new Action("hold", now)), actions(new Action("double", now))), Color.FLIC_COLOR_UNKNOWN, SPU.FLIC, null));
        flicManager.addButton("80:e4:da:70:00:03", false, io.selrera.core.java.services.FlicManager.LatencyMode.NormalLatency, 0);

        flicManager.onButtonSingleOrDoubleClickOrHold("80:e4:da:70:00:03", false, 0, true, false, false, 0);
        assertEquals(Collections.singletonList("click ON_CLICK"), recorder.runs);
    }
}
