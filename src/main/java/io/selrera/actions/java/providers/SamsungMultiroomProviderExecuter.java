/*
 * Keeps a set of multiroom speakers, finds them on the local network, tracks whether each answers
 * over HTTP, and sends remote-control key commands to them. Discovery sends repeated SSDP M-SEARCH
 * multicasts from one UDP socket while the same call listens on that socket for 15 seconds,
 * turning each parsed reply into a speaker. Reachability checks and discovery run in tasks posted
 * with postToUi. The map changes that refresh, ping and scan make run in tasks posted with submit,
 * which re-read the current map. saveDevice and removeDevice then replace the provider with a copy
 * holding a new immutable map and call notifyUpdated.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Base64;
import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungMultiroomProviderExecuter extends ProviderExecuterAdapter<SamsungMultiroomProviderSettings, SamsungMultiroomProvider, SamsungMultiroomProvider.SamsungData> {
    private final static Logger logger = LoggerFactory.getLogger(SamsungMultiroomProviderExecuter.class);

    public SamsungMultiroomProviderExecuter() {
        super(new SamsungMultiroomProvider(new SamsungMultiroomProviderSettings(), new SamsungMultiroomProvider.SamsungData(ImmutableMap.<String, SamsungMultiroomProvider.Speaker>of()), false));
    }

    /**
     * Checks one speaker's HTTP port and stores the answer as its connected flag. The speaker is
     * looked up again by id inside the submit task: if it was removed meanwhile, nothing is saved
     * and onError is called. Otherwise id, ip and name come from the stored copy and only the flag
     * is new. The check itself uses the ip of the speaker passed in.
     */
    public void refresh(final SamsungMultiroomProvider.Speaker speaker, final ResultCallback callback) {
        logger.debug("refresh: " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                final boolean reachable = pingHttp(speaker.ip);
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        SamsungMultiroomProvider.Speaker current = provider.getData().speakers.get(speaker.id);
                        if (current != null) {
                            saveDevice(new SamsungMultiroomProvider.Speaker(current.id, current.ip, current.name, reachable));
                            callback.onSuccess();
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * refresh calls onSuccess after saving, or onError when the speaker id is no longer stored.
     */
    public interface ResultCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Starts one check per speaker in the map as it stands when ping is called. A speaker is saved
     * only when its flag changes: stored false and now reachable saves true, but stored true and
     * reachable saves nothing and triggers no notifyUpdated. Speakers removed before their submit
     * task runs are skipped.
     */
    public void ping() {
        for (final SamsungMultiroomProvider.Speaker speaker : provider.getData().speakers.values()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    final boolean reachable = pingHttp(speaker.ip);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            SamsungMultiroomProvider.Speaker current = provider.getData().speakers.get(speaker.id);
                            if (current != null && reachable && !current.connected) {
                                saveDevice(new SamsungMultiroomProvider.Speaker(current.id, current.ip, current.name, true));
                            } else if (current != null && !reachable && current.connected) {
                                saveDevice(new SamsungMultiroomProvider.Speaker(current.id, current.ip, current.name, false));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A speaker counts as reachable when a request to port 8080 returns a response; an IOException
     * gives false, and the status code is only logged.
     */
    private boolean pingHttp(String ip) {
        try {
            HttpResponse response = HttpClient.request("http://" + ip + ":8080", HttpClient.DEFAULT_OPTIONS);
            logger.debug("pingHttp: response code: " + response.getStatusCode());
            return true;
        } catch (IOException e) {
            logger.error("pingHttp", e);
            return false;
        }
    }

    /**
     * Updates the flags of known speakers with ping, then runs discovery in a posted task. A reply
     * for a stored id keeps the stored id and name but takes the new ip and sets connected, so a
     * speaker whose address changed is updated in place. A new id is saved as listen built it,
     * with its ip as its name.
     */
    public void scan() {
        logger.debug("starting scan");
        ping();

        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                scanHttp(new DeviceFoundListener() {
                    @Override
                    public void onDeviceFound(final SamsungMultiroomProvider.Speaker speaker) {
                        logger.debug("scan: onSamsungMultiroomDeviceFound: " + speaker.id);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                SamsungMultiroomProvider.Speaker toSave = speaker;
                                if (provider.getData().speakers.containsKey(toSave.id)) {
                                    SamsungMultiroomProvider.Speaker existing = provider.getData().speakers.get(toSave.id);
                                    toSave = new SamsungMultiroomProvider.Speaker(existing.id, toSave.ip, existing.name, true);
                                }
                                saveDevice(toSave);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * May fire many times for one device, since each of the broadcasts can draw a reply.
     */
    public interface DeviceFoundListener {
        void onDeviceFound(SamsungMultiroomProvider.Speaker foundSpeaker);
    }

    /**
     * Blocks the calling task for about 15 seconds in listen; try-with-resources closes the socket
     * once listen returns. A SocketException from opening the socket or setting its timeout is
     * logged and ends the scan with no devices found.
     */
    public static void scanHttp(final DeviceFoundListener listener) {
        try {
            try (final DatagramSocket socket = new DatagramSocket()) {
                // The 1000 ms receive timeout lets listen wake up and check its deadline even when
                // no replies arrive.
                socket.setSoTimeout(1000);
                Threads.getInstance().postToUi(new Runnable() {
                    // count lives in this Runnable, which reposts itself, so it persists between
                    // runs. Runs with count 0 through 14 each send once, giving 15 broadcasts
                    // spaced by postDelayed's 1000. The sixteenth run sends nothing and does not
                    // repost.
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
                listen(socket, listener);
            }
        } catch (SocketException e) {
            logger.error("scanHttp", e);
        }
    }

    private static void broadcast(DatagramSocket socket) {
        try {
            byte[] data = ("M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 239.255.255.250:1900\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "MX: 1\r\n" +
                    "ST: urn:samsung.com:service:MultiScreenService:1\r\n" +
                    "\r\n").getBytes();
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900);

            logger.debug("broadcast: sending SSDP broadcast to 239.255.255.250:1900");
            socket.send(sendPacket);
        } catch (Exception e) {
            logger.error("broadcast", e);
        }
    }

    /**
     * Receives until 15,000,000,000 ns (15 s) have passed since entry, reusing one 1024-byte
     * packet; longer datagrams are truncated. A receive timeout only loops back to the deadline
     * check, so listening ends at most about one timeout after 15 s. Any other exception is logged
     * and ends it early.
     */
    private static void listen(DatagramSocket socket, DeviceFoundListener listener) {
        byte[] receiveBuffer = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        long start = System.nanoTime();
        do {
            try {
                socket.receive(receivePacket);
                logger.debug("listen: received UDP packet from " + receivePacket.getAddress().getHostAddress() + ":" + receivePacket.getPort());
                // Only the first getLength() bytes belong to this datagram; the rest of the reused
                // buffer can hold bytes from an earlier, longer one.
                String receivedData = new String(receivePacket.getData()).substring(0, receivePacket.getLength());
                Matcher locationMatcher = Pattern.compile("LOCATION: http://(.*?):7676/smp_3_\r\n").matcher(receivedData);
                Matcher usnMatcher = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:samsung.com:service:MultiScreenService:1\r\n").matcher(receivedData);
                if (locationMatcher.find() && usnMatcher.find()) {
                    String ip = locationMatcher.group(1);
                    String id = usnMatcher.group(1);
                    logger.debug("listen: found bridge with uuid: " + id + " on " + ip);
                    listener.onDeviceFound(new SamsungMultiroomProvider.Speaker(id, ip, ip, true));
                } else {
                    logger.debug("listen: unable to parse SSDP message");
                }
            } catch (SocketTimeoutException e) {
                // Ignore
            } catch (Exception e) {
                logger.error("listen", e);
                break;
            }
        } while (System.nanoTime() - start < 15000000000L);
    }

    /**
     * Inserts or replaces a speaker by id. An entry with the same id is skipped while copying,
     * because ImmutableMap.Builder.build throws on duplicate keys. The new speaker is put last, so
     * a replaced speaker moves to the end of iteration order.
     */
    private void saveDevice(SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("saveDevice: " + speaker.id);
        ImmutableMap.Builder<String, SamsungMultiroomProvider.Speaker> builder = new ImmutableMap.Builder<>();
        for (SamsungMultiroomProvider.Speaker curSpeaker : provider.getData().speakers.values()) {
            if (!speaker.id.equals(curSpeaker.id)) {
                builder.put(curSpeaker.id, curSpeaker);
            }
        }
        builder.put(speaker.id, speaker);
        provider = (SamsungMultiroomProvider) provider.withData(new SamsungMultiroomProvider.SamsungData(builder.build()));
        notifyUpdated();
    }

    /**
     * Copies every entry except the given id. An unknown id yields an equal map, but the provider
     * is still replaced and notifyUpdated still called.
     */
    public void removeDevice(String id) {
        logger.debug("removeDevice: " + id);
        ImmutableMap.Builder<String, SamsungMultiroomProvider.Speaker> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, SamsungMultiroomProvider.Speaker> entry : provider.getData().speakers.entrySet()) {
            if (!entry.getKey().equals(id)) {
                builder.put(entry);
            }
        }
        provider = (SamsungMultiroomProvider) this.provider.withData(new SamsungMultiroomProvider.SamsungData(builder.build()));
        notifyUpdated();
    }

    /**
     * This and the five command methods below each post one sendCommandHttp call with their key
     * name, so the caller does not wait on the TCP connection; failures are only logged.
     */
    public void togglePlayPause(final SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("togglePlayPause on " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(speaker, "KEY_PLAY");
            }
        });
    }


    public void next(final SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("next on " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(speaker, "KEY_FF_");
            }
        });
    }

    public void previous(final SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("previous on " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(speaker, "KEY_REWIND_");
            }
        });
    }

    public void volumeUp(final SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("volumeUp on " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(speaker, "KEY_VOLUP");
            }
        });
    }

    public void volumeDown(final SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("volumeDown on " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(speaker, "KEY_VOLDOWN");
            }
        });
    }

    public void toggleMute(final SamsungMultiroomProvider.Speaker speaker) {
        logger.debug("toggleMute on " + speaker.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(speaker, "KEY_MUTE");
            }
        });
    }

    /**
     * Concatenates the arrays in argument order into one new array sized by their summed lengths;
     * for example {1,2} and {3} give {1,2,3}, and no pieces give an empty array.
     */
    private static byte[] join(byte[]... pieces) {
        int sum = 0;
        for (byte[] piece : pieces) {
            sum += piece.length;
        }
        int current = 0;
        byte[] out = new byte[sum];
        for (byte[] piece : pieces) {
            System.arraycopy(piece, 0, out, current, piece.length);
            current += piece.length;
        }
        return out;
    }

    // Sends an authentication packet followed by a key packet to the device's remote-control port
    public static void sendCommandHttp(SamsungMultiroomProvider.Speaker speaker, String cmd) {
        // The command and the three identity strings go out Base64-encoded. Each call opens a
        // fresh connection to port 55000, writes msg1 then msg2, reads nothing back and closes. An
        // IOException, including a failed connect, is logged and dropped.
        try {
            byte[] key;
            key = Base64.encodeBase64(cmd.getBytes());
            byte[] ip = Base64.encodeBase64("127.0.0.1".getBytes());
            byte[] mac = Base64.encodeBase64("00:00:00:00".getBytes());
            byte[] name = Base64.encodeBase64("NodeJS Samsung Remote".getBytes());
            logger.debug("sendCommandHttp: connecting to " + speaker.ip + ":55000");
            try (Socket client = new Socket(speaker.ip, 55000)) {
            client.setSoTimeout(1000);

            // Each field is preceded by its length as one byte and a 0x00. The (byte) cast keeps
            // only the low 8 bits, so the byte equals the length only below 256.
            byte[] msg1 = join(
                    new byte[] { 0x64, 0x00, (byte) ip.length, 0x00 },
                    ip,
                    new byte[] { (byte) mac.length, 0x00 },
                    mac,
                    new byte[] { (byte) name.length, 0x00 },
                    name);

            // topack keeps the inner payload so that msg1 can be rebuilt as an outer frame: 0x00,
            // the application string's length, 0x00, the string, the payload length and 0x00, then
            // the payload. With the 20-byte string, that header is 3 + 20 + 2 = 25 bytes.
            byte[] topack = msg1;
            msg1 = join(
                    new byte[] { 0x00, (byte) "iphone..iapp.samsung".length(), 0x00 },
                    "iphone..iapp.samsung".getBytes(),
                    new byte[] { (byte) topack.length, 0x00});
            msg1 = join(msg1, topack);

            // The key is framed the same way under the 29-byte second string. For KEY_MUTE, 8
            // bytes become 12 Base64 bytes, the payload is 5 + 12 = 17 bytes, and msg2 is 3 + 29 +
            // 2 + 17 = 51 bytes.
            topack = join(new byte[] { 0x00, 0x00, 0x00, (byte) key.length, 0x00 }, key);
            byte[] msg2 = join(
                    new byte[] { 0x00, (byte) "iphone.UN60D6000.iapp.samsung".length(), 0x00 },
                    "iphone.UN60D6000.iapp.samsung".getBytes(),
                    new byte[] { (byte) topack.length, 0x00 });
            msg2 = join(msg2, topack);
            client.getOutputStream().write(msg1);
            client.getOutputStream().write(msg2);
            client.close();
            }
        } catch (IOException e) {
            logger.error("sendCommandHttp", e);
        }
    }
}
