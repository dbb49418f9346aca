package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Bindable;

/**
 * Base of the field codecs: a ParcelableValue whose writeField its subclasses shape.
 */
public abstract class FieldCodec<F extends Bindable<T>, T> extends ParcelableValue<F, T> {
	public FieldCodec(final F field) {
		super(field);
	}
}
