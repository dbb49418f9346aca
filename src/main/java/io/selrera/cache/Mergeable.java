/*
 * Data that diffs against another value and applies change sets.
 */
package io.selrera.cache;

public interface Mergeable<D extends Mergeable<D, P>, P extends Changes> {
    P diff(D other);
    D apply(P changes);
}
