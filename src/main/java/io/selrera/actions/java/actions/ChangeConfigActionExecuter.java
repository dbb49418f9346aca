/*
 * Applies a stored config to a chosen set of buttons. execute looks up the selected config in the
 * config provider's data. For each button id selected in the flics multi-select, it finds that
 * button through the Manager singleton, derives a button carrying the config via
 * withProperties(config.getConfig()), and passes the derived button to dropButton. The state
 * carries nothing and is returned unchanged.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.ConfigProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.SelectField;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeConfigActionExecuter implements ActionExecuter<ChangeConfigAction, ChangeConfigActionExecuter.ChangeConfigActionState> {
	private static final Logger logger = LoggerFactory.getLogger(ChangeConfigActionExecuter.class);

	@Override
	public ChangeConfigActionState newState(ChangeConfigAction action) {
		return new ChangeConfigActionState();
	}

	@Override
	public ChangeConfigActionState execute(ChangeConfigAction action, ChangeConfigActionState state, Executor.Environment environment) {
		ConfigProviderExecuter executer = (ConfigProviderExecuter)Executor.getInstance().getProviderExecuter(ConfigProvider.Type.CONFIG);
		String configId = (String)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getConfigField().getValue()).value).value;
		ConfigProvider.ConfigData configData = executer.getProvider().getData();
		ConfigProvider.Config2 config = configData.configs.get(configId);
		// An unknown config id makes the action a no-op.
		if (config != null) {
			GenericMultiSelectField.MultiSelectFieldValue flics = (GenericMultiSelectField.MultiSelectFieldValue)action.getSettings().getFlicsField().getValue();
			for (Iterator iterator = flics.selected.iterator(); iterator.hasNext();) {
				// Each selected entry must be an ObjectValue that wraps a String button id, or the
				// casts throw.
				Equatable.ObjectValue flicObject = (Equatable.ObjectValue)iterator.next();
				String flicId = (String)flicObject.value;
				Manager.Button button = Manager.getInstance().findButton(flicId);
				// Ids with no matching button are skipped, and the loop goes on with the remaining
				// selections.
				if (button != null) {
					Manager.Button newButton = button.withProperties(config.getConfig());
					Manager.getInstance().dropButton(newButton);
				}
			}
		}
		return state;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return ChangeConfigAction.Type.CHANGE_CONFIG;
	}

	@Override
	public ChangeConfigActionState update(ChangeConfigAction action, ChangeConfigActionState state) {
		return state;
	}

	@Override
	public void terminate(ChangeConfigActionState state) {
	}

	public static class ChangeConfigActionState {
	}
}
