/*
 * Has no configurable fields and returns an empty children array, yet declares that the action
 * needs the Android audio-recording and external-storage write permissions.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

public class RecordAudioSettings extends CompositeCondition {

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{};
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
