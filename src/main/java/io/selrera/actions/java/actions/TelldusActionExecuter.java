/*
 * Runs a Telldus action by sending switch or dimmer commands to devices through the Telldus
 * provider executer, which it looks up in the Executor singleton. execute reads the device type
 * from the action's settings and looks up each selected id in the provider's device map. For each
 * device found, it makes a callback-based call, and any error is reported as a Notify
 * notification. The per-action state is an empty class: newState creates it, update and execute
 * return it unchanged, and terminate does nothing. Every success callback is empty, so a
 * successful command has no further effect here.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.TelldusProvider;
import io.selrera.actions.java.providers.TelldusProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.TelldusTypeField;

import java.util.ArrayList;
import java.util.List;

public class TelldusActionExecuter implements ActionExecuter<TelldusAction, TelldusActionExecuter.TelldusState> {
	/**
	 * Has no fields, so the same instance passes through update and execute with nothing to carry
	 * between runs.
	 */
	public static class TelldusState {}

	@Override
	public Manager.Entity.Kind getType() {
		return TelldusAction.Type.TELLDUS;
	}

	@Override
	public TelldusState newState(TelldusAction action) {
		return new TelldusState();
	}

	@Override
	public TelldusState update(TelldusAction action, TelldusState state) {
		return state;
	}

	@Override
	public TelldusState execute(TelldusAction action, TelldusState state, Executor.Environment environment) {
		// The cast assumes the executer registered for the TELLDUS provider type is a
		// TelldusProviderExecuter; any other class there would cause a ClassCastException.
		TelldusProviderExecuter mgr = (TelldusProviderExecuter)Executor.getInstance().getProviderExecuter(TelldusProvider.Type.TELLDUS);

		// The enum values are compared with ==. If the type is neither SWITCH nor DIMMER, no
		// command is sent and the state is returned as is.
		if (action.getService().getTelldusType().getValue().value.value == TelldusTypeField.TelldusType.SWITCH) {
			final List<TelldusProvider.Device> devices = new ArrayList<>();

			// Each selected value is used as a key into the provider's device map. Keys with no
			// device are skipped silently, so the list can end up empty, and then the loop in
			// onState sends nothing.
			for (Equatable.ObjectValue val : action.getService().getSwitchSettingField().getValue().selected) {
				TelldusProvider.Device device = mgr.getProvider().getData().devices.get(val.value);
				if (device != null)
					devices.add(device);
			}

			// Each onState call applies one flag to every device in the list. The switch mode is
			// read from the settings again for each device at the time the callback runs, not when
			// the callback is built.
			TelldusProviderExecuter.ToggleStateCallback callback = new TelldusProviderExecuter.ToggleStateCallback() {
				@Override
				public void onState(boolean on) {
					for (TelldusProvider.Device device : devices) {
						// For example, with mode TOGGLE, on true and two devices, two turnOff
						// calls are made; with on false they are two turnOn calls. ON and OFF
						// ignore the flag.
						switch (action.getService().getSwitchField().getValue().value.value) {
							case TOGGLE:
								if (on) {
									mgr.turnOff(device, new TelldusProviderExecuter.TurnOffCallback() {
										@Override
										public void onSuccess() {

										}

										@Override
										public void onError(Error error) {
											// Only HTTP_ERROR and NETWORK_ERROR show a
											// notification; any other Error value passes without
											// notice. The same pattern repeats in every callback
											// below.
											switch (error) {
												case HTTP_ERROR:
													Notify.getInstance().showNotification("Telldus", "Http error");
													break;
												case NETWORK_ERROR:
													Notify.getInstance().showNotification("Telldus", "Network error");
													break;
											}
										}
									});
								} else {
									mgr.turnOn(device, new TelldusProviderExecuter.TurnOnCallback() {
										@Override
										public void onSuccess() {

										}

										@Override
										public void onError(Error error) {
											switch (error) {
												case HTTP_ERROR:
													Notify.getInstance().showNotification("Telldus", "Http error");
													break;
												case NETWORK_ERROR:
													Notify.getInstance().showNotification("Telldus", "Network error");
													break;
											}
										}
									});
								}
								break;
							case ON:
								mgr.turnOn(device, new TelldusProviderExecuter.TurnOnCallback() {
									@Override
									public void onSuccess() {

									}

									@Override
									public void onError(Error error) {
										switch (error) {
											case HTTP_ERROR:
												Notify.getInstance().showNotification("Telldus", "Http error");
												break;
											case NETWORK_ERROR:
												Notify.getInstance().showNotification("Telldus", "Network error");
												break;
										}
									}
								});
								break;
							case OFF:
								mgr.turnOff(device, new TelldusProviderExecuter.TurnOffCallback() {
									@Override
									public void onSuccess() {

									}

									@Override
									public void onError(Error error) {
										switch (error) {
											case HTTP_ERROR:
												Notify.getInstance().showNotification("Telldus", "Http error");
												break;
											case NETWORK_ERROR:
												Notify.getInstance().showNotification("Telldus", "Network error");
												break;
										}
									}
								});
								break;
						}
					}
				}

				// Handles a failure reported by toggleState itself rather than by a per-device
				// command, and notifies in the same way.
				@Override
				public void onError(Error error) {
					switch (error) {
						case HTTP_ERROR:
							Notify.getInstance().showNotification("Telldus", "Http error");
							break;
						case NETWORK_ERROR:
							Notify.getInstance().showNotification("Telldus", "Network error");
							break;
					}
				}
			};

			// Only TOGGLE needs the current on/off state, so only this mode asks toggleState for
			// it, and the answer comes back through the callback.
			if (action.getService().getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
				mgr.toggleState(devices, callback);
			} else {
				// ON and OFF do not depend on the current state, so it is not queried
				callback.onState(false);
			}

		} else if (action.getService().getTelldusType().getValue().value.value == TelldusTypeField.TelldusType.DIMMER) {
			// Unlike the switch branch, the dimmer branch issues commands directly while
			// iterating, with no state query first. Unknown ids are skipped.
			for (Equatable.ObjectValue val : action.getService().getDimmerStepField().getValue().selected) {
				final TelldusProvider.Device device = mgr.getProvider().getData().devices.get(val.value);
				if (device == null)
					continue;

				// SET sends the configured level, while DOWN and UP step the device without a
				// level.
				switch (action.getService().getDimmerActionField().getValue().value.value) {
					case SET:
						// The level is passed as stored in the settings; no range check is made
						// here.
						mgr.dim(device, action.getService().getLevelField().getValue().value.value, new TelldusProviderExecuter.DimCallback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(Error error) {
								switch (error) {
									case HTTP_ERROR:
										Notify.getInstance().showNotification("Telldus", "Http error");
										break;
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("Telldus", "Network error");
										break;
								}
							}
						});
						break;
					case DOWN:
						mgr.dimDown(device, new TelldusProviderExecuter.DimDownCallback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(Error error) {
								switch (error) {
									case HTTP_ERROR:
										Notify.getInstance().showNotification("Telldus", "Http error");
										break;
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("Telldus", "Network error");
										break;
								}
							}
						});
						break;
					case UP:
						mgr.dimUp(device, new TelldusProviderExecuter.DimUpCallback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(Error error) {
								switch (error) {
									case HTTP_ERROR:
										Notify.getInstance().showNotification("Telldus", "Http error");
										break;
									case NETWORK_ERROR:
										Notify.getInstance().showNotification("Telldus", "Network error");
										break;
								}
							}
						});
						break;
				}
			}
		}

		// Every branch returns the incoming state unchanged.
		return state;
	}

	@Override
	public void terminate(TelldusState state) {

	}
}
