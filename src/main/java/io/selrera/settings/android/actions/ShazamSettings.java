/*
 * Holds no fields; its children array is always empty, so there is nothing to bind.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

public class ShazamSettings extends CompositeCondition {
  @Override
  public Bindable<?>[] getChildren() {
    return new Bindable[]{};
  }
}
