/*
 * Keeps a state and the data derived from it, and turns each state change into a data change set.
 * applyChanges updates and stores the state; then both it and fetch re-extract the data, diff it
 * against the held copy, filter that diff through the state's projectAux, apply the result to the
 * held copy and return it. Every public method locks the instance.
 */
package io.selrera.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CacheSource<S extends State<S, SP, D, DP>, SP extends Changes, D extends Mergeable<D, DP>, DP extends Changes> {

    private static final Logger logger = LoggerFactory.getLogger(CacheSource.class);

    public interface ChangeListener {
        void onChanged();
    }

    private ChangeListener listener;
    private D data;
    private S state;

    /**
     * The held data and state start as the subclass's empty values, so the first fetch diffs the
     * extracted data against empty data.
     */
    public CacheSource() {
        this.data = createEmptyData();
        this.state = createEmptyState();
    }

    public synchronized void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    protected abstract D createEmptyData();

    protected abstract S createEmptyState();

    protected abstract void storeState(S state);

    public synchronized DP fetch() {
        D newData = extractData(state);
        DP initialChanges = data.diff(newData);
        DP adjustedChanges = state.projectAux(initialChanges);
        data = data.apply(adjustedChanges);
        return adjustedChanges;
    }

    protected abstract D extractData(S state);

    /**
     * storeState runs before extraction, so the stored state already includes delta even if
     * extracting, diffing or applying then throws.
     */
    public synchronized DP applyChanges(SP delta) {
        state = state.applyChanges(delta);
        storeState(state);
        D newData = extractData(state);
        DP initialChanges = data.diff(newData);
        DP adjustedChanges = state.projectAux(initialChanges);
        data = data.apply(adjustedChanges);
        return adjustedChanges;
    }

    public synchronized void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }
}
