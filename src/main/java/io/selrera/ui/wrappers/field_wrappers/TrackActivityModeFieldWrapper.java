/*
 * Presents the TrackActivityModeField.MODE constants as a list of options whose labels are read
 * from string resources, so they follow the app's resource configuration.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class TrackActivityModeFieldWrapper extends EnumListFieldWrapper<TrackActivityModeField, TrackActivityModeField.MODE> {
    public TrackActivityModeFieldWrapper(TrackActivityModeField field, String label, Notice notice) {
        super(field, label, notice,
                createOptions(TrackActivityModeField.MODE.class, new Function<TrackActivityModeField.MODE, String>() {
                    @Override
                    public String apply(TrackActivityModeField.MODE mode) {
                        switch (mode) {
                            case RUN:
                                return Android.getInstance().getApplication().getResources().getString(R.string.action_jawbone_mode_run);
                            case WALK:
                                return Android.getInstance().getApplication().getResources().getString(R.string.action_jawbone_mode_walk);
                            case CYCLE:
                                return Android.getInstance().getApplication().getResources().getString(R.string.action_jawbone_mode_cycle);
                            case OTHER:
                                return Android.getInstance().getApplication().getResources().getString(R.string.action_jawbone_mode_other);
                        }
                        // A mode with no case above ends here with a RuntimeException, so each new
                        // mode needs its own case and string resource.
                        throw new RuntimeException();
                    }
                })
        );
    }
}
