package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * Same fine location handling as FineLocationAction, with an added option selection.
 */
public class FineLocationOptionAction extends CompositeCondition {
    private final BooleanField fineLocation;
    private final SingleStringSelectField option;

    public FineLocationOptionAction() {
        fineLocation = new BooleanField(false);
        option = new SingleStringSelectField();
    }

    public FineLocationOptionAction(BooleanField fineLocation, SingleStringSelectField option) {
        this.fineLocation = fineLocation;
        this.option = option;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The option comes first in child order, before the fine location flag.
        return new Bindable[]{option, fineLocation};
    }

    public BooleanField getFineLocation() {
        return fineLocation;
    }

    public SingleStringSelectField getTag() {
        return option;
    }

    // The fine location permission is only required while the option is enabled
    @Override
    public String[] getNames() {
        if (fineLocation.isValid() && fineLocation.getValue().value)
            return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        return super.getNames();
    }

    @Override
    public boolean isComposite() {
        // Always complete, whether or not the option or the fine location flag is valid.
        return true;
    }
}
