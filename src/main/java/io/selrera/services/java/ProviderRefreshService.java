/*
 * Runs a repeating timer that notifies every registered RefreshListener and then re-arms itself.
 * initialize calls restart, which cancels any pending timer and sets running before scheduling.
 * scheduleRefresh does nothing once running is false. The timer task hands listener notification
 * to Threads, and the next round is scheduled from that thread only after every listener has
 * returned. Listeners are held in a map keyed by getKey, shared between the adders and the
 * notifying thread.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ProviderRefreshService implements Service2<ProviderRefreshService> {
    private static ProviderRefreshService instance;
    private Future executionFuture;
    private Boolean running;
    /**
     * Keyed by RefreshListener.getKey, so adding a second listener with an existing key replaces
     * the first.
     */
    protected Map<String, RefreshListener> listeners = new HashMap<String, RefreshListener>();

    public static ProviderRefreshService getInstance() {
        return instance;
    }

    public static void setInstance(ProviderRefreshService instance) {
        ProviderRefreshService.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.PROVIDER_REFRESH_SERVICE;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Depends on FlicManager, so that service is initialized before this one starts its timer.
        return ImmutableSet.copyOf(new io.selrera.core.java.services.FlicManager.Type[]{io.selrera.core.java.services.FlicManager.Type.FLIC_MANAGER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        restart();
    }

    public void restart() {
        // cancel(false) stops a pending round but lets one that is already running finish.
        if (executionFuture != null)
            executionFuture.cancel(false);
        running = true;
        scheduleRefresh();
    }

    // Notifies all listeners every two hours, then schedules the next round
    private void scheduleRefresh() {
        if (!running)
            return;
        executionFuture = ThreadPools.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                executionFuture.cancel(false);
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        for (RefreshListener listener : listeners.values())
                            listener.onRefreshServiceEvent();
                        // Re-arming here rather than at the start of the task means the two-hour
                        // wait begins after the listeners finish, so a slow listener pushes back
                        // every later round.
                        scheduleRefresh();
                    }
                });
            }
        }, TimeUnit.HOURS.toMillis(2));
    }

    public void addListener(RefreshListener listener) {
        listeners.put(listener.getKey(), listener);
    }

    public void removeListener(String key) {
        // Removing an absent key leaves the map unchanged.
        if (listeners.containsKey(key))
            listeners.remove(key);
    }

    public interface RefreshListener {
        void onRefreshServiceEvent();
        String getKey();
    }

    public enum Type implements ServiceType {
        PROVIDER_REFRESH_SERVICE
    }
}
