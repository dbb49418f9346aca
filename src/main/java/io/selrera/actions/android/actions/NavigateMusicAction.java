/*
 * Defines the music control action, a BaseAction configured by a MusicNavigateRequirement and
 * carrying no data; its kind is the single NAVIGATE_MUSIC constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.MusicNavigateRequirement;

public class NavigateMusicAction extends BaseAction<MusicNavigateRequirement, Void> {
	public enum Type implements Manager.Entity.Kind {
		NAVIGATE_MUSIC;
	}

	public NavigateMusicAction(String id, MusicNavigateRequirement settings, Manager.Duration actionDelay, Void data) {
		super(id, settings, actionDelay, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getNavigateMusicType();
	}

	/**
	 * Typed variant of getType that returns the enum constant.
	 */
	public Type getNavigateMusicType() {
		return Type.NAVIGATE_MUSIC;
	}
}
