/*
 * Action entity for Bluetooth connect or disconnect, with BluetoothPairAction settings and no
 * data. Its kind is always CONNECT_BLUETOOTH, and it also declares a BLUETOOTH_NOT_ENABLED_ERROR
 * notification constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BluetoothPairAction;

public class ConnectBluetoothAction extends BaseAction<BluetoothPairAction, Void> {
	public static enum Notification {
		BLUETOOTH_NOT_ENABLED_ERROR,
	}
	public static enum Type implements Manager.Entity.Kind {
		CONNECT_BLUETOOTH,
	}

	@Override
	public Manager.Entity.Kind getType() {
		return resolveType();
	}

	public ConnectBluetoothAction(String identifier, BluetoothPairAction settings, Manager.Duration actionDelay, Void data) {
		super(identifier, settings, actionDelay, data);
	}

	public Type resolveType() {
		return Type.CONNECT_BLUETOOTH;
	}
}
