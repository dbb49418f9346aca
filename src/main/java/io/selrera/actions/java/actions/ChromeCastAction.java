/*
 * Defines the Chromecast action entity: a BaseAction with ChromeCastActionSettings that reports
 * the kind CHROME_CAST.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ChromeCastActionSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeCastAction extends BaseAction<ChromeCastActionSettings, Void> {
	private static final Logger logger = LoggerFactory.getLogger(ChromeCastAction.class);

	/**
	 * Unlike the other actions, this constructor takes no data argument. It passes null to
	 * BaseAction, the only value its Void data type allows.
	 */
	public ChromeCastAction(String id, ChromeCastActionSettings settings, final Manager.Duration duration) {
		super(id, settings, duration, null);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getActionType();
	}

	public Type getActionType() {
		return Type.CHROME_CAST;
	}

	public static enum Type implements Manager.Entity.Kind {
		CHROME_CAST
	}
}
