/*
 * A state that merges, subtracts, diffs, applies changes and filters data change sets through
 * projectAux.
 */
package io.selrera.cache;

public interface State<S extends State<S, P, D, DP>, P extends Changes, D extends Mergeable<D, DP>, DP extends Changes> {
    S merge(S s);

    S subtract(S s);

    P diff(S s);

    S applyChanges(P changes);

    DP projectAux(DP changes);

    boolean isEmpty();
}
