/*
 * Builds an enum list field for SonosActionField, labelling NAVIGATE as "Navigate" and SPOTIFY as
 * "Spotify".
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.ui.utils.Notice;

public class SonosActionFieldWrapper extends EnumListFieldWrapper<SonosActionField, SonosActionField.SONOS_ACTION> {

    public SonosActionFieldWrapper(SonosActionField field, String caption, Notice notice) {
        super(field, caption, notice, EnumListFieldWrapper.createOptions(SonosActionField.SONOS_ACTION.class, new Function<SonosActionField.SONOS_ACTION, String>() {
            @Override public String apply(SonosActionField.SONOS_ACTION sonosAction) {
                return describe(sonosAction);
            }

            // Any SONOS_ACTION constant without a case throws RuntimeException, so new constants
            // need a label here before the wrapper is built.
            public String describe(SonosActionField.SONOS_ACTION sonos_action) {
                switch (sonos_action) {
                    case NAVIGATE:  return "Navigate";
                    case SPOTIFY: return "Spotify";
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
