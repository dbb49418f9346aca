/*
 * Gives serializers an abstract base that implements ActionSerializer without adding any
 * behaviour.
 */
package io.selrera.core.java.actions;

import io.selrera.core.Schema;

public abstract class ActionSerializerAdapter<S extends Schema, D> implements ActionSerializer<S, D> {
}
