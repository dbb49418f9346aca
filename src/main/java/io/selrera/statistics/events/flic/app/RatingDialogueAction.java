/*
 * Describes an answer given in a rating dialogue: Data holds a Choice and serializes it as a
 * choice string.
 */
package io.selrera.statistics.events.flic.app;

import com.google.gson.JsonObject;

import io.selrera.statistics.events.Event;
import io.selrera.statistics.events.flic.FlicEvent;

public class RatingDialogueAction extends FlicEvent {

	/**
	 * Passes null for every parent argument, so type, descriptors and payload all start unset.
	 */
	protected RatingDialogueAction() {
		super(null,null,null,null,null);
	}

	public static class Data implements Event.JsonSource{

		public enum Choice {
			CLOSE,
			LIKED_RATING_YES,
			LIKED_RATING_NO,
			NEEDS_IMPROVEMENT_FEEDBACK_YES,
			NEEDS_IMPROVEMENT_FEEDBACK_NO
		}

		public Choice choice;

		@Override
		public JsonObject toJson() {
			JsonObject jsonObject = new JsonObject();
			// String.valueOf writes the text "null" when no choice has been set, rather than
			// omitting the property.
			jsonObject.addProperty("choice",String.valueOf(choice));
			return jsonObject;
		}
	}
}
