/*
 * Discovers speakers on the local network with SSDP, keeps them in the provider's immutable
 * speaker map, and drives them over short-lived WebSocket connections that carry small XML
 * messages. scan merges discovery results into the saved map through saveSpeaker, and refresh
 * later fills in each speaker's name, connected flag and preset list. Playback and preset commands
 * first ask the target for its zone master through getMasterIP, then send to the saved speaker
 * with that ip, falling back to the target itself. Every connection goes to port 8080 of the
 * speaker's ip with the gabbo subprotocol, and it closes on a reply or after a 5 second wait.
 * Blocking network work runs in Threads.postToUi tasks, while refresh, scan and getMasterIP read
 * and replace provider data inside Threads.submit tasks.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.BoseProviderSettings;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BoseProviderExecuter extends ProviderExecuterAdapter<BoseProviderSettings, BoseProvider, BoseProvider.SpeakerData> {
	private static final Logger logger = LoggerFactory.getLogger(BoseProviderExecuter.class);

	// Resolves every external entity to empty content, so replies from speakers cannot pull in outside resources.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * listen calls this once for each new ip found during a scan, on the thread that is running
	 * listen.
	 */
	public interface SpeakerFoundCallback {
		void onSpeakerFound(BoseProvider.Speaker speaker);
	}

	/**
	 * getMasterIP calls onMasterFound when the zone master's ip belongs to a saved speaker, and
	 * calls onError when no ip came back or no saved speaker has it.
	 */
	private interface MasterIpCallback {
		void onMasterFound(BoseProvider.Speaker speaker);

		void onError();
	}

	/**
	 * Starts from default settings and an empty speaker map, which scans and saveSpeaker fill in
	 * later.
	 */
	public BoseProviderExecuter() {
		super(new BoseProvider(new BoseProviderSettings(), new BoseProvider.SpeakerData(ImmutableMap.of()), false));
	}

	/**
	 * Inserts or replaces a speaker by id. The map is rebuilt from every stored speaker except one
	 * with the same id, and then the given one is added, so ImmutableMap.Builder never sees a
	 * duplicate key (that would make build() throw). Example: with {A, B} stored, saving a new A'
	 * gives {B, A'}, and A' moves last in iteration order. The provider is then swapped for a copy
	 * that holds the new map, and notifyUpdated runs.
	 */
	public void saveSpeaker(BoseProvider.Speaker speaker) {
		ImmutableMap.Builder<String, BoseProvider.Speaker> speakerBuilder = new ImmutableMap.Builder<>();
		for (BoseProvider.Speaker s : provider.getData().speakers.values()) {
			if (!speaker.id.equals(s.id)) {
				speakerBuilder.put(s.id, s);
			}
		}
		speakerBuilder.put(speaker.id, speaker);
		provider = provider.withData(new BoseProvider.SpeakerData(speakerBuilder.build()));
		notifyUpdated();
	}

	/**
	 * Rebuilds the map without the given id. An unknown id leaves the same speakers, but the
	 * provider is still replaced and notifyUpdated is still called.
	 */
	public void removeSpeaker(String speakerId) {
		ImmutableMap.Builder<String, BoseProvider.Speaker> speakerBuilder = new ImmutableMap.Builder<>();
		for (Map.Entry<String, BoseProvider.Speaker> e : provider.getData().speakers.entrySet()) {
			if (!e.getKey().equals(speakerId)) {
				speakerBuilder.put(e.getKey(), e.getValue());
			}
		}
		provider = provider.withData(new BoseProvider.SpeakerData(speakerBuilder.build()));
		notifyUpdated();
	}

	/**
	 * Starts two independent jobs: one fetches the speaker's name to set name and connected, and
	 * the other fetches its preset list. The callback only hears about failures of the name job;
	 * the preset job logs its problems. Both jobs look the speaker up again by id before saving,
	 * so a speaker removed in the meantime is not added back.
	 */
	public void refresh(final BoseProvider.Speaker speaker, final RefreshCallback callback) {
		logger.debug("refreshing speaker " + speaker.id);

		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks for up to about 5 seconds. A null result means no non-empty name
					// arrived before the connection closed, failed or timed out.
					final String name = getNameHttp(speaker);
					final boolean connected = name != null;
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							// Re-reads the stored copy because it may have changed or been removed
							// while the name request ran. The id, ip, port and presets come from
							// that copy.
							BoseProvider.Speaker u = provider.getData().speakers.get(speaker.id);
							if (u != null) {
								// When no name arrived, the stored name is kept and connected
								// becomes false; the speaker is still saved before NETWORK_ERROR
								// is reported.
								saveSpeaker(new BoseProvider.Speaker(u.id, u.ip, u.port, name == null ? u.name : name, connected, u.presets));
								if (!connected) {
									callback.onRefreshFailed(RefreshCallback.Error.NETWORK_ERROR);
								}
							} else {
								// Nothing is saved on this path, so a removed speaker stays
								// removed.
								callback.onRefreshFailed(RefreshCallback.Error.SPEAKER_WAS_REMOVED);
								// The speaker has been removed.
							}
						}
					});
				} catch (Exception e) {
					logger.error("", e);
					// Reached when getNameHttp throws, for example when a reply fails to parse or
					// the id is shorter than 24 characters.
					callback.onRefreshFailed(RefreshCallback.Error.WEBSOCKET_ERROR);
				}
			}
		});
		// The preset request is a separate task, so it is not ordered against the name request
		// above.
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					// Speaker ids come from the USN header matched in listen and begin with the
					// fixed 24-character prefix that pattern requires. The remainder after that
					// prefix is sent as deviceID in every message.
					final String id = speaker.id.substring(24);

					// The anonymous HashMap adds the gabbo subprotocol header to the handshake.
					// The final argument is the connect timeout passed to the library.
					final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
						put("Sec-WebSocket-Protocol", "gabbo");
					}}, 0) {
						// Becomes true once a message containing at least one preset arrives;
						// after that, later messages are ignored and the socket is closed.
						private boolean finished = false;

						@Override
						public void onOpen(ServerHandshake handshakedata) {
							try {
								send("<msg><header deviceID=\"" + id + "\" url=\"presets\" method=\"GET\"><request requestID=\"7\"><info type=\"new\"/></request></header></msg>");
							} catch (Exception e) {
								logger.error("onOpen", e);
							}
						}

						@Override
						public void onClose(int code, String reason, boolean remote) {
						}

						@Override
						public void onMessage(String message) {
							if (finished) return;
							try {
								DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								db.setEntityResolver(NO_EXTERNAL_ENTITIES);
								final InputSource is = new InputSource();
								is.setCharacterStream(new StringReader(message));
								Document doc = db.parse(is);
								XPath xPath = XPathFactory.newInstance().newXPath();
								NodeList presetNodes = (NodeList) xPath.compile("//presets/preset").evaluate(doc, XPathConstants.NODESET);
								// Messages without any presets/preset element, such as other
								// replies or notifications, leave finished false and are dropped
								// on the next line.
								if (presetNodes.getLength() > 0) {
									finished = true;
								}
								if (!finished) return;
								final ImmutableMap.Builder<Integer, BoseProvider.Preset> presetBuilder = new ImmutableMap.Builder<>();

								for (int i = 0; i < presetNodes.getLength(); i++) {
									Node node = presetNodes.item(i);
									// The id attribute must be an integer. A missing or
									// non-numeric id makes Integer.valueOf throw; the catch below
									// logs it and no presets are saved, but because finished is
									// already true the socket is still closed.
									int id = Integer.valueOf(xPath.compile("@id").evaluate(node, XPathConstants.STRING).toString());
									String name = xPath.compile("ContentItem/itemName/text()").evaluate(node, XPathConstants.STRING).toString();
									// The whole ContentItem element is kept as serialized XML
									// without a declaration, so startPresetHttp can later send it
									// back as the body of a select request.
									Node n = (Node) xPath.compile("ContentItem").evaluate(node, XPathConstants.NODE);

									StringWriter stringWriter = new StringWriter();

									Transformer transformer = TransformerFactory.newInstance().newTransformer();
									transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
									transformer.transform(new DOMSource(n), new StreamResult(stringWriter));

									String xml = stringWriter.toString();

									presetBuilder.put(id, new BoseProvider.Preset(id, name, xml));
								}

								// Saving runs in a Threads.submit task that looks the speaker up
								// again. If the speaker was removed, the presets are dropped;
								// otherwise only the presets field is replaced.
								Threads.getInstance().submit(new Runnable() {
									@Override
									public void run() {
										BoseProvider.Speaker u = provider.getData().speakers.get(speaker.id);
										if (u == null) {
											return;
										}
										BoseProvider.Speaker updated = new BoseProvider.Speaker(u.id, u.ip, u.port, u.name, u.connected, presetBuilder.build());
										saveSpeaker(updated);
									}
								});
							} catch (Exception e) {
								logger.error("refresh", e);
							}
							// Closes after the first message that contained presets, even if
							// handling it threw, so one refresh yields at most one preset update.
							if (finished) {
								close();
							}
						}

						@Override
						public void onError(Exception ex) {
						}
					};
					ws.connect();
					// Caps the connection at 5000 ms whether or not a preset reply came.
					Threads.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							ws.close();
						}
					}, 5000);
				} catch (Exception e) {
					logger.error("refresh", e);
				}
			}
		});
	}

	/**
	 * Runs a discovery pass of about 15 seconds and saves each speaker that answers.
	 */
	public void scan(final ScanCallback callback) {
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				// scanHttp returns only after listen's 15-second window has ended, so everything
				// after it runs once discovery is over.
				scanHttp(new SpeakerFoundCallback() {
					@Override
					public void onSpeakerFound(final BoseProvider.Speaker speaker) {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								// For an id that is already stored, the stored name and presets
								// are kept and only ip and port come from the new reply, with
								// connected set to true. Unknown speakers are saved as found.
								BoseProvider.Speaker s = speaker;
								if (provider.getData().speakers.containsKey(s.id)) {
									BoseProvider.Speaker u = provider.getData().speakers.get(s.id);
									s = new BoseProvider.Speaker(u.id, s.ip, s.port, u.name, true, u.presets);
								}
								saveSpeaker(s);
								callback.onSpeakerSaved(s.id);
							}
						});
					}
				});
				// onStop runs once listening ends. The saves were handed to Threads.submit, so the
				// shown code does not order onStop after the last onSpeakerSaved.
				callback.onStop();
			}
		});
	}

	/**
	 * Opens one UDP socket, schedules repeated multicast searches on it, and listens on the
	 * calling thread until listen returns; try-with-resources then closes the socket. A
	 * SocketException while opening or configuring the socket is logged, and no speakers are
	 * reported.
	 */
	private static void scanHttp(final SpeakerFoundCallback callback) {
		try {
			try (DatagramSocket socket = new DatagramSocket()) {
				// Makes each receive give up after 1000 ms, so listen can check its 15-second
				// deadline even when no replies arrive.
				socket.setSoTimeout(1000);
				Threads.getInstance().postToUi(new Runnable() {
					// Self-rescheduling task: it broadcasts and posts itself again 1000 ms later
					// until it has run 15 times, which spans roughly the listen window.
					private int count = 0;

					@Override
					public void run() {
						if (count < 15) {
							count++;
							broadcast(socket);
							Threads.getInstance().postDelayed(this, 1000);
						}
					}
				});
				listen(socket, callback);
			}
		} catch (SocketException e) {
			logger.error("scan", e);
		}
	}

	private static void broadcast(DatagramSocket socket) {
		try {
			byte[] sendData = ("M-SEARCH * HTTP/1.1\r\n" +
					"HOST: 239.255.255.250:1900\r\n" +
					"MAN: \"ssdp:discover\"\r\n" +
					"MX: 1\r\n" +
					"ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n" +
					"\r\n").getBytes();
			socket.send(new DatagramPacket(sendData, sendData.length, InetAddress.getByName("239.255.255.250"), 1900));
		} catch (Exception e) {
			logger.error("broadcast", e);
		}
	}

	/**
	 * Reads replies until 15 seconds (15_000_000_000 ns measured with nanoTime) have passed since
	 * entry. It reports each device whose reply carries both a Location header with host and port
	 * and a USN header with the expected id prefix.
	 */
	private static void listen(DatagramSocket socket, SpeakerFoundCallback callback) {
		// One 1024-byte buffer and one packet are reused for every receive.
		byte[] receiveData = new byte[1024];
		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
		long start = System.nanoTime();
		// Holds the ips already reported in this call, so each ip reaches the callback at most
		// once per scan even though 15 searches can draw repeated replies.
		Set<String> callbacked = new HashSet<>();

		do {
			try {
				socket.receive(receivePacket);
				// Decodes the buffer with the platform charset and cuts it to the received length;
				// for ASCII headers, characters and bytes line up one to one.
				String received = new String(receivePacket.getData()).substring(0, receivePacket.getLength());
				Matcher ipAndPortMatcher = Pattern.compile("Location:\\s*http://(.*?):(.*?)/XD/BO5EBO5E-F00D-F00D-FEED-.*?\r\n").matcher(received);
				Matcher idMatcher = Pattern.compile("\r\nUSN:\\s*uuid:(BO5EBO5E-F00D-F00D-FEED-.*?)::urn:schemas-upnp-org:device:MediaRenderer:1\r\n").matcher(received);
				if (ipAndPortMatcher.find() && idMatcher.find()) {
					String ip = ipAndPortMatcher.group(1);
					if (!callbacked.contains(ip)) {
						callbacked.add(ip);
						// The port must fit in a short. A value above 32767 makes parseShort
						// throw, and the generic catch below then ends the whole scan early.
						short port = Short.parseShort(ipAndPortMatcher.group(2));
						String id = idMatcher.group(1);
						// New speakers get a placeholder name, connected set to true and an empty
						// preset map.
						callback.onSpeakerFound(new BoseProvider.Speaker(id, ip, port, "Bose Speaker", true, ImmutableMap.of()));
					}
				}
			} catch (SocketTimeoutException e) {
				// Ignore
			} catch (Exception e) {
				logger.error("listen", e);
				// Any error other than a receive timeout stops listening at once, before the
				// 15-second deadline.
				break;
			}
		} while (System.nanoTime() - start < 15_000_000_000L);
	}

	/**
	 * Opens a WebSocket, asks for the device info and blocks until a name arrives, the connection
	 * closes or fails, a reply fails to parse, or 5 seconds pass. It returns the first non-empty
	 * info/name text, or null. A parse error is rethrown after the socket has been closed.
	 */
	private static String getNameHttp(final BoseProvider.Speaker speaker) throws Exception {
		logger.debug("getNameHttp on " + speaker.id);
		// Counted down by whichever outcome comes first. Further countDown calls on a latch
		// already at zero have no effect, so close, error and reply may all fire.
		final CountDownLatch l = new CountDownLatch(1);
		// One-element arrays let the anonymous client store results that this method reads after
		// the await.
		final String[] name = {null};
		final Exception[] exception = {null};
		final String id = speaker.id.substring(24);
		WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
			put("Sec-WebSocket-Protocol", "gabbo");
		}}, 0) {
			@Override
			public void onOpen(ServerHandshake handshakedata) {
				logger.debug("getNameHttp: onOpen");
				try {
					send("<msg><header deviceID=\"" + id + "\" url=\"info\" method=\"GET\"><request requestID=\"7\"><info type=\"new\"/></request></header></msg>");
				} catch (NotYetConnectedException e) {
					logger.error("onOpen", e);
				}
			}

			@Override
			public void onMessage(String message) {
				logger.debug("getNameHttp: onMessage");
				// Once a name has been stored, further messages are ignored.
				if (name[0] == null) {
					try {
						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						db.setEntityResolver(NO_EXTERNAL_ENTITIES);
						final InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(message));
						Document doc = db.parse(is);
						XPath xPath = XPathFactory.newInstance().newXPath();
						String n = xPath.compile("//info/name/text()").evaluate(doc, XPathConstants.STRING).toString();
						// A STRING evaluation yields an empty string when there is no info/name
						// text, so such replies are skipped and the wait goes on. Example:
						// <info><name>Kitchen</name></info> yields 'Kitchen'.
						if (n != null && !n.isEmpty()) {
							name[0] = n;
							l.countDown();
						}
					} catch (Exception e) {
						logger.error("getNameHttp", e);
						exception[0] = e;
						l.countDown();
					}
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				logger.debug("getNameHttp: onClose");
				l.countDown();
			}

			@Override
			public void onError(Exception ex) {
				logger.error("getNameHttp: onError", ex);
				l.countDown();
			}
		};
		logger.debug("connecting to " + speaker.ip + ":8080");
		ws.connect();
		try {
			// An interrupt ends the wait early and is swallowed. The method then closes the socket
			// and returns whatever has been collected, possibly null.
			l.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		logger.debug("closing connection to " + speaker.ip + ":8080");
		ws.close();
		if (exception[0] != null) {
			throw exception[0];
		}
		return name[0];
	}

	/**
	 * Plays a stored preset. getMasterIP first resolves the zone master, and the select request
	 * goes to that saved speaker; if the master cannot be resolved or is not saved, the request
	 * goes to the given speaker instead.
	 */
	public void startPreset(final BoseProvider.Speaker speaker, final BoseProvider.Preset preset, final PlaybackCallback playbackCallback) {
		logger.debug("start preset " + preset.id + " on " + speaker.id);

		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				logger.debug("start preset on master speaker " + master.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						startPresetHttp(master, preset);
					}
				});
			}

			@Override
			public void onError() {
				logger.debug("falling back to start preset on speaker " + speaker.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						startPresetHttp(speaker, preset);
					}
				});
			}
		});
	}

	/**
	 * Uses the same master-or-fallback routing as startPreset, but presses and releases a preset
	 * key instead of sending stored XML.
	 */
	public void startPresetNumber(final BoseProvider.Speaker speaker, final BoseProvider.PresetNumber presetNumber) {
		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						startPresetNumberHttp(master, presetNumber);
					}
				});
			}

			@Override
			public void onError() {
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						startPresetNumberHttp(speaker, presetNumber);
					}
				});
			}
		});
	}

	/**
	 * Sends a key press followed by a key release, using presetNumber's string form as the key
	 * text, then closes the socket 5000 ms later. It returns true when the connection was started
	 * without throwing, which does not confirm that the speaker acted on the keys.
	 */
	private boolean startPresetNumberHttp(BoseProvider.Speaker speaker, final BoseProvider.PresetNumber presetNumber) {
		try {
			final String id = speaker.id.substring(24);

			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"11\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">" + String.valueOf(presetNumber) + "</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"12\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">" + String.valueOf(presetNumber) + "</key></body></msg>");
					} catch (Exception e) {
						logger.error("startPresetNumberHttp", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {

				}

				@Override
				public void onMessage(String s) {
				}

				@Override
				public void onError(Exception ex) {
				}
			};
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("startPresetNumberHttp", e);
			return false;
		}
	}

	/**
	 * Sends the preset's stored ContentItem XML as the body of a select request, then closes the
	 * socket after 5000 ms. As with the other senders, true only means the connection was started.
	 */
	private boolean startPresetHttp(BoseProvider.Speaker speaker, final BoseProvider.Preset preset) {
		try {
			final String id = speaker.id.substring(24);

			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"select\" method=\"POST\"><request requestID=\"12\"><info type=\"new\"/></request></header><body>" + preset.xml + "</body></msg>");
					} catch (Exception e) {
						logger.error("startPresetHttp", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
				}

				@Override
				public void onMessage(String s) {
				}

				@Override
				public void onError(Exception ex) {
				}
			};
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("startPresetHttp", e);
			return false;
		}
	}

	/**
	 * Runs getMasterIPHttp, which blocks for up to about 5 seconds, in a Threads.postToUi task.
	 * The returned ip is then resolved to a saved speaker in a Threads.submit task, so the
	 * callback always runs from a submit task.
	 */
	private void getMasterIP(final BoseProvider.Speaker slave, final MasterIpCallback callback) {
		logger.debug("get master ip for " + slave.id);

		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				final String masterIP = getMasterIPHttp(slave);
				if (masterIP != null) {
					logger.debug("got master ip " + masterIP + " for " + slave.id);

					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							boolean callbacked = false;
							for (BoseProvider.Speaker s : provider.getData().speakers.values()) {
								if (s.ip.equals(masterIP)) {
									logger.debug("found speaker " + s.id + " for master ip " + masterIP);
									callback.onMasterFound(s);
									callbacked = true;
									break;
								}
							}
							if (!callbacked) {
								logger.debug("unknown master speaker");
								callback.onError();
							}
						}
					});
				} else {
					logger.debug("unable to get master ip for " + slave.id);
					// onError is reported through submit as well, so callers get both outcomes on
					// the same path.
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
	 * Asks the speaker for its zone and derives the master's ip, waiting up to 5 seconds. It
	 * returns null when no usable zone reply arrives, the connection fails, or setting up the
	 * client throws.
	 */
	private static String getMasterIPHttp(final BoseProvider.Speaker slave) {
		logger.debug("get master ip on " + slave.id);
		final String[] masterIP = {null};
		final String id = slave.id.substring(24);
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			WebSocketClient ws = new WebSocketClient(URI.create("ws://" + slave.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("getMasterIPHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"getZone\" method=\"GET\"><request requestID=\"7\"><info type=\"new\"/></request></header></msg>");
					} catch (Exception e) {
						logger.error("onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("getMasterIPHttp: onClose");
				}

				@Override
				public void onMessage(String message) {
					logger.debug("getMasterIPHttp: onMessage");
					// Once an ip has been found, later messages are ignored.
					if (masterIP[0] != null) return;
					try {
						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						db.setEntityResolver(NO_EXTERNAL_ENTITIES);
						final InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(message));
						Document doc = db.parse(is);
						XPath xPath = XPathFactory.newInstance().newXPath();
						// Messages without a zone element are ignored, and the wait continues.
						Node zoneNode = (Node) xPath.compile("//zone").evaluate(doc, XPathConstants.NODE);
						if (zoneNode == null) {
							return;
						}

						String master = (String) xPath.compile("//zone/@master").evaluate(doc, XPathConstants.STRING);
						// A zone with no master attribute means the speaker leads itself, so its
						// own ip is the answer.
						if (master == null || master.isEmpty()) {
							masterIP[0] = slave.ip;
							latch.countDown();
							close();
							return;
						}

						// When the zone carries senderIPAddress, that value is used as the master
						// ip without looking at the members.
						String masterIPCandidate = (String) xPath.compile("//zone/@senderIPAddress").evaluate(doc, XPathConstants.STRING);
						if (masterIPCandidate != null && !masterIPCandidate.isEmpty()) {
							masterIP[0] = masterIPCandidate;
							latch.countDown();
							close();
							return;
						}

						NodeList memberNodes = (NodeList) xPath.compile("//member").evaluate(doc, XPathConstants.NODESET);
						for (int i = 0; i < memberNodes.getLength(); i++) {
							Node member = memberNodes.item(i);
							String candidateIP = xPath.compile("@ipaddress").evaluate(member, XPathConstants.STRING).toString();
							String candidateMaster = xPath.compile("text()").evaluate(member, XPathConstants.STRING).toString();
							if (candidateMaster.equals(master)) {
								masterIP[0] = candidateIP;
								latch.countDown();
								break;
							}
						}

						// If no member matched, the socket closes without counting down the latch,
						// and onClose does not count it down either, so the caller waits out the
						// full 5 seconds and gets null.
						close();
					} catch (Exception e) {
						logger.error("getMasterIPHttp", e);
						close();
					}
				}

				@Override
				public void onError(Exception ex) {
					logger.error("getMasterIPHttp; onError", ex);
				}
			};
			logger.debug("connecting to " + slave.ip + ":8080");
			ws.connect();
			try {
				// Blocks for at most 5 seconds. An interrupt is swallowed, and the current result,
				// possibly null, is returned.
				latch.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			logger.debug("closing connection to " + slave.ip + ":8080");
			ws.close();
		} catch (Exception e) {
			logger.error("getMasterIPHttp", e);
		}
		return masterIP[0];
	}

	/**
	 * Sends POWER straight to the given speaker without a master lookup, unlike the playback
	 * commands.
	 */
	public void togglePower(final BoseProvider.Speaker speaker) {
		logger.debug("toggle power on " + speaker.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				togglePowerHttp(speaker);
			}
		});
	}

	/**
	 * Returns true when the connection was started without throwing; the socket is closed 5000 ms
	 * later, whatever happened on it.
	 */
	private boolean togglePowerHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("togglePowerHttp: onOpen");
					try {
						// Sends a press and a release of POWER. The delayed close below ends the
						// connection: closing here could drop the queued frames.
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"11\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">POWER</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"12\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">POWER</key></body></msg>");
					} catch (Exception e) {
						logger.error("togglePowerHttp", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("togglePowerHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("togglePowerHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("togglePowerHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("togglePowerHttp", e);
			return false;
		}
	}

	/**
	 * Sends PLAY_PAUSE to the zone master found by getMasterIP, or to this speaker when that
	 * lookup fails.
	 */
	public void playPause(final BoseProvider.Speaker speaker) {
		logger.debug("playPause on " + speaker.id);
		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				logger.debug("playPause on master speaker " + master.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						playPauseHttp(master);
					}
				});
			}

			@Override
			public void onError() {
				logger.debug("falling back to playPause on speaker " + speaker.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						playPauseHttp(speaker);
					}
				});
			}
		});
	}

	/**
	 * Presses and releases PLAY_PAUSE over one connection, which closes after 5000 ms. The result
	 * only tells whether the connection was started.
	 */
	private boolean playPauseHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("playPauseHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"11\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">PLAY_PAUSE</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"12\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">PLAY_PAUSE</key></body></msg>");
					} catch (Exception e) {
						logger.error("playPauseHttp: onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("playPauseHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("playPauseHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("playPauseHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("playPauseHttp", e);
			return false;
		}
	}

	/**
	 * Uses the same master-or-fallback routing as playPause, with the PAUSE key.
	 */
	public void pause(final BoseProvider.Speaker speaker) {
		logger.debug("pause on " + speaker.id);
		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				logger.debug("pause on master speaker " + master.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						pauseHttp(master);
					}
				});
			}

			@Override
			public void onError() {
				logger.debug("falling back to pause on speaker " + speaker.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						pauseHttp(speaker);
					}
				});
			}
		});
	}

	/**
	 * Presses and releases PAUSE over one connection, which closes after 5000 ms.
	 */
	private boolean pauseHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("pauseHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"11\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">PAUSE</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"12\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">PAUSE</key></body></msg>");
					} catch (Exception e) {
						logger.error("pauseHttp: onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("pauseHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("pauseHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("pauseHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("pauseHttp", e);
			return false;
		}
	}

	/**
	 * Uses the same master-or-fallback routing as playPause, with the PLAY key.
	 */
	public void play(final BoseProvider.Speaker speaker) {
		logger.debug("play on " + speaker.id);
		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				logger.debug("play on master speaker " + master.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						playHttp(master);
					}
				});
			}

			@Override
			public void onError() {
				logger.debug("falling back to play on speaker " + speaker.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						playHttp(speaker);
					}
				});
			}
		});
	}

	/**
	 * Presses and releases PLAY over one connection, which closes after 5000 ms; false means setup
	 * threw before connecting.
	 */
	private static boolean playHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("playHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"11\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">PLAY</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"12\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">PLAY</key></body></msg>");
					} catch (Exception e) {
						logger.error("playHttp: onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("playHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("playHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("playHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("pauseHttp", e);
			return false;
		}
	}

	/**
	 * Uses the same master-or-fallback routing as playPause, with the NEXT_TRACK key.
	 */
	public void next(final BoseProvider.Speaker speaker) {
		logger.debug("next on " + speaker.id);
		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				logger.debug("next on master speaker " + master.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						nextHttp(master);
					}
				});
			}

			@Override
			public void onError() {
				logger.debug("falling back to next on speaker " + speaker.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						nextHttp(speaker);
					}
				});
			}
		});
	}

	/**
	 * Presses and releases NEXT_TRACK over one connection, which closes after 5000 ms.
	 */
	private static boolean nextHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("nextHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">NEXT_TRACK</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"28\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">NEXT_TRACK</key></body></msg>");
					} catch (Exception e) {
						logger.error("nextHttp: onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("nextHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("nextHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("nextHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("nextHttp", e);
			return false;
		}
	}

	/**
	 * Uses the same master-or-fallback routing as playPause, with the PREV_TRACK key.
	 */
	public void previous(final BoseProvider.Speaker speaker) {
		logger.debug("previous on " + speaker.id);
		getMasterIP(speaker, new MasterIpCallback() {
			@Override
			public void onMasterFound(final BoseProvider.Speaker master) {
				logger.debug("previous on master speaker " + master.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						previousHttp(master);
					}
				});
			}

			@Override
			public void onError() {
				logger.debug("falling back to previous on speaker " + speaker.id);
				Threads.getInstance().postToUi(new Runnable() {
					@Override
					public void run() {
						previousHttp(speaker);
					}
				});
			}
		});
	}

	/**
	 * Presses and releases PREV_TRACK over one connection, which closes after 5000 ms.
	 */
	private static boolean previousHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.error("previousHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">PREV_TRACK</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">PREV_TRACK</key></body></msg>");
					} catch (Exception e) {
						logger.error("previousHttp: onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.error("previousHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.error("previousHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("previousHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("previousHttp", e);
			return false;
		}
	}

	/**
	 * Sends the level straight to the given speaker, without a master lookup and without a range
	 * check here.
	 */
	public void setVolume(final BoseProvider.Speaker speaker, final int volume) {
		logger.debug("setVolume on " + speaker.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				setVolumeHttp(speaker, volume);
			}
		});
	}

	private static boolean setVolumeHttp(final BoseProvider.Speaker speaker, final int volume) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("setVolumeHttp: onOpen");
					try {
						// The int is written as decimal text, so a volume of 25 becomes
						// <volume>25</volume>.
						send("<msg><header deviceID=\"" + id + "\" url=\"volume\" method=\"POST\"><request requestID=\"11\"><info mainNode=\"volume\" type=\"new\"/></request></header><body><volume>" + volume + "</volume></body></msg>");
					} catch (Exception e) {
						logger.error("onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("setVolumeHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("setVolumeHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("setVolumeHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("setVolumeHttp", e);
			return false;
		}
	}

	/**
	 * Steps the volume up with a VOLUME_UP key press and release, sent straight to this speaker.
	 */
	public void volumeUp(final BoseProvider.Speaker speaker) {
		logger.debug("volumeUp on " + speaker.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				volumeUpHttp(speaker);
			}
		});
	}

	private static boolean volumeUpHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("volumeUpHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">VOLUME_UP</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">VOLUME_UP</key></body></msg>");
					} catch (Exception e) {
						logger.error("volumeUpHttp: onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("volumeUpHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("volumeUpHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("volumeUpHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("volumeUpHttp", e);
			return false;
		}
	}

	/**
	 * Steps the volume down with a VOLUME_DOWN key press and release, sent straight to this
	 * speaker without a master lookup.
	 */
	public void volumeDown(final BoseProvider.Speaker speaker) {
		logger.debug("volumeUp on " + speaker.id);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				volumeDownHttp(speaker);
			}
		});
	}

	/**
	 * Uses the same one-shot connection as the other key senders, closed after 5000 ms.
	 */
	private static boolean volumeDownHttp(final BoseProvider.Speaker speaker) {
		try {
			final String id = speaker.id.substring(24);
			final WebSocketClient ws = new WebSocketClient(URI.create("ws://" + speaker.ip + ":8080/"), new Draft_6455(), new HashMap<String, String>() {{
				put("Sec-WebSocket-Protocol", "gabbo");
			}}, 0) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					logger.debug("volumeDownHttp: onOpen");
					try {
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"press\" sender=\"Gabbo\">VOLUME_DOWN</key></body></msg>");
						send("<msg><header deviceID=\"" + id + "\" url=\"key\" method=\"POST\"><request requestID=\"27\"><info mainNode=\"keyPress\" type=\"new\"/></request></header><body><key state=\"release\" sender=\"Gabbo\">VOLUME_DOWN</key></body></msg>");
					} catch (Exception e) {
						logger.error("volumeDownHttp> onOpen", e);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					logger.debug("volumeDownHttp: onClose");
				}

				@Override
				public void onMessage(String s) {
					logger.debug("volumeDownHttp: onMessage");
				}

				@Override
				public void onError(Exception ex) {
					logger.error("volumeDownHttp: onError", ex);
				}
			};
			logger.debug("connecting to " + speaker.ip + ":8080");
			ws.connect();
			Threads.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.debug("closing connection to " + speaker.ip + ":8080");
					ws.close();
				}
			}, 5000);
			return true;
		} catch (Exception e) {
			logger.error("volumeDownHttp", e);
			return false;
		}
	}

	/**
	 * Only failures are reported; a successful refresh shows up as updated provider data and a
	 * notifyUpdated call.
	 */
	public interface RefreshCallback {
		enum Error {
			/**
			 * No name came back in time; the speaker has already been saved with connected set to
			 * false.
			 */
			NETWORK_ERROR,
			/**
			 * getNameHttp threw, for example on a reply that failed to parse.
			 */
			WEBSOCKET_ERROR,
			/**
			 * The speaker was no longer in the saved map when the name result arrived, so nothing
			 * was saved.
			 */
			SPEAKER_WAS_REMOVED
		}

		void onRefreshFailed(Error error);
	}

	public interface ScanCallback {
		/**
		 * Called after each found speaker has been saved, with the id it was saved under.
		 */
		void onSpeakerSaved(String speakerId);

		/**
		 * Called once, after the 15-second listen window of scanHttp has ended.
		 */
		void onStop();
	}

	/**
	 * Declares no methods.
	 */
	public interface PlaybackCallback {

	}
}
