/*
 * Stores an app name and intent string pair as the selectable value of a settings field, and
 * converts it to and from JSON. The value class defines equality, hashing and a stricter match
 * check. The field constructor hands SelectField an anonymous Converter whose encode and decode
 * cast their arguments and delegate to toJson and fromJson. Encoded data always has the shape
 * {"meta":{"version":1},"field":{"appname":...,"intent":...}}, and decode returns null for any
 * other version number.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;

public class AppIntentField extends SelectField<AppIntentField, AppIntentField.AppIntentValue> {

    public static class AppIntentValue extends Equatable.MatcherBase<AppIntentValue> {
        public String appName;
        public String intent;

        public boolean matchesObject(Object o) {
            // Casts without a type check, so any argument that is not an AppIntentValue throws
            // ClassCastException.
            return matches((AppIntentValue) o);
        }

        public AppIntentValue() {
            this.appName = null;
            this.intent = null;
        }

        public AppIntentValue(String appName, String intent) {
            this.appName = appName;
            this.intent = intent;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            AppIntentValue that = (AppIntentValue) o;

            if (appName != null ? !appName.equals(that.appName) : that.appName != null)
                return false;
            return intent != null ? intent.equals(that.intent) : that.intent == null;
        }

        @Override
        public int hashCode() {
            // Nulls hash as 0, in line with equals treating two nulls as equal; for example,
            // appName null and intent "x" gives 0 * 31 + 120 = 120.
            int result = appName != null ? appName.hashCode() : 0;
            result = 31 * result + (intent != null ? intent.hashCode() : 0);
            return result;
        }

        public boolean matches(AppIntentValue value) {
            // Unlike equals, a value with either field unset matches nothing, not even another
            // empty value, so two new AppIntentValue() instances are equal but do not match.
            if (appName == null || intent == null) {
                return false;
            }
            return appName.equals(value.appName) && intent.equals(value.intent);
        }
    }

    public AppIntentField() {
        this(new SelectFieldValue<AppIntentValue>());
    }

    public AppIntentField(SelectFieldValue<AppIntentValue> value) {
        super(value, new Converter() {
            @Override
            public Object encode(Object o) {
                return toJson((AppIntentValue) o);
            }

            @Override
            public Object decode(Object o) {
                return fromJson((JsonElement) o);
            }

            public JsonElement toJson(AppIntentValue appIntentValue) {
                JsonObject json = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 1);
                json.add("meta", meta);
                JsonObject field = new JsonObject();
                // The keys are spelled "appname" and "intent", and fromJson reads them by the same
                // names, so renaming one side makes stored values unreadable; a null field is
                // written as JSON null.
                field.addProperty("appname", appIntentValue.appName);
                field.addProperty("intent", appIntentValue.intent);
                json.add("field", field);
                return json;
            }

            public AppIntentValue fromJson(JsonElement jsonElement) {
                // A missing meta object or version key throws rather than returning null.
                if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                    AppIntentValue appIntentValue = new AppIntentValue();
                    JsonObject obj =  jsonElement.getAsJsonObject().getAsJsonObject("field");
                    // Read order does not matter: either key being absent throws before a value is
                    // returned. A field encoded as JSON null reads back as null.
                    appIntentValue.intent = obj.get("intent").isJsonNull() ? null : obj.get("intent").getAsString();
                    appIntentValue.appName = obj.get("appname").isJsonNull() ? null : obj.get("appname").getAsString();
                    return appIntentValue;
                } else {
                    return null;
                }
            }
        });
    }

}
