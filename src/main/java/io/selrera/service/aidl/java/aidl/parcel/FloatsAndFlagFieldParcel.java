/*
 * Sends a ColorField through a Parcel as four floats followed by one flag byte. writeField writes
 * hue, saturation, brightness, kelvin and then the white flag. The CREATOR's readFloatsAndFlag
 * reads those five values in the same sequence and rebuilds a ColorState, a ColorField and a new
 * parcel wrapper, so both sides must change together.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.ColorField.ColorState;

public class FloatsAndFlagFieldParcel extends FieldParcel<ColorField, ColorState> {

    public static final FieldCreator<ColorField, ColorState> CREATOR = new FieldCreator<ColorField, ColorState>() {

        @Override
        public FloatsAndFlagFieldParcel[] newArray(int size) {
            return new FloatsAndFlagFieldParcel[size];
        }

        @Override
        protected FieldParcel<ColorField, ColorState> parseField(Parcel in) {
            return readFloatsAndFlag(in);
        }

        protected FloatsAndFlagFieldParcel readFloatsAndFlag(Parcel in) {
            float hue = in.readFloat();
            float saturation = in.readFloat();
            float brightness = in.readFloat();
            float kelvin = in.readFloat();
            // Only a byte of exactly 1 yields true; writeField writes 1 or 0, so the flag survives
            // a round trip.
            boolean white = in.readByte() == 1;
            ColorState colorState = new ColorState(hue, saturation, brightness, kelvin, white);
            ColorField colorField = new ColorField(colorState);
            return new FloatsAndFlagFieldParcel(colorField);
        }

    };

    public FloatsAndFlagFieldParcel(ColorField field) {
        super(field);
    }

    @Override
    protected void writeField(ColorField field, Parcel out, int flags) {
        out.writeFloat(field.getValue().hue);
        out.writeFloat(field.getValue().saturation);
        out.writeFloat(field.getValue().brightness);
        out.writeFloat(field.getValue().kelvin);
        // Writing the flag after the floats matches the reader, which takes the byte only after
        // kelvin.
        out.writeByte((byte) (field.getValue().white ? 1 : 0));
    }
}
