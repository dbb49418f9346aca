/*
 * Pairs with media devices and sends them remote-control requests over HTTP on port 3689, keeping
 * paired devices in an immutable map inside the inherited provider. advertise announces a
 * touch-remote service over mDNS, answers one pairing request, logs back in to the requesting host
 * and stores the result through saveDevice; refresh later fills in the device's name. The
 * playback, seek and volume methods each post their work through Threads.postToUi, open a fresh
 * socket, log in to get a session id from the "mlid" entry, send one or two further requests on
 * that socket, and report through their callback via Threads.submit. readBody reads each reply,
 * decompress inflates gzip bodies, and decode splits a body into tag and value entries.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;

import io.selrera.actions.java.providers.AppleTVProvider.AppleTVDevice;
import io.selrera.actions.java.providers.AppleTVProvider.AppleTVDeviceData;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.AppleTVSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.MDC.MDCCloseable;

/**
 * Device state lives in the inherited provider field, and its data is never edited in place:
 * saveDevice and removeDevice build a new map, swap in provider.withData(...) and only then call
 * notifyUpdated.
 */
public class AppleTVProviderExecuter extends ProviderExecuterAdapter<AppleTVSettings, AppleTVProvider, AppleTVDeviceData> {

	private static final Logger logger = LoggerFactory.getLogger(AppleTVProviderExecuter.class);
	/**
	 * Set when a pairing attempt is posted and cleared at the end of that attempt's task, so an
	 * advertise call made meanwhile gets ALREADY_ADVERTISING instead of trying to bind port 53000
	 * a second time.
	 */
	private boolean advertising = false;

	public AppleTVProviderExecuter() {
		// Starts with default settings and an empty device map; devices appear only after a
		// pairing through advertise succeeds.
		super(new AppleTVProvider(new AppleTVSettings(), new AppleTVDeviceData(ImmutableMap.of()), false));
	}

