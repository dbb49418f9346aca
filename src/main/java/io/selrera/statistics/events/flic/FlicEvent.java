/*
 * Builds the JSON form of an analytics event. The abstract Event subclass carries app, session and
 * platform descriptors next to the type and payload it hands to the parent. toJson writes the
 * event's type, its creation time in milliseconds and its uuid, then nests meta, each descriptor
 * and the payload under keys of their own. AppInfo and SessionInfo each render themselves as small
 * Gson objects for toJson to embed, and subclasses choose the type and the JsonSource payload
 * through the constructor.
 */
package io.selrera.statistics.events.flic;

import com.google.gson.JsonObject;

import io.selrera.statistics.events.DeviceInfo;
import io.selrera.statistics.events.Event;

public abstract class FlicEvent extends Event {

	public static class AppInfo {
		public final String appVersion;

		public AppInfo(String appVersion) {
			this.appVersion = appVersion;
		}

		public JsonObject toJson() {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("app_version",appVersion);
			return jsonObject;
		}
	}

	public static class SessionInfo {
		public final String userUuid;
		public final String loginSession;
		public final String appSession;

		/**
		 * Anonymous form: both user fields stay null, so toJson writes only app_session.
		 */
		public SessionInfo(String appSession) {
			this.userUuid = null;
			this.appSession = appSession;
			this.loginSession = null;
		}

		public SessionInfo(String userUuid, String appSession, String loginSession) {
			this.userUuid = userUuid;
			this.appSession = appSession;
			this.loginSession = loginSession;
		}

		public JsonObject toJson() {
			JsonObject jsonObject = new JsonObject();
			// The user fields are written only as a pair. If either one is null, both are left
			// out, so a user uuid without a login session yields just app_session.
			if (userUuid != null && loginSession != null) {
				jsonObject.addProperty("user_uuid",userUuid);
				jsonObject.addProperty("login_session",loginSession);
			}
			jsonObject.addProperty("app_session",appSession);
			return jsonObject;
		}
	}

	public final AppInfo app;
	public final SessionInfo session;
	public final DeviceInfo platform;

	public FlicEvent(Type type, DeviceInfo platform,AppInfo appInfo,SessionInfo sessionInfo, JsonSource payload) {
		super(type, payload);
		app = appInfo;
		session = sessionInfo;
		this.platform = platform;
	}

	@Override
	public JsonObject toJson() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("event_type", type.toString());
		jsonObject.addProperty("created_at", timestamp.getMillis());
		jsonObject.addProperty("uuid", uuid);

		JsonObject meta = new JsonObject();
		// Fixed schema number stamped into every event's meta block.
		meta.addProperty("version",5);

		jsonObject.add("meta",meta);
		// platform, app, session and payload must all be non-null here, since each one's toJson is
		// called directly.
		jsonObject.add("platform", platform.toJson());
		jsonObject.add("app", app.toJson());
		jsonObject.add("session", session.toJson());
		jsonObject.add("data", payload.toJson());

		return jsonObject;
	}
}
