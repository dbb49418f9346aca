/*
 * Keeps an observable list of name and number pairs, checks that it is non-empty, and writes it to
 * or reads it from a JSON envelope made of meta.version plus field.phone_numbers, each entry an
 * object with name and number. Reading reports failures as a list of exceptions instead of
 * throwing. Listeners are notified only after a complete, successful read.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumbersField
        extends ObservableValue<PhoneNumbersField, PhoneNumbersField.PhoneNumbersValue> {

    public static class PhoneNumbersValue implements Equatable<PhoneNumbersValue> {
        /**
         * In each pair the name comes first and the number second, matching the name and number
         * members in JSON.
         */
        public List<Pair2<String, String>> phoneNumbers;

        public PhoneNumbersValue() {
            phoneNumbers = new ArrayList<>();
        }

        public PhoneNumbersValue(List<Pair2<String, String>> phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhoneNumbersValue that = (PhoneNumbersValue) o;

            return phoneNumbers != null ?
                    phoneNumbers.equals(that.phoneNumbers) : that.phoneNumbers == null;

        }

        @Override
        public int hashCode() {
            return phoneNumbers != null ? phoneNumbers.hashCode() : 0;
        }
    }

    public PhoneNumbersField(PhoneNumbersValue value) {
        super(value);
    }

    public PhoneNumbersField() {
        super(new PhoneNumbersValue());
    }

    @Override
    public boolean isValid() {
        // Valid means at least one pair is stored; the numbers themselves are not checked here.
        return !getValue().phoneNumbers.isEmpty();
    }

    public JsonObject toJson() {
        JsonObject meta = new JsonObject();
        int version = 1;
        meta.addProperty("version", version);

        JsonObject field = new JsonObject();
        JsonArray phoneNumbers = new JsonArray();
        for (Pair2<String, String> pair : getValue().phoneNumbers) {
            JsonObject jsonPair = new JsonObject();
            jsonPair.add("name", new JsonPrimitive(pair.getFirst()));
            jsonPair.add("number", new JsonPrimitive(pair.getSecond()));
            phoneNumbers.add(jsonPair);
        }
        field.add("phone_numbers", phoneNumbers);

        JsonObject json = new JsonObject();
        json.add("meta", meta);
        json.add("field", field);
        return json;
    }

    public List<Exception> fromJson(JsonElement json) {
        List<Exception> errors = new ArrayList<>();
        try {
            // Any failure, including a version other than 1, a missing member or a non-object
            // entry, is caught below and returned in the list, leaving the stored pairs and
            // listeners untouched.
            int version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
            if (version != 1) throw new IllegalArgumentException("Unsupported version");
            JsonArray phoneNumbers = json.getAsJsonObject().getAsJsonObject("field").getAsJsonArray("phone_numbers");
            // Pairs are collected first and replace the old ones only once every pair has been
            // read.
            List<Pair2<String, String>> parsed = new ArrayList<>();
            for (JsonElement e : phoneNumbers) {
                JsonObject jsonPair = e.getAsJsonObject();
                String name = jsonPair.get("name").getAsString();
                String number = jsonPair.get("number").getAsString();
                parsed.add(new Pair2<>(name, number));
            }
            // Listeners are told only after the new list is in place, so they see the parsed
            // pairs.
            getValue().phoneNumbers = parsed;
            notifyUpdated();
        } catch (Exception e) {
            errors.add(e);
        }
        // An empty list means the read succeeded.
        return errors;
    }

    public boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) return false;
        // The whole string must be a plus sign followed by one or more digits: +123 passes, while
        // 0123, a lone + and +12 34 fail.
        String pattern = "[+][0-9]+";
        Matcher matcher = Pattern.compile(pattern).matcher(phoneNumber);
        return matcher.matches();
    }
}
