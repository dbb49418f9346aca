package io.selrera.actions.java.providers;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.VLCProviderSettings;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps the current VLCProvider in the inherited provider field; every change to the host list
 * swaps in a new provider built by withData instead of mutating the existing map.
 */
public class VLCProviderExecuter extends ProviderExecuterAdapter<VLCProviderSettings, VLCProvider, VLCProvider.HostsData> {
    private static final Logger logger = LoggerFactory.getLogger(VLCProviderExecuter.class);

    /**
     * Starts with default settings, an empty host map and the provider enabled, so removeDevice
     * and saveDevice can iterate the hosts straight away.
     */
    public VLCProviderExecuter() {
        super(new VLCProvider(new VLCProviderSettings(), new VLCProvider.HostsData(ImmutableMap.of()), false));
    }

    /**
     * Checks a host by fetching its status page and, on success, stores it with saveDevice before
     * calling onSuccess. The request runs in the task posted through postToUi, while the save and
     * every callback are handed on through submit, so the host map is changed only inside that
     * submitted task. A 401 reply becomes AUTH_ERROR, any other non-success status HTTP_ERROR, and
     * an IOException NETWORK_ERROR.
     */
    public void scan(final String host, final short port, final String password, final ScanCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // Throws before anything is saved, so a host that fails the check never
                    // reaches the host map.
                    final VLCProvider.HostConfig config = scanHttp(host, port, password);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // Saving comes before onSuccess, so a callback that reads the
                            // provider's hosts already sees the new entry.
                            saveDevice(config);
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ScanCallback.Error.NETWORK_ERROR);
                        }
                    });
                } catch (final HttpClient.HttpStatusException ex) {
                    logger.error("", ex);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // ex is declared final so the anonymous Runnable can still read its
                            // statusCode after the catch block has ended.
                            if (ex.statusCode == 401) {
                                callback.onError(ScanCallback.Error.AUTH_ERROR);
                            } else {
                                callback.onError(ScanCallback.Error.HTTP_ERROR);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the plain status page with no command, only to prove that the host answers and
     * accepts the password; the body is ignored. On success it returns a HostConfig built from the
     * inputs, so host "kitchen", port 8080 and password "pw" give a config that is later keyed
     * "kitchen:8080".
     */
    private static VLCProvider.HostConfig scanHttp(String host, short port, String password) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.execute("http://" + host + ":" + port + "/requests/status.xml", getAuth(password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
        return new VLCProvider.HostConfig(host, port, password);
    }

    /**
     * Removes the saved host whose key matches host and port joined as "host:port", the same form
     * saveDevice and the serializer use. port is an int here but a short in HostConfig, and both
     * print the same decimal text, so 8080 matches either way. If nothing matches, the map is
     * rebuilt unchanged and notifyUpdated still fires.
     */
    public void removeDevice(String host, int port) {
        String key = host + ":" + port;

        // An ImmutableMap cannot be edited in place, so the surviving entries are copied into a
        // fresh builder in their existing order.
        ImmutableMap.Builder<String, VLCProvider.HostConfig> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, VLCProvider.HostConfig> entry : provider.getData().hosts.entrySet()) {
            if (!entry.getKey().equals(key)) {
                builder.put(entry);
            }
        }
        // withData returns the base provider type, hence the cast; the new provider replaces the
        // old one rather than modifying it.
        provider = (VLCProvider) provider.withData(new VLCProvider.HostsData(builder.build()));
        // Listeners are notified only after the field already holds the new provider.
        notifyUpdated();
    }

    /**
     * Inserts the host described by config, or replaces an existing one, under its "host:port"
     * key.
     */
    private void saveDevice(VLCProvider.HostConfig config) {
        String key = config.host + ":" + config.port;

        ImmutableMap.Builder<String, VLCProvider.HostConfig> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, VLCProvider.HostConfig> entry : provider.getData().hosts.entrySet()) {
            // Dropping any entry with the same key first is required: ImmutableMap.Builder.build
            // throws IllegalArgumentException on duplicate keys, so rescanning a known host would
            // otherwise fail instead of overwriting its password.
            if (!entry.getKey().equals(key)) {
                builder.put(entry);
            }
        }
        // The new or updated host is added last, so it moves to the end of the map's iteration
        // order, which is also the order serializeData writes.
        builder.put(key, config);
        provider = (VLCProvider) provider.withData(new VLCProvider.HostsData(builder.build()));
        notifyUpdated();
    }

    /**
     * Skips to the next playlist item. Unlike scan, the request and the callback both run inside
     * the single task posted with postToUi, with no hop through submit.
     */
    public void next(final VLCProvider.HostConfig config, final NextCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    nextHttp(config);
                    // Reached only when nextHttp returned without throwing, meaning the host
                    // answered with a success status.
                    callback.onSuccess();
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(NextCallback.Error.NETWORK_ERROR);
                } catch (final HttpClient.HttpStatusException ex) {
                    logger.error("", ex);
                    if (ex.statusCode == 401) {
                        callback.onError(NextCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(NextCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Sends the pl_next command as a query on the status page and does not read the response body.
     * Being public and static, it can be called without an executer instance and does no threading
     * of its own.
     */
    public static void nextHttp(VLCProvider.HostConfig config) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=pl_next", getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Steps back one playlist item. Only failures reach the callback, because PreviousCallback
     * declares only onError; the status branch maps codes without logging.
     */
    public void previous(final VLCProvider.HostConfig config, final PreviousCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    previousHttp(config);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(PreviousCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(PreviousCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(PreviousCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Same request shape as nextHttp, with the pl_previous command.
     */
    public static void previousHttp(VLCProvider.HostConfig config) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=pl_previous", getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Seeks forward by seconds from the current position; errors map as in previous, and success
     * produces no callback.
     */
    public void skipForward(final VLCProvider.HostConfig config, final int seconds, final SkipForwardCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    skipForwardHttp(config, seconds);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(SkipForwardCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(SkipForwardCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(SkipForwardCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    public static void skipForwardHttp(VLCProvider.HostConfig config, int seconds) throws IOException, HttpClient.HttpStatusException {
        // %2B is the URL encoding of '+', so seconds = 10 sends val=+10, a relative seek; a bare
        // '+' in a query string could be read as a space.
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=seek&val=%2B" + seconds, getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Mirrors skipForward with a backward offset; callers pass a positive count because the sign
     * is fixed in the URL.
     */
    public void skipBackward(final VLCProvider.HostConfig config, final int seconds, final SkipBackwardCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    skipBackwardHttp(config, seconds);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(SkipBackwardCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(SkipBackwardCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(SkipBackwardCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    public static void skipBackwardHttp(VLCProvider.HostConfig config, int seconds) throws IOException, HttpClient.HttpStatusException {
        // '-' needs no escaping in a query, so seconds = 10 sends val=-10.
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=seek&val=-" + seconds, getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * No target state is passed; the request carries only the command name.
     */
    public void fullscreen(final VLCProvider.HostConfig config, final FullscreenCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    fullscreenHttp(config);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(FullscreenCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(FullscreenCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(FullscreenCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    public static void fullscreenHttp(VLCProvider.HostConfig config) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=fullscreen", getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Raises the volume by amount relative to its current level, using the same three-way error
     * mapping.
     */
    public void increaseVolume(final VLCProvider.HostConfig config, final int amount, final IncreaseVolumeCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    increaseVolumeHttp(config, amount);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(IncreaseVolumeCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(IncreaseVolumeCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(IncreaseVolumeCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    public static void increaseVolumeHttp(VLCProvider.HostConfig config, int amount) throws IOException, HttpClient.HttpStatusException {
        // Uses the same encoded '+' as skipForwardHttp, so amount = 20 sends val=+20 and the
        // change is relative.
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=volume&val=%2B" + amount, getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Lowers the volume by amount relative to its current level.
     */
    public void decreaseVolume(final VLCProvider.HostConfig config, final int amount, final DecreaseVolumeCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    decreaseVolumeHttp(config, amount);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(DecreaseVolumeCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(DecreaseVolumeCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(DecreaseVolumeCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    public static void decreaseVolumeHttp(VLCProvider.HostConfig config, int amount) throws IOException, HttpClient.HttpStatusException {
        // amount = 20 sends val=-20.
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=volume&val=-" + amount, getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Sets an absolute volume rather than an offset.
     */
    public void setVolume(final VLCProvider.HostConfig config, final int volume, final SetVolumeCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    setVolumeHttp(config, volume);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(SetVolumeCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(SetVolumeCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(SetVolumeCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    public static void setVolumeHttp(VLCProvider.HostConfig config, int volume) throws IOException, HttpClient.HttpStatusException {
        // Without a sign prefix the value names an absolute level, so volume 256 sends val=256; it
        // is passed on as given, with no range check here.
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=volume&val=" + volume, getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Toggles between playing and paused without reading the state first, unlike play and pause.
     */
    public void playPause(final VLCProvider.HostConfig config, final PlayPauseCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    playPauseHttp(config);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(PlayPauseCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(PlayPauseCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(PlayPauseCallback.Error.HTTP_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Makes sure playback is running: it reads the state, then toggles only if the host is not
     * playing, so calling play twice does not pause it. This takes two separate requests, and the
     * state can change between them.
     */
    public void play(final VLCProvider.HostConfig config, final PlayCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean playing = isPlayingHttp(config);
                    // isPlayingHttp yields false for every state other than "playing", such as
                    // "paused" or an empty string, and each of those leads to the toggle.
                    if (playing != null && !playing) {
                        playPauseHttp(config);
                    }
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(PlayCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(PlayCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(PlayCallback.Error.HTTP_ERROR);
                    }
                } catch (XmlParseException ex) {
                    // A status body that is not well-formed XML is reported as HTTP_ERROR, since
                    // the Error enum has no parsing case.
                    logger.error("", ex);
                    callback.onError(PlayCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Counterpart of play: it toggles only when the state reads exactly "playing", so pausing an
     * already paused host sends nothing beyond the status read.
     */
    public void pause(final VLCProvider.HostConfig config, final PauseCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean playing = isPlayingHttp(config);
                    if (playing != null && playing) {
                        playPauseHttp(config);
                    }
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(PauseCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException ex) {
                    if (ex.statusCode == 401) {
                        callback.onError(PauseCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onError(PauseCallback.Error.HTTP_ERROR);
                    }
                } catch (XmlParseException ex) {
                    logger.error("", ex);
                    callback.onError(PauseCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * pl_pause works as a toggle here; play and pause rely on that by calling it only after
     * checking the current state.
     */
    public static void playPauseHttp(VLCProvider.HostConfig config) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml?command=pl_pause", getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Fetches the status page and reports whether its /root/state text equals "playing". A missing
     * state element gives an empty XPath string, which compares unequal, so the result is false
     * rather than an error.
     */
    private Boolean isPlayingHttp(VLCProvider.HostConfig config) throws IOException, XmlParseException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.execute("http://" + config.host + ":" + config.port + "/requests/status.xml", getAuth(config.password));
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The status document comes from the remote host; external entities it declares are never resolved.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource source = new InputSource();
            // parseAsString reads the whole body into memory, and the parser then reads it as a
            // character stream rather than raw bytes.
            source.setCharacterStream(new StringReader(response.parseAsString()));
            Document document = builder.parse(source);
            return Objects.equals("playing", XPathFactory.newInstance().newXPath().compile("/root/state/text()").evaluate(document, XPathConstants.STRING));
        } catch (SAXException e) {
            // Malformed XML becomes the checked XmlParseException that play and pause handle;
            // XPath compile and parser setup errors come from fixed local inputs and are rethrown
            // unchecked.
            throw new XmlParseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    // Basic authentication with an empty user name and the given password.
    private static Function<HttpRequest, Void> getAuth(final String password) {
        // Each call builds a new function that captures password and is passed to
        // HttpClient.execute alongside the URL; returning null satisfies the Void result type.
        return new Function<HttpRequest, Void>() {
            @Override
            public Void apply(HttpRequest httpRequest) {
                httpRequest.getHeaders().setBasicAuthentication("", password);
                return null;
            }
        };
    }

    /**
     * Outcome of scan: AUTH_ERROR for status 401, HTTP_ERROR for any other non-success status,
     * NETWORK_ERROR for an IOException.
     */
    public interface ScanCallback {
        void onSuccess();

        enum Error {
            AUTH_ERROR,
            NETWORK_ERROR,
            HTTP_ERROR,
        }

        void onError(Error error);
    }

    /**
     * Only this callback and ScanCallback have onSuccess; the action callbacks that follow report
     * failures only.
     */
    public interface NextCallback {
        void onSuccess();

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    /**
     * Each remaining action callback repeats the same three Error values, with UNAUTHORIZED
     * standing for status 401.
     */
    public interface PreviousCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface SkipForwardCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface SkipBackwardCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface FullscreenCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface IncreaseVolumeCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface DecreaseVolumeCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface SetVolumeCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface PlayPauseCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    /**
     * PlayCallback and PauseCallback also receive HTTP_ERROR when the status document fails to
     * parse.
     */
    public interface PlayCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    public interface PauseCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }

        void onError(Error error);
    }

    /**
     * Checked wrapper for SAX parse failures in isPlayingHttp, keeping the SAXException as its
     * cause.
     */
    protected static class XmlParseException extends Exception {
        public XmlParseException() {
        }

        public XmlParseException(Throwable e) {
            super(e);
        }
    }
}
