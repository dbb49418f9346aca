// Stand-in for the Polo pairing library's PoloWireInterface (com.google.polo, not served by Maven
// Central): sends and reads the messages of a pairing exchange.
package com.google.polo.wire;

import com.google.polo.exception.PoloException;

import org.json.JSONObject;

import java.io.IOException;

public interface PoloWireInterface {
    void sendMessage(JSONObject message) throws IOException;

    JSONObject getNextMessage() throws IOException, PoloException;
}
