/*
 * Wraps a Task in a weak reference, so the handle does not keep the task reachable. Once the task
 * has been collected, cancel, isFinished and isCancelled all return true.
 */
package io.selrera.poiclib;

import java.lang.ref.WeakReference;

class FutureHandle {
    private final WeakReference<Task> ref;
    public FutureHandle(Task task) {
        this.ref = new WeakReference<>(task);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        Task task = this.ref.get();
        if (task == null)
            return true;
        return task.cancel(mayInterruptIfRunning);
    }

    public boolean isFinished() {
        Task task = this.ref.get();
        if (task == null)
            return true;
        return task.isDone();
    }

    public boolean isCancelled() {
        Task task = this.ref.get();
        if (task == null)
            return true;
        return task.isCancelled();
    }

    /**
     * A cancelled task counts as finished too, and clearing the reference makes every later query
     * take the null branch.
     */
    public boolean clearIfFinished() {
        boolean finished = this.isCancelled() || this.isFinished();
        if (finished)
            this.ref.clear();
        return finished;
    }
}
