/*
 * Groups a camera flag, a sound flag and a sound choice, and asks for the camera permission only
 * when the camera flag is on. Validity comes from the inherited condition, and the no-argument
 * constructor starts both flags off.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;

public class FindMyPhoneRequirement extends CompositeCondition {
    private final BooleanField cameraField;
    private final BooleanField soundFlagField;
    private final FindMyPhoneSoundField findMyPhoneSoundField;

    public FindMyPhoneRequirement() {
        this.cameraField = new BooleanField(false);
        this.soundFlagField = new BooleanField(false);
        this.findMyPhoneSoundField = new FindMyPhoneSoundField();
    }

    public FindMyPhoneRequirement(BooleanField cameraField, BooleanField soundFlagField, FindMyPhoneSoundField findMyPhoneSoundField) {
        this.cameraField = cameraField;
        this.soundFlagField = soundFlagField;
        this.findMyPhoneSoundField = findMyPhoneSoundField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            cameraField,
            soundFlagField,
            findMyPhoneSoundField,
        };
    }

    public BooleanField getCameraField() {
        return cameraField;
    }

    /**
     * Returns the sound flag field under this name.
     */
    public BooleanField getSecondaryField() {
        return soundFlagField;
    }

    public FindMyPhoneSoundField getFindMyPhoneSoundField() {
        return findMyPhoneSoundField;
    }

    @Override
    public String[] getRequiredPermissions() {
        // The camera permission is named only while the camera flag is on. The sound flag and sound
        // fields never change the permission set.
        if (cameraField.getValue().value) {
            return new String[]{android.Manifest.permission.CAMERA};
        }
        // With the flag off, the inherited permission set is returned unchanged.
        return super.getRequiredPermissions();
    }
}
