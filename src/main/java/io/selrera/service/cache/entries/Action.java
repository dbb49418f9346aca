/*
 * Holds an action's type, uuid, schema-typed data and Manager.Duration params in final fields, and
 * withParams gives a copy that differs only in params. equals and hashCode both use all four
 * fields, in the same order.
 */
package io.selrera.service.cache.entries;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;

public class Action<S extends Schema> {
    private final String type;
    private final String uuid;
    private final S data;
    private final Manager.Duration params;

    public Action(String type, String uuid, S data, Manager.Duration params) {
        this.type = type;
        this.uuid = uuid;
        this.data = data;
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public S getData() {
        return data;
    }

    public Manager.Duration getParams() {
        return params;
    }

    public Action<S> withParams(Manager.Duration newParams) {
        // This builds a new Action rather than changing this one; type, uuid and data are shared
        // by reference with the original.
        return new Action<>(type, uuid, data, newParams);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // The raw cast ignores S, which is erased at run time, so Actions built with different
        // schema types are equal whenever their four fields are equal.
        Action action = (Action) o;

        if (!type.equals(action.type)) return false;
        if (!uuid.equals(action.uuid)) return false;
        if (!data.equals(action.data)) return false;
        return params.equals(action.params);

    }

    @Override
    public int hashCode() {
        // Uses the usual fold with a multiplier of 31, in the same field order as equals; for
        // example, field hashes 1, 2, 3 and 4 give ((1*31+2)*31+3)*31+4 = 31810.
        int result = type.hashCode();
        result = 31 * result + uuid.hashCode();
        result = 31 * result + data.hashCode();
        result = 31 * result + params.hashCode();
        return result;
    }
}
