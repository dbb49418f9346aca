/*
 * Holds an observable color setting made of hue, saturation, brightness, a kelvin value and a
 * white flag, and converts it to and from versioned JSON. toJson always writes version 2 with all
 * five values under field. fromJson updates the current ColorState in place rather than replacing
 * it, then calls notifyUpdated so observers see the change. Errors during reading are caught and
 * returned in a list instead of thrown, and every state counts as valid.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

import java.util.ArrayList;
import java.util.List;

public class ColorField extends ObservableValue<ColorField, ColorField.ColorState> {
    public static class ColorState implements Equatable<ColorState> {
        public float hue;
        public float saturation;
        public float brightness;
        public float kelvin;
        public boolean white;

        public ColorState(float hue, float saturation, float brightness, float kelvin, boolean white) {
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
            this.kelvin = kelvin;
            this.white = white;
        }

        /**
         * Default state used by the no-argument field constructor.
         */
        public ColorState() {
            this.hue = 0.33f;
            this.saturation = 0.8f;
            this.brightness = 0.9f;
            this.kelvin = 0.75f;
            this.white = false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ColorState that = (ColorState) o;

            if (Float.compare(that.hue, hue) != 0) return false;
            if (Float.compare(that.saturation, saturation) != 0) return false;
            if (Float.compare(that.brightness, brightness) != 0) return false;
            if (Float.compare(that.kelvin, kelvin) != 0) return false;
            return white == that.white;

        }

        @Override
        public int hashCode() {
            // Bit patterns are hashed to agree with the Float.compare checks in equals; -0.0f
            // compares equal to +0.0f in this test and hashes to 0, which is allowed because
            // equals then treats the two as different anyway.
            int result = (hue != +0.0f ? Float.floatToIntBits(hue) : 0);
            result = 31 * result + (saturation != +0.0f ? Float.floatToIntBits(saturation) : 0);
            result = 31 * result + (brightness != +0.0f ? Float.floatToIntBits(brightness) : 0);
            result = 31 * result + (kelvin != +0.0f ? Float.floatToIntBits(kelvin) : 0);
            result = 31 * result + (white ? 1 : 0);
            return result;
        }
    }

    public ColorField() {
        super(new ColorState());
    }

    public ColorField(ColorState value) {
        super(value);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();

        JsonObject meta = new JsonObject();
        meta.addProperty("version", 2);
        root.add("meta", meta);

        JsonObject field = new JsonObject();
        field.addProperty("hue", getValue().hue);
        field.addProperty("saturation", getValue().saturation);
        field.addProperty("brightness", getValue().brightness);
        field.addProperty("kelvin", getValue().kelvin);
        field.addProperty("white", getValue().white);
        root.add("field", field);

        return root;
    }

    public List<Exception> fromJson(JsonElement element) {
        List<Exception> list = new ArrayList<>();
        try {
            int version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
            if (version == 1) {
                // Version 1 stored hue as 0..65535 and saturation as 0..254; rescale in place
                JsonObject field = element.getAsJsonObject().getAsJsonObject("field");
                int hue = field.get("hue").getAsInt();
                int saturation = field.get("saturation").getAsInt();
                // Example: a stored hue of 32768 becomes 32768 / 65535 * 360, about 180.0, and a
                // saturation of 127 becomes 127 / 254 = 0.5.
                float actualHue = ((float) hue) / ((float) 0xffff);
                actualHue *= 360;
                float actualSaturation = saturation / 254f;
                // The rescaled numbers overwrite the entries in the caller's JSON object, so the
                // shared read below handles both versions; the input element is left changed.
                field.addProperty("hue", actualHue);
                field.addProperty("saturation", actualSaturation);
            }
            // This check follows the version 1 branch, but any value other than 1 or 2 still
            // throws before the state is touched.
            if (version != 1 && version != 2) {
                throw new IllegalArgumentException("Unsupported version");
            }
            JsonObject field = element.getAsJsonObject().getAsJsonObject("field");
            getValue().hue = field.get("hue").getAsFloat();
            getValue().saturation = field.get("saturation").getAsFloat();
            // Version 1 carries no brightness, kelvin or white, so those keep their current
            // values.
            if (version == 2) {
                getValue().brightness = field.get("brightness").getAsFloat();
                getValue().kelvin = field.get("kelvin").getAsFloat();
                getValue().white = field.get("white").getAsBoolean();
            }
            // Reached only when every read succeeded; if a later get fails, fields already
            // assigned stay changed and observers are not notified.
            notifyUpdated();
        } catch (Exception e) {
            // Any failure, such as a missing key or a wrong type, is handed back to the caller
            // rather than propagated.
            list.add(e);
        }
        return list;
    }
}
