/*
 * Turns an ordered collection of actions into a JSON array, handing each element to ActionJson,
 * and rebuilds a collection from such an array.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.selrera.core.java.services.Manager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionListJson {
	private static final Logger logger = LoggerFactory.getLogger(Executor.class);

	public static JsonElement serializeActions(Manager.ServiceCollection actions) {
		JsonArray res = new JsonArray();

		for (Manager.Entity<?, ?> action : actions.getServices()) {
			res.add(ActionJson.serializeAction(action));
		}

		return res;
	}

	public static Manager.ServiceCollection deserializeActions(JsonElement jsonElement) {
		ImmutableList.Builder<Manager.Entity<?, ?>> actions = new ImmutableList.Builder<>();
		// An element that fails, for example with an unsupported version, is logged and skipped,
		// so the result can be shorter than the array while the rest keep their order.
		for (JsonElement e : jsonElement.getAsJsonArray()) {
			try {
				actions.add(ActionJson.deserializeAction(e));
			} catch (Exception e1) {
				logger.info("", e1);
			}
		}
		return new Manager.ServiceCollection(actions.build());
	}
}
