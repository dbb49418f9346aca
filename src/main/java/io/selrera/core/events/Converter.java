package io.selrera.core.events;

/**
 * encode turns a value into form S, and decode turns S back into V. toJson and fromJson are the
 * same two steps under the names most callers use; an implementation writes one pair.
 */
public interface Converter<S, V> {
    default S encode(V value) { return toJson(value); }
    default V decode(S data) { return fromJson(data); }
    default S toJson(V value) { return encode(value); }
    default V fromJson(S data) { return decode(data); }
}
