/*
 * Enum list field for picking a Philips Hue target type: light, group or scene. The constructor
 * hands the parent a fixed list that pairs each wrapped enum constant with its label.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

import com.google.common.collect.ImmutableList;

public class PhilipsHueTypeWrapper extends EnumListFieldWrapper<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE> {

    /**
     * The light and scene labels are read from string resources through the application context
     * when the wrapper is built. The group label is fixed text.
     */
    public PhilipsHueTypeWrapper(PhilipsHueTypeField field, String title, Notice notice) {
        super(field, title, notice,
                com.google.common.collect.ImmutableList.of(
                        new Pair2<>(
                                new Equatable.ScalarValue<>(PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT),
                                Android.getInstance().getApplication().getString(R.string.field_lights_light)),
                        new Pair2<>(
                                new Equatable.ScalarValue<>(PhilipsHueTypeField.PHILIPS_HUE_TYPE.GROUP),
                                "Group"),
                        new Pair2<>(
                                new Equatable.ScalarValue<>(PhilipsHueTypeField.PHILIPS_HUE_TYPE.SCENE),
                                Android.getInstance().getApplication().getString(R.string.field_lights_scene))
                )
        );
    }

}
