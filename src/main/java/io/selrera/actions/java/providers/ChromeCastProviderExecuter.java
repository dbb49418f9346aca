/*
 * Controls Chromecast devices on the local network and keeps the list of known devices in the
 * provider's immutable data. Devices enter the list through scan, which runs discovery for a fixed
 * delay and saves each new address, or through saveDevice directly. refresh re-reads a stored
 * device's name from its HTTP description. The playback and volume commands each get a shared
 * connection through connect, issue library calls, and report through a per-command callback
 * interface whose Error enum lists the failures that command can produce. Changes to the device
 * list replace the provider through withData and then call notifyUpdated, while open connections
 * live in the chromeCasts map under its own lock.
 */
package io.selrera.actions.java.providers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.http.HttpResponse;
import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.ChromeCastSettings;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import su.litvak.chromecast.api.v2.ChromeCast;
import su.litvak.chromecast.api.v2.ChromeCastException;
import su.litvak.chromecast.api.v2.ChromeCasts;
import su.litvak.chromecast.api.v2.ChromeCastsListener;
import su.litvak.chromecast.api.v2.Media;
import su.litvak.chromecast.api.v2.MediaStatus;
import su.litvak.chromecast.api.v2.Request;
import su.litvak.chromecast.api.v2.Status;

/**
 * Each public command takes a ChromeCastDevice and a callback and returns at once. The work is
 * posted through Threads.postToUi, and the outcome is reported through the callback rather than
 * returned.
 */
public class ChromeCastProviderExecuter extends ProviderExecuterAdapter<ChromeCastSettings, ChromeCastProvider, ChromeCastProvider.ChromeCastDeviceData> {
    private static final Logger logger = LoggerFactory.getLogger(ChromeCastProviderExecuter.class);

    /**
     * Open connections keyed by device address and shared by every command. Every read and write
     * of this map happens inside synchronized (chromeCasts), and connect keeps at most one
     * connected entry per address.
     */
    private final Map<String, ChromeCast> chromeCasts = new HashMap<>();

    public ChromeCastProviderExecuter() {
        // Starts from default settings and an empty device map.
        super(new ChromeCastProvider(new ChromeCastSettings(), new ChromeCastProvider.ChromeCastDeviceData(ImmutableMap.of()), false));
    }

    /**
     * Outcomes of refresh. INVALID_RESPONSE covers a non-success HTTP status, unparsable XML and a
     * missing or empty friendlyName. NETWORK_ERROR covers other IOExceptions. DEVICE_WAS_REMOVED
     * means the address was no longer stored when the name arrived.
     */
    public interface RefreshCallback {
        void onSuccess();
        enum Error {
            NETWORK_ERROR, INVALID_RESPONSE, DEVICE_WAS_REMOVED
        }
        void onError(Error error);
    }

