/*
 * Discovers lights on the local network by UDP broadcast, reads their names, and switches their
 * power and color, keeping the known lights as an immutable map inside the provider. scan wraps
 * scanUdp and merges each found light with its stored entry before saveLight replaces the
 * provider's data. refreshLight and setStates send requests built by the nested LifxPacket and
 * wait for replies on the same socket under time limits. LifxPacket encodes and decodes a 36 byte
 * little-endian header plus a typed payload, and its getters return a payload view only when both
 * type and size match. saveLight and removeDevice rebuild the whole map and then call
 * notifyUpdated.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.LifxLanProvider.LanData;
import io.selrera.actions.java.providers.LifxLanProvider.LanLight;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.LifxLanProviderSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxLanProviderExecuter extends ProviderExecuterAdapter<LifxLanProviderSettings, LifxLanProvider, LifxLanProvider.LanData> {
	private static final Logger logger = LoggerFactory.getLogger(LifxLanProviderExecuter.class);

	public LifxLanProviderExecuter() {
		// Starts with empty settings and an empty light map; the provider is later replaced
		// through withData, never edited in place.
		super(new LifxLanProvider(new LifxLanProviderSettings(), new LifxLanProvider.LanData(ImmutableMap.of()), false));
	}

	/**
	 * Turns a failed lookup into a RuntimeException, which the IOException handlers in sendState
	 * and sendGetState do not catch.
	 */
	private static InetAddress ipToInetAddress(String ip) {
		try {
			return InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			logger.error("", e);
			throw new RuntimeException("Couldn't parse IP " + ip);
		}
	}

	/**
	 * onDevice is called at most once per distinct target string during one scanUdp call.
	 */
	public interface UdpScanCallback {
		void onDevice(LanLight light);

		void onStop();
	}

	/**
	 * The base packet has no payload, so the broadcast is the bare 36 byte header, sent to port
	 * 56700. Send errors are only logged, so a scan carries on with fewer broadcasts.
	 */
	private static void sendScanMsg(DatagramSocket socket) {
		try {
			LifxPacket packet = new LifxPacket();
			packet.addressable = true;
			packet.type = LifxPacket.TYPE_SERVICE;
			byte[] scanData = packet.toByteArray();
			socket.send(new DatagramPacket(scanData, scanData.length, InetAddress.getByName("255.255.255.255"), 56700));
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	/**
	 * The receive loop runs on the calling thread for 15 seconds, measured with nanoTime, while
	 * the posted runnable sends the broadcasts. onStop comes from the 16th run of that runnable,
	 * after 15 sends.
	 */
	public void scanUdp(final UdpScanCallback callback) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			// Without a timeout, receive could block forever and the elapsed-time check would
			// never run again.
			socket.setSoTimeout(1000);
			// Broadcasts a discovery message once a second, 15 times, then reports the end of the scan
			Threads.getInstance().postToUi(new Runnable() {
				// The same Runnable instance is reposted through postDelayed(this), so count
				// persists across runs: runs 1 to 15 send, run 16 stops.
				private int count = 0;

				@Override
				public void run() {
					if (count < 15) {
						count++;
						sendScanMsg(socket);
						Threads.getInstance().postDelayed(this, 1000L);
					} else {
						callback.onStop();
					}
				}
			});
			// The buffer is reused for every datagram, and LifxPacket keeps a reference to it as
			// rawBytes, so the payload must be read before the next receive.
			byte[] data = new byte[1024];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			long start = System.nanoTime();
			Set<String> found = new HashSet<String>();
			do {
				try {
					socket.receive(packet);
					// Datagrams shorter than the header cannot be parsed and are dropped.
					if (packet.getLength() >= 36) {
						LifxPacket lifxPacket = new LifxPacket(data);
						LifxPacket.ServicePacket service = lifxPacket.getService();
						if (service != null) {
							String macAddress = lifxPacket.getTarget();
							// Each broadcast makes lights answer again, so repeats are filtered by
							// target string.
							if (!found.contains(macAddress)) {
								found.add(macAddress);
								String ip = packet.getAddress().getHostAddress();
								// The sender's IP is also used as the initial name until
								// refreshLight stores a label.
								LanLight light = new LanLight(macAddress, ip, ip, service.service, service.port);
								callback.onDevice(light);
							}
						}
					}
				} catch (SocketTimeoutException e) {
				}
			} while (System.nanoTime() - start < 15000000000L);
		}
	}

	public interface ScanCallback {
		enum Error {
			NETWORK_ERROR,
		}

		void onDevice(LanLight light);

		void onError(Error error);

		void onStop();
	}


	/**
	 * The one-element array is a flag shared by the inner runnables. Once the onStop task sets it,
	 * devices found later are still saved but no longer reported to the callback.
	 */
	public void scan(final ScanCallback callback) {
		final boolean[] stopped = new boolean[1];
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					scanUdp(new UdpScanCallback() {
						@Override
						public void onDevice(final LanLight device) {
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									LanLight found = device;
									// A known light keeps its stored name and service, only the IP is updated
									if (provider.getData().lights.containsKey(found.macAddress)) {
										LanLight existing = provider.getData().lights.get(found.macAddress);
										found = new LanLight(existing.macAddress, found.ip, existing.name, existing.service, existing.port);
									}
									// Saving happens even after the scan is reported stopped, so
									// late replies still update stored IPs.
									saveLight(found);
									if (!stopped[0]) {
										callback.onDevice(found);
									}
								}
							});
						}

						@Override
						public void onStop() {
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									stopped[0] = true;
									callback.onStop();
								}
							});
						}
					});
				} catch (IOException e) {
					logger.error("", e);
					// Reached when the socket cannot be created or configured.
					callback.onError(ScanCallback.Error.NETWORK_ERROR);
				}
			}
		});
	}

	public interface RefreshCallback {
		enum Error {
			NETWORK_ERROR,
			TIMEOUT,
			INVALID_DEVICE,
		}

		void onSuccess();

		void onError(Error error);
	}

	/**
	 * Looks up the light in a submitted task, does the network work in a runnable posted through
	 * postToUi, and stores the result in another submitted task. It sends a label request first
	 * and a version request second. Either answer is saved and ends the method. TIMEOUT is
	 * reported if the current request gets no usable reply within 5 seconds.
	 */
	public void refreshLight(final String macAddress, final RefreshCallback callback) {
		Threads.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				final LanLight light = provider.getData().lights.get(macAddress);
				if (light == null) {
					callback.onError(RefreshCallback.Error.INVALID_DEVICE);
				} else {
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							try (DatagramSocket socket = new DatagramSocket()) {
								// Asks for the label first; if it is empty, the product name is used instead
								requests:
								for (int i = 0; i < 2; i++) {
									LifxPacket packet = new LifxPacket();
									// i is 0 for the label request and 1 for the version request;
									// the loop only reaches 1 through continue requests.
									packet.type = i == 0 ? LifxPacket.TYPE_GET_LABEL : LifxPacket.TYPE_GET_VERSION;
									packet.ackRequired = true;
									packet.setTarget(macAddress);
									byte[] data = packet.toByteArray();
									socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(light.ip), light.port));
									// 68 bytes matches the label reply size checked in getLabel; a
									// 48 byte version reply also fits.
									byte[] response = new byte[68];
									long start = System.nanoTime();
									do {
										try {
											// The 5 second socket timeout matches the overall 5
											// second loop limit, so one empty wait ends the
											// attempt.
											socket.setSoTimeout(5000);
											DatagramPacket responsePacketDatagram = new DatagramPacket(response, response.length);
											socket.receive(responsePacketDatagram);
											if (responsePacketDatagram.getLength() >= 36) {
												LifxPacket responsePacket = new LifxPacket(response);
												String label = null;
												if (i == 0) {
													LifxPacket.LabelPacket labelPacket = responsePacket.getLabel();
													if (labelPacket != null) {
														label = labelPacket.label;
													}
												} else {
													LifxPacket.VersionPacket versionPacket = responsePacket.getVersion();
													if (versionPacket != null) {
														label = versionPacket.toString();
													}
												}
												// Each packet carries a random source value, so
												// replies to other requests on the network are
												// ignored.
												if (label != null && responsePacket.source == packet.source) {
													if (i == 0 && label.isEmpty()) {
														continue requests;
													} else {
														final String labelF = label;
														Threads.getInstance().submit(new Runnable() {
															@Override
															public void run() {
																// The light may have been removed while the request
																// was pending; then nothing is saved and
																// INVALID_DEVICE is reported.
																if (provider.getData().lights.containsKey(macAddress)) {
																	// The IP comes from the reply's sender, so a light
																	// that moved gets its new address. Service and port
																	// are kept from the stored entry.
																	saveLight(new LanLight(macAddress, responsePacketDatagram.getAddress().getHostAddress(), labelF, light.service, light.port));
																	callback.onSuccess();
																} else {
																	callback.onError(RefreshCallback.Error.INVALID_DEVICE);
																}
															}
														});
														return;
													}
												}
											}
										} catch (SocketTimeoutException e) {
										}
									} while (System.nanoTime() - start < 5000000000L);
									// Both the label and the version attempt end here on timeout,
									// so an empty label followed by a silent version request also
									// gives TIMEOUT.
									callback.onError(RefreshCallback.Error.TIMEOUT);
									return;
								}
							} catch (IOException e) {
								logger.error("", e);
								callback.onError(RefreshCallback.Error.NETWORK_ERROR);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The color is sent only when switching on with a color given, and it goes before the power
	 * packet. Only the power packet asks for an acknowledgement. Both packets use duration 1.
	 */
	private static void sendState(DatagramSocket socket, String macAddress, String ip, int port, boolean power, LifxPacket.Hsbk color) {
		try {
			if (power && color != null) {
				LifxPacket packet = new LifxPacket.SetColorPacket(color, 1);
				packet.setTarget(macAddress);
				byte[] data = packet.toByteArray();
				socket.send(new DatagramPacket(data, data.length, ipToInetAddress(ip), port));
			}
			LifxPacket packet = new LifxPacket.SetPowerPacket(power, 1);
			packet.ackRequired = true;
			packet.setTarget(macAddress);
			byte[] data = packet.toByteArray();
			socket.send(new DatagramPacket(data, data.length, ipToInetAddress(ip), port));
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	/**
	 * The reply to this request is the 88 byte state packet that setStates waits for.
	 */
	private static void sendGetState(DatagramSocket socket, String macAddress, String ip, int port) {
		LifxPacket packet = new LifxPacket();
		packet.type = LifxPacket.TYPE_GET_LIGHT_STATE;
		packet.ackRequired = true;
		packet.setTarget(macAddress);
		byte[] data = packet.toByteArray();
		try {
			socket.send(new DatagramPacket(data, data.length, ipToInetAddress(ip), port));
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	/**
	 * When on is true, each light's state is requested first and the power value is decided from
	 * the replies. Otherwise power and color are sent directly. pending holds the targets still
	 * awaiting a reply. There are two rounds of up to 2 seconds each. Between them, a broadcast of
	 * up to 5 seconds finds lights that stayed silent and resends to their reported address.
	 */
	public void setStates(List<LanLight> lights, boolean on, boolean power, LifxPacket.Hsbk color) {
		try (DatagramSocket socket = new DatagramSocket()) {
			Set<String> pending = new HashSet<String>();
			Map<String, LanLight> lightMap = new HashMap<String, LanLight>();
			for (LanLight light : lights) {
				lightMap.put(light.macAddress, light);
				pending.add(light.macAddress);
				if (on) {
					sendGetState(socket, light.macAddress, light.ip, light.port);
				} else {
					sendState(socket, light.macAddress, light.ip, light.port, power, color);
				}
			}
			// When toggling, the first reported power state decides the new state for all lights
			Boolean oppositeColorPower = null;
			for (int i = 0; i < 2; i++) {
				socket.setSoTimeout(500);
				byte[] data = new byte[128];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				long start = System.nanoTime();
				while (!pending.isEmpty() && System.nanoTime() - start < 2000000000L) {
					try {
						socket.receive(packet);
						// 88 bytes is the 36 byte header plus the 52 byte state payload read by
						// LightStatePacket.
						if (packet.getLength() == 88) {
							LifxPacket lifxPacket = new LifxPacket(data);
							LifxPacket.LightStatePacket lightState = lifxPacket.getLightState();
							if (lightState != null) {
								logger.debug("Got " + lifxPacket.getTarget());
								if (on) {
									if (oppositeColorPower == null) {
										// Example: if the first state reply has power 0,
										// oppositeColorPower becomes true, and every light that
										// answers afterwards is switched on with the given color.
										oppositeColorPower = lightState.power == 0;
									}
									sendState(socket, lifxPacket.getTarget(), packet.getAddress().getHostAddress(), packet.getPort(), oppositeColorPower, color);
								}
								pending.remove(lifxPacket.getTarget());
							}
						} else if (packet.getLength() == 38) {
							LifxPacket lifxPacket = new LifxPacket(data);
							if (lifxPacket.getLevel() != null) {
								logger.debug("Got " + lifxPacket.getTarget());
								pending.remove(lifxPacket.getTarget());
							}
						}
					} catch (SocketTimeoutException e) {
						logger.debug("timeout " + pending.size());
					}
				}
				if (pending.isEmpty()) {
					return;
				}
				// After the second round, lights still pending are given up without any report.
				if (i == 1) {
					break;
				}
				// Lights that did not answer are looked up again by broadcast and tried once more
				sendScanMsg(socket);
				Set<String> nextPending = new HashSet<String>();
				long rescanStart = System.nanoTime();
				do {
					try {
						socket.receive(packet);
						// 41 bytes is the header plus the 1 byte service and 32-bit port read by
						// ServicePacket.
						if (packet.getLength() == 41 && packet.getLength() >= 36) {
							LifxPacket lifxPacket = new LifxPacket(data);
							LifxPacket.ServicePacket service = lifxPacket.getService();
							if (service != null) {
								final String macAddress = lifxPacket.getTarget();
								// remove returns true only for a light still pending, so repeated
								// service replies and lights outside the list are ignored.
								if (pending.remove(macAddress)) {
									logger.debug("Found " + macAddress);
									LanLight light = lightMap.get(macAddress);
									final LanLight detected = new LanLight(macAddress, packet.getAddress().getHostAddress(), light.name, service.service, service.port);
									// The light is saved only when the rediscovered entry differs
									// from the one passed in, according to LanLight.equals.
									if (!detected.equals(light)) {
										Threads.getInstance().submit(new Runnable() {
											@Override
											public void run() {
												if (provider.getData().lights.containsKey(macAddress)) {
													saveLight(detected);
												}
											}
										});
									}
									nextPending.add(macAddress);
									if (on) {
										sendGetState(socket, detected.macAddress, detected.ip, detected.port);
									} else {
										sendState(socket, detected.macAddress, detected.ip, detected.port, power, color);
									}
								}
							}
						}
					} catch (SocketTimeoutException e) {
						logger.debug("timeout2 " + pending.size() + " " + nextPending.size());
					}
				} while (!pending.isEmpty() && System.nanoTime() - rescanStart < 5000000000L);
				// Only lights rediscovered in the rescan are waited for in the second round; the
				// others are dropped here.
				pending = nextPending;
			}
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	/**
	 * Rebuilds the map without the given target; an unknown target still triggers notifyUpdated.
	 */
	public void removeDevice(String macAddress) {
		ImmutableMap.Builder<String, LanLight> builder = new ImmutableMap.Builder<>();
		Iterator<LanLight> iterator = provider.getData().lights.values().iterator();
		while (iterator.hasNext()) {
			LanLight light = iterator.next();
			if (!light.macAddress.equals(macAddress)) {
				builder.put(light.macAddress, light);
			}
		}
		provider = provider.withData(new LanData(builder.build()));
		notifyUpdated();
	}

	/**
	 * The old entry for the same target is skipped because ImmutableMap.Builder throws on
	 * duplicate keys in build. The replaced light therefore moves to the end of the iteration
	 * order.
	 */
	private void saveLight(LanLight light) {
		ImmutableMap.Builder<String, LanLight> builder = new ImmutableMap.Builder<>();
		Iterator<LanLight> iterator = provider.getData().lights.values().iterator();
		while (iterator.hasNext()) {
			LanLight light2 = iterator.next();
			if (!light2.macAddress.equals(light.macAddress)) {
				builder.put(light2.macAddress, light2);
			}
		}
		builder.put(light.macAddress, light);
		provider = provider.withData(new LanData(builder.build()));
		notifyUpdated();
	}

	/**
	 * Header fields for one packet. toByteArray writes them in the same order that the byte-array
	 * constructor reads them.
	 */
	public static class LifxPacket {
		int protocol = 1024;
		boolean tagged = true;
		boolean addressable;
		int origin;
		/**
		 * A fresh random source per packet lets refreshLight match replies to its own request.
		 */
		int source = random.nextInt();
		byte[] target = new byte[8];
		int size;
		boolean ackRequired;
		boolean responseRequired;
		/**
		 * All packets share one static counter; as a byte it wraps from 127 to -128.
		 */
		byte sequence = ++sequenceCounter;
		int type;

		byte[] rawBytes;

		private static final Random random = new Random();

		public LifxPacket() {
		}

		/**
		 * The fields are read at these offsets: size 0-1, frame 2-3, source 4-7, target 8-15, 6
		 * skipped bytes, flags at 22, sequence at 23, 8 skipped bytes, type 32-33, and 2 skipped
		 * bytes up to 36. The frame keeps the protocol in its low 12 bits, tagged in bit 12,
		 * addressable in bit 13 and origin in bits 14-15.
		 */
		public LifxPacket(byte[] data) {
			int[] offset = new int[1];
			size = readUint16(data, offset);
			int frame = readUint16(data, offset);
			protocol = frame & 0xfff;
			tagged = (frame & 0x1000) != 0;
			addressable = (frame & 0x2000) != 0;
			origin = frame >> 14;
			source = readUint32(data, offset);
			target = Arrays.copyOfRange(data, offset[0], offset[0] += 8);
			offset[0] += 6;
			int flags = data[offset[0]++] & 0xff;
			ackRequired = (flags & 1) != 0;
			responseRequired = (flags & 2) != 0;
			sequence = data[offset[0]++];
			offset[0] += 8;
			type = readUint16(data, offset);
			offset[0] += 2;
			rawBytes = data;
		}

		/**
		 * Gives 16 lowercase hex characters, two per byte, covering all 8 target bytes.
		 */
		public String getTarget() {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				builder.append(String.format("%02x", target[i]));
			}
			return builder.toString();
		}

		/**
		 * Only the first 12 hex characters are parsed, into bytes 0 to 5; bytes 6 and 7 stay zero.
		 * A shorter string throws StringIndexOutOfBoundsException and a non-hex string throws
		 * NumberFormatException.
		 */
		public void setTarget(String macAddress) {
			target = new byte[8];
			for (int i = 0; i < 6; i++) {
				target[i] = (byte) Integer.parseInt(macAddress.substring(i * 2, i * 2 + 2), 16);
			}
		}

		/**
		 * These getters test the size field from the header, not the datagram length, and return
		 * null on any mismatch.
		 */
		public ServicePacket getService() {
			if (type == TYPE_STATE_SERVICE && size == 41) {
				return new ServicePacket(rawBytes);
			}
			return null;
		}

		public LevelPacket getLevel() {
			if (type == TYPE_LIGHT_STATUS && size == 38) {
				return new LevelPacket(rawBytes);
			}
			return null;
		}

		public LabelPacket getLabel() {
			if (type == TYPE_LIGHT_LABEL && size == 68) {
				return new LabelPacket(rawBytes);
			}
			return null;
		}

		public VersionPacket getVersion() {
			if (type == TYPE_ACK_VERSION && size == 48) {
				return new VersionPacket(rawBytes);
			}
			return null;
		}

		public LightStatePacket getLightState() {
			if (type == TYPE_LIGHT_STATE && size == 88) {
				return new LightStatePacket(rawBytes);
			}
			return null;
		}

		/**
		 * Reads the color at bytes 36-43, skips 2, power at 46-47, the label at 48-79, and 8
		 * trailing bytes, ending at 88.
		 */
		public static class LightStatePacket {
			Hsbk color;
			int power;
			String label;

			public LightStatePacket(byte[] data) {
				int[] offset = {36};
				color = new Hsbk(data, offset);
				offset[0] += 2;
				power = readUint16(data, offset);
				label = readString(data, offset);
				offset[0] += 8;
			}
		}

		/**
		 * Power level 0xffff for on and 0 for off, then a 32-bit duration: 2 + 4 = 6 payload
		 * bytes.
		 */
		public static class SetPowerPacket extends LifxPacket {
			boolean on;
			int duration;

			public SetPowerPacket(boolean on, int duration) {
				this.type = TYPE_SET_LIGHT_POWER;
				this.on = on;
				this.duration = duration;
			}

			@Override
			protected int writePayload(byte[] buf, int off) {
				off = writeUint16(buf, off, on ? 0xffff : 0);
				return writeUint32(buf, off, duration);
			}

			@Override
			protected int getPayloadLength() {
				return 6;
			}
		}

		/**
		 * The payload is 1 zero byte, the 8 byte color, and a 32-bit duration, giving 13 bytes.
		 */
		public static class SetColorPacket extends LifxPacket {
			Hsbk color;
			int duration;

			public SetColorPacket(Hsbk color, int duration) {
				this.type = TYPE_SET_COLOR;
				this.color = color;
				this.duration = duration;
			}

			@Override
			protected int writePayload(byte[] buf, int off) {
				buf[off++] = 0;
				off = color.writeTo(buf, off);
				return writeUint32(buf, off, duration);
			}

			@Override
			protected int getPayloadLength() {
				return 13;
			}
		}

		/**
		 * The service byte is at 36 and the port at 37-40, so the reply is 41 bytes long.
		 */
		public static class ServicePacket {
			int service;
			int port;

			public ServicePacket(byte[] data) {
				int[] offset = {36};
				service = data[offset[0]++] & 0xff;
				port = readUint32(data, offset);
			}
		}

		public static class LevelPacket {
			int level;

			public LevelPacket(byte[] data) {
				level = readUint16(data, new int[]{36});
			}
		}

		public static class LabelPacket {
			String label;

			public LabelPacket(byte[] data) {
				label = readString(data, new int[]{36});
			}
		}

		public static class VersionPacket {
			/**
			 * Display names are looked up by product id, and toString uses this table only when
			 * vendor is 1.
			 */
			private static HashMap<Integer, String> PRODUCT_NAMES = new HashMap<Integer, String>();

			static {
				PRODUCT_NAMES.put(1, "Original 1000");
				PRODUCT_NAMES.put(3, "Color 650");
				PRODUCT_NAMES.put(10, "White 800 (LV)");
				PRODUCT_NAMES.put(11, "White 800 (HV)");
				PRODUCT_NAMES.put(18, "White 900 BR30 (LV)");
				PRODUCT_NAMES.put(20, "Color 1000 BR30");
				PRODUCT_NAMES.put(22, "Color 1000");
				PRODUCT_NAMES.put(27, "LIFX A19");
				PRODUCT_NAMES.put(28, "LIFX BR30");
				PRODUCT_NAMES.put(29, "LIFX+ A19");
				PRODUCT_NAMES.put(30, "LIFX+ BR30");
				PRODUCT_NAMES.put(31, "LIFX Z");
				PRODUCT_NAMES.put(32, "LIFX Z 2");
				PRODUCT_NAMES.put(36, "LIFX Downlight");
				PRODUCT_NAMES.put(37, "LIFX Downlight");
				PRODUCT_NAMES.put(43, "LIFX A19");
				PRODUCT_NAMES.put(44, "LIFX BR30");
				PRODUCT_NAMES.put(45, "LIFX+ A19");
				PRODUCT_NAMES.put(46, "LIFX+ BR30");
				PRODUCT_NAMES.put(49, "LIFX Mini");
				PRODUCT_NAMES.put(50, "LIFX Mini Day and Dusk");
				PRODUCT_NAMES.put(51, "LIFX Mini White");
				PRODUCT_NAMES.put(52, "LIFX GU10");
			}

			int vendor;
			int product;
			int version;

			/**
			 * Three 32-bit values from byte 36 end at 48, the size required by getVersion.
			 */
			public VersionPacket(byte[] data) {
				int[] offset = {36};
				vendor = readUint32(data, offset);
				product = readUint32(data, offset);
				version = readUint32(data, offset);
			}

			@Override
			public String toString() {
				String productName = vendor == 1 ? PRODUCT_NAMES.get(product) : null;
				return productName != null ? productName : "Lifx Light";
			}
		}

		/**
		 * These constants are paired as request and reply in this class: 2 with 3, 101 with 107,
		 * 117 with 118, 32 with 33, and 23 with 25.
		 */
		public static final int TYPE_SERVICE = 2;
		public static final int TYPE_STATE_SERVICE = 3;
		public static final int TYPE_SET_COLOR = 102;
		public static final int TYPE_GET_LIGHT_STATE = 101;
		public static final int TYPE_SET_LIGHT_POWER = 117;
		public static final int TYPE_LIGHT_STATUS = 118;
		public static final int TYPE_GET_VERSION = 32;
		public static final int TYPE_ACK_VERSION = 33;
		public static final int TYPE_GET_LABEL = 23;
		public static final int TYPE_LIGHT_LABEL = 25;
		public static final int TYPE_LIGHT_STATE = 107;

		/**
		 * Four 16-bit values, 8 bytes on the wire, always in the order hue, saturation,
		 * brightness, kelvin.
		 */
		public static class Hsbk {
			int hue; int saturation; int brightness; int kelvin;

			public Hsbk(int hue, int saturation, int brightness, int kelvin) {
				this.hue = hue;
				this.saturation = saturation;
				this.brightness = brightness;
				this.kelvin = kelvin;
			}

			public Hsbk(byte[] data, int[] offset) {
				// Java evaluates arguments left to right, so the shared offset is consumed in
				// field order.
				this(readUint16(data, offset), readUint16(data, offset), readUint16(data, offset), readUint16(data, offset));
			}

			public int writeTo(byte[] buf, int off) {
				off = writeUint16(buf, off, hue);
				off = writeUint16(buf, off, saturation);
				off = writeUint16(buf, off, brightness);
				return writeUint16(buf, off, kelvin);
			}
		}

		/**
		 * Little-endian: the bytes 0x34 then 0x12 give 0x1234.
		 */
		private static int readUint16(byte[] data, int[] offset) {
			int low = data[offset[0]++] & 0xff;
			int high = data[offset[0]++] & 0xff;
			return low | high << 8;
		}

		/**
		 * The result is a Java int, so values of 2^31 and above come out negative.
		 */
		private static int readUint32(byte[] data, int[] offset) {
			int low = readUint16(data, offset);
			int high = readUint16(data, offset);
			return low | high << 16;
		}

		// Reads a 32 byte, zero padded UTF-8 string
		private static String readString(byte[] data, int[] offset) {
			// Only trailing zero bytes are trimmed. An all-zero field gives an empty string, which
			// refreshLight treats as no label. The offset always advances by the full 32 bytes.
			int end = offset[0] + 32;
			while (end - 1 >= offset[0] && data[end - 1] == 0) {
				end--;
			}
			String result = new String(data, offset[0], end - offset[0], Charset.forName("UTF-8"));
			offset[0] += 32;
			return result;
		}

		/**
		 * The buffer is sized as 36 plus the payload length. The size field is written as a
		 * placeholder first and patched at the end from the offset that writePayload returns. For
		 * example, a SetPowerPacket gives 36 + 6 = 42 bytes. The reserved bytes are left as zeros.
		 */
		byte[] toByteArray() {
			byte[] data = new byte[36 + getPayloadLength()];
			int offset = 0;
			offset = writeUint16(data, offset, size);
			int frame = protocol;
			if (tagged) {
				frame |= 0x1000;
			}
			if (addressable) {
				frame |= 0x2000;
			}
			frame |= origin << 14;
			offset = writeUint16(data, offset, frame);
			offset = writeUint32(data, offset, source);
			for (int i = 0; i < 8; i++) {
				data[offset++] = target[i];
			}
			for (int i = 0; i < 6; i++) {
				data[offset++] = 0;
			}
			int flags = 0;
			if (ackRequired) {
				flags |= 1;
			}
			if (responseRequired) {
				flags |= 2;
			}
			data[offset++] = (byte) flags;
			data[offset++] = sequence;
			for (int i = 0; i < 8; i++) {
				data[offset++] = 0;
			}
			offset = writeUint16(data, offset, type);
			offset += 2;
			// The size field is written once the payload end is known
			size = writePayload(data, offset);
			writeUint16(data, 0, size);
			return data;
		}

		protected static int writeUint16(byte[] buf, int off, int v) {
			// Only the low 16 bits of v are kept; higher bits are dropped.
			buf[off++] = (byte) v;
			buf[off++] = (byte) (v >> 8);
			return off;
		}

		protected static int writeUint32(byte[] buf, int off, int v) {
			buf[off++] = (byte) v;
			buf[off++] = (byte) (v >> 8);
			buf[off++] = (byte) (v >> 16);
			buf[off++] = (byte) (v >> 24);
			return off;
		}

		/**
		 * Subclasses override this together with writePayload; the two must agree, or the array is
		 * sized wrongly.
		 */
		protected int getPayloadLength() {
			return 0;
		}

		protected int writePayload(byte[] buf, int off) {
			return off;
		}

		private static byte sequenceCounter = 0;
	}

}
