/*
 * Tracks an observable pair of lists: setting options, each a unit plus a setting key and an
 * option key, and a list of setting keys that the options must cover. SettingKeysValue holds the
 * checks and the list edits. The field delegates validity to it and converts both lists to and
 * from a JSON object with items and setting_keys arrays. Unlike the sibling fields, that object
 * carries no meta version.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;
import java.util.ArrayList;
import java.util.List;

public class SettingKeysField extends ObservableValue<SettingKeysField, SettingKeysField.SettingKeysValue> {
	public static class SettingKeysValue implements Equatable<SettingKeysValue> {
		/**
		 * Both lists are final, so every edit, including the one in fromJson, changes them in
		 * place; the two-argument constructor keeps the lists it receives.
		 */
		public final List<SettingOption> items;
		public final List<String> settingKeys;

		public boolean isValid() {
			// Valid only when there is at least one key, the counts of keys and items are equal,
			// and every key appears as some item's settingKey. E.g. keys [a, b] with two items
			// both keyed a pass the count check but fail because b is never found.
			if (settingKeys == null || settingKeys.size() == 0) return false;

			if (settingKeys.size() != items.size()) return false;

			for (String setting : settingKeys) {
				boolean containsSetting = false;
				for (SettingOption item : items) {
					if (setting.equals(item.settingKey)) {
						containsSetting = true;
						break;
					}
				}

				if (!containsSetting) return false;
			}

			return true;
		}

		public boolean containsSettingKey(String settingKey) {
			if (settingKeys == null || settingKeys.size() == 0) return false;

			for (String key : settingKeys) {
				// A null argument never matches, since equals on a non-null key returns false for
				// null.
				if (key.equals(settingKey)) return true;
			}

			return false;
		}

		public boolean containsItem(SettingOption item) {
			for (SettingOption option : items) {
				if (option.equals(item)) return true;
			}

			return false;
		}

		/**
		 * Removes only the first option equal to item; its index is found during the scan and it
		 * is removed after the scan ends.
		 */
		public boolean removeItem(SettingOption item) {
			boolean foundItem = false;
			int i = 0;
			for (SettingOption option : items) {
				if (option.equals(item)) {
					foundItem = true;
					break;
				}
				i += 1;
			}

			if (foundItem) {
				items.remove(i);
			}

			return foundItem;
		}

		public SettingKeysValue(List<SettingOption> items, List<String> settingKeys) {
			this.items = items;
			this.settingKeys = settingKeys;
		}

		public SettingKeysValue() {
			this.items = new ArrayList<>();
			this.settingKeys = new ArrayList<>();
		}

		public static class SettingOption {
			public String unit;
			public String settingKey;
			public String optionKey;

			public SettingOption(String unit, String settingKey, String optionKey) {
				this.unit = unit;
				this.settingKey = settingKey;
				this.optionKey = optionKey;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				SettingOption that = (SettingOption) o;
				// The unit is compared only when this option's own unit is non-empty. E.g. an
				// option with unit null equals one with unit kg and the same keys, but the reverse
				// call compares units and returns false.
				if (this.unit == null || this.unit.equals("")) {
					return this.settingKey.equals(that.settingKey) && this.optionKey.equals(that.optionKey);
				}

				return this.unit.equals(that.unit) && this.settingKey.equals(that.settingKey) && this.optionKey.equals(that.optionKey);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SettingKeysValue that = (SettingKeysValue) o;

			// Both comparisons are order-sensitive, and items are compared with SettingOption's
			// equals.
			if (!settingKeys.equals(that.settingKeys)) return false;
			return items.equals(that.items);

		}

		/**
		 * Empties both lists in place, keeping the same list objects.
		 */
		public void clear() {
			items.clear();
			settingKeys.clear();
		}
	}

	public SettingKeysField() {
		super(new SettingKeysValue());
	}

	public SettingKeysField(SettingKeysValue settingKeysValue) {
		super(settingKeysValue);
	}

	@Override
	public boolean isValid() {
		return getValue().isValid();
	}

	public JsonElement toJson() {
		com.google.gson.JsonArray items = new JsonArray();
		for (SettingKeysValue.SettingOption option : getValue().items) {
			JsonObject obj = new JsonObject();
			obj.addProperty("unit", option.unit);
			obj.addProperty("setting_key", option.settingKey);
			obj.addProperty("option_key", option.optionKey);
			items.add(obj);
		}

		com.google.gson.JsonArray settings = new JsonArray();
		for (String setting : getValue().settingKeys) {
			settings.add(setting);
		}

		JsonObject result = new JsonObject();
		result.add("items", items);
		result.add("setting_keys", settings);
		return result;
	}

	public List<Exception> fromJson(JsonElement jsonElement) {
		// Parsed entries replace those in the current lists, and observers are notified. Parse
		// errors are thrown rather than collected, so the returned list is always empty.
		JsonArray items = jsonElement.getAsJsonObject().getAsJsonArray("items");
		List<SettingKeysValue.SettingOption> valueItems = getValue().items;
		valueItems.clear();
		for (JsonElement i : items) {
			JsonObject obj = i.getAsJsonObject();
			// unit, setting_key and option_key must all be present. unit may be a JSON null;
			// setting_key and option_key must be non-null, since each is read with getAsString.
			JsonElement unit = obj.get("unit");
			valueItems.add(new SettingKeysValue.SettingOption(unit.isJsonNull() ? null : unit.getAsString(), obj.get("setting_key").getAsString(), obj.get("option_key").getAsString()));
		}

		List<String> valueSettingKeys = getValue().settingKeys;
		valueSettingKeys.clear();
		JsonArray settingKeys = jsonElement.getAsJsonObject().getAsJsonArray("setting_keys");
		for (JsonElement s : settingKeys) {
			valueSettingKeys.add(s.getAsString());
		}
		notifyUpdated();

		return new ArrayList<>();
	}
}
