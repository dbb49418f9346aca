/*
 * Plays the IR recordings listed in actions one action at a time, in the order execute is called.
 * Each execute appends an (id, action) pair to a queue; only the head plays, and the executing
 * flag keeps a second one from starting. nextItem walks the head's recording items, plays each
 * through the IR provider and schedules the next step after a delay; the stored future lets
 * terminate cancel a pending step. When the head finishes, fails or is terminated it leaves the
 * queue and the next entry starts.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.IRProvider;
import io.selrera.actions.java.providers.IRProviderExecuter;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.RecordingItemsField;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRActionExecuter implements ActionExecuter<IRAction, IRActionExecuter.IRState> {
    private static final Logger logger = LoggerFactory.getLogger(IRActionExecuter.class);
    /**
     * Source of per-state ids; each newState increments it, so ids are unique within this executer
     * instance.
     */
    private long counter = 0;
    private ArrayDeque<Pair2<Long, IRAction>> queue = new ArrayDeque<>();
    /**
     * True while the queue head is playing; tryNextAction starts nothing while it is set.
     */
    private boolean executing;
    /**
     * The head's pending delayed step, or null while a play is in flight or nothing is scheduled.
     */
    private Future currentFuture;

    @Override
    public IRState newState(IRAction action) {
        IRState state = new IRState();
        state.id = ++counter;
        return state;
    }

    @Override
    public IRState execute(IRAction action, IRState state, Executor.Environment environment) {
        logger.debug("Starting IR action");
        queue.add(new Pair2<Long, IRAction>(state.id, action));
        tryNextAction();
        return state;
    }

    @Override
    public void terminate(IRState state) {
        ArrayDeque<Pair2<Long, IRAction>> newQueue = new ArrayDeque<>();
        boolean first = true;
        for (Pair2<Long, IRAction> pair : queue) {
            // The Long from the pair is unboxed, so ids compare by value. Only when the match is
            // the head is its pending step cancelled and executing cleared; cancel(false) stops a
            // step not yet started but does not interrupt one already running. Matching entries
            // further back are simply dropped.
            if (pair.getFirst() == state.id) {
                if (first && currentFuture != null) {
                    currentFuture.cancel(false);
                    currentFuture = null;
                }
                if (first) {
                    executing = false;
                }
            } else {
                newQueue.add(pair);
            }
            first = false;
        }
        queue = newQueue;
        tryNextAction();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return IRAction.Type.IR;
    }

    @Override
    public IRState update(IRAction action, IRState state) {
        // The old entry is removed and a new id issued, so callbacks of the old run stop matching
        // the head; the new state is not queued until execute is called with it.
        terminate(state);
        return newState(action);
    }

    private void tryNextAction() {
        if (executing || queue.isEmpty()) {
            return;
        }

        executing = true;
        nextItem(0, 0);
    }

    // Plays the item at index; each item is repeated until count reaches its multiplier before moving on.
    private void nextItem(final int index, final int count) {
        // Requires a non-empty queue, since ArrayDeque.getFirst throws NoSuchElementException on
        // an empty one.
        final long id = queue.getFirst().getFirst();
        List<RecordingItemsField.RecordingItemsValue.RecordingItem> items = queue.getFirst().getSecond().getSettings().secondary.getValue().items;
        if (index < items.size()) {
            final RecordingItemsField.RecordingItemsValue.RecordingItem item = items.get(index);
            final IRProviderExecuter executer = (IRProviderExecuter) Executor.getInstance().getProviderExecuter(IRProvider.Type.IR);

            final IRProvider.IrRecording recording = executer.getProvider().getData().recordings.get(item.recordingId);
            if (recording != null) {
                executer.play(recording.data, new IRProviderExecuter.PlayCallback() {
                    @Override
                    public void onSuccess() {
                        // Ignores results that arrive after this run was terminated or replaced,
                        // when the head no longer has this id.
                        if (!queue.isEmpty() && queue.getFirst().getFirst() == id) {
                            final int delay;
                            // count runs from 0 to multiplier, so an item plays multiplier+1
                            // times: with multiplier 2 it plays at counts 0 and 1 followed by
                            // repeatDelayMs, then at count 2 followed by delayMs before moving to
                            // the next index.
                            if (count < item.multiplier) {
                                delay = item.repeatDelayMs;
                            } else {
                                delay = item.delayMs;
                            }
                            currentFuture = Threads.getInstance().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    currentFuture = null;
                                    if (count < item.multiplier) {
                                        nextItem(index, count + 1);
                                    } else {
                                        nextItem(index + 1, 0);
                                    }
                                }
                            }, delay);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        if (!queue.isEmpty() && queue.getFirst().getFirst() == id) {
                            actionDone();
                        }
                    }
                });
            } else {
                // A recording id missing from the provider data ends the whole action, and the
                // remaining items are skipped.
                actionDone();
            }
        } else {
            actionDone();
        }
    }

    private void actionDone() {
        logger.debug("IR action complete");
        // Removes the head, which is the action that just finished, then lets the next queued
        // entry start.
        queue.removeFirst();
        executing = false;
        tryNextAction();
    }

    public static class IRState {
        private long id;
    }

    public enum Type implements Manager.Entity.Kind {
        IR
    }
}
