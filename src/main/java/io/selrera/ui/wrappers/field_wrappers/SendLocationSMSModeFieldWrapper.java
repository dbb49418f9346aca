/*
 * Offers the three LOCATION_SMS_MODE constants as list options, each labelled with a localized
 * string. The label Function reaches the string resources through the application held by the
 * Android singleton, so the text comes from the resources loaded when the labels are built.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.SendLocationSMSModeField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class SendLocationSMSModeFieldWrapper extends EnumListFieldWrapper<SendLocationSMSModeField, SendLocationSMSModeField.LOCATION_SMS_MODE> {

    public SendLocationSMSModeFieldWrapper(SendLocationSMSModeField field, String name, Notice notice) {
        super(field, name, notice, createOptions(SendLocationSMSModeField.LOCATION_SMS_MODE.class, new Function<SendLocationSMSModeField.LOCATION_SMS_MODE, String>() {
            @Override
            public String apply(SendLocationSMSModeField.LOCATION_SMS_MODE input) {
                // Each case goes through getResources().getString(...); a constant without a case
                // drops to the default and throws.
                switch (input) {
                    case ADDRESS:
                        return Android.getInstance().getApplication().getResources().getString(R.string.field_send_location_sms_mode_address);
                    case LINK:
                        return Android.getInstance().getApplication().getResources().getString(R.string.field_send_location_sms_mode_link);
                    case BOTH:
                        return Android.getInstance().getApplication().getResources().getString(R.string.field_send_location_sms_mode_both);
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
