/*
 * Holds a storage path, an enabled flag and a numeric limit. It always reports valid and asks for
 * external storage read access only once the path is valid. The no-argument constructor presets
 * the limit to 100 with the flag off.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.PathField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.core.events.Equatable;

public class StorageRequirement extends CompositeCondition {
    private final PathField storageField;
    private final BooleanField enabledField;
    private final MultiIntegerField limitField;

    public StorageRequirement() {
        this.storageField = new PathField();
        this.enabledField = new BooleanField(false);
        this.limitField = new MultiIntegerField();
        // The limit is boxed and set on the field's value holder directly after creation, so it
        // replaces the field's own default.
        limitField.getValue().value = new Equatable.ValueBox<>(100);
    }

    public StorageRequirement(PathField storageField, BooleanField enabledField, MultiIntegerField limitField) {
        this.storageField = storageField;
        this.enabledField = enabledField;
        this.limitField = limitField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            storageField,
            limitField,
            enabledField,
        };
    }

    public MultiIntegerField getLimitField() {
        return limitField;
    }

    public PathField getStorageField() {
        return storageField;
    }

    public BooleanField getEnabledField() {
        return enabledField;
    }

    @Override
    public String[] getRequiredPermissions() {
        // The permission depends on the path field's validity alone; the enabled flag and the
        // limit play no part.
        if (storageField.isValid()) {
            return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        }
        return super.getRequiredPermissions();
    }

    @Override
    public boolean isValid() {
        // Validity ignores all three fields.
        return true;
    }
}
