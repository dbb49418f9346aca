/*
 * A single-choice select field whose value is an app identity made of a package name and an app
 * name. The anonymous Converter maps that value to a versioned JSON shape and back. Encode always
 * writes version 1, and decode reads only version 1. AppInfoData supplies the equality used for
 * values and the matches test used for comparisons.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class AppInfoField extends SelectField<AppInfoField, AppInfoField.AppInfoData> {

    public AppInfoField() {
        this(new SelectFieldValue<AppInfoData>());
    }

    public AppInfoField(SelectFieldValue<AppInfoData> value) {
        // The converter's two directions must agree on the key names. The app name is stored under
        // "appname", all lowercase, while the package name is stored under "packageName".
        super(value, new Converter<JsonElement, AppInfoData>() {
            @Override
            public JsonElement encode(AppInfoData o) {
                JsonObject root = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 1);
                root.add("meta", meta);

                JsonObject field = new JsonObject();
                // Gson writes a null String as JSON null. For example, new
                // AppInfoData("com.example.app", null) encodes to
                // {"meta":{"version":1},"field":{"appname":null,"packageName":"com.example.app"}}.
                field.addProperty("appname", o.appName);
                field.addProperty("packageName", o.packageName);
                root.add("field", field);

                return root;
            }

            @Override
            public AppInfoData decode(JsonElement jsonElement) {
                // The version check comes before the body is read. If "meta" or "version" is
                // absent, the chained calls throw instead of returning a value.
                int version = jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
                if (version == 1) {
                    AppInfoData ret = new AppInfoData();
                    JsonObject field = jsonElement.getAsJsonObject().getAsJsonObject("field");
                    // A JSON null is mapped back to a Java null, so a value written by encode with
                    // a null part decodes to an equal value. A missing key, however, makes get
                    // return null and the chained call throws.
                    ret.appName = field.get("appname").isJsonNull() ? null : field.get("appname").getAsString();
                    ret.packageName = field.get("packageName").isJsonNull() ? null : field.get("packageName").getAsString();
                    return ret;
                }
                // Any version other than 1 decodes to null rather than throwing, so callers must
                // be ready for a null value.
                return null;
            }
        });
    }

    /**
     * The identity value held by the field. Both parts are public and mutable, and both may be
     * null; the no-argument constructor leaves both parts null.
     */
    public static class AppInfoData extends MatcherBase<AppInfoData> {

        public String packageName, appName;

        public AppInfoData() {
            this(null, null);
        }

        public AppInfoData(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Equality also requires the superclass equality to hold before the two parts are
            // compared null-safely.
            if (!super.equals(o)) return false;

            AppInfoData that = (AppInfoData) o;

            if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
                return false;
            return !(appName != null ? !appName.equals(that.appName) : that.appName != null);

        }

        @Override
        public int hashCode() {
            int result = packageName != null ? packageName.hashCode() : 0;
            result = 31 * result + (appName != null ? appName.hashCode() : 0);
            return result;
        }

        @Override
        public boolean matches(AppInfoData appInfo) {
            // The match is stricter than equals: this value needs both parts non-null, so a blank
            // AppInfoData matches nothing, even another blank one. The argument's parts must be
            // exactly equal to this value's parts.
            return packageName != null && appName != null && packageName.equals(appInfo.packageName) && appName.equals(appInfo.appName);
        }
    }
}
