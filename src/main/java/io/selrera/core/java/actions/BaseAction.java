/*
 * Implements an immutable entity whose uuid, settings, time context and data are all fixed in the
 * constructor. getService and getSettings return the same settings object. Equality and hashing
 * combine all four fields in the same order, so the two stay consistent.
 */
package io.selrera.core.java.actions;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;

public abstract class BaseAction<S extends Schema, D> implements Manager.Entity<S, D> {
    private final String uuid;
    private final S settings;
    private final Manager.Duration context;
    private final D data;

    public BaseAction(final String uuid, final S settings, final Manager.Duration context, final D data) {
        this.uuid = uuid;
        this.settings = settings;
        this.context = context;
        this.data = data;
    }

    @Override
    public String getIdentifier() {
        return uuid;
    }

    @Override
    public final Manager.Duration getDuration() {
        return context;
    }

    @Override
    public final S getService() {
        return settings;
    }

    public final S getSettings() {
        return settings;
    }

    @Override
    public D getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the same concrete subclass, so actions of different classes are never equal
        // even when their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        BaseAction<?, ?> that = (BaseAction<?, ?>)o;

        // uuid, settings and context must be non-null here and in hashCode; only data may be null.
        if (!uuid.equals(that.uuid)) return false;
        if (!settings.equals(that.settings)) return false;
        if (!context.equals(that.context)) return false;
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = uuid.hashCode();
        // Uses the usual multiply-by-31 combination, in the same field order as equals; a null
        // data field contributes 0 at the last step.
        result = 31 * result + settings.hashCode();
        result = 31 * result + context.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
