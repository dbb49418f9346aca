/*
 * Action entity with empty NoOpAction settings and no data. Its kind is always BROWSER_CLEAN,
 * which matches its executer and serializer.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.NoOpAction;

public class BrowserCleanAction extends BaseAction<NoOpAction, Void> {
	public static enum Type implements Manager.Entity.Kind {
		BROWSER_CLEAN,
	}

	@Override
	public Manager.Entity.Kind getType() {
		return resolveType();
	}

	public BrowserCleanAction(String identifier, NoOpAction settings, Manager.Duration actionDelay, Void data) {
		super(identifier, settings, actionDelay, data);
	}

	public Type resolveType() {
		return Type.BROWSER_CLEAN;
	}
}
