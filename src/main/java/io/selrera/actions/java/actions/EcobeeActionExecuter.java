/*
 * Applies an ECOBEE action by passing the chosen thermostat's nickname to the provider executer. A
 * SET action changes either the climate or the fan mode, with an optional hold length in hours;
 * any other action value resumes the thermostat's program. The state is empty, so every lifecycle
 * method just creates or hands back an empty EcobeeState.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.EcobeeProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.EcobeeFanModeField;

public class EcobeeActionExecuter implements ActionExecuter<EcobeeAction, EcobeeActionExecuter.EcobeeState> {
	@Override
	public EcobeeState execute(final EcobeeAction action, final EcobeeState state, Executor.Environment environment) {
		final EcobeeProviderExecuter executer = (EcobeeProviderExecuter) Executor.getInstance().getProviderExecuter(EcobeeProvider.Type.ECOBEE);
		String nickname = action.getSettings().getThermostat().getValue().value.value;
		if (action.getSettings().getEcobeeAction().getValue().value.value == io.selrera.settings.java.fields.EcobeeActionField.EcobeeAction.SET) {
			// holdHours stays null unless the hold mode is HOURS, so every other hold mode passes
			// null to the provider call.
			Integer holdHours = null;
			if (action.getSettings().getHoldMode().getValue().value.value == io.selrera.settings.java.fields.EcobeeHoldModeField.EcobeeHoldMode.HOURS) {
				holdHours = action.getSettings().getHoldHours().getValue().value.value;
			}
			if (action.getSettings().getAlterAction().getValue().value.value == io.selrera.settings.java.fields.EcobeeAlterActionField.EcobeeAlterAction.CLIMATE) {
				// The selected climate enum is sent as its name in lower case.
				executer.setClimateRef(nickname, holdHours, action.getSettings().getClimate().getValue().value.value.toString().toLowerCase());
			} else {
				// Only the ON and AUTO fan modes issue a call; any other value leaves the
				// thermostat untouched.
				if (action.getSettings().getFanMode().getValue().value.value == EcobeeFanModeField.FanMode.ON) {
					executer.fanOn(nickname, holdHours);
				} else if (action.getSettings().getFanMode().getValue().value.value == EcobeeFanModeField.FanMode.AUTO) {
					executer.fanAuto(nickname, holdHours);
				}
			}
		} else {
			// Resuming ignores the hold settings and uses only the nickname.
			executer.resumeProgram(nickname);
		}
		return state;
	}

	@Override
	public EcobeeState newState(EcobeeAction action) {
		return new EcobeeState();
	}

	@Override
	public Manager.Entity.Kind getType() {
		return EcobeeAction.Type.ECOBEE;
	}

	@Override
	public void terminate(EcobeeState state) { }
	
	@Override
	public EcobeeState update(EcobeeAction action, EcobeeState state) {return state;}
	
	public static class EcobeeState { }
}
