/*
 * An enum select field over RUNNING, WALKING and BIKING. Its single constructor is protected and
 * passes only the enum class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class GoogleFitActivityField extends EnumSelectField<GoogleFitActivityField, GoogleFitActivityField.Activity> {

    protected GoogleFitActivityField() {
        super(Activity.class);
    }

    public enum Activity {
        RUNNING, WALKING, BIKING
    }
}
