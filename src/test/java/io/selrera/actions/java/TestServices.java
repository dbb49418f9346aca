/*
 * Supplies test versions of two services. InlineThreads runs submitted and posted work on the
 * calling thread before returning, and wraps scheduled work in a task that is never run. As a
 * result, an action's requests are finished by the time its execute call returns. ProviderExecutor
 * maps each given executer by its type for getProviderExecuter. It throws
 * UnsupportedOperationException from the button, listener and provider-list operations, so a test
 * that reaches them fails instead of passing unnoticed.
 */
package io.selrera.actions.java;

import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The services the executers reach through getInstance: Threads that run posted work at once and
 * keep scheduled work unrun, and an
 * Executor that hands out the provider executers a test registers.
 */
public class TestServices {
    public static class InlineThreads extends Threads {
        /**
         * The returned task is never run, so delayed work does not happen in tests, and waiting on
         * its result would block.
         */
        @Override public Future<?> schedule(Runnable r, long ms) { return new FutureTask<>(r, null); }
        /**
         * Any code path that posts delayed work fails the test here.
         */
        @Override public void postDelayed(Runnable r, long ms) { throw new UnsupportedOperationException(); }
        /**
         * Runs the work, then returns null rather than a Future, so callers must not use the
         * result.
         */
        @Override public Future<?> submit(Runnable r) { r.run(); return null; }
        @Override public void execute(Runnable r) { r.run(); }
        /**
         * UI work also runs on the caller, so every step happens in the order of the calls.
         */
        @Override public void postToUi(Runnable r) { r.run(); }
        @Override public void postToBackground(Runnable r) { r.run(); }
        /**
         * Tests install this with setInstance, so it declares no dependencies and has nothing to
         * initialise.
         */
        @Override public Set<? extends Service2.ServiceType> getDependencies() { return null; }
        @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) { }
    }

    public static class ProviderExecutor extends Executor {
        /**
         * Keyed by each executer's getType(); a second executer of the same type replaces the
         * first.
         */
        private final Map<Provider.ProviderType, ProviderExecuter<?, ?, ?>> executers = new HashMap<>();

        public ProviderExecutor(ProviderExecuter<?, ?, ?>... executers) {
            for (ProviderExecuter<?, ?, ?> executer : executers) this.executers.put(executer.getType(), executer);
        }

        @SuppressWarnings("unchecked")
        @Override public <T extends ProviderExecuter<?, ?, ?>> T getProviderExecuter(Provider.ProviderType type) { return (T) executers.get(type); }
        @Override public void addListener(ExecutorListener listener) { throw new UnsupportedOperationException(); }
        @Override public void addButtonListener(ButtonListener buttonListener) { throw new UnsupportedOperationException(); }
        @Override public void addProviderListener(ProviderListener providerListener) { throw new UnsupportedOperationException(); }
        @Override public void addButton(ButtonEntry buttonEntry) { throw new UnsupportedOperationException(); }
        @Override public void addButtonEventListener(String uuid, ButtonEventListener listener) { throw new UnsupportedOperationException(); }
        @Override public List<FlicButton> getButtons() { throw new UnsupportedOperationException(); }
        @Override public List<ProviderExecuter<?, ?, ?>> getProviders() { throw new UnsupportedOperationException(); }
        @Override public void updateButton(FlicButton buttonState) { throw new UnsupportedOperationException(); }
        @Override public void removeButton(String uuid) { throw new UnsupportedOperationException(); }
        @Override public FlicButton getButton(String uuid) { throw new UnsupportedOperationException(); }
        @Override public void removeProvider(String uuid) { throw new UnsupportedOperationException(); }
        @Override public ButtonEntry getButtonEntry(String uuid) { throw new UnsupportedOperationException(); }
        @Override public void connectButton(String uuid) { throw new UnsupportedOperationException(); }
        @Override public void disconnectButton(String uuid) { throw new UnsupportedOperationException(); }
        @Override public void verifyButton(String uuid) { throw new UnsupportedOperationException(); }
        @Override public Set<? extends Service2.ServiceType> getDependencies() { return null; }
        @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) { }
    }
}
