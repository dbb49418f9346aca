/*
 * Declares how an executor for one entity kind creates, updates and runs per-configuration state
 * and finally terminates it.
 */
package io.selrera.core.java.actions;

import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

public interface ActionExecuter<A extends Manager.Entity<?, ?>, St> {
    Manager.Entity.Kind getType();
    St newState(A configuration);
    St update(A configuration, St state);
    St execute(A configuration, St state, Executor.Environment env);
    void terminate(St state);
}
