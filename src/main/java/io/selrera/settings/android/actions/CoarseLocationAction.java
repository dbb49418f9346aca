/*
 * Holds one name field, named for coarse location, as its single child, and always reports the
 * coarse location permission, whatever that field holds.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.NameField;

public class CoarseLocationAction extends CompositeCondition {

    private final NameField coarseLocation;

    public CoarseLocationAction() {
        this.coarseLocation = new NameField();
    }

    public CoarseLocationAction(NameField coarseLocation) {
        this.coarseLocation = coarseLocation;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {coarseLocation};
    }

    public NameField getCoarseLocation() {
        return coarseLocation;
    }

    /**
     * This is a fixed one-entry list; coarseLocation is not read to decide it.
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[] {"android.permission.ACCESS_COARSE_LOCATION"};
    }
}
