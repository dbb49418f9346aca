/*
 * Presents the Spotify Web Connect device type as a list of enum choices, with labels supplied by
 * the function passed to createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SpotifyWebConnectDeviceTypeField;
import io.selrera.ui.utils.Notice;

public class SpotifyWebConnectDeviceTypeFieldWrapper extends EnumListFieldWrapper<SpotifyWebConnectDeviceTypeField, SpotifyWebConnectDeviceTypeField.DEVICE_TYPE> {
    public SpotifyWebConnectDeviceTypeFieldWrapper(SpotifyWebConnectDeviceTypeField field, String name, Notice notice) {
        super(field, name, notice, createOptions(SpotifyWebConnectDeviceTypeField.DEVICE_TYPE.class, new Function<SpotifyWebConnectDeviceTypeField.DEVICE_TYPE, String>() {
            @Override
            public String apply(SpotifyWebConnectDeviceTypeField.DEVICE_TYPE input) {
                switch (input) {
                    case CHOOSE:
                        return "Choose";
                    // CURRENT is shown as "Active" rather than by its constant name; a constant
                    // without a case makes apply throw at the default branch.
                    case CURRENT:
                        return "Active";
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
