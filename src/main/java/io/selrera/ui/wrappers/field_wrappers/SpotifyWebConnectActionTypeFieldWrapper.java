/*
 * Presents the Spotify Web Connect action type as a list of enum choices, giving each constant a
 * display label through the function passed to createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.ui.utils.Notice;

public class SpotifyWebConnectActionTypeFieldWrapper extends EnumListFieldWrapper<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE> {
    public SpotifyWebConnectActionTypeFieldWrapper(SpotifyWebConnectActionTypeField field, String name, Notice notice) {
        super(field, name, notice, createOptions(SpotifyWebConnectActionTypeField.ACTION_TYPE.class, new Function<SpotifyWebConnectActionTypeField.ACTION_TYPE, String>() {
            @Override
            public String apply(SpotifyWebConnectActionTypeField.ACTION_TYPE input) {
                switch (input) {
                    case CONTROLS:
                        return "Controls";
                    case MEDIA:
                        return "Media";
                    // Only CONTROLS and MEDIA have labels; any other constant makes apply throw,
                    // so a new constant needs a case here.
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
