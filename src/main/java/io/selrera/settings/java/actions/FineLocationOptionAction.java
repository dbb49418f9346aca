package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * Same fine location handling as FineLocationAction, with an added tag selection.
 */
public class FineLocationOptionAction extends CompositeCondition {
    private final BooleanField fineLocation;
    private final SingleStringSelectField tag;

    public FineLocationOptionAction() {
        fineLocation = new BooleanField(false);
        tag = new SingleStringSelectField();
    }

    public FineLocationOptionAction(BooleanField fineLocation, SingleStringSelectField tag) {
        this.fineLocation = fineLocation;
        this.tag = tag;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The tag comes first in child order, before the fine location flag.
        return new Bindable[]{tag, fineLocation};
    }

    public BooleanField getFineLocation() {
        return fineLocation;
    }

    public SingleStringSelectField getTag() {
        return tag;
    }

    // The fine location permission is only required while the option is enabled
    @Override
    public String[] getRequiredPermissions() {
        if (fineLocation.isValid() && fineLocation.getValue().value)
            return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        return super.getRequiredPermissions();
    }

    @Override
    public boolean isValid() {
        // Always complete, whether or not the tag or the fine location flag is valid.
        return true;
    }
}
