package io.selrera.actions.java;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Sends the requests the code makes to a web API's own host to a loopback stand-in, keeping path
 * and query, for both the transport of HttpClient and plain NetHttpTransports. Loopback URLs, and
 * every URL while no stand-in is set, go out as usual.
 */
public final class WebApis {
    /** A system property, so that the copies of this class in Robolectric's loader and the plain one agree. */
    private static final String PORT = "webapis.port";
    private static final URL HTTP, HTTPS;

    static {
        try {
            // URLs made in the context of these two keep the JDK's own handlers.
            HTTP = new URL("http://127.0.0.1/");
            HTTPS = new URL("https://127.0.0.1/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                int port = Integer.getInteger(PORT, -1);
                if (port < 0 || url.getHost().equals("127.0.0.1")) {
                    return new URL(protocol.equals("http") ? HTTP : HTTPS, url.toString()).openConnection();
                }
                return new URL(HTTP, "http://127.0.0.1:" + port + url.getFile()).openConnection();
            }
        });
        } catch (Error e) {
            // set already by this class as another class loader loaded it
        }
    }

    private WebApis() {
    }

    /** Points every web API at host, or back at the real hosts with null. */
    public static void standIn(LoopbackHost host) {
        System.setProperty(PORT, String.valueOf(host == null ? -1 : host.port()));
    }
}