	/**
	 * Checks the advertising flag, then runs advertiseHttp inside a task posted through
	 * Threads.postToUi. A found device is stored by a separate task handed to Threads.submit,
	 * while onAdvertised is called at once with that same device. After a device, after no device
	 * and after a caught IOException alike, the flag is reset and onStop is called.
	 */
	public void advertise(final AdvertiseCallback callback) {
		if (!advertising) {
			advertising = true;
			Threads.getInstance().postToUi(new Runnable() {
				@Override
				public void run() {
					try {
						// A null result means no pairing completed: the accept or a read timed
						// out, the client closed its connection, the login reply lacked "mlid", or
						// an error was logged inside advertiseHttp. Only onStop follows then.
						final AppleTVDevice device = advertiseHttp();
						if (device != null) {
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									saveDevice(device);
								}
							});
							callback.onAdvertised(device);
						}
					} catch (IOException e) {
						// An IOException arriving here comes from setting up mDNS or from binding
						// the server socket; failures after a client connects are caught and
						// logged inside advertiseHttp and surface as a null device instead.
						logger.error("", e);
                        callback.onAdvertiseError(AdvertiseCallback.Error.NETWORK_ERROR);
					}
					advertising = false;
					callback.onStop();
				}
			});
		} else {
			callback.onAdvertiseError(AdvertiseCallback.Error.ALREADY_ADVERTISING);
		}
	}

	// Announces a touch remote over mDNS and waits for a single pairing request.
	private static AppleTVDevice advertiseHttp() throws IOException {
		// Once created, the mDNS instance is unregistered and closed in the finally block below,
		// whether or not a client pairs.
		JmDNS jmdns = JmDNS.create(InetAddress.getLocalHost());
		// The advertised port 53000 must match the ServerSocket opened below, because the pairing
		// client connects to the port it finds in this announcement.
		final ServiceInfo serviceInfo = ServiceInfo.create("_touch-remote._tcp.", "Clicker", 53000, "");
		// "Pair" holds the same 16 hex digits that each login request later sends as pairing-guid,
		// there with a 0x prefix.
		serviceInfo.setText(new HashMap<String, String>() {{
			put("DvNm", "Clicker remote");
			put("RemV", "10000");
			put("DvTy", "Android");
			put("RemN", "Remote");
			put("txtvers", "1");
			put("Pair", "0000000000000001");
		}});
		try {
			jmdns.registerService(serviceInfo);
			// accept waits at most 15 seconds; on timeout the SocketTimeoutException is caught by
			// the handler below, so the method returns null rather than throwing.
			try (ServerSocket serverSocket = new ServerSocket(53000)) {
				serverSocket.setSoTimeout(15000);
				try (Socket socket = serverSocket.accept()) {
					// Each read from the accepted client blocks at most 2 seconds, so a silent
					// client ends the loop through a caught timeout.
					socket.setSoTimeout(2000);
					// The "ip" key stays in the MDC only for this one debug line; closing the
					// MDCCloseable removes it so later log lines are not tagged with it.
					try (MDCCloseable ignored = MDC.putCloseable("ip", socket.getInetAddress().toString())) {
						logger.debug("new client");
					}
					// The remote address of the pairing connection is kept so the code can connect
					// back to the same host on port 3689 after replying.
					InetAddress clientAddress = ((InetSocketAddress) socket.getRemoteSocketAddress()).getAddress();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String line;
					// Lines that are not a pairing request, such as headers, are skipped; the loop
					// ends at end of stream, on a read timeout, or by returning a device.
					while ((line = in.readLine()) != null) {
						// Only a line starting with "GET /pair" triggers pairing, and the reply
						// plus the login back to the client happen while this client connection is
						// still open.
						if (line.startsWith("GET /pair")) {
							try (MDCCloseable ignored = MDC.putCloseable("ip", clientAddress.getHostAddress())) {
								logger.debug("got a pairing request");
							}
							// Takes everything after "servicename=" (12 characters), then cuts at
							// the first space, which drops the trailing protocol token: "GET
							// /pair?pairingcode=AB&servicename=XYZ HTTP/1.1" gives "XYZ". This
							// value becomes the device id.
							String name = line.substring(line.indexOf("servicename=") + 12);
							if (name.contains(" ")) {
								name = name.substring(0, name.indexOf(' '));
							}
							// A fixed binary reply body, sent unchanged, with a Content-Length
							// that matches its byte count.
							byte[] data = hexToBytes("636d706100000032636d6e6d0000000b466c69632072656d6f7465636d747900000007416e64726f6964636d7067000000080000000000000001");
							// The status line and headers end with an empty line before the body
							// bytes are written separately on the same client socket.
							socket.getOutputStream().write(
									("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes()
							);
							socket.getOutputStream().write(data);
							try (MDCCloseable ignored = MDC.putCloseable("ip", clientAddress.getHostAddress())) {
								logger.debug("connecting");
							}
							// A second connection, opened to the client host's port 3689,
							// completes pairing by logging in with the same pairing guid; it is
							// closed when this block ends.
							try (Socket s = new Socket(clientAddress, 3689)) {
								try (MDCCloseable ignored = MDC.putCloseable("ip", clientAddress.getHostAddress())) {
									logger.debug("sending login request");
								}
								// The address sits inside square brackets in the Host header, and
								// Connection: close is sent because only this one reply is read.
								s.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nHost: [" + clientAddress.getHostAddress() + "]:3689\r\nConnection: close\r\n\r\n").getBytes());
								byte[] body = readBody(s);
								if (body != null) {
									Map<String, byte[]> response = decode(body);
									// Only a login reply holding an "mlid" entry counts as paired;
									// the device gets the service name as id, the client's
									// address, and a null name that refresh fills in later.
									if (response.containsKey("mlid")) {
										ByteBuffer.wrap(response.get("mlid")).getInt();
										return new AppleTVDevice(name, clientAddress.getHostAddress(), null);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure after the accept call starts, including its 15-second timeout,
					// is only logged here, and the method falls through to return null.
					logger.error("", e);
				}
			}
		} finally {
			// Runs after a returned device, a null result or a propagated IOException, so the
			// service does not stay announced after the attempt.
			jmdns.unregisterService(serviceInfo);
			jmdns.close();
		}
		return null;
	}

	/**
	 * Copies every entry except the one with the same id, then adds the device last, so a
	 * re-paired or refreshed device replaces its old entry. Leaving the old key out matters
	 * because Guava's ImmutableMap.Builder.build rejects duplicate keys.
	 */
	private void saveDevice(AppleTVDevice device) {
		ImmutableMap.Builder<String, AppleTVDevice> builder = new ImmutableMap.Builder<>();
		for (Map.Entry<String, AppleTVDevice> kvp : provider.getData().devices.entrySet()) {
			String id = kvp.getKey();
			if (!id.equals(device.id)) {
				builder.put(kvp);
			}
		}
		builder.put(device.id, device);
		// The provider is replaced before notifyUpdated, so listeners reading provider.getData()
		// see the new map.
		provider = provider.withData(new AppleTVDeviceData(builder.build()));
		notifyUpdated();
	}

	/**
	 * Rebuilds the map without the given id; an id not in the map leaves the contents unchanged,
	 * and listeners are still notified.
	 */
	public void removeDevice(String id) {
		ImmutableMap.Builder<String, AppleTVDevice> builder = new ImmutableMap.Builder<>();
		for (Map.Entry<String, AppleTVDevice> kvp : provider.getData().devices.entrySet()) {
			if (!kvp.getKey().equals(id)) {
				builder.put(kvp);
			}
		}
		provider = provider.withData(new AppleTVDeviceData(builder.build()));
		notifyUpdated();
	}

	/**
	 * Turns each pair of hex digits into one byte, the first digit shifted left by 4: "0a1f" gives
	 * (0<<4)+10 = 10 and (1<<4)+15 = 31. Null input returns null, and an odd-length string throws
	 * StringIndexOutOfBoundsException when the last digit has no partner.
	 */
	public static byte[] hexToBytes(String s) {
		if (s == null) {
			return null;
		} else {
			int len = s.length();
			byte[] data = new byte[len / 2];
			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
						+ Character.digit(s.charAt(i+1), 16));
			}
			return data;
		}
	}

	// Reads header lines up to the blank line, then a body of Content-Length bytes (gunzipped if needed).
	private static byte[] readBody(Socket s) throws IOException {
		// Stays null when no Content-Length header arrives, which makes the method return null;
		// every caller treats a null body as a failed or invalid reply.
		Integer contentLength = null;
		// Set when a Content-Encoding header mentions gzip, so the body is inflated before it is
		// returned.
		boolean add = false;
		while (true) {
			String headerLine = "";
			while (true) {
				// Bytes come one at a time straight from the socket stream, with no buffering
				// reader, so nothing past this reply is consumed and a later reply on the same
				// keep-alive socket can still be read.
				int read = s.getInputStream().read();
				if (read == -1) {
					throw new IOException("connection closed while reading headers");
				}
				char c = (char) read;
				if (c == '\r') {
					// The byte after a carriage return is read and dropped as the line feed of
					// CRLF; each other byte is appended to the header line as one char.
					s.getInputStream().read();
					break;
				} else {
					headerLine += c;
				}
			}
			// An empty line ends the headers, and the body, if any, starts with the next byte.
			if (headerLine.equals("")) {
				break;
			} else if (headerLine.toLowerCase().startsWith("content-length")) {
				// substring(16) skips "Content-Length: ", 16 characters counting the colon and
				// space, so "Content-Length: 42" yields 42; a non-numeric value throws
				// NumberFormatException.
				contentLength = Integer.parseInt(headerLine.substring(16).trim());
			} else if (headerLine.toLowerCase().startsWith("content-encoding") && headerLine.toLowerCase().contains("gzip")) {
				add = true;
			}

		}
		byte[] body = null;
		// A Content-Length of 0 produces an empty array, not null, so callers still go on to
		// decode it.
		if (contentLength != null) {
			if (contentLength < 0) {
				throw new IOException("invalid content length: " + contentLength);
			}
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int remaining = contentLength;
			// Each read asks for at most the bytes still owed, so nothing past the declared body
			// is taken from the socket.
			while (remaining > 0) {
				int n = s.getInputStream().read(buf, 0, Math.min(buf.length, remaining));
				// If the stream ends early, the partial body read so far is kept and returned
				// without an error.
				if (n == -1) {
					break;
				}
				received.write(buf, 0, n);
				remaining -= n;
			}
			body = received.toByteArray();
			if (add) {
				// Inflation runs only after the full declared length has been read, because
				// Content-Length counts the compressed bytes.
				body = decompress(body);
			}
		}
		return body;
	}

	/**
	 * Inflates gzip bytes through a 32-byte buffer, gathers them in a list and copies them into an
	 * array of the exact output size. Input without a valid gzip header makes the GZIPInputStream
	 * constructor throw an IOException, such as ZipException or EOFException for an empty array.
	 */
	private static byte[] decompress(byte[] input) throws IOException {
		ByteArrayInputStream byteIn = new ByteArrayInputStream(input);
		GZIPInputStream in = new GZIPInputStream(byteIn, 32);
		int readBytes;
		int i;
		byte[] buf = new byte[32];
		List<Byte> output = new ArrayList<>();
		// read returns -1 only at the end of the compressed stream; counts smaller than the buffer
		// are normal and copied in full.
		while ((readBytes = in.read(buf)) != -1) {
			for (i = 0; i < readBytes; i++) {
				output.add(buf[i]);
			}
		}
		in.close();
		byteIn.close();

		byte[] retOutMass = new byte[output.size()];
		for (i = 0; i < retOutMass.length; i++) {
			retOutMass[i] = output.get(i);
		}
		return retOutMass;
	}

	// Splits the body after its 8-byte header into entries of a 4-byte tag, a 4-byte length and the value.
	private static Map<String, byte[]> decode(byte[] body) {
		// A tag that appears twice keeps its later value, and an entry whose value itself holds
		// entries is returned whole, not split further.
		Map<String, byte[]> output = new HashMap<>();
		int startIdx = 8;
		while (startIdx < body.length) {
			// Fewer than 8 bytes left cannot hold a tag and a length, so such trailing bytes are
			// ignored.
			if (body.length - startIdx < 8) {
				break;
			}
			byte[] keyBytes = new byte[4];
			System.arraycopy(body, startIdx, keyBytes, 0, 4);
			// The 4 tag bytes become a String in the platform default charset, which is what
			// lookups such as "mlid", "minm" and "cmvo" match against.
			String key = new String(keyBytes);
			startIdx += 4;

			byte[] lengthBytes = new byte[4];
			System.arraycopy(body, startIdx, lengthBytes, 0, 4);
			// ByteBuffer reads big-endian by default, so length bytes 00 00 01 00 give 256.
			int len = ByteBuffer.wrap(lengthBytes).getInt();
			startIdx += 4;

			// A negative length or one running past the end stops parsing, keeping the entries
			// found so far instead of throwing.
			if (len < 0 || len > body.length - startIdx) {
				break;
			}
			byte[] value = new byte[len];
			System.arraycopy(body, startIdx, value, 0, len);
			// For the first entry with a 4-byte value, startIdx goes 8 to 12 after the tag, 16
			// after the length and 20 after the value.
			startIdx += len;

			output.put(key, value);
		}
		return output;
	}

	/**
	 * Starts one asynchronous refresh per stored device with callbacks that ignore the outcome and
	 * returns without waiting; the loop walks the map taken at the start, so saves made during it
	 * do not affect the iteration.
	 */
	public void refresh() {
		Iterable<AppleTVDevice> devices = provider.getData().devices.values();
		for (final AppleTVDevice device : devices) {
			refresh(device, new RefreshCallback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(Error error) {

				}
			});
		}
	}

	/**
	 * Asks the device for its name over a fresh socket and, on success, stores a copy carrying
	 * that name through a task given to Threads.submit.
	 */
	public void refresh(final AppleTVDevice device, final RefreshCallback callback) {
		try (MDCCloseable ignored = MDC.putCloseable("device_id", device.id)) {
			logger.debug("refreshing");
		}
		// All socket work happens inside the posted task, so this method returns before any
		// network exchange.
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try (
						MDCCloseable deviceIdContext = MDC.putCloseable("device_id", device.id);
						MDCCloseable ipContext = MDC.putCloseable("ip", device.address)
				) {
					logger.debug("connecting");
				}
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
					// getNameHttp sends its request on this socket and returns null for a reply
					// without a body or without a "minm" entry.
					final String name = getNameHttp(device, socket);
					try (
							MDCCloseable deviceIdContext = MDC.putCloseable("device_id", device.id);
							MDCCloseable nameContext = MDC.putCloseable("name", name)
					) {
						logger.debug("received name");
					}
					if (name != null) {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								// The device is looked up again because it may have been removed
								// while the request ran; then nothing is saved and
								// DEVICE_WAS_REMOVED is reported. Otherwise the stored id and
								// address are kept and only the name changes.
								if (provider.getData().devices.containsKey(device.id)) {
                                    AppleTVDevice storedDevice = provider.getData().devices.get(device.id);
									saveDevice(new AppleTVDevice(storedDevice.id, storedDevice.address, name));
									callback.onSuccess();
								} else {
									callback.onError(RefreshCallback.Error.DEVICE_WAS_REMOVED);
								}
							}
						});
					} else {
						try (MDCCloseable ignored = MDC.putCloseable("device_id", device.id)) {
							logger.debug("unable to get name");
						}
						// Unlike the success path, this error callback and the NETWORK_ERROR one
						// below run directly inside the posted task rather than through
						// Threads.submit.
						callback.onError(RefreshCallback.Error.INVALID_RESPONSE);
					}
				} catch (IOException e) {
					// Reached when connecting or writing fails, or when readBody throws for a
					// closed connection or a negative length.
					logger.error("refresh", e);
					callback.onError(RefreshCallback.Error.NETWORK_ERROR);
				}
			}
		});
	}

	/**
	 * Returns the "minm" entry of the server-info reply as a String in the platform default
	 * charset, or null when the reply has no Content-Length body or lacks that entry; I/O errors
	 * propagate to the refresh task.
	 */
	private String getNameHttp(AppleTVDevice device, Socket socket) throws IOException {
		try (
				MDCCloseable deviceIdContext = MDC.putCloseable("device_id", device.id);
				MDCCloseable ipContext = MDC.putCloseable("ip", device.address)
		) {
			logger.debug("sending info request");
		}
		// Connection: Close is sent because this single exchange is all that happens on the
		// socket.
		socket.getOutputStream().write(("GET /server-info HTTP/1.1\r\nHost: [" + device.address + "]:3689\r\nConnection: Close\r\n\r\n").getBytes());
		byte[] body = readBody(socket);
		if (body != null) {
			Map<String, byte[]> map = decode(body);
			if (map.containsKey("minm")) {
				try {
					return new String(map.get("minm"));
				} catch (Exception e) {
					logger.error("invalid encoding", e);
					return null;
				}
			} else {
				try (
						MDCCloseable deviceIdContext = MDC.putCloseable("device_id", device.id);
						MDCCloseable ipContext = MDC.putCloseable("ip", device.address)
				) {
					logger.debug("no name in info response");
				}
				return null;
			}
		} else {
			try (
					MDCCloseable deviceIdContext = MDC.putCloseable("device_id", device.id);
					MDCCloseable ipContext = MDC.putCloseable("ip", device.address)
			) {
				logger.debug("invalid info response");
			}
			return null;
		}
	}

	/**
	 * Logs in, reads the session id from "mlid", sends a play request with that id on the same
	 * socket and reads its reply, whose content is ignored. Success and each failure are reported
	 * through callbacks handed to Threads.submit.
	 */
	public void play(final AppleTVDevice device, final PlayCallback callback) {
		try (MDCCloseable ignored = MDC.putCloseable("device_id", device.id)) {
			logger.debug("play");
		}
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try (
						MDCCloseable deviceIdContext = MDC.putCloseable("device_id", device.id);
						MDCCloseable ipContext = MDC.putCloseable("ip", device.address)
				) {
					logger.debug("connecting");
				}
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
					logger.debug("sending login request to " + device.address);
					// keep-alive asks the device to leave the socket open for the command that
					// follows the login reply.
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							// getInt reads the first 4 value bytes big-endian; a shorter value
							// throws BufferUnderflowException, which the catch below turns into
							// onError.
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							logger.debug("sending play request to " + device.address);
							socket.getOutputStream().write(("GET /ctrl-int/1/play?session-id=" + sessionId + " HTTP/1.1\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
							// Waits for the command's reply before the socket closes; a reply
							// without Content-Length returns null and still counts as success,
							// while a connection closed before the headers throws and ends in
							// onError.
							readBody(socket);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						} else {
                            // The login was answered, but without a session id, so no command is
                            // sent.
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        // The login reply carried no Content-Length body, so there is nothing to
                        // decode.
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					// Exception is caught, so runtime failures as well as I/O errors lead to
					// onError.
					logger.error("play", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Runs the same login-then-command sequence as play, with a pause request on the new session.
	 */
	public void pause(final AppleTVDevice device, final PauseCallback callback) {
        logger.debug("pause on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							logger.debug("sending pause request to " + device.address);
							// Uses the session id from this connection's own login; an id from
							// another socket is not reused.
							socket.getOutputStream().write(("GET /ctrl-int/1/pause?session-id=" + sessionId + " HTTP/1.1\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
							readBody(socket);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("pause", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Same sequence as play with a playpause request, and both requests carry the
	 * Viewer-Only-Client and Client-DAAP-Version headers.
	 */
	public void playpause(final AppleTVDevice device, final PlayPauseCallback callback) {
        logger.debug("playpause on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							logger.debug("sending playpause request to " + device.address);
							socket.getOutputStream().write(("GET /ctrl-int/1/playpause?session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
							readBody(socket);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("playPause", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * The position is sent as dacp.playingtime without scaling, whereas seekForward and
	 * seekBackward multiply their offset by 1000 first.
	 */
	public void seek(final AppleTVDevice device, final long position, final SeekCallback callback) {
        logger.debug("seek to " + position + " ms on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							logger.debug("sending seek request to " + device.address);
							// The property value and the session id are both query parameters of
							// one setproperty request.
							socket.getOutputStream().write(("GET /ctrl-int/1/setproperty?dacp.playingtime=" + position + "&session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
							readBody(socket);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("seek", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Reads the play status on the same session before seeking, so one socket carries the login,
	 * status and seek requests in that order.
	 */
	public void seekForward(final AppleTVDevice device, final long position, final SeekForwardCallback callback) {
        logger.debug("seek forward " + position + " ms on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							// A missing status body, or a status without both "cant" and "cast",
							// ends in onError without sending a seek.
							Map<String, byte[]> status = getStatusHttp(device, socket, sessionId);
							if (status != null && status.containsKey("cant") && status.containsKey("cast")) {
								// Both values are read as 4-byte ints and widened to long, so the
								// arithmetic below runs in long.
								long cant = ByteBuffer.wrap(status.get("cant")).getInt();
								long cast = ByteBuffer.wrap(status.get("cast")).getInt();
								// The target is (cast - cant) plus position*1000, clamped to
								// 0..cast. With cast 200000, cant 150000 and position 10: 50000 +
								// 10000 = 60000, inside the range. With cant 5000 instead: 195000
								// + 10000 = 205000, lowered to 200000.
								final long newPos = Math.max(0, Math.min(cast, (cast - cant) + (position*1000)));

								logger.debug("sending seek request to " + device.address);
								socket.getOutputStream().write(("GET /ctrl-int/1/setproperty?dacp.playingtime=" + newPos + "&session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
								readBody(socket);
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										callback.onSuccess();
									}
								});
							} else {
                                logger.debug("unable to get status from " + device.address);
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										callback.onError();
									}
								});
							}
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("seekForward", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Mirrors seekForward but subtracts the scaled offset from (cast - cant).
	 */
	public void seekBackward(final AppleTVDevice device, final long position, final SeekBackwardCallback callback) {
        logger.debug("seek backward " + position + " ms on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							Map<String, byte[]> status = getStatusHttp(device, socket, sessionId);
							if (status != null && status.containsKey("cant") && status.containsKey("cast")) {
								long cant = ByteBuffer.wrap(status.get("cant")).getInt();
								long cast = ByteBuffer.wrap(status.get("cast")).getInt();
								// With cast 200000, cant 150000 and position 60: 50000 - 60000 =
								// -10000, which Math.max raises to 0, so the request seeks to 0.
								final long newPos = Math.max(0, Math.min(cast, (cast - cant) - (position*1000)));

								socket.getOutputStream().write(("GET /ctrl-int/1/setproperty?dacp.playingtime=" + newPos + "&session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
								readBody(socket);
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										callback.onSuccess();
									}
								});
							} else {
                                logger.debug("unable to get status from " + device.address);
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										callback.onError();
									}
								});
							}
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("seekBackward", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * After login, requests the dmcp.volume property on the session, reads the "cmvo" entry as a
	 * 4-byte int and passes it to onVolume; every failure path calls onError through
	 * Threads.submit.
	 */
	public void getVolume(final AppleTVDevice device, final VolumeCallback callback) {
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
							// Connection: Close is sent because this is the last request on the
							// socket.
							socket.getOutputStream().write(("GET /ctrl-int/1/getproperty?properties=dmcp.volume&session-id=" + sessionId + " HTTP/1.1\r\nHost: [" + device.address + "]:3689\r\nConnection: Close\r\n\r\n").getBytes());
							body = readBody(socket);
							if (body != null) {
								// The raw reply is logged at info level as lowercase hex before it
								// is decoded.
								logger.info("get volume response: " + BaseEncoding.base16().lowerCase().encode(body));
								map = decode(body);
								if (map.containsKey("cmvo")) {
									final int volume = ByteBuffer.wrap(map.get("cmvo")).getInt();
									Threads.getInstance().submit(new Runnable() {
										@Override
										public void run() {
											callback.onVolume(volume);
										}
									});
								} else {
									Threads.getInstance().submit(new Runnable() {
										@Override
										public void run() {
											callback.onError();
										}
									});
								}
							} else {
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										callback.onError();
									}
								});
							}
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (IOException e) {
					// Only IOException is caught here, whereas the other command methods catch
					// Exception.
					logger.error("getVolume", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Sends playstatusupdate with revision-number=1 on a socket that has already logged in, and
	 * returns the decoded reply, or null when the reply has no Content-Length body.
	 */
	private static Map<String, byte[]> getStatusHttp(AppleTVDevice device, Socket socket, int sessionId) throws IOException {
        logger.debug("sending status request to " + device.address);
		socket.getOutputStream().write(("GET /ctrl-int/1/playstatusupdate?revision-number=1&session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
		byte[] body = readBody(socket);
		if (body != null) {
			return decode(body);
		} else {
            logger.debug("invalid status response from " + device.address);
			return null;
		}
	}

	/**
	 * Logs in and sends a nextitem request on the session, reporting through the callback via
	 * Threads.submit.
	 */
	public void next(final AppleTVDevice device, final NextCallback callback) {
        logger.debug("next on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							logger.debug("sending next request to " + device.address);
							socket.getOutputStream().write(("GET /ctrl-int/1/nextitem?session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
							readBody(socket);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}
					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("next", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

    /**
     * Same flow as next, but sends previtem.
     */
    public void previous(final AppleTVDevice device, final PreviousCallback callback) {
        logger.debug("previous on " + device.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                logger.debug("connecting to " + device.address + ":3689");
                try (
                        Socket socket = new Socket(device.address, 3689)
                ) {
                    logger.debug("sending login request to " + device.address);
                    socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
                    byte[] body = readBody(socket);
                    if (body != null) {
                        Map<String, byte[]> map = decode(body);
                        if (map.containsKey("mlid")) {
                            int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

                            logger.debug("sending next request to " + device.address);
                            socket.getOutputStream().write(("GET /ctrl-int/1/previtem?session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
                            readBody(socket);
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        } else {
                            logger.debug("unable to start session on " + device.address);
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError();
                                }
                            });
                        }
                    } else {
                        logger.debug("unable to login on " + device.address);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                } catch (Exception e) {
                    logger.error("previous", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

	/**
	 * Logs in and sets the dmcp.volume property on the session; the outcome reaches the callback
	 * via Threads.submit.
	 */
	public void setVolume(final AppleTVDevice device, final int volume, final SetVolumeCallback callback) {
        logger.debug("set volume to " + volume + " on " + device.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				logger.debug("connecting to " + device.address + ":3689");
				try (
						Socket socket = new Socket(device.address, 3689)
				) {
                    logger.debug("sending login request to " + device.address);
					socket.getOutputStream().write(("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
					byte[] body = readBody(socket);
					if (body != null) {
						Map<String, byte[]> map = decode(body);
						if (map.containsKey("mlid")) {
							int sessionId = ByteBuffer.wrap(map.get("mlid")).getInt();
                            logger.debug("started session with id " +  sessionId + " on " + device.address);

							logger.debug("sending next request to " + device.address);
							// The volume is written followed by ".0", so 35 is sent as
							// dmcp.volume=35.0.
							socket.getOutputStream().write(("GET /ctrl-int/1/setproperty?dmcp.volume=" + volume + ".0&session-id=" + sessionId + " HTTP/1.1\r\nViewer-Only-Client: 1\r\nClient-DAAP-Version: 3.10\r\nHost: [" + device.address + "]:3689\r\nConnection: keep-alive\r\n\r\n").getBytes());
							readBody(socket);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						} else {
                            logger.debug("unable to start session on " + device.address);
							Threads.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									callback.onError();
								}
							});
						}

					} else {
                        logger.debug("unable to login on " + device.address);
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onError();
							}
						});
					}
				} catch (Exception e) {
					logger.error("setVolume", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});

	}

	/**
	 * For this callback and those below, onSuccess follows a command whose reply was read, and
	 * onError covers a failed login, a missing session id and caught exceptions.
	 */
	public interface NextCallback {
		void onSuccess();
		void onError();
	}

    public interface PreviousCallback {
        void onSuccess();
        void onError();
    }

	public interface SeekBackwardCallback {
		void onSuccess();
		void onError();
	}

	public interface SeekForwardCallback {
		void onSuccess();
		void onError();
	}

	public interface SeekCallback {
		void onSuccess();
		void onError();
	}

	public interface PlayPauseCallback {
		void onSuccess();
		void onError();
	}

	public interface PauseCallback {
		void onSuccess();
		void onError();
	}

	public interface PlayCallback {
		void onSuccess();
		void onError();
	}

	/**
	 * NETWORK_ERROR comes from an IOException, INVALID_RESPONSE when no name could be read, and
	 * DEVICE_WAS_REMOVED when the device left the map while its request ran.
	 */
	public interface RefreshCallback {
		enum Error {
			NETWORK_ERROR,
			INVALID_RESPONSE,
			DEVICE_WAS_REMOVED,
		}

		void onSuccess();
		void onError(Error error);
	}

	/**
	 * onVolume receives the "cmvo" value exactly as read, with no scaling.
	 */
	public interface VolumeCallback {
		void onVolume(int volume);
		void onError();
	}

	public interface SetVolumeCallback {
		void onSuccess();
		void onError();
	}

	/**
	 * A pairing reports onAdvertised and then onStop; a setup failure reports
	 * onAdvertiseError(NETWORK_ERROR) and then onStop; ALREADY_ADVERTISING is reported alone, with
	 * no onStop.
	 */
	public interface AdvertiseCallback {
		enum Error {
			ALREADY_ADVERTISING,
			NETWORK_ERROR;
		}

		void onAdvertised(AppleTVDevice device);
        void onAdvertiseError(Error error);
		void onStop();
	}
}
