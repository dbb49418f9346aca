// Stand-in for the Polo pairing library's EncodingOption (com.google.polo, not served by Maven
// Central): how the pairing code is shown, its symbol kind and length.
package com.google.polo.pairing.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two options are equal only when type and symbol length both match, which ClientPairingSession
 * needs to find a common encoding. This stub defines only hexadecimal.
 */
public class EncodingOption {
    public enum EncodingType {
        ENCODING_HEXADECIMAL
    }

    private final EncodingType type;
    private final int symbolLength;

    public EncodingOption(EncodingType type, int symbolLength) {
        this.type = type;
        this.symbolLength = symbolLength;
    }

    public EncodingType getType() {
        return type;
    }

    public int getSymbolLength() {
        return symbolLength;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type.name()).put("symbol_length", symbolLength);
    }

    public static EncodingOption fromJson(JSONObject json) throws JSONException {
        return new EncodingOption(EncodingType.valueOf(json.getString("type")), json.getInt("symbol_length"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EncodingOption && ((EncodingOption) o).type == type
                && ((EncodingOption) o).symbolLength == symbolLength;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + symbolLength;
    }
}
