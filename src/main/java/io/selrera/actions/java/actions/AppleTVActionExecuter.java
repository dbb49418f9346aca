/*
 * Runs an Apple TV action. execute gets the Apple TV provider executer from the Executor singleton
 * and looks up the target device in that provider's device data. It then sends play/pause, next,
 * previous or a seek to the device, as the action's settings choose. Each command gets a callback
 * whose success and error handlers are empty. Every method hands the state object back unchanged,
 * and the state class holds no fields.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.AppleTVProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.settings.java.fields.SeekDirectionField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;

public class AppleTVActionExecuter implements ActionExecuter<AppleTVAction, AppleTVActionExecuter.AppleTVActionState> {

	@Override
	public AppleTVActionState newState(AppleTVAction action) {
		return new AppleTVActionState();
	}

	@Override
	public AppleTVActionState execute(AppleTVAction action, AppleTVActionState state, Executor.Environment environment) {
		// The cast assumes the executer registered for the APPLE_TV provider kind is an
		// AppleTVProviderExecuter; if it is not, a ClassCastException is thrown.
		AppleTVProviderExecuter executer = (AppleTVProviderExecuter)Executor.getInstance().getProviderExecuter(AppleTVProvider.Type.APPLE_TV);
		AppleTVProvider.AppleTVDeviceData data = executer.getProvider().getData();
		
		// The device id is unwrapped from the select field returned by getActionState: field value
		// to SelectFieldValue, then to ScalarValue, then its raw value. That value is the key into
		// data.devices.
		Object deviceId = ((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getActionState().getValue()).value).value;
		AppleTVProvider.AppleTVDevice device = data.devices.get(deviceId);
		AppleTVActionField.Action type = (AppleTVActionField.Action)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getAppleTvAction().getValue()).value).value;
		// If type is a constant not listed below, no case matches and no command is sent.
		switch (type) {
			case TOGGLE:
				executer.playpause(device, new AppleTVProviderExecuter.PlayPauseCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
				});
				break;
			case NEXT:
				executer.next(device, new AppleTVProviderExecuter.NextCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
				});
				break;
			case PREVIOUS:
				executer.previous(device, new AppleTVProviderExecuter.PreviousCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
				});
				break;
			case SEEK:
				// The seek amount comes from the optional value field and is unboxed to int, so
				// that field must hold an Integer.
				int seek = (Integer)((Equatable.ValueBox)((ValueField.ValueFieldValue)action.getSettings().getOptionalValue().getValue()).value).value;
				Object direction = ((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getSeekDirection().getValue()).value).value;
				// Anything other than forwards seeks backwards
				if (direction == SeekDirectionField.Direction.FORWARDS) {
					executer.seekForward(device, seek, new AppleTVProviderExecuter.SeekForwardCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
				} else {
					executer.seekBackward(device, seek, new AppleTVProviderExecuter.SeekBackwardCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
				}
				break;
		}
		return state;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return AppleTVAction.Type.APPLE_TV;
	}

	@Override
	public AppleTVActionState update(AppleTVAction action, AppleTVActionState state) {
		return state;
	}

	@Override
	public void terminate(AppleTVActionState state) {
	}

	public static class AppleTVActionState {
	}
}
