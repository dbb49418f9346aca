/*
 * Shows the EGG_CLOCK_TIME presets as an enum select whose labels come from string resources. The
 * constructor passes createOptions a function that looks up one resource per constant through the
 * application held by Android.getInstance(), so the labels follow the app's resource localization.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.EggClockTimeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class EggClockTimeFieldWrapper extends EnumSelectFieldWrapper<EggClockTimeField, EggClockTimeField.EGG_CLOCK_TIME> {

    public EggClockTimeFieldWrapper(EggClockTimeField field, String label, Notice utils) {
        super(field, label, utils, createOptions(EggClockTimeField.EGG_CLOCK_TIME.class, new Function<EggClockTimeField.EGG_CLOCK_TIME, String> () {
            @Override
            public String apply(EggClockTimeField.EGG_CLOCK_TIME egg_clock_time) {
                switch (egg_clock_time) {
                    case SOFT_BOILED_EGG:
                        return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_soft_boiled_egg);
                    case MEDIUM_BOILED_EGG:
                        return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_medium_boiled_egg);
                    case HARD_BOILED_EGG:
                        return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_hard_boiled_egg);
                    case POTATOES:
                        return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_potato);
                    case CUSTOM:
                        return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_custom);
                }
                // A constant not listed above has no resource and throws a RuntimeException when
                // its label is requested.
                throw new RuntimeException();
            }
        }));
    }

}
