// Stand-in for the Polo pairing library's ClientPairingSession (com.google.polo, not served by
// Maven Central). The client asks to pair, offers its code encodings, takes the input role, and
// proves that it knows the code shown by the server: the first byte of the code must equal the
// first byte of SHA-256(client public key, server public key, rest of the code), and the whole
// hash is sent to the server, which acknowledges it.
package com.google.polo.pairing;

import com.google.polo.exception.PoloException;
import com.google.polo.pairing.message.EncodingOption;
import com.google.polo.wire.PoloWireInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a fixed message order in which each send is followed by an expect that throws on any other
 * reply type, so the encodings must be added before doPair. Any failure, a teardown, or a secret
 * shorter than two bytes returns false. onSessionEnded is still called from the finally block.
 */
public class ClientPairingSession extends PairingSession {
    private final PoloWireInterface wire;
    private final String serviceName;
    private final String clientName;
    private final List<EncodingOption> inputEncodings = new ArrayList<>();
    private final List<EncodingOption> outputEncodings = new ArrayList<>();

    public ClientPairingSession(PoloWireInterface wire, PairingContext context, String serviceName, String clientName) {
        super(context);
        this.wire = wire;
        this.serviceName = serviceName;
        this.clientName = clientName;
    }

    public void addInputEncoding(EncodingOption encoding) {
        inputEncodings.add(encoding);
    }

    public void addOutputEncoding(EncodingOption encoding) {
        outputEncodings.add(encoding);
    }

    /**
     * Runs the whole exchange on the calling thread.
     *
     * @return true when the server acknowledged the secret
     */
    public boolean doPair(PairingListener listener) {
        listener.onSessionCreated(this);
        try {
            wire.sendMessage(new JSONObject().put("type", "PAIRING_REQUEST")
                    .put("service_name", serviceName).put("client_name", clientName));
            expect("PAIRING_REQUEST_ACK");
            wire.sendMessage(new JSONObject().put("type", "OPTIONS")
                    .put("input_encodings", toJson(inputEncodings))
                    .put("output_encodings", toJson(outputEncodings))
                    .put("preferred_role", "INPUT"));
            JSONArray offered = expect("OPTIONS").getJSONArray("output_encodings");
            for (int i = 0; i < offered.length() && encoding == null; i++) {
                EncodingOption option = EncodingOption.fromJson(offered.getJSONObject(i));
                if (inputEncodings.contains(option)) {
                    encoding = option;
                }
            }
            if (encoding == null) {
                throw new PoloException("No common encoding");
            }
            wire.sendMessage(new JSONObject().put("type", "CONFIGURATION")
                    .put("encoding", encoding.toJson()).put("client_role", "INPUT"));
            expect("CONFIGURATION_ACK");

            listener.onPerformInputDeviceRole(this);
            // The listener must call setSecret during onPerformInputDeviceRole on this thread. Two
            // bytes is the minimum, so one byte is left to hash after the check byte.
            if (tornDown || secret == null || secret.length < 2) {
                return false;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getLocalCertificate().getPublicKey().getEncoded());
            digest.update(context.getPeerCertificate().getPublicKey().getEncoded());
            digest.update(Arrays.copyOfRange(secret, 1, secret.length));
            byte[] alpha = digest.digest();
            if (alpha[0] != secret[0]) {
                listener.onLogMessage(PairingListener.LogLevel.LOG_ERROR, "Wrong code");
                return false;
            }
            wire.sendMessage(new JSONObject().put("type", "SECRET")
                    .put("secret", android.util.Base64.encodeToString(alpha, android.util.Base64.NO_WRAP)));
            expect("SECRET_ACK");
            return true;
        } catch (IOException | PoloException | JSONException | GeneralSecurityException e) {
            listener.onLogMessage(PairingListener.LogLevel.LOG_ERROR, String.valueOf(e));
            return false;
        } finally {
            listener.onSessionEnded(this);
        }
    }

    private JSONObject expect(String type) throws IOException, PoloException, JSONException {
        JSONObject message = wire.getNextMessage();
        if (!type.equals(message.optString("type"))) {
            throw new PoloException("Expected " + type + ", got " + message.optString("type"));
        }
        return message;
    }

    private static JSONArray toJson(List<EncodingOption> options) throws JSONException {
        JSONArray array = new JSONArray();
        for (EncodingOption option : options) {
            array.put(option.toJson());
        }
        return array;
    }
}