    public void refresh(final ChromeCastProvider.ChromeCastDevice device, final RefreshCallback callback) {
        // The MDC entry tags only the log lines written while this try block is open and is
        // removed when the block ends, which is why getNameHttp puts the same key again for its
        // own logging.
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("refreshing");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        // The HTTP request runs here. The stored list is checked only afterwards,
                        // in the submitted task, so a removal made while the request was running
                        // is still noticed.
                        final String name = getNameHttp(device);
                        Threads.getInstance().submit(new Runnable() {
                            public void run() {
                                // Looked up again instead of trusting the passed device. If
                                // removeDevice ran while the request was in flight, the result is
                                // dropped with DEVICE_WAS_REMOVED, and saveDevice does not re-add
                                // the address.
                                ChromeCastProvider.ChromeCastDevice existingDevice = provider.getData().devices.get(device.address);
                                if (existingDevice != null) {
                                    if (name != null) {
                                        saveDevice(new ChromeCastProvider.ChromeCastDevice(existingDevice.address, name));
                                        callback.onSuccess();
                                    } else {
                                        // getNameHttp returns null only for an empty friendlyName,
                                        // so this branch means the description parsed but carried
                                        // no name.
                                        callback.onError(RefreshCallback.Error.INVALID_RESPONSE);
                                    }
                                } else {
                                    callback.onError(RefreshCallback.Error.DEVICE_WAS_REMOVED);
                                }
                            }
                        });
                    } catch (DeviceDescriptionException e) {
                        logger.error("", e);
                        // Both failure paths report through submit, as the success path does, so
                        // the callback is reached the same way for every outcome.
                        Threads.getInstance().submit(new Runnable() {
                            public void run() {
                                callback.onError(RefreshCallback.Error.INVALID_RESPONSE);
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            public void run() {
                                callback.onError(RefreshCallback.Error.NETWORK_ERROR);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reads the device's name from its description document on port 8008. A non-success status or
     * an XML parse error becomes DeviceDescriptionException, and connection or read failures
     * escape as IOException. Parser setup or XPath compilation problems become RuntimeException.
     */
    private String getNameHttp(final ChromeCastProvider.ChromeCastDevice device) throws IOException, DeviceDescriptionException {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("requesting device description");
            // The address is used as the host part of the URL, so it must not already carry a
            // port.
            HttpResponse response = HttpClient.get("http://" + device.address + ":8008/ssdp/device-desc.xml", HttpClient.HEADERS);
            if (!response.isSuccessStatusCode()) {
                throw new DeviceDescriptionException(new HttpClient.HttpStatusException(response.getStatusCode()));
            }
            InputSource source = new InputSource();
            // The whole body is read into a string and parsed from a character stream, so the
            // decoding is done by parseAsString and not chosen by the XML's own encoding
            // declaration.
            source.setCharacterStream(new StringReader(response.parseAsString()));
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The description comes from a device on the network, so external entities are not resolved
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // the platform's parser does not support these features
                }
                // Set outside the try block above, so it applies even when the parser rejected
                // those features.
                factory.setExpandEntityReferences(false);
                DocumentBuilder db = factory.newDocumentBuilder();
                Document document = db.parse(source);
                XPath xPath = XPathFactory.newInstance().newXPath();
                // With XPathConstants.STRING, a document without device/friendlyName yields the
                // empty string instead of null, and several matches yield the first one's text.
                // Example: <device><friendlyName>Den</friendlyName></device> gives Den.
                String name = (String) xPath.compile("//device/friendlyName/text()").evaluate(document, XPathConstants.STRING);
                // Empty becomes null so refresh can report INVALID_RESPONSE. A name made only of
                // whitespace is not empty and is returned as it is.
                return name.isEmpty() ? null : name;
            } catch (SAXException e) {
                throw new DeviceDescriptionException(e);
            } catch (XPathExpressionException | ParserConfigurationException e) {
                // These don't depend on the device's reply, so they are rethrown unchecked instead
                // of being mapped to a callback error.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * onDeviceFound reports addresses that are not already stored. The scan ends with either
     * onStop or onError(NETWORK_ERROR), the error when discovery fails to start or to stop.
     */
    public interface ScanCallback {
        void onError(Error error);
        void onStop();
        void onDeviceFound(ChromeCastProvider.ChromeCastDevice device);

        enum Error {
            NETWORK_ERROR
        }
    }

    public void scan(final ScanCallback callback) {
        logger.debug("starting scan");
        final ChromeCastsListener listener = new ChromeCastsListener() {
            // The library calls this for each device it announces. The duplicate check and the
            // save are handed to submit rather than done in the discovery callback itself.
            public void newChromeCastDiscovered(final ChromeCast chromeCast) {
                logger.debug("newChromeCastDiscovered: " + chromeCast.getAddress());
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        // Skips addresses already stored, including ones saved earlier in this
                        // scan. A stored device is therefore not reported again, and its saved
                        // name is not overwritten by the discovered one.
                        if (!provider.getData().devices.containsKey(chromeCast.getAddress())) {
                            ChromeCastProvider.ChromeCastDevice device = new ChromeCastProvider.ChromeCastDevice(chromeCast.getAddress(), chromeCast.getName());
                            // The callback runs before saveDevice, so it sees the device before
                            // notifyUpdated announces the new list.
                            callback.onDeviceFound(device);
                            saveDevice(device);
                        }
                    }
                });
            }

            // Only logs. A device that drops out of discovery stays in the stored list, and within
            // this class only removeDevice takes an entry out.
            public void chromeCastRemoved(ChromeCast chromeCast) {
                logger.debug("scan: chromeCastRemoved: " + chromeCast.getAddress());
            }
        };
        logger.debug("registering discovery listener");
        // Registered before discovery starts so no announcement is missed. Every exit path below
        // unregisters it again.
        ChromeCasts.registerListener(listener);
        Threads.getInstance().postToUi(new Runnable() {
            public void run() {
                try {
                    logger.debug("starting discovery");
                    ChromeCasts.startDiscovery(InetAddress.getByAddress(new byte[]{0,0,0,0}));
                    // Discovery stops after the 15000 delay passed to postDelayed, whether or not
                    // any device was found. Nothing ends it earlier.
                    Threads.getInstance().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                logger.debug("stopping discovery");
                                ChromeCasts.stopDiscovery();
                                // onStop is called only when stopDiscovery succeeds. A failure
                                // goes to onError instead, and the finally block unregisters the
                                // listener in both cases.
                                callback.onStop();
                            } catch (IOException e) {
                                logger.error("", e);
                                callback.onError(ScanCallback.Error.NETWORK_ERROR);
                            } finally {
                                logger.debug("unregistering discovery listener");
                                ChromeCasts.unregisterListener(listener);
                            }
                        }
                    }, 15000);
                } catch (IOException e) {
                    logger.error("", e);
                    // If discovery never started, no delayed stop was scheduled, so the listener
                    // must be unregistered here or it would stay registered.
                    logger.debug("unregistering discovery listener");
                    ChromeCasts.unregisterListener(listener);
                    callback.onError(ScanCallback.Error.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Inserts or replaces the device keyed by its address. The immutable map is rebuilt: other
     * devices are copied first and this one is put last, so it moves to the end of iteration
     * order. Example: {A, B} saving B2 with B's address gives {A, B2}, and saving C gives {A, B,
     * C}.
     */
    public void saveDevice(final ChromeCastProvider.ChromeCastDevice device) {
        ImmutableMap.Builder<String, ChromeCastProvider.ChromeCastDevice> devices = new ImmutableMap.Builder<>();
        for (ChromeCastProvider.ChromeCastDevice existingDevice : provider.getData().devices.values()) {
            // Leaving out the old entry with the same address is required, because
            // ImmutableMap.Builder rejects duplicate keys when build is called.
            if (!device.address.equals(existingDevice.address)) {
                devices.put(existingDevice.address, existingDevice);
            }
        }
        devices.put(device.address, device);
        // The field is reassigned before notifyUpdated runs, so anything that call reads already
        // holds the new list.
        provider = provider.withData(new ChromeCastProvider.ChromeCastDeviceData(devices.build()));
        notifyUpdated();
    }

    /**
     * Removes the stored entry and closes any cached connection for the address. An address that
     * isn't stored leaves the list unchanged but still triggers notifyUpdated.
     */
    public void removeDevice(final String deviceAddress) {
        ImmutableMap.Builder<String, ChromeCastProvider.ChromeCastDevice> devices = new ImmutableMap.Builder<>();
        for (Map.Entry<String, ChromeCastProvider.ChromeCastDevice> deviceEntry : provider.getData().devices.entrySet()) {
            if (!deviceEntry.getKey().equals(deviceAddress)) {
                devices.put(deviceEntry.getKey(), deviceEntry.getValue());
            }
        }
        provider = provider.withData(new ChromeCastProvider.ChromeCastDeviceData(devices.build()));
        ChromeCast chromeCast;
        // Only the map removal is locked. disconnect runs after the lock is released, so a slow
        // network close does not block connect for other addresses.
        synchronized (chromeCasts) {
            chromeCast = chromeCasts.remove(deviceAddress);
        }
        if (chromeCast != null) {
            try {
                // A failed disconnect is only logged. The entry is already gone from both the
                // cache and the list, so the removal still completes.
                chromeCast.disconnect();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
        notifyUpdated();
    }

    /**
     * Returns a connected ChromeCast for the address, reusing the cached one while it is still
     * connected. The lock is not held while connecting, so two callers may both open a connection,
     * and the second synchronized block settles which one is kept.
     */
    private ChromeCast connect(String deviceAddress) throws IOException, GeneralSecurityException {
        synchronized (chromeCasts) {
            ChromeCast chromeCast = chromeCasts.get(deviceAddress);
            if (chromeCast != null) {
                if (chromeCast.isConnected()) {
                    return chromeCast;
                } else {
                    // A cached connection that has dropped is discarded so a fresh one is opened
                    // below.
                    chromeCasts.remove(deviceAddress);
                }
            }
        }
        ChromeCast chromeCast = new ChromeCast(deviceAddress);
        // Connecting outside the lock keeps a slow or failing device from holding up commands for
        // other addresses. If this throws, nothing is cached.
        chromeCast.connect();
        synchronized (chromeCasts) {
            ChromeCast existingChromeCast = chromeCasts.get(deviceAddress);
            // Another caller may have cached a connected instance while this one was connecting.
            // That instance is kept and this one is closed, so each address has at most one cached
            // connection. Otherwise this instance replaces whatever entry is there.
            if (existingChromeCast != null && existingChromeCast.isConnected()) {
                chromeCast.disconnect();
                return existingChromeCast;
            } else {
                chromeCasts.put(deviceAddress, chromeCast);
                return chromeCast;
            }
        }
    }

    /**
     * NO_APP_RUNNING is reported when the status, its running app or the media status is null.
     * NO_APPLICATION_RUNNING is reported when the library throws ChromeCastException.
     */
    public interface PlayPauseCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR, NO_APPLICATION_RUNNING, NO_APP_RUNNING
        }
    }

    public void playPause(final ChromeCastProvider.ChromeCastDevice device, final PlayPauseCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing playPause");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        logger.debug("connecting to chromecast");
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("sending getStatus command to chromecast");
                        Status status = chromeCast.getStatus();
                        logger.debug("sending getMediaStatus command to chromecast");
                        MediaStatus mediaStatus = chromeCast.getMediaStatus();
                        // Both status calls must return a value and an app must be running before
                        // the player state is examined.
                        if (status != null && status.getRunningApp() != null && mediaStatus != null) {
                            if (mediaStatus.playerState == MediaStatus.PlayerState.PAUSED) {
                                logger.debug("sending play command to chromecast");
                                chromeCast.play();
                            } else if (mediaStatus.playerState == MediaStatus.PlayerState.PLAYING || mediaStatus.playerState == MediaStatus.PlayerState.BUFFERING) {
                                logger.debug("sending pause command to chromecast");
                                chromeCast.pause();
                            }
                            // Reached for every player state, including states other than PAUSED,
                            // PLAYING and BUFFERING, where no command was sent.
                            callback.onSuccess();
                        } else {
                            logger.debug("unable to get media status");
                            callback.onError(PlayPauseCallback.Error.NO_APP_RUNNING);
                        }
                    } catch (ChromeCastException e) {
                        // ChromeCastException is matched before the IOException clause, so it gets
                        // its own error code instead of NETWORK_ERROR.
                        logger.error("", e);
                        callback.onError(PlayPauseCallback.Error.NO_APPLICATION_RUNNING);
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(PlayPauseCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface PlayCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR
        }
    }

    /**
     * Unlike playPause, this reads no status first. Any GeneralSecurityException or IOException
     * from connecting or sending is reported as NETWORK_ERROR.
     */
    public void play(final ChromeCastProvider.ChromeCastDevice device, final PlayCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing play");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending play command to chromecast");
                        chromeCast.play();
                        callback.onSuccess();
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(PlayCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface CastYoutubeCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR, OTHER_ERROR
        }
    }

    /**
     * Launches the receiver app with the fixed id and then loads url with content type
     * x-youtube/video. The url is passed on unchanged.
     */
    public void castYoutube(final ChromeCastProvider.ChromeCastDevice device, final String url, final CastYoutubeCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing castYoutube");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending launchApp command to chromecast");
                        chromeCast.launchApp("233637DE");
                        logger.debug("sending load command to chromecast");
                        chromeCast.load(new Media(url, "x-youtube/video"));
                        callback.onSuccess();
                    } catch (ChromeCastException e) {
                        // A ChromeCastException, for example from launchApp or load, becomes
                        // OTHER_ERROR. Other IOExceptions and security failures become
                        // NETWORK_ERROR.
                        logger.error("", e);
                        callback.onError(CastYoutubeCallback.Error.OTHER_ERROR);
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(CastYoutubeCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface PauseCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR
        }
    }

    /**
     * Same flow as play, but sends pause. No player state is checked first.
     */
    public void pause(final ChromeCastProvider.ChromeCastDevice device, final PauseCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing pause");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending pause command to chromecast");
                        chromeCast.pause();
                        callback.onSuccess();
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(PauseCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface NextCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR
        }
    }

