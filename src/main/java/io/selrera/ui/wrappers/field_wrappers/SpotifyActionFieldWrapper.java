/*
 * Builds an enum list field for SpotifyActionField, mapping TRACK to "Track", RANDOM to "Random"
 * and SAVE to "Save Song".
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SpotifyActionField;
import io.selrera.ui.utils.Notice;

public class SpotifyActionFieldWrapper extends EnumListFieldWrapper<SpotifyActionField, SpotifyActionField.SpotifyAction> {

    public SpotifyActionFieldWrapper(SpotifyActionField field, String caption, Notice notice) {
        super(field, caption, notice, EnumListFieldWrapper.createOptions(SpotifyActionField.SpotifyAction.class, new Function<SpotifyActionField.SpotifyAction, String>() {
            @Override public String apply(SpotifyActionField.SpotifyAction action) {
                return describe(action);
            }

            // The label for SAVE differs from its constant name; any unlisted constant throws
            // RuntimeException, so new actions must be added here.
            public String describe(SpotifyActionField.SpotifyAction action) {
                switch (action) {
                    case TRACK:
                        return "Track";
                    case RANDOM:
                        return "Random";
                    case SAVE:
                        return "Save Song";
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
