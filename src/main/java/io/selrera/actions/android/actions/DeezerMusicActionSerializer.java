/*
 * Converts music navigation settings to and from JSON and builds DeezerMusicAction instances. Two
 * keys are written: the navigation choice and the launch flag. Reading tolerates records without
 * the launch flag. The data side is Void, written as JSON null and read as null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.MusicNavigateAction;

public class DeezerMusicActionSerializer extends ActionSerializerAdapter<MusicNavigateAction, Void> {

	@Override
	public JsonElement serializeSettings(MusicNavigateAction service) {
		JsonObject r = new JsonObject();
		r.add("music_navigate_field", service.getMusicNavigate().toJson());
		r.add("launch_application_field", service.getFlagValue().toJson());

		return r;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public MusicNavigateAction deserializeSettings(JsonElement json) {
		MusicNavigateAction r = new MusicNavigateAction();
		r.getMusicNavigate().fromJson(json.getAsJsonObject().get("music_navigate_field"));
		// The launch key is optional on read. When it is absent, the flag keeps whatever default a
		// new MusicNavigateAction gives it.
		if (json.getAsJsonObject().has("launch_application_field")) {
			r.getFlagValue().fromJson(json.getAsJsonObject().get("launch_application_field"));
		}
		return r;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return DeezerMusicAction.Type.DEEZER;
	}

	@Override
	public Manager.Entity<MusicNavigateAction, Void> construct(String uuid, MusicNavigateAction service, Manager.Duration duration, Void data) {
		return new DeezerMusicAction(uuid, service, duration, data);
	}

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}

}
