/*
 * Runs Bluetooth LE scans, parses advertisement records and keeps one ManagedDevice per address
 * that reconnects on its own. startScan and stopScan drive the legacy startLeScan callback, which
 * filters results by service UUID, marks the address as known and hands a ManagedDevice to the
 * ScanListener. ManagedDevice.connect goes through connectInternal. On API 24+, an unbonded
 * address that has not been seen yet first waits for a low-power background scan to find it before
 * GATT is opened. DeviceGattCallback tracks link state and sends reads and writes through a
 * per-device queue, one at a time. Two broadcast receivers react to adapter state changes and ACL
 * disconnects, and a main-looper handler runs delayed reconnects.
 */
package io.selrera.poiclib;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

class BluetoothScanner {
	static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(BluetoothScanner.class);

	private final static boolean isSamsungDevice = Build.MODEL.startsWith("SM-");

	// 0: ready, 1: adapter turning on, 2: reconnecting devices, 3: adapter off or turning off
	protected volatile int adapterState = 0;
	protected BluetoothManager bluetoothManager;
	protected BluetoothAdapter adapter;
	protected Context context;
	/**
	 * When true, the next STATE_OFF broadcast clears it and calls adapter.enable(), and
	 * connectInternal refuses to connect while it is set.
	 */
	protected boolean restartOnEnable;
	/**
	 * Optional; stateReceiver checks it for null before calling it.
	 */
	private StateListener stateListener;
	/**
	 * Set by startScan and called without a null check by onLeScan and startScanning, so a scan
	 * must be started before either can run.
	 */
	private ScanListener scanListener;
	/**
	 * Replaced by startScan even while a scan is running; onLeScan reads it once per result so
	 * each result is checked against a single filter.
	 */
	private volatile UUID[] scanUuidFilter;
	/**
	 * Callback of the running background scan, or null when none runs; replaced only under the
	 * backgroundAddresses monitor.
	 */
	private ScanCallback bgScanCallback;

	/**
	 * scanStarted means the adapter accepted startLeScan, while isScanning means the caller wants
	 * a scan; they differ while the adapter is off or a retry is pending, which lets STATE_ON
	 * restart the scan.
	 */
	private boolean scanStarted;
	private boolean isScanning;

	/**
	 * Runs delayed reconnect tasks, BleLogger work, the background-scan connect step and the
	 * ACL-disconnect follow-up on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Keyed by BluetoothDevice.getAddress(); guarded by its own monitor, which is taken before any
	 * device monitor.
	 */
	protected final HashMap<String, ManagedDevice> devices = new HashMap<>();
	/**
	 * Holds address plus hex advertisement so each distinct advertisement is logged once per scan
	 * session; startScanning replaces it with an empty set.
	 */
	private HashSet<String> seenScanKeys = new HashSet<>();

