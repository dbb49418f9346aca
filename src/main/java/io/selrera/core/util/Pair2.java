/*
 * Holds two values, either of which may be null, and compares and hashes them by value.
 */
package io.selrera.core.util;

import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Pair2<A, B> {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // Type arguments are not checked, so pairs with equal components match whatever their
        // declared types. A null argument gives false.
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2<?, ?> p = (Pair2<?, ?>) o;
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal pairs always have the same hash.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
