/*
 * Defines the event recorded when an action runs. The constructor fixes the type to
 * ACTION_EXECUTED and passes the descriptors on to FlicEvent. ActionData supplies the payload,
 * which the parent's toJson places under data as a single type property.
 */
package io.selrera.statistics.events.flic.action;

import com.google.gson.JsonObject;

import io.selrera.statistics.events.DeviceInfo;
import io.selrera.statistics.events.Event;
import io.selrera.statistics.events.flic.FlicEvent;

public class ActionExecutedEvent extends FlicEvent {

	public ActionExecutedEvent(DeviceInfo platform, AppInfo appInfo, SessionInfo sessionInfo,ActionData data) {
		super(Type.ACTION_EXECUTED,platform,appInfo,sessionInfo,data);

	}

	public static class ActionData implements Event.JsonSource {

		public final String type;

		public ActionData(String type) {
			this.type = type;
		}

		@Override
		public JsonObject toJson() {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("type",type);
			return jsonObject;
		}
	}

}
