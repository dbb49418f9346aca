/*
 * Holds a device name and address pair as the value of a selectable settings field and serialises
 * it to JSON under a version-1 meta header. DeviceValue provides equality, hashing and a match
 * check that rejects incomplete values. The anonymous Converter passed to SelectField casts its
 * input and delegates to toJson or fromJson. Decoding a version other than 1 yields null.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;

public class DeviceField extends SelectField<DeviceField, DeviceField.DeviceValue> {

    public static class DeviceValue extends Equatable.MatcherBase<DeviceValue> {
        public String name;
        public String address;

        public boolean matchesObject(Object o) {
            // Throws ClassCastException if o is not a DeviceValue.
            return matches((DeviceValue) o);
        }

        public DeviceValue() {
            this(null, null);
        }

        public DeviceValue(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            DeviceValue that = (DeviceValue) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return address != null ? address.equals(that.address) : that.address == null;
        }

        @Override
        public int hashCode() {
            // Example: name "a" and address null gives 97 * 31 + 0 = 3007.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (address != null ? address.hashCode() : 0);
            return result;
        }

        public boolean matches(DeviceValue value) {
            // An empty or half-filled value never matches, not even itself, whereas equals treats
            // two all-null values as equal; once both fields are set, value must be non-null.
            if (name == null || address == null) {
                return false;
            }

            return name.equals(value.name) && address.equals(value.address);
        }
    }

    public DeviceField() {
        // Wraps an explicit DeviceValue whose name and address are both null.
        this(new SelectFieldValue<>(new DeviceValue()));
    }

    public DeviceField(SelectFieldValue<DeviceValue> value) {
        super(value, new Converter() {
            @Override
            public Object encode(Object o) {
                return toJson((DeviceValue) o);
            }

            @Override
            public Object decode(Object o) {
                return fromJson((JsonElement) o);
            }

            public JsonElement toJson(DeviceValue deviceValue) {
                JsonObject json = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 1);
                json.add("meta", meta);
                JsonObject field = new JsonObject();
                // Null fields are written as JSON null, and the "name" and "address" keys here
                // must match those read in fromJson.
                field.addProperty("name", deviceValue.name);
                field.addProperty("address", deviceValue.address);
                json.add("field", field);
                return json;
            }

            public DeviceValue fromJson(JsonElement jsonElement) {
                // Throws if meta or its version key is absent; only an explicit version other than
                // 1 gives null.
                if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                    DeviceValue deviceValue = new DeviceValue();
                    JsonObject obj = jsonElement.getAsJsonObject().getAsJsonObject("field");
                    // Both keys must be present. A field that toJson wrote as JSON null reads
                    // back as null.
                    deviceValue.name = obj.get("name").isJsonNull() ? null : obj.get("name").getAsString();
                    deviceValue.address = obj.get("address").isJsonNull() ? null : obj.get("address").getAsString();
                    return deviceValue;
                } else {
                    return null;
                }
            }
        });
    }
}
