/*
 * Keeps an observable, ordered list of name and address pairs, each stored as a Pair2 with the
 * name first and the address second. toJson writes a version 1 envelope whose field holds an
 * email_addresses array of name/email objects, and fromJson reads that shape back, returning any
 * failure in a list instead of throwing. The field is valid only when the list holds at least one
 * pair.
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

public class EmailAddressesField extends ObservableValue<EmailAddressesField, EmailAddressesField.EmailAddressesFieldValue> {
	public static class EmailAddressesFieldValue implements Equatable<EmailAddressesFieldValue> {
		public List<Pair2<String, String>> emails;
		public EmailAddressesFieldValue() {
			emails = new ArrayList<>();
		}

		public EmailAddressesFieldValue(List<Pair2<String, String>> emails) {
			this.emails = emails;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EmailAddressesFieldValue that = (EmailAddressesFieldValue) o;

			// Order matters: two values holding the same pairs in a different order are unequal,
			// and each pair comparison relies on Pair2's own equals.
			return emails != null ? emails.equals(that.emails) : that.emails == null;

		}

		@Override
		public int hashCode() {
			return emails != null ? emails.hashCode() : 0;
		}
	}

	public EmailAddressesField() {
		super(new EmailAddressesFieldValue());
	}

	public EmailAddressesField(EmailAddressesFieldValue emailAddressesFieldValue) {
		super(emailAddressesFieldValue);
	}

	@Override
	public boolean isValid() {
		// Precondition: emails is non-null; the list-taking constructor stores the list it is
		// given as is.
		return !getValue().emails.isEmpty();
	}

	public JsonObject toJson() {
		JsonObject result = new JsonObject();

		// set meta
		JsonObject meta = new JsonObject();
		meta.addProperty("version", 1);
		result.add("meta", meta);

		// set field
		JsonObject field = new JsonObject();
		com.google.gson.JsonArray emails = new com.google.gson.JsonArray();
		for (Pair2<String, String> email : getValue().emails) {
			JsonObject jsonObject = new JsonObject();
			// JsonPrimitive rejects null, so every name and address must be non-null before
			// serializing.
			jsonObject.add("name", new JsonPrimitive(email.getFirst()));
			jsonObject.add("email", new JsonPrimitive(email.getSecond()));
			emails.add(jsonObject);
		}
		field.add("email_addresses", emails);
		result.add("field", field);

		return result;
	}

	public List<Exception> fromJson(JsonElement jsonElement) {
		List<Exception> errors = new ArrayList<>();
		try {
			JsonObject meta = jsonElement.getAsJsonObject().getAsJsonObject("meta");
			int version = meta.get("version").getAsInt();
			switch (version) {
				case 1:
					JsonObject field = jsonElement.getAsJsonObject().getAsJsonObject("field");
					JsonArray emailArray = field.getAsJsonArray("email_addresses");
					// Entries are collected first and replace the old ones only once every entry
					// has been read.
					List<Pair2<String, String>> parsed = new ArrayList<>();
					for (JsonElement e : emailArray) {
						// Each entry needs both keys holding strings; a missing key yields null
						// from get, and the resulting exception lands in the returned list.
						String name = e.getAsJsonObject().get("name").getAsString();
						String email = e.getAsJsonObject().get("email").getAsString();
						parsed.add(new Pair2<>(name, email));
					}
					getValue().emails = parsed;
					notifyUpdated();
					break;
				default:
					throw new IllegalArgumentException("Unsupported version");
			}
		} catch (Exception e) {
			errors.add(e);
		}

		return errors;
	}
}
