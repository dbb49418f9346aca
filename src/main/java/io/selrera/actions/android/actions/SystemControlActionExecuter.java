/*
 * Applies one system setting change per execution: it reads the control type and switch mode from
 * the action's settings, then toggles or sets Bluetooth, Wi-Fi or auto-rotation, or writes a
 * manual screen brightness. The execution state class carries no data. So newState, update and
 * terminate do nothing beyond creating, returning or accepting it, and each call of execute acts
 * only on the current settings. Any exception from the settings chain or the platform calls is
 * logged and swallowed, and the same state is returned.
 */
package io.selrera.actions.android.actions;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.SystemControlField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemControlActionExecuter implements ActionExecuter<SystemControlAction, SystemControlActionExecuter.SystemControlExecutionState> {

	private final static Logger logger = LoggerFactory.getLogger(SystemControlActionExecuter.class);

	@Override
	public SystemControlExecutionState newState(SystemControlAction action) {
		return new SystemControlExecutionState();
	}

	@Override
	public SystemControlExecutionState execute(SystemControlAction action, SystemControlExecutionState state, Executor.Environment environment) {
		try {

			SystemControlField.SYSTEM_CONTROL type = action.getSettings().getSystemControl().getValue().value.value;
			// switchMode stays null when the switch field holds no value. Then none of the TOGGLE,
			// ON or OFF branches match, and Bluetooth, Wi-Fi and rotation are left unchanged.
			SwitchField.SWITCH_MODE switchMode = null;
			if (action.getSettings().getSwitchValue().getValue().value != null)
				switchMode = action.getSettings().getSwitchValue().getValue().value.value;
			if (type == SystemControlField.SYSTEM_CONTROL.BLUETOOTH) {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// TOGGLE reads the current adapter state before acting, so two executions in a row
				// bring Bluetooth back to where it started.
				if (switchMode == SwitchField.SWITCH_MODE.TOGGLE) {
					if (bluetoothAdapter.isEnabled())
						bluetoothAdapter.disable();
					else
						bluetoothAdapter.enable();
				} else if (switchMode == SwitchField.SWITCH_MODE.ON)
					bluetoothAdapter.enable();
				else if (switchMode == SwitchField.SWITCH_MODE.OFF)
					bluetoothAdapter.disable();
			} else if (type == SystemControlField.SYSTEM_CONTROL.WIFI) {
				WifiManager wifiManager = (WifiManager) Android.getInstance().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// Wi-Fi uses the same read-then-invert pattern: if isWifiEnabled is true,
				// setWifiEnabled(false) is called, and the reverse.
				if (switchMode == SwitchField.SWITCH_MODE.TOGGLE)
					wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
				else if (switchMode == SwitchField.SWITCH_MODE.ON)
					wifiManager.setWifiEnabled(true);
				else if (switchMode == SwitchField.SWITCH_MODE.OFF)
					wifiManager.setWifiEnabled(false);
			} else if (type == SystemControlField.SYSTEM_CONTROL.ROTATE_MODE) {
				if (switchMode == SwitchField.SWITCH_MODE.TOGGLE) {
					// ACCELEROMETER_ROTATION is 1 when auto-rotate is on. If the setting is
					// absent, the default 0 is returned, so a toggle then writes 1 and switches it
					// on.
					int auto = Settings.System.getInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
					if (auto == 1)
						Settings.System.putInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
					else
						Settings.System.putInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				} else if (switchMode == SwitchField.SWITCH_MODE.ON)
					Settings.System.putInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				else if (switchMode == SwitchField.SWITCH_MODE.OFF)
					Settings.System.putInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			} else if (type == SystemControlField.SYSTEM_CONTROL.BACKGROUND_LIGHT) {
				// Brightness mode is forced to manual first so that the raw SCREEN_BRIGHTNESS
				// value written next takes effect. This branch ignores the switch mode and uses
				// only the integer setting value.
				Settings.System.putInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(Android.getInstance().getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
									   action.getSettings().getSettingValue().getValue().value.value);
			}
		} catch (Exception e) {
			// Failures are only logged. The same state is returned whether or not the change was
			// applied, so the caller sees no difference.
			logger.error("", e);
		}
		return state;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return SystemControlAction.Type.SYSTEM_CONTROL;
	}

	@Override
	public void terminate(SystemControlExecutionState state) {

	}

	@Override
	public SystemControlExecutionState update(SystemControlAction action, SystemControlExecutionState state) {
		return state;
	}

	public static class SystemControlExecutionState {

	}
}
