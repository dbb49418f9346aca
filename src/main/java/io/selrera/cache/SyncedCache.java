/*
 * Shares one cache among subscribers, each holding its own state. The cache state only grows, by
 * merging in every state passed to update, and the cache data absorbs each non-empty change set
 * that applyChanges or fetchData returns. Both update and refresh apply such a set to the cache
 * data, hand each subscriber the part its projectAux keeps, and call that subscriber's callback
 * when the part is non-empty. The public methods that touch the shared fields are synchronized on
 * the cache.
 */
package io.selrera.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

public abstract class SyncedCache<S extends State<S, SP, D, DP>, SP extends Changes, D extends Mergeable<D, DP>, DP extends Changes> {

    private static final Logger logger = LoggerFactory.getLogger(SyncedCache.class);

    /**
     * Pairs a fixed state with a callback; data stays null until the first update call for this
     * subscriber, and only the enclosing cache writes it.
     */
    public static class Subscriber<S extends State<S, SP, D, DP>, SP extends Changes, D extends Mergeable<D, DP>, DP extends Changes> {

        private D data;
        private final S state;
        private final UpdateCallback<D, DP> listener;

        public Subscriber(S state, UpdateCallback<D, DP> listener) {
            this.state = state;
            this.listener = listener;
        }

        public D getData() {
            return data;
        }
    }

    public interface UpdateCallback<D extends Mergeable<D, DP>, DP extends Changes> {
        void onUpdate(D data, DP changes);
    }

    private D data;
    private S state;
    private final Set<Subscriber<S, SP, D, DP>> subscribers = new HashSet<>();

    protected SyncedCache() {
        this.data = createEmptyData();
        this.state = createEmptyState();
    }

    /**
     * Registers the subscriber and widens the cache state by its state. The caller's subscriber
     * gets no callback from this call; its data is set directly and is read through getData.
     */
    public synchronized void update(Subscriber<S, SP, D, DP> subscriber, boolean forceUpdate) {
        // Seed the subscriber with the part of the cached data its state covers
        subscriber.data = createEmptyData().apply(subscriber.state.projectAux(createEmptyData().diff(data)));
        // The set is a HashSet, so calling update again with the same object keeps one entry.
        subscribers.add(subscriber);

        S mergedState = state.merge(subscriber.state);
        // stateChanges holds only what merging added beyond the current cache state, so it is
        // computed before state is replaced.
        SP stateChanges = state.diff(mergedState);
        state = mergedState;

        // An empty diff means the cache already covered this state, so unless forceUpdate is set
        // nothing is fetched and the seeded data is complete.
        if (!stateChanges.isEmpty() || forceUpdate) {
            long startTime = System.currentTimeMillis();
            // With no new state, forceUpdate falls back to a full fetch; otherwise only the added
            // state goes to applyChanges.
            DP extraChanges = stateChanges.isEmpty() ? fetchData() : applyChanges(stateChanges);
            long endTime = System.currentTimeMillis();
            logger.debug("Cache update and fetch took: " + (endTime - startTime) + " ms");

            if (!extraChanges.isEmpty()) {
                data = data.apply(extraChanges);
                for (Subscriber<S, SP, D, DP> s : subscribers) {
                    DP newEntities = s.state.projectAux(extraChanges);
                    if (!newEntities.isEmpty()) {
                        s.data = s.data.apply(newEntities);
                        // The caller was seeded above from the data as it stood before these
                        // changes, so it catches up here without a callback.
                        if (s != subscriber) {
                            s.listener.onUpdate(s.data, newEntities);
                        }
                    }
                }
            }
        }
    }

    public synchronized void refresh() {
        long startTime = System.currentTimeMillis();
        DP extraChanges = fetchData();
        long endTime = System.currentTimeMillis();
        logger.debug("Cache fetch took: " + (endTime - startTime) + " ms");
        if (!extraChanges.isEmpty()) {
            data = data.apply(extraChanges);
            for (Subscriber<S, SP, D, DP> s : subscribers) {
                DP newEntities = s.state.projectAux(extraChanges);
                if (!newEntities.isEmpty()) {
                    s.data = s.data.apply(newEntities);
                    s.listener.onUpdate(s.data, newEntities);
                }
            }
        }
    }

    protected void triggerRefresh() {
        refresh();
    }

    protected abstract D createEmptyData();

    protected abstract S createEmptyState();

    /**
     * Removing a subscriber stops its callbacks but leaves its state merged into the cache state.
     */
    public synchronized void unsubscribe(Subscriber<S, SP, D, DP> subscriber) {
        subscribers.remove(subscriber);
    }

    protected abstract DP applyChanges(SP changes);

    protected abstract DP fetchData();
}
