// Stand-in for the Polo pairing library's WireFormat (com.google.polo, not served by Maven
// Central). JSON: each message is a JSON object in UTF-8, preceded by its length as a 4-byte
// big-endian integer.
package com.google.polo.wire;

import com.google.polo.exception.PoloException;
import com.google.polo.pairing.PairingContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public enum WireFormat {
    /**
     * Only JSON is defined in this stub; the Polo library's WireFormat also has a protocol-buffers
     * format.
     */
    JSON;

    private static final int MAX_MESSAGE = 65536;

    public PoloWireInterface getWireInterface(final PairingContext context) {
        return new PoloWireInterface() {
            @Override
            public void sendMessage(JSONObject message) throws IOException {
                DataOutputStream out = new DataOutputStream(context.getOutputStream());
                byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }

            @Override
            public JSONObject getNextMessage() throws IOException, PoloException {
                DataInputStream in = new DataInputStream(context.getInputStream());
                int length = in.readInt();
                if (length < 0 || length > MAX_MESSAGE) {
                    throw new PoloException("Bad message length " + length);
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                try {
                    return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new PoloException(e);
                }
            }
        };
    }
}