    /**
     * Moves forward one queue item through queueUpdate with a jump of 1.
     */
    public void next(final ChromeCastProvider.ChromeCastDevice device, final NextCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing next");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending next command to chromecast");
                        queueUpdate(chromeCast, 1L);
                        callback.onSuccess();
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(NextCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface PreviousCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR
        }
    }

    /**
     * Mirror of next with a jump of -1.
     */
    public void previous(final ChromeCastProvider.ChromeCastDevice device, final PreviousCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing previous");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending previous command to chromecast");
                        queueUpdate(chromeCast, -1L);
                        callback.onSuccess();
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(PreviousCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface SkipCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR, NO_APPLICATION_RUNNING, GET_MEDIA_STATUS_ERROR
        }
    }

    /**
     * Seeks relative to the position reported in the media status, with the int amount widened to
     * double. Example: currentTime 42.5 and amount 10 seek to 52.5, and amount -60 seeks to -17.5,
     * since the result is not clamped here.
     */
    public void skip(final ChromeCastProvider.ChromeCastDevice device, final int amount, final SkipCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing skip");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending getMediaStatus command to chromecast");
                        MediaStatus mediaStatus = chromeCast.getMediaStatus();
                        if (mediaStatus != null) {
                            logger.debug("sending skip command to chromecast");
                            chromeCast.seek(mediaStatus.currentTime + amount);
                            callback.onSuccess();
                        } else {
                            logger.debug("unable to get media status");
                            callback.onError(SkipCallback.Error.GET_MEDIA_STATUS_ERROR);
                        }
                    } catch (ChromeCastException e) {
                        logger.error("", e);
                        callback.onError(SkipCallback.Error.NO_APPLICATION_RUNNING);
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(SkipCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface SetVolumeCallback {
        void onError(Error error);
        void onSuccess();

        enum Error {
            NETWORK_ERROR
        }
    }

    /**
     * The volume is passed to the library as given, with no range check here. volumeUp and
     * volumeDown keep their own values between 0 and 1.
     */
    public void setVolume(final ChromeCastProvider.ChromeCastDevice device, final float volume, final SetVolumeCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing setVolume");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending setVolume command to chromecast");
                        chromeCast.setVolume(volume);
                        callback.onSuccess();
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(SetVolumeCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface VolumeUpCallback {
        void onError(Error error);

        void onSuccess();

        enum Error {
            NETWORK_ERROR, GET_STATUS_ERROR
        }
    }

    /**
     * Reads the current level and step, then sets level plus one step, capped at 1. Example: level
     * 0.9 and step 0.05 give about 0.95, while level 0.98 gives 1 instead of 1.03.
     */
    public void volumeUp(final ChromeCastProvider.ChromeCastDevice device, final VolumeUpCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing volumeUp");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending getStatus command to chromecast");
                        Status status = chromeCast.getStatus();
                        // Every part of the volume must be present. A missing level or
                        // stepInterval reports GET_STATUS_ERROR without sending anything.
                        if (status != null && status.volume != null && status.volume.level != null && status.volume.stepInterval != null) {
                            Float level = status.volume.level;
                            Double stepInterval = status.volume.stepInterval;
                            logger.debug("sending setVolume command to chromecast");
                            // The Double step is unboxed and narrowed to float so the sum stays a
                            // float for setVolume.
                            chromeCast.setVolume(Math.min(1f, level + (float) (double) stepInterval));
                            callback.onSuccess();
                        } else {
                            logger.debug("unable to get status");
                            callback.onError(VolumeUpCallback.Error.GET_STATUS_ERROR);
                        }
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(VolumeUpCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface VolumeDownCallback {
        void onError(Error error);

        void onSuccess();

        enum Error {
            NETWORK_ERROR, GET_STATUS_ERROR
        }
    }

    public void volumeDown(final ChromeCastProvider.ChromeCastDevice device, final VolumeDownCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing volumeDown");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending getStatus command to chromecast");
                        Status status = chromeCast.getStatus();
                        if (status != null && status.volume != null && status.volume.level != null && status.volume.stepInterval != null) {
                            Float level = status.volume.level;
                            Double stepInterval = status.volume.stepInterval;
                            logger.debug("sending setVolume command to chromecast");
                            // Lowers the volume by one step, with a floor of 0. Example: level
                            // 0.03 and step 0.05 give 0 instead of -0.02.
                            chromeCast.setVolume(Math.max(0f, level - (float) (double) stepInterval));
                            callback.onSuccess();
                        } else {
                            logger.debug("unable to get status");
                            callback.onError(VolumeDownCallback.Error.GET_STATUS_ERROR);
                        }
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(VolumeDownCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    public interface ToggleMuteCallback {
        void onError(Error error);

        void onSuccess();

        enum Error {
            NETWORK_ERROR, GET_STATUS_ERROR
        }
    }

    /**
     * Reads the current muted flag and sends its opposite. Unlike volumeUp and volumeDown, it
     * needs only status.volume to be present.
     */
    public void toggleMute(final ChromeCastProvider.ChromeCastDevice device, final ToggleMuteCallback callback) {
        try (MDC.MDCCloseable mdc = MDC.putCloseable("ChromeCastProviderExecuter::device_address", device.address)) {
            logger.debug("executing toggleMute");
            Threads.getInstance().postToUi(new Runnable() {
                public void run() {
                    try {
                        ChromeCast chromeCast = connect(device.address);
                        logger.debug("connecting to chromecast");
                        chromeCast.connect();
                        logger.debug("sending getStatus command to chromecast");
                        Status status = chromeCast.getStatus();
                        if (status != null && status.volume != null) {
                            boolean muted = status.volume.muted;
                            logger.debug("sending setMute command to chromecast");
                            chromeCast.setMuted(!muted);
                            callback.onSuccess();
                        } else {
                            logger.debug("unable to get status");
                            callback.onError(ToggleMuteCallback.Error.GET_STATUS_ERROR);
                        }
                    } catch (GeneralSecurityException | IOException e) {
                        logger.error("", e);
                        callback.onError(ToggleMuteCallback.Error.NETWORK_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Checked exception for a reply that arrived but could not be used. It lets refresh tell this
     * case apart from IOException and report INVALID_RESPONSE instead of NETWORK_ERROR.
     */
    protected static class DeviceDescriptionException extends Exception {
        public DeviceDescriptionException() {
        }

        public DeviceDescriptionException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * The media channel's QUEUE_UPDATE with a jump, for which the library has no call. It goes to
     * the running app's session like the library's own media requests.
     */
    private static void queueUpdate(ChromeCast chromeCast, long jump) throws IOException {
        // A fresh media status is read to get the mediaSessionId the jump applies to.
        MediaStatus mediaStatus = chromeCast.getMediaStatus();
        // Without a media status nothing is sent and no error is raised, so next and previous
        // still call onSuccess.
        if (mediaStatus != null) {
            // The request goes out on the media namespace, and the library serializes
            // QueueUpdate's annotated fields as its body.
            chromeCast.send("urn:x-cast:com.google.cast.media", new QueueUpdate(jump, mediaStatus.mediaSessionId));
        }
    }

    /**
     * Request body for queueUpdate. Jackson writes type, jump and mediaSessionId, and jump is the
     * signed number of queue items to move, such as 1 from next or -1 from previous.
     */
    private static class QueueUpdate implements Request {
        @JsonProperty
        public final String type = "QUEUE_UPDATE";
        @JsonProperty
        public final long jump;
        @JsonProperty
        public final long mediaSessionId;
        /**
         * Holds the id that the Request interface lets the sender assign. The getter returns
         * whatever the setter last stored, or null before any call to the setter.
         */
        private Long requestId;

        QueueUpdate(long jump, long mediaSessionId) {
            this.jump = jump;
            this.mediaSessionId = mediaSessionId;
        }

        @Override
        public Long getRequestId() {
            return requestId;
        }

        @Override
        public void setRequestId(Long requestId) {
            this.requestId = requestId;
        }
    }
}
