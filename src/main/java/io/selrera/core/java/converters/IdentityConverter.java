/*
 * Returns its input unchanged in both directions, for cases where the source and target types are
 * the same.
 */
package io.selrera.core.java.converters;

import io.selrera.core.events.Converter;

public class IdentityConverter<F> implements Converter<F, F> {
    @Override
    public F encode(F from) {
        return from;
    }

    @Override
    public F decode(F rep) {
        return rep;
    }
}
