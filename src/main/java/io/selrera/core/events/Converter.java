package io.selrera.core.events;

/**
 * encode turns a value into form S, and decode turns S back into V.
 */
public interface Converter<S, V> {
    S encode(V value);
    V decode(S data);

    default S toJson(V value) {
        return encode(value);
    }

    default V fromJson(S data) {
        return decode(data);
    }
}
