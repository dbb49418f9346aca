// Stand-in for the Polo pairing library's PairingSession (com.google.polo, not served by Maven
// Central): one pairing exchange, its chosen code encoding and the code entered.
package com.google.polo.pairing;

import com.google.polo.pairing.message.EncodingOption;

public abstract class PairingSession {
    protected final PairingContext context;
    protected EncodingOption encoding;
    protected byte[] secret;
    protected volatile boolean tornDown;

    protected PairingSession(PairingContext context) {
        this.context = context;
    }

    /** Turns the code as the user typed it into its bytes. */
    public interface Encoder {
        byte[] decodeToBytes(String code);
    }

    /**
     * @throws IllegalStateException before the encoding is agreed
     */
    public Encoder getEncoder() {
        if (encoding == null) {
            throw new IllegalStateException("No encoding agreed yet");
        }
        final int length = encoding.getSymbolLength();
        return new Encoder() {
            @Override
            public byte[] decodeToBytes(String code) {
                if (code == null || code.length() != length || length % 2 != 0) {
                    throw new IllegalArgumentException("Code must have " + length + " hex digits");
                }
                byte[] bytes = new byte[length / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
                }
                return bytes;
            }
        };
    }

    public void setSecret(byte[] secret) {
        this.secret = secret;
    }

    /** Ends the exchange; a pending read fails and pairing reports no success. */
    public void teardown() {
        tornDown = true;
        context.close();
    }
}
