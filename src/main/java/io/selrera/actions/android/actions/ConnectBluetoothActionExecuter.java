/*
 * Connects or disconnects the Bluetooth device selected in the action's settings by working
 * through profile proxies. When the default adapter is enabled, execute requests proxies for four
 * profiles. Each proxy arrives later through a ProfileServiceListener callback, and its work moves
 * to the Threads pool. There the pair mode chooses connect, disconnect, or a toggle based on the
 * current connection. The target device is found by address, the profile's method of the same name
 * is called by reflection, and the proxy is closed afterwards whatever the outcome.
 */
package io.selrera.actions.android.actions;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.fields.BluetoothPairSwitchField.PAIR_MODE;
import io.selrera.settings.android.fields.DeviceField.DeviceValue;
import io.selrera.settings.java.fields.SelectField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ConnectBluetoothActionExecuter implements ActionExecuter<ConnectBluetoothAction, ConnectBluetoothActionExecuter.ConnectBluetoothActionState> {

	public static class ConnectBluetoothActionState {
	}

	@Override
	public ConnectBluetoothActionState newState(ConnectBluetoothAction action) {
		return new ConnectBluetoothActionState();
	}

	@Override
	public ConnectBluetoothActionState execute(final ConnectBluetoothAction action, ConnectBluetoothActionState state, Executor.Environment environment) {


		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With Bluetooth off, no proxy is requested and the run ends without any change or report.
		if(bluetoothAdapter.isEnabled()) {
			// This returns before any connection change happens, because the proxies are delivered
			// asynchronously.
			lookForMatchingProfiles(bluetoothAdapter, action);
		}

		return state;
	}

	@Override
	public void terminate(ConnectBluetoothActionState state) {

	}

	@Override
	public Manager.Entity.Kind getType() {
		return ConnectBluetoothAction.Type.CONNECT_BLUETOOTH;
	}

	@Override
	public ConnectBluetoothActionState update(ConnectBluetoothAction action, ConnectBluetoothActionState state) {
		return state;
	}

	/**
	 * Passes the platform's asynchronous proxy delivery on to a ProfileCallback. Only the
	 * connected event is forwarded, and with a null callback the proxy is never handed on.
	 */
	public static class ProfileServiceListener implements BluetoothProfile.ServiceListener {
		private ProfileCallback callback;

		public ProfileServiceListener(ProfileCallback callback) {
			this.callback = callback;
		}

		public void requestProxy(BluetoothAdapter adapter, int profile)
		{
			// The listener registers itself, so onServiceConnected on this instance receives the
			// proxy for the requested profile.
			adapter.getProfileProxy(Android.getInstance().getApplication(), this, profile);
		}

		@Override
		public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
			if (callback != null) {
				callback.onProfileAvailable(bluetoothProfile);
			}
		}

		@Override
		public void onServiceDisconnected(int i) {
		}

		public interface ProfileCallback {
			void onProfileAvailable(BluetoothProfile bluetoothProfile);
		}
	}

	/**
	 * Covers all four connection states, so the lookup below sees every device the proxy reports,
	 * connected or not.
	 */
	private static final int[] states = {
			BluetoothProfile.STATE_DISCONNECTING,
			BluetoothProfile.STATE_DISCONNECTED,
			BluetoothProfile.STATE_CONNECTED,
			BluetoothProfile.STATE_CONNECTING,
	};

	public void lookForMatchingProfiles(final BluetoothAdapter adapter, final ConnectBluetoothAction action) {

		// All four listeners share one callback, so it runs once for each profile whose proxy is
		// delivered, and the same pair mode is applied each time.
		ProfileServiceListener.ProfileCallback profileCallback = new ProfileServiceListener.ProfileCallback() {
			@Override
			public void onProfileAvailable(final BluetoothProfile bluetoothProfile) {

				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						try {
							applyPairMode(bluetoothProfile, action);
						} finally {
							// Closing in finally releases the proxy even if the mode logic throws.
							// profileIdOf maps the proxy back to the id it was requested under.
							adapter.closeProfileProxy(profileIdOf(bluetoothProfile), bluetoothProfile);
						}
					}

					private void applyPairMode(BluetoothProfile bluetoothProfile, ConnectBluetoothAction action) {

						PAIR_MODE pairMode = (PAIR_MODE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getBluetoothPairSwitch().getValue()).value).value;
						// TOGGLE checks this profile's connected list, so the decision is made
						// separately for each profile, not once for the device.
						if (pairMode == PAIR_MODE.TOGGLE) {
							if (isDeviceConnected(bluetoothProfile, action)) {
								disconnect(bluetoothProfile, action);
							} else {
								connect(bluetoothProfile, action);
							}
						} else if (pairMode == PAIR_MODE.PAIR) {
							connect(bluetoothProfile, action);
						} else if (pairMode == PAIR_MODE.UNPAIR) {
							disconnect(bluetoothProfile, action);
						}
					}
				});

			}
		};

		new ProfileServiceListener(profileCallback).requestProxy(adapter, BluetoothProfile.A2DP);
		new ProfileServiceListener(profileCallback).requestProxy(adapter, BluetoothProfile.GATT);
		new ProfileServiceListener(profileCallback).requestProxy(adapter, BluetoothProfile.GATT_SERVER);
		new ProfileServiceListener(profileCallback).requestProxy(adapter, BluetoothProfile.HEADSET);
	}


	private void connect(BluetoothProfile profile,  ConnectBluetoothAction action) {
		Method connect = getMethodByName("connect", profile);
		BluetoothDevice device = findBondedDeviceByProxy(profile, action);
		if(connect != null && device != null) {
			try {
				// setAccessible lets a non-public method be invoked. Errors from access or from
				// the call itself are caught and dropped, so a failed connect has no visible
				// effect.
				connect.setAccessible(true);
				connect.invoke(profile, device);
			} catch (InvocationTargetException | IllegalAccessException e) {
			}
		}
	}

	private void disconnect(BluetoothProfile profile,  ConnectBluetoothAction action) {
		Method disconnect = getMethodByName("disconnect", profile);
		BluetoothDevice device = findBondedDeviceByProxy(profile, action);
		if(disconnect != null && device != null) {
			try {
				disconnect.setAccessible(true);
				disconnect.invoke(profile, device);
			} catch (InvocationTargetException | IllegalAccessException e) {
			}
		}
	}

	/**
	 * Returns -1 for a proxy of any other class.
	 */
	private static int profileIdOf(BluetoothProfile profile) {
		if (profile instanceof BluetoothA2dp) {
			return BluetoothProfile.A2DP;
		} else if (profile instanceof BluetoothHeadset) {
			return BluetoothProfile.HEADSET;
		} else if (profile instanceof BluetoothGatt) {
			return BluetoothProfile.GATT;
		} else if (profile instanceof BluetoothGattServer) {
			return BluetoothProfile.GATT_SERVER;
		}
		return -1;
	}

	// connect/disconnect are not public on the profile proxies, so they are looked up by reflection
	private Method getMethodByName(String name, BluetoothProfile profile) {
		// Looks up a method with one BluetoothDevice parameter on the matching platform class. It
		// returns null when that class has no such method or the proxy matches no listed class,
		// and callers then skip the call.
		if (BluetoothA2dp.class.isInstance(profile)) {
			try {
				return BluetoothA2dp.class.getDeclaredMethod(name, BluetoothDevice.class);
			} catch (NoSuchMethodException e) {
				return null;
			}
		} else if (BluetoothGatt.class.isInstance(profile)) {
			try {
				return BluetoothGatt.class.getDeclaredMethod(name, BluetoothDevice.class);
			} catch (NoSuchMethodException e) {
				return null;
			}
		} else if (BluetoothGattServer.class.isInstance(profile)) {
			try {
				return BluetoothGattServer.class.getDeclaredMethod(name, BluetoothDevice.class);
			} catch (NoSuchMethodException e) {
				return null;
			}
		} else if (BluetoothHeadset.class.isInstance(profile)) {
			try {
				return BluetoothHeadset.class.getDeclaredMethod(name, BluetoothDevice.class);
			} catch (NoSuchMethodException e) {
				return null;
			}
		} else {
			return null;
		}
	}


	private BluetoothDevice findBondedDeviceByProxy(BluetoothProfile profile, ConnectBluetoothAction action) {


		// The selected address comes from the pair field's DeviceValue and is compared with each
		// device address by exact, case-sensitive string equality.
		String address = ((DeviceValue) ((SelectField.SelectFieldValue) action.getSettings().getPairField().getValue()).value).address;

		List<BluetoothDevice> devices = new ArrayList<>(profile.getDevicesMatchingConnectionStates(states));


		BluetoothDevice found = null;
		// The loop does not stop at a match, so with duplicate addresses the last matching device
		// wins; null entries are skipped.
		for (BluetoothDevice device : devices) {
			if(device != null && device.getAddress().equals(address)) {
				found = device;
			}
		}

		return found;
	}

	private boolean isDeviceConnected(BluetoothProfile profile, ConnectBluetoothAction action) {
		String address = ((DeviceValue) ((SelectField.SelectFieldValue) action.getSettings().getPairField().getValue()).value).address;
		// Unlike findBondedDeviceByProxy, this checks only the devices the proxy reports as
		// connected.
		List<BluetoothDevice> devices = profile.getConnectedDevices();
		for (BluetoothDevice device : devices) {
			if(device.getAddress().equals(address)) {
				return true;
			}
		}
		return false;
	}
}
