/*
 * Forces payload subclasses to define equality, which FieldData.equals uses.
 */
package io.selrera.service.cache.providers;

public abstract class ProviderData {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

}