	/**
	 * Besides receiving results, this object is the monitor for isScanning, scanStarted and
	 * scanListener changes.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Drops results that arrive after stopScan, applies the UUID filter, then records the
		// address as known and reports the device. Without a filter no parsing happens, so name
		// stays null and the data lists stay empty.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (!isScanning)
				return;

			// add returns true only for a key not seen before in this session.
			if (seenScanKeys.add(device.getAddress() + ByteUtils.bytesToHex(scanRecord)))
				log.logBytes(device.getAddress(), "sr", scanRecord);

			UUID[] uuidFilter = scanUuidFilter;

			String name = null;
			ArrayList<Pair<UUID, byte[]>> serviceData = new ArrayList<Pair<UUID, byte[]>>();
			ArrayList<Pair<Short, byte[]>> manufacturerData = new ArrayList<Pair<Short, byte[]>>();

			if (uuidFilter != null) {
				String[] outName = new String[1];
				List<UUID> uuids = parseAdvertData(scanRecord, outName, serviceData, manufacturerData);
				name = outName[0];

				// The break makes each requested UUID count at most once. The device passes only
				// if every requested UUID appears. For example, filter {A, B} against advertised
				// {A} gives 1 < 2, and the result is dropped.
				int nbrMatchingUuids = 0;
				for (UUID requestedId : uuidFilter) {
					for (UUID seenId : uuids) {
						if (requestedId.equals(seenId)) {
							nbrMatchingUuids++;
							break;
						}
					}
				}

				if (nbrMatchingUuids < uuidFilter.length) {
					return;
				}
			}

			// Being known lets connectInternal open GATT directly instead of waiting for a
			// background scan.
			synchronized (knownAddresses) {
				knownAddresses.add(device.getAddress());
			}

			ManagedDevice d = getOrCreateDevice(device);

			scanListener.onDeviceFound(d, rssi, scanRecord, name, serviceData, manufacturerData);
		}

		// Walks the AD structures (length byte, type byte, payload) and returns the UUIDs from the
		// 16-bit and 128-bit lists. It fills outName, outServiceData and outManufacturerData along
		// the way. Unknown types are skipped by jumping to end.
		private List<UUID> parseAdvertData(byte[] advertisementData, String[] outName, ArrayList<Pair<UUID, byte[]>> outServiceData, ArrayList<Pair<Short, byte[]>> outManufacturerData) {

			List<UUID> ret = new ArrayList<UUID>();

			int offset = 0;
			// A record is only started while at least three bytes remain at offset.
			while (offset < advertisementData.length - 2) {
				// The top bit is masked off, so len is 0..127 and counts the type byte plus
				// payload.
				int len = advertisementData[offset++] & 0x7f;
				// offset already moved past the length byte, so continue steps over exactly one
				// byte; trailing zero padding is consumed this way.
				if (len == 0) {
					// Zero-length record - skip one byte
					continue;
				}

				int entryType = advertisementData[offset++] & 0xff;
				// From here len is the payload length alone.
				len -= 1;
				// A record running past the buffer stops parsing, and UUIDs collected so far are
				// still returned.
				if (offset + len > advertisementData.length) {
					break;
				}
				// Cases move offset freely; the loop always resumes at end.
				int end = offset + len;

				switch (entryType) {
					case 0x02: // Partial list of 16-bit UUIDs
					case 0x03: { // Complete list of 16-bit UUIDs
						// Each pair is little-endian. For example, bytes 0x0D 0x18 give 0x180D,
						// which is formatted as 0000180d-0000-1000-8000-00805f9b34fb. An odd
						// trailing byte is ignored.
						while (offset + 1 < end) {
							int lowByte = advertisementData[offset++] & 0xff;
							int highByte = advertisementData[offset++] & 0xff;
							int serviceId = (highByte << 8) | lowByte;

							ret.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", serviceId)));
						}
						break;
					}

					case 0x06: // Partial list of 128-bit UUIDs
					case 0x07: { // Complete list of 128-bit UUIDs
						// 128-bit UUIDs are stored least significant byte first, so the format
						// prints bytes from offset+15 down to offset.
						while (offset + 15 < end) {
							ret.add(UUID.fromString(String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
									advertisementData[offset + 15], advertisementData[offset + 14], advertisementData[offset + 13], advertisementData[offset + 12],
									advertisementData[offset + 11], advertisementData[offset + 10], advertisementData[offset + 9], advertisementData[offset + 8],
									advertisementData[offset + 7], advertisementData[offset + 6], advertisementData[offset + 5], advertisementData[offset + 4],
									advertisementData[offset + 3], advertisementData[offset + 2], advertisementData[offset + 1], advertisementData[offset + 0])));

							offset += 16;
						}
						break;
					}

					case 0x09: { // Complete local name
						// Each payload byte becomes one char, so bytes 0x41 0x42 give "AB".
						char nameChars[] = new char[offset + len - offset];
						for (int i = offset; i < offset + len; i++) {
							nameChars[i - offset] = (char) advertisementData[i];
						}

						outName[0] = new String(nameChars);
						break;
					}

					case 0x21: { // Service Data - 128 bit UUID
						// The first 16 payload bytes are the service UUID in the same reversed
						// order; the rest is copied as the data. Records with fewer than 16 bytes
						// are ignored.
						if (len >= 16) {
							byte serviceDataInner[] = new byte[len - 16];
							UUID serviceUuid = UUID.fromString(String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
									advertisementData[offset + 15], advertisementData[offset + 14], advertisementData[offset + 13], advertisementData[offset + 12],
									advertisementData[offset + 11], advertisementData[offset + 10], advertisementData[offset + 9], advertisementData[offset + 8],
									advertisementData[offset + 7], advertisementData[offset + 6], advertisementData[offset + 5], advertisementData[offset + 4],
									advertisementData[offset + 3], advertisementData[offset + 2], advertisementData[offset + 1], advertisementData[offset + 0]));
							offset += 16;
							System.arraycopy(advertisementData, offset, serviceDataInner, 0, serviceDataInner.length);

							if (outServiceData != null)
								outServiceData.add(new Pair<UUID, byte[]>(serviceUuid, serviceDataInner));
						}
						break;
					}

					case 0xff: { // Manufacturer specific data
						int typeLen = len;
						// The first two bytes are a little-endian company identifier, so 0x4C 0x00
						// gives 0x004C; the remaining len - 2 bytes are copied.
						if (typeLen >= 2) {
							short type = (short) ((advertisementData[offset] & 0xff) | ((advertisementData[offset + 1] & 0xff) << 8));

							byte manufacturerDataInner[] = new byte[typeLen - 2];
							System.arraycopy(advertisementData, offset + 2, manufacturerDataInner, 0, manufacturerDataInner.length);

							if (outManufacturerData != null)
								outManufacturerData.add(new Pair<Short, byte[]>(type, manufacturerDataInner));
						}
						break;
					}
				}

				// Continue with the next record
				offset = end;
			}

			return ret;
		}
	};

	/**
	 * Addresses seen by either scan or by a successful connect; cleared on STATE_OFF,
	 * STATE_TURNING_ON and STATE_TURNING_OFF.
	 */
	private final HashSet<String> knownAddresses = new HashSet<>();
	/**
	 * Addresses whose connection waits for the background scan to see them; removed by markKnown.
	 */
	private final HashSet<String> backgroundAddresses = new HashSet<>();

