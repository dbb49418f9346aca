/*
 * Holds a resource record with an id, type, name, JSON properties and availability state. Equality
 * and hashing rest on the id alone, while toString prints every field.
 */
package io.selrera.core.cloud;

import com.google.gson.JsonElement;

public class Resource {
    private String id;
    private String type;
    private String name;
    private JsonElement properties;
    private State state;

    public String getName() {
        return name;
    }

    public enum State {
        Available,
        Unknown,
        Unavailable
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Resource) {
            Resource resource = (Resource) o;
            // Two resources with the same id are equal even if their name, state or properties
            // differ; equals and hashCode both need a non-null id.
            return id.equals(resource.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "{ " + id + ", " + type + ", " + name + ", " + state + ", " + properties + " }";
    }
}
