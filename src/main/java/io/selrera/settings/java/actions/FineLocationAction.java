/*
 * Holds one boolean option and asks for the fine location permission only while that option is
 * set. The default constructor starts with the option off, so a new instance reports only the
 * inherited permissions.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;

public class FineLocationAction extends CompositeCondition {
    /**
     * Not final, but nothing in this class reassigns it after construction.
     */
    private BooleanField fineLocation;

    public FineLocationAction() {
        fineLocation = new BooleanField(false);
    }

    public FineLocationAction(BooleanField fineLocation) {
        this.fineLocation = fineLocation;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{fineLocation};
    }

    public BooleanField getFineLocation() {
        return fineLocation;
    }

    // The fine location permission is only required while the option is enabled
    @Override
    public String[] getRequiredPermissions() {
        // Validity is checked before the value is read; when the field is invalid or false, the
        // inherited list is returned.
        if (fineLocation.isValid() && fineLocation.getValue().value)
            return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        return super.getRequiredPermissions();
    }
}
