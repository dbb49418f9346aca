/*
 * Represents a receiver choice by app name, package name and receiver name, the value of a
 * selectable settings field, and moves it to and from JSON. The constructor passes SelectField an
 * anonymous Converter whose encode takes a ReceiverValue and whose decode takes a JsonElement.
 * ReceiverValue defines equality and hashing over all three strings, plus a match check that
 * demands all three be set. The JSON always carries meta version 1, and decode gives null for any
 * other version.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;

public class ReceiverField extends SelectField<ReceiverField, ReceiverField.ReceiverValue> {

    public ReceiverField() {
        this(new SelectFieldValue<ReceiverValue>());
    }

    public ReceiverField(SelectFieldValue<ReceiverValue> value) {
        super(value, new Converter() {
            @Override
            public Object encode(Object o) {
                // A non-ReceiverValue argument throws ClassCastException.
                return toJson((ReceiverValue) o);
            }

            @Override
            public Object decode(Object o) {
                return fromJson((JsonElement) o);
            }

            public JsonElement toJson(ReceiverValue receiverValue) {
                JsonObject json = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 1);
                json.add("meta", meta);
                JsonObject field = new JsonObject();
                // The key order here differs from the constructor's argument order (appName,
                // packageName, receiverName); keys are read by name, so their order in the object
                // does not matter, but each key must match fromJson.
                field.addProperty("app_name", receiverValue.appName);
                field.addProperty("receiver_name", receiverValue.receiverName);
                field.addProperty("package_name", receiverValue.packageName);
                json.add("field", field);
                return json;
            }

            public ReceiverValue fromJson(JsonElement jsonElement) {
                // Throws when meta, version or field is absent; only a different version number
                // produces null.
                if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                    ReceiverValue receiverValue = new ReceiverValue();
                    JsonObject obj = jsonElement.getAsJsonObject().getAsJsonObject("field");
                    // All three keys must be present. A field encoded as JSON null reads back as
                    // null.
                    receiverValue.appName = obj.get("app_name").isJsonNull() ? null : obj.get("app_name").getAsString();
                    receiverValue.receiverName = obj.get("receiver_name").isJsonNull() ? null : obj.get("receiver_name").getAsString();
                    receiverValue.packageName = obj.get("package_name").isJsonNull() ? null : obj.get("package_name").getAsString();
                    return receiverValue;
                } else {
                    return null;
                }
            }
        });
    }

    public static class ReceiverValue extends Equatable.MatcherBase<ReceiverValue> {
        public String appName;
        public String packageName;
        public String receiverName;

        public boolean matchesObject(Object o) {
            return matches((ReceiverValue) o);
        }

        public ReceiverValue() {
            // All three parts start null, so a default value fails matches until each is set.
            this(null, null, null);
        }

        /**
         * Argument order is appName, packageName, receiverName; swapping the last two still
         * compiles, since all three are strings.
         */
        public ReceiverValue(String appName, String packageName, String receiverName) {
            this.appName = appName;
            this.packageName = packageName;
            this.receiverName = receiverName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            ReceiverValue that = (ReceiverValue) o;

            if (appName != null ? !appName.equals(that.appName) : that.appName != null)
                return false;
            if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
                return false;
            return receiverName != null ? receiverName.equals(that.receiverName) : that.receiverName == null;
        }

        @Override
        public int hashCode() {
            // Example: all three parts equal to "a" gives ((97 * 31 + 97) * 31) + 97 = 96321.
            int result = appName != null ? appName.hashCode() : 0;
            result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
            result = 31 * result + (receiverName != null ? receiverName.hashCode() : 0);
            return result;
        }

        public boolean matches(ReceiverValue value) {
            // One unset part is enough to match nothing; once all are set, value must be non-null
            // and every part must be equal.
            if (appName == null || packageName == null || receiverName == null) {
                return false;
            }

            return appName.equals(value.appName) && packageName.equals(value.packageName) && receiverName.equals(value.receiverName);
        }
    }
}