	/**
	 * The context must provide the Bluetooth service; both receivers are registered here for the
	 * life of the object.
	 */
	public BluetoothScanner(Context context) {
		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		this.context = context;

		// BleLogger schedules on the main-looper handler and asks whether it already runs on that
		// looper's thread.
		log = new BleLogger(context, new BleLogger.Scheduler() {
			@Override
			public void postDelayed(Runnable r, long delay) {
				handler.postDelayed(r, delay);
			}

			@Override
			public boolean isOnLooper() {
				return Thread.currentThread() == handler.getLooper().getThread();
			}
		});

		context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		context.registerReceiver(disconnectReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
	}

	/**
	 * Every caller holds the leScanCallback monitor. On failure, the retry thread waits 300 ms and
	 * then rechecks isScanning, scanStarted and the adapter under that monitor, so a stopScan or
	 * adapter shutdown in between cancels the retry. Retries repeat as long as shouldRetryScan
	 * returns true.
	 */
	private void startScanning() {
		seenScanKeys = new HashSet<>();
		if (adapter.startLeScan(leScanCallback)) {
			log.logMessage(null, "scan started");
			scanStarted = true;
		} else {
			log.logMessage(null, "scan start failed");

			if (scanListener.shouldRetryScan()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						synchronized (leScanCallback) {
							if (isScanning && !scanStarted && adapter.isEnabled()) {
								log.logMessage(null, "retry scan");
								startScanning();
							}
						}
					}
				}).start();
			} else {
				// Giving up clears both flags so a later startScan begins from scratch.
				scanStarted = false;
				isScanning = false;
			}
		}
	}

	/**
	 * If the adapter is off, only isScanning is set, and the STATE_ON handler starts the scan
	 * later.
	 */
	public void startScan(ScanListener listener, UUID[] uuids) {
		synchronized (leScanCallback) {
			if (uuids != null)
				scanUuidFilter = uuids.clone();
			else
				scanUuidFilter = null;

			// A second call while scanning only swaps the UUID filter; the first listener stays.
			if (isScanning) {
				return;
			}
			scanListener = listener;
			isScanning = true;

			if (adapter.isEnabled()) {
				startScanning();
			}
		}
	}

	/**
	 * stopLeScan is only called with the adapter enabled, since STATE_TURNING_OFF already stopped
	 * it. isScanning is cleared in every case so late results are dropped.
	 */
	public void stopScan() {
		synchronized (leScanCallback) {
			if (isScanning && adapter.isEnabled()) {
				log.logMessage(null, "stop scan");
				adapter.stopLeScan(leScanCallback);
				scanStarted = false;
			}
			isScanning = false;
		}
	}

	public boolean isScanningActive() {
		return isScanning;
	}

	/**
	 * Rebuilds the whole background scan whenever backgroundAddresses changes: it stops the old
	 * scan and starts a low-power one with one address filter per pending address. An empty set
	 * leaves no scan running. Callers hold the backgroundAddresses monitor.
	 */
	@TargetApi(25)
	private void startBackgroundScan() {
		synchronized (backgroundAddresses) {
			if (bgScanCallback != null) {
				log.logMessage(null, "stop bg scan");
				adapter.getBluetoothLeScanner().stopScan(bgScanCallback);
				bgScanCallback = null;
			}

			if (!backgroundAddresses.isEmpty()) {
				bgScanCallback = new ScanCallback() {
					// Only the first sighting of an address that is not yet known leads to a
					// connect. markKnown also drops the address from the background set and
					// restarts the scan without it.
					@Override
					public void onScanResult(int callbackType, final ScanResult result) {
						final BluetoothDevice device = result.getDevice();
						if (device == null) {
							log.logMessage(null, "bg scan result - no addr");
							return;
						}

						log.logMessage(device.getAddress(), "bg scan result ");

						boolean runConnect = false;
						synchronized (knownAddresses) {
							if (!knownAddresses.contains(device.getAddress())) {
								log.logMessage(device.getAddress(), "bg scan - setting known");
								markKnown(device.getAddress(), true);
								runConnect = true;
							}
						}

						if (runConnect) {
							// The connect step runs on the main handler. It only proceeds if
							// connectInternal's earlier CONNECTING state still holds, the link is
							// still wanted and no disconnect is pending. connectInternal then
							// finds the address known and opens GATT.
							handler.post(new Runnable() {
								@Override
								public void run() {
									synchronized (devices) {
										ManagedDevice d = devices.get(device.getAddress());
										if (d == null) {
											log.logMessage(device.getAddress(), "dev is null");
										} else {
											log.logMessage(device.getAddress(), "dev state: " + d.state + " wc: " + d.wantConnected + " dev-pd: " + d.pendingDisconnect);
										}
										if (d != null) {
											synchronized (d) {
												if (d.state == BluetoothGatt.STATE_CONNECTING && d.wantConnected && !d.pendingDisconnect) {
													d.connectInternal();
												}
											}
										}
									}
								}
							});
						}
					}

					@Override
					public void onBatchScanResults(List<ScanResult> results) {
						// Batched results go through the same path with callbackType 0.
						log.logMessage(null, "Batch scan result " + results.size());
						for (ScanResult result : results) {
							onScanResult(0, result);
						}
					}

					@Override
					public void onScanFailed(int errorCode) {
						log.logMessage(null, "bg scan failed " + errorCode);
					}
				};

				List<ScanFilter> filters = new ArrayList<>();

				for (String address : backgroundAddresses) {
					log.logMessage(address, "bg scan");
					filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
				}

				adapter.getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build(), bgScanCallback);
			}
		}
	}

	/**
	 * Returns whether the address was waiting for the background scan; disconnect uses this to
	 * undo the CONNECTING state. With known false, the address is only removed from the background
	 * set.
	 */
	private boolean markKnown(String address, boolean known) {
		if (known) {
			synchronized (knownAddresses) {
				knownAddresses.add(address);
			}
		}

		synchronized (backgroundAddresses) {
			boolean wasBackground = backgroundAddresses.contains(address);
			if (wasBackground) {
				backgroundAddresses.remove(address);
				startBackgroundScan();
			}

			return wasBackground;
		}
	}

	BleLogger log;

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Maps adapter broadcasts to adapterState: TURNING_ON gives 1; ON gives 1, then 2 after one
	 * second, then 0 once reconnects are issued; TURNING_OFF and OFF give 3. Clearing
	 * knownAddresses makes unbonded devices on API 24+ go through the background scan again after
	 * a restart.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// The MIN_VALUE default matches no case, so only the state listener is notified.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

				log.logEntry(null, "bt change", state + " " + adapter.isEnabled());

				switch (state) {
					// wantConnected is kept, so these devices are reconnected by the STATE_ON
					// pass.
					case BluetoothAdapter.STATE_OFF: {
						synchronized (knownAddresses) {
							knownAddresses.clear();
						}

						synchronized (backgroundAddresses) {
							backgroundAddresses.clear();
						}

						synchronized (devices) {
							for (ManagedDevice d : devices.values()) {
								synchronized (d) {
									d.state = BluetoothGatt.STATE_DISCONNECTED;
									if (d.gatt != null) {
										d.gatt.close();
										d.gatt = null;
									}
								}
							}
							adapterState = 3;
						}

						// Completes a power cycle requested through restartOnEnable.
						if (restartOnEnable) {
							restartOnEnable = false;
							adapter.enable();
						}
						break;
					}

					case BluetoothAdapter.STATE_TURNING_ON: {
						synchronized (knownAddresses) {
							knownAddresses.clear();
						}

						synchronized (backgroundAddresses) {
							backgroundAddresses.clear();
						}

						synchronized (devices) {
							for (ManagedDevice d : devices.values()) {
								synchronized (d) {
									d.state = BluetoothGatt.STATE_DISCONNECTED;
									if (d.gatt != null) {
										d.gatt.close();
										d.gatt = null;
									}
								}
							}
						}

						adapterState = 1;
						break;
					}

					// The reconnect pass runs on a new thread after a one-second wait. If the
					// adapter is disabled again by then, adapterState goes back to 0 and nothing
					// else happens.
					case BluetoothAdapter.STATE_ON: {
						adapterState = 1;

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if (!adapter.isEnabled()) {
									adapterState = 0;
									return;
								}
								adapterState = 2;

								synchronized (leScanCallback) {
									if (isScanning && !scanStarted)
										startScanning();
								}

								synchronized (devices) {
									for (ManagedDevice d : devices.values()) {
										synchronized (d) {
											// The stale GATT object is closed first, so
											// connectInternal opens a new one through connectGatt
											// instead of reusing it.
											if (!d.pendingDisconnect && d.wantConnected && d.state == BluetoothGatt.STATE_DISCONNECTED) {
												if (d.gatt != null) {
													d.gatt.close();
													d.gatt = null;
												}
												d.connectInternal();
											}
										}
									}
									// From here connect() calls start connections directly again.
									adapterState = 0;
								}
							}
						}).start();
						break;
					}
					// The scan is stopped but isScanning is kept, so STATE_ON restarts it. Devices
					// that were connected are told onDisconnected(0) here, because
					// onConnectionStateChange ignores events once d.gatt is null.
					case BluetoothAdapter.STATE_TURNING_OFF: {
						synchronized (leScanCallback) {
							if (scanStarted) {
								adapter.stopLeScan(leScanCallback);
								scanStarted = false;
							}
						}

						synchronized (knownAddresses) {
							knownAddresses.clear();
						}

						synchronized (backgroundAddresses) {
							backgroundAddresses.clear();
						}

						synchronized (devices) {
							for (ManagedDevice d : devices.values()) {
								synchronized (d) {
									boolean weWereConnected = d.state == BluetoothGatt.STATE_CONNECTED;

									d.state = BluetoothGatt.STATE_DISCONNECTED;
									if (d.gatt != null) {
										d.gatt.close();
										d.gatt = null;

										if (weWereConnected) {
											d.awaitingDisconnect = false;
											d.callback.onDisconnected(0);
										}
									}
								}
							}
							adapterState = 3;
						}
					}
				}

				// Called for every ACTION_STATE_CHANGED broadcast, after internal handling, with
				// the raw EXTRA_STATE value.
				if(stateListener != null)
					stateListener.onAdapterStateChanged(state);

			}
		}
	};

	/**
	 * getRemoteDevice needs an upper-case address, so "aa:bb:..." and "AA:BB:..." map to the same
	 * ManagedDevice.
	 */
	public ManagedDevice getDevice(String address) {
		String upperAddress = address.toUpperCase();
		return getOrCreateDevice(adapter.getRemoteDevice(upperAddress));
	}

	/**
	 * The devices monitor makes concurrent scan results and getDevice calls share one instance per
	 * address. A new device starts with state 0 (STATE_DISCONNECTED), no callback and no operation
	 * queue.
	 */
	private ManagedDevice getOrCreateDevice(BluetoothDevice device) {
		synchronized (devices) {
			ManagedDevice d = devices.get(device.getAddress());
			if (d == null) {
				d = new ManagedDevice();
				d.manager = this;
				d.btDevice = device;
				devices.put(device.getAddress(), d);
			}
			return d;
		}
	}

	/**
	 * Connection state for one address. state holds a BluetoothGatt STATE_ value, wantConnected
	 * records whether the caller wants a link, and pendingDisconnect is set while a
	 * scheduleReconnect task waits. Most changes happen under this object's monitor.
	 */
	class ManagedDevice {
		protected BluetoothScanner manager;
		protected BluetoothDevice btDevice;
		protected BluetoothGatt gatt;
		protected DeviceGattCallback callback;
		protected int state;
		/**
		 * Base of the reconnect delay backoffMs * 2 + 100; 0 until setBackoff or a successful
		 * connect sets it.
		 */
		private int backoffMs;
		private boolean wantConnected;
		/**
		 * Set when a connection arrives while a disconnect is pending, so the following
		 * DISCONNECTED is absorbed without a callback.
		 */
		protected boolean awaitingDisconnect;
		/**
		 * Created anew on each successful connect; its monitor guards the queue,
		 * operationInProgress and currentOperation.
		 */
		protected LinkedList<PendingOperation> operationQueue;
		protected boolean operationInProgress;
		protected boolean pendingDisconnect;
		protected PendingOperation currentOperation;
		/**
		 * While set, a drop from CONNECTED clears wantConnected instead of reconnecting; any
		 * CONNECTED event clears it.
		 */
		protected boolean removingBond;
		/**
		 * The runnable posted by scheduleReconnect, or null once it has run.
		 */
		protected Runnable deferredTask;

		/**
		 * A callback can serve only one device: this returns false if the callback is already
		 * attached, and otherwise replaces this device's current callback.
		 */
		public synchronized boolean attachCallback(DeviceGattCallback callback) {
			if (callback.device == null) {
				this.callback = callback;
				this.callback.device = this;
				return true;
			}
			return false;
		}

		public void setBackoff(int backoffMs) {
			this.backoffMs = backoffMs;
		}

		public String getAddress() {
			return btDevice.getAddress();
		}

		/**
		 * A NullPointerException from getName is logged and null is returned.
		 */
		public String getName() {
			try {
				return btDevice.getName();
			} catch (NullPointerException e) {
				logger.error(e.toString());
			}
			return null;
		}

		/**
		 * Every caller holds this device's monitor. It returns false only when the adapter is off
		 * or a restart is pending. Failed attempts still return true after reporting -3 (reuse
		 * failed), -4 (connect call failed) or -5 (no GATT object) to onConnectionError with
		 * wantConnected cleared.
		 */
		private boolean connectInternal() {
			if (!restartOnEnable && adapter.isEnabled()) {
				if (Build.VERSION.SDK_INT >= 24 && btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					boolean isKnown = false;
					synchronized (knownAddresses) {
						isKnown = knownAddresses.contains(getAddress());
					}
					// An unbonded address not seen yet is parked in the background scan with state
					// CONNECTING and no GATT; the scan result later calls connectInternal again
					// once the address is known.
					if (!isKnown) {
						synchronized (backgroundAddresses) {
							backgroundAddresses.add(getAddress());
							startBackgroundScan();
							state = BluetoothGatt.STATE_CONNECTING;
							return true;
						}
					}
				}

				if (gatt != null) {
					log.logMessage(getAddress(), "connect by reuse");
					if (!gatt.connect()) {
						log.logMessage(getAddress(), "connect by reuse failed");
						wantConnected = false;
						callback.onConnectionError(-3);
						return false;
					}
					state = BluetoothGatt.STATE_CONNECTING;
				} else {
					// Only status[1] is read here; status[0] is reported by connectGatt but not
					// used.
					boolean[] status = new boolean[2];
					gatt = connectGatt(callback, status);
					if (gatt == null) {
						log.logMessage(getAddress(), "connectGatt returned null");
						wantConnected = false;
						callback.onConnectionError(-5);
					} else if (!status[1]) {
						// On this path connectGatt has already closed the GATT object, so the
						// reference is simply dropped.
						log.logMessage(getAddress(), "connectGatt returned false");
						gatt = null;
						wantConnected = false;
						callback.onConnectionError(-4);
					} else {
						log.logMessage(getAddress(), "connectGatt succeeded");
						state = BluetoothGatt.STATE_CONNECTING;
					}
				}
				return true;
			}
			return false;
		}

		/*
		* Set the boolean[] result[1] to true if connectGatt finished successfully
		* Set the boolean[] result[0] to false if no gatt object could be obtained
		* */
		private BluetoothGatt connectGatt(BluetoothGattCallback callback, boolean[] result) {
			// On API 24+, the public connectGatt with autoConnect and LE transport is used. Lower
			// levels build a BluetoothGatt through the hidden constructor and call its
			// connect(Boolean, callback) with autoConnect true. Any reflection exception, or a
			// constructor shape not handled below, falls back to the public connectGatt.
			if (Build.VERSION.SDK_INT >= 24) {
				result[0] = true;
				result[1] = true;

				BluetoothGatt g = btDevice.connectGatt(context, true, callback, BluetoothDevice.TRANSPORT_LE);
				if (g == null)
					result[0] = false;
				return g;
			}

			boolean fail = false;
			try {
				Method bgm = adapter.getClass().getDeclaredMethod("getBluetoothManager");
				bgm.setAccessible(true);
				Object bluetoothManager = bgm.invoke(adapter);

				Method getBluetoothGatt = bluetoothManager.getClass().getDeclaredMethod("getBluetoothGatt");
				getBluetoothGatt.setAccessible(true);
				Object iGatt = getBluetoothGatt.invoke(bluetoothManager);
				if (iGatt == null) {
					result[0] = false;
					return null;
				}

				// Takes the first declared constructor and picks its argument list by parameter
				// count and by whether the third parameter is an int.
				Constructor<?> ctor = BluetoothGatt.class.getDeclaredConstructors()[0];
				ctor.setAccessible(true);

				BluetoothGatt ret;
				Class[] ctorParams = ctor.getParameterTypes();

				// Four parameters: (iGatt, device, transport, phy) when the third is int,
				// otherwise (context, iGatt, device, transport). Three parameters: (iGatt, device,
				// transport) or (context, iGatt, device).
				if (ctorParams.length == 4) {
					if (ctorParams[2].equals(int.class)) {
						ret = (BluetoothGatt) ctor.newInstance(iGatt, btDevice, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
					} else {
						ret = (BluetoothGatt) ctor.newInstance(context, iGatt, btDevice, BluetoothDevice.TRANSPORT_LE);
					}
				} else if (ctorParams.length == 3) {
					if (ctorParams[2].equals(int.class)) {
						ret = (BluetoothGatt) ctor.newInstance(iGatt, btDevice, BluetoothDevice.TRANSPORT_LE);
					} else {
						ret = (BluetoothGatt) ctor.newInstance(context, iGatt, btDevice);
					}
				} else {
					ret = null;
					fail = true;
				}

				if (!fail) {
					// mAutoConnect is set before connect is invoked with autoConnect true,
					// matching the public autoConnect path.
					Field mAutoConnect = ret.getClass().getDeclaredField("mAutoConnect");
					mAutoConnect.setAccessible(true);
					mAutoConnect.setBoolean(ret, true);

					Method connect = ret.getClass().getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
					connect.setAccessible(true);
					boolean connectResult = (Boolean) connect.invoke(ret, true, callback);
					result[0] = true;
					result[1] = connectResult;
					// The object is closed on failure but still returned; connectInternal discards
					// it because result[1] is false.
					if (!connectResult)
						ret.close();
					return ret;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				fail = true;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				fail = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				fail = true;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				fail = true;
			} catch (InstantiationException e) {
				e.printStackTrace();
				fail = true;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				fail = true;
			}

			if (fail) {
				result[0] = true;
				result[1] = true;

				BluetoothGatt ret;
				// The transport argument is only passed from API 23 on; earlier levels use the
				// three-argument overload.
				if (Build.VERSION.SDK_INT >= 23) {
					ret = btDevice.connectGatt(context, true, callback, BluetoothDevice.TRANSPORT_LE);
				} else {
					ret = btDevice.connectGatt(context, true, callback);
				}
				if (ret == null)
					result[0] = false;
				return ret;
			} else {
				result[0] = true;
				return null;
			}
		}

		/**
		 * Calls the hidden BluetoothDevice.removeBond by reflection; reflection errors are only
		 * printed. removingBond is set first so the resulting disconnect stops reconnecting.
		 */
		public void removeBond() {
			try {
				log.logMessage(getAddress(), "removeBond");
				removingBond = true;
				Method removeBond = btDevice.getClass().getMethod("removeBond", (Class[]) null);
				removeBond.invoke(btDevice);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
			enqueueOperation(characteristic, null, false, null);
		}

		/**
		 * A null value makes this a read; a non-null value is written with or without response,
		 * and callbackArg reaches onWriteComplete.
		 */
		public void enqueueCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, boolean withoutResponse, Object callbackArg) {
			enqueueOperation(characteristic, value, withoutResponse, callbackArg);
		}

		/**
		 * processQueue treats every descriptor operation as a write of the given value.
		 */
		public void writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
			enqueueOperation(descriptor, value, false, null);
		}

		/**
		 * Operations are dropped without notice unless the device is CONNECTED and the target is
		 * non-null. The lock order is this device, then operationQueue.
		 */
		private synchronized void enqueueOperation(Object operationTarget, byte[] value, boolean withoutResponse, Object callbackArg) {
			if (state != BluetoothGatt.STATE_CONNECTED || operationTarget == null)
				return;

			synchronized (operationQueue) {
				PendingOperation operation = new PendingOperation();
				operation.target = operationTarget;
				operation.writeValue = value;
				operation.writeWithoutResponse = withoutResponse;
				operation.callbackArg = callbackArg;
				operationQueue.add(operation);
				processQueue();
			}
		}

		/**
		 * Callers hold the operationQueue monitor. At most one operation is in flight; the
		 * completion callbacks clear operationInProgress and call back in. The log entry reads,
		 * for example, "cw-" plus the value in hex for a characteristic write without response,
		 * "cr" for a read, or "dw+" plus hex for a descriptor write.
		 */
		private void processQueue() {
			if (operationInProgress)
				return;

			PendingOperation operation = operationQueue.pollFirst();
			if (operation == null)
				return;
			currentOperation = operation;
			operationInProgress = true;
			boolean isCharacteristic = operation.target instanceof BluetoothGattCharacteristic;
			log.logEntry(getAddress(), "op", (isCharacteristic ? "c" : "d") + (operation.writeValue != null ? "w" + (operation.writeWithoutResponse ? "-" : "+") : "r") + (operation.writeValue != null ? ByteUtils.bytesToHex(operation.writeValue) : ""));
			if (isCharacteristic) {
				BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) operation.target;
				if (operation.writeValue != null) {
					c.setValue(operation.writeValue);
					c.setWriteType(operation.writeWithoutResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					gatt.writeCharacteristic(c);
				} else {
					gatt.readCharacteristic(c);
				}
			} else {
				BluetoothGattDescriptor d = (BluetoothGattDescriptor) operation.target;
				d.setValue(operation.writeValue);
				gatt.writeDescriptor(d);
			}
		}

		/**
		 * Without an attached callback this does nothing. While the adapter is turning on or off,
		 * or is disabled, it only records wantConnected, and the STATE_ON pass connects later. If
		 * a disconnect is pending or a link already exists, the deferred task or GATT events take
		 * over.
		 */
		public void connect() {
			synchronized (this) {
				if (callback == null) {
					return;
				}

				if (adapterState != 1 && adapterState != 3 && adapter.isEnabled()) {
					log.logMessage(getAddress(), "wantConnected: " + wantConnected + ", state: " + state + " pendingDisconnect: " + pendingDisconnect);
					if (!wantConnected) {
						wantConnected = true;
						if (state == BluetoothGatt.STATE_DISCONNECTED && !pendingDisconnect) {
							connectInternal();
						}
					}
				} else {
					wantConnected = true;
				}
			}
		}

		/**
		 * An address still waiting in the background scan is removed from it, and with no GATT
		 * yet, the state returns to DISCONNECTED. Otherwise the link is dropped but the GATT
		 * object stays open for reuse, and a deferred task is scheduled.
		 */
		public void disconnect() {
			synchronized (this) {
				wantConnected = false;

				if (markKnown(getAddress(), false) && state == BluetoothGatt.STATE_CONNECTING && gatt == null)
					state = BluetoothGatt.STATE_DISCONNECTED;

				log.logMessage(getAddress(), "pendingDisconnect: " + pendingDisconnect + ", state: " + state);

				if (pendingDisconnect) {
					return;
				}
				if ((state == BluetoothGatt.STATE_CONNECTED || state == BluetoothGatt.STATE_CONNECTING) && gatt != null) {
					log.logMessage(getAddress(), "gatt.disconnect");
					gatt.disconnect();
					scheduleReconnect();
				}
			}
		}

		/**
		 * Releases the GATT object. The scheduled task reconnects only if connect() is called
		 * again before it runs.
		 */
		public void close() {
			synchronized (this) {
				wantConnected = false;
				if (gatt != null) {
					log.logMessage(getAddress(), "gatt.close");
					gatt.close();
					gatt = null;
					state = BluetoothGatt.STATE_DISCONNECTED;
					scheduleReconnect();
				}
			}
		}

		public int getState() {
			return state;
		}

		public BluetoothGatt getGatt() {
			return gatt;
		}

		/**
		 * Replaces any earlier deferred task. The delay is 2000 ms while CONNECTING, otherwise
		 * backoffMs * 2 + 100, for example 40100 ms after a connect set backoffMs to 20000. While
		 * pendingDisconnect is set, connect() only records intent, so this task is the one that
		 * reconnects.
		 */
		public void scheduleReconnect() {
			pendingDisconnect = true;
			handler.removeCallbacks(deferredTask);
			final ManagedDevice self = this;
			deferredTask = new Runnable() {
				@Override
				public void run() {
					// When the ACL-disconnect receiver runs this task directly, the copy still
					// posted is removed so it does not run twice.
					handler.removeCallbacks(this);
					deferredTask = null;

					log.logMessage(getAddress(), "dd task state: " + state + ", wantConnected: " + wantConnected);

					synchronized (self) {
						if (state == BluetoothGatt.STATE_CONNECTING) {
							state = BluetoothGatt.STATE_DISCONNECTED;
						}

						pendingDisconnect = false;
						if (wantConnected && state == BluetoothGatt.STATE_DISCONNECTED) {
							connectInternal();
						}
					}
				}
			};

			handler.postDelayed(deferredTask, state == BluetoothGatt.STATE_CONNECTING ? 2000 : backoffMs * 2 + 100);
		}
	}

	private static class PendingOperation {
		Object target;
		byte[] writeValue;
		boolean writeWithoutResponse;
		Object callbackArg;
	}

	/**
	 * On an ACL disconnect, the device is looked up by BluetoothDevice.toString(), which yields
	 * its address. After 300 ms, any pending deferred task is run at once; otherwise a wanted,
	 * disconnected device is reconnected.
	 */
	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String address = device.toString();

			log.logMessage(address, "disconnected from broadcast");

			synchronized (devices) {
				final ManagedDevice managed = devices.get(address);
				if (managed != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (managed.deferredTask != null) {
								managed.deferredTask.run();
							} else {
								synchronized (managed) {
									if (managed.wantConnected && managed.state == BluetoothGatt.STATE_DISCONNECTED) {
										managed.connectInternal();
									}
								}
							}
						}
					}, 300);
				}
			}
		}
	};

	/**
	 * Subclasses get the hooks onConnect, onDisconnected, onConnectionError, onWriteComplete and
	 * onCharacteristicComplete. The final overrides keep the state and queue bookkeeping. device
	 * is set by attachCallback and must be set before any event arrives.
	 */
	static class DeviceGattCallback extends BluetoothGattCallback {
		private ManagedDevice device;

		/**
		 * Decides the outcome under the device monitor, then calls the hooks outside it. At most
		 * one of onConnect and onConnectionError can result from a single event, and
		 * onDisconnected only from a CONNECTED to DISCONNECTED change.
		 */
		@Override
		public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			device.manager.log.logEntry(gatt.getDevice().getAddress(), "csc", status + " " + newState + " " + device.state);

			boolean doConnected = false;
			boolean doConnBroken = false;
			boolean doDisconnected = false;
			synchronized (device) {
				// Events from any other GATT object, such as one already closed, are ignored.
				if (device.gatt != gatt) {
					device.manager.log.logMessage(gatt.getDevice().getAddress(), "Wrong gatt object: expected " + device.gatt + " but got " + gatt);
					return;
				}

				if (newState == BluetoothGatt.STATE_CONNECTED) {
					device.removingBond = false;
					if (status == BluetoothGatt.GATT_SUCCESS) {
						device.state = BluetoothGatt.STATE_CONNECTED;
						device.manager.markKnown(device.getAddress(), true);

						// A connection arriving while a disconnect is pending is not announced;
						// the next DISCONNECTED is marked as expected instead.
						if (!device.pendingDisconnect) {
							device.operationQueue = new LinkedList<>();
							device.operationInProgress = false;
							device.backoffMs = 20000;
							doConnected = true;
						} else
							device.awaitingDisconnect = true;
					} else {
						device.state = BluetoothGatt.STATE_DISCONNECTED;
						device.wantConnected = false;
						doConnBroken = true;
					}
				}

				if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					// A drop from CONNECTED is reported unless it was expected. If the link is
					// still wanted, the state becomes CONNECTING and the open autoConnect GATT
					// object is kept.
					if (device.state == BluetoothGatt.STATE_CONNECTED) {
						if (device.awaitingDisconnect) {
							device.state = BluetoothGatt.STATE_DISCONNECTED;
							device.awaitingDisconnect = false;
						} else {
							if (device.wantConnected && !device.removingBond) {
								device.state = BluetoothGatt.STATE_CONNECTING;
							} else {
								if (device.removingBond) {
									device.removingBond = false;
									device.wantConnected = false;
								}
								device.state = BluetoothGatt.STATE_DISCONNECTED;
							}

							doDisconnected = true;
						}
					} else if (device.manager.adapter.isEnabled()) {
						device.manager.log.logMessage(device.getAddress(), "disconnected and adapter enabled, so close");
						device.close();
						doConnBroken = true;
					}
				}
			}

			if (doConnected) {
				onConnect();
			}

			if (doConnBroken) {
				onConnectionError(status);
			}

			if (doDisconnected) {
				onDisconnected(status);
			}
		}

		private void logHex(byte[] bytes, int offset, int length, String prefix) {
			StringBuilder sb = new StringBuilder();
			char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
			for (int i = offset; i < offset + length; i++) {
				sb.append(i == offset ? "" : ",");

				int v = bytes[i] & 0xFF;
				sb.append(hexArray[v >> 4]);
				sb.append(hexArray[v & 0x0F]);
			}
		}

		@Override
		public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			device.manager.log.logEntry(device.getAddress(), "wcmpl", characteristic.getUuid().toString().substring(0, 8) + " " + status);

			// Captured before the queue advances, because processQueue replaces currentOperation.
			PendingOperation op = device.currentOperation;
			// Status 129 puts the same operation back at the front, so it is written again. Other
			// non-success statuses neither clear operationInProgress nor advance the queue.
			if (status != BluetoothGatt.GATT_SUCCESS && status != 129) {
				logHex(characteristic.getValue(), 0, characteristic.getValue().length, "onCharacteristicWrite failed");
			} else {
				synchronized (device.operationQueue) {
					// Status 129: put the operation back first in the queue to retry it
					if (status == 129)
						device.operationQueue.addFirst(device.currentOperation);
					device.operationInProgress = false;
					device.processQueue();
				}
			}

			// Called for every status, including a 129 retry, with the callbackArg given to
			// enqueueCharacteristic.
			onWriteComplete(gatt, characteristic, status, op.callbackArg);
		}

		public void onWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, Object argument) {
		}

		@Override
		public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			device.manager.log.logEntry(device.getAddress(), "dwcmpl", status + "");

			// Only success or GATT_CONNECTION_CONGESTED advances the queue.
			if (status == BluetoothGatt.GATT_SUCCESS || status == BluetoothGatt.GATT_CONNECTION_CONGESTED) {
				synchronized (device.operationQueue) {
					device.operationInProgress = false;
					device.processQueue();
				}
			}
		}

		@Override
		public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			device.manager.log.logBytes(device.getAddress(), "rcmpl", characteristic.getValue());

			// Only a successful read advances the queue; the hook is skipped once the caller no
			// longer wants the link.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				synchronized (device.operationQueue) {
					device.operationInProgress = false;
					device.processQueue();
				}
			}

			if (device.wantConnected) {
				onCharacteristicComplete(gatt, characteristic, status);
			}
		}

		public ManagedDevice getDevice() {
			return device;
		}

		public void onCharacteristicComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		public void onDisconnected(int status) {
		}

		public void onConnectionError(int status) {
		}

		public void onConnect() {
		}
	}

	/**
	 * shouldRetryScan is asked after each failed startLeScan. onDeviceFound runs on the scan
	 * callback thread for every result that passes the filter, including repeats from the same
	 * device.
	 */
	abstract static class ScanListener {
		public abstract boolean shouldRetryScan();
		public abstract void onDeviceFound(ManagedDevice device, int rssi, byte[] scanRecord, String name, ArrayList<Pair<UUID, byte[]>> serviceData, ArrayList<Pair<Short, byte[]>> manufacturerData);
	}

	/**
	 * Receives the raw BluetoothAdapter state from each ACTION_STATE_CHANGED broadcast.
	 */
	abstract static class StateListener {
		public abstract void onAdapterStateChanged(int state);
	}
}
