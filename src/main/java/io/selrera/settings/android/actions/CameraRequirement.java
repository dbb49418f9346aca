/*
 * Holds a mode field for a camera action and always names the camera permission as required.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;

public class CameraRequirement extends CompositeCondition {
    private final MultiIntegerField modeField;

    public CameraRequirement() {
        this.modeField = new MultiIntegerField();
    }

    public CameraRequirement(MultiIntegerField modeField) {
        this.modeField = modeField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            modeField,
        };
    }

    public MultiIntegerField getModeField() {
        return modeField;
    }

    @Override
    public String[] getRequiredPermissions() {
        // The permission set is fixed and does not depend on the mode.
        return new String[]{android.Manifest.permission.CAMERA};
    }

    @Override
    public boolean isValid() {
        // Reports valid whatever the mode field holds, because the mode field's own validity is
        // never consulted.
        return true;
    }
}
