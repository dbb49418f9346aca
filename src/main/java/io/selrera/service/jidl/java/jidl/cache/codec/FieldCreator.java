package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Bindable;

/**
 * Base of the field codecs' creators: reads back what a FieldCodec wrote, through newValue.
 */
public abstract class FieldCreator<F extends Bindable<T>, T> extends ParcelableValue.ParcelableValueCreator<F, T> {
}
