/*
 * An action entity holding music navigation settings and no data, and reporting the DEEZER type
 * through getActionType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.MusicNavigateAction;

import java.util.concurrent.Future;

public class DeezerMusicAction extends BaseAction<MusicNavigateAction, Void> {
	private Future<?> seeker = null;

	public DeezerMusicAction(String uuid, MusicNavigateAction service, Manager.Duration duration, Void data) {
		super(uuid, service, duration, data);
	}

	@Override
	public Kind getType() {
		return getActionType();
	}

	public Type getActionType() {
		return Type.DEEZER;
	}

	public static enum Type implements Manager.Entity.Kind {
		DEEZER
	}
}
