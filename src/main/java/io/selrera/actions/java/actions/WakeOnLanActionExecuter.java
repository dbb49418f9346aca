/*
 * Sends a wake-on-LAN magic packet. execute reads the MAC and broadcast address settings, builds
 * the packet bytes with getMacBytes, resolves the address and sends one UDP datagram to port 9.
 * Malformed input is reported through notifications and logged rather than thrown to the caller,
 * and the empty state is returned unchanged on every path.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeOnLanActionExecuter implements ActionExecuter<WakeOnLanAction, WakeOnLanActionExecuter.WakeOnLanExecutionState> {
    private final static Logger logger = LoggerFactory.getLogger(WakeOnLanActionExecuter.class);

    public static class WakeOnLanExecutionState {
    }

    @Override
    public WakeOnLanExecutionState newState(WakeOnLanAction action) {
        return new WakeOnLanExecutionState();
    }

    @Override
    public WakeOnLanExecutionState execute(final WakeOnLanAction action, final WakeOnLanExecutionState weMoExecutionState, Executor.Environment environment) {
        String macStr = action.getService().getMacAddressField().getValue().value.value;
        String broadcast = action.getService().getBroadcastAddressField().getValue().value.value;

        try {
            // Magic packet: six 0xff bytes followed by the MAC address repeated 16 times
            byte[] macBytes = getMacBytes(macStr);
            // For a 6-byte MAC, this is 6 + 16 * 6 = 102 bytes.
            byte[] bytes = new byte[6 + 16 * macBytes.length];
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) 0xff;
            }
            // Starts right after the six 0xff bytes and steps by the MAC length, so offsets 6, 12,
            // ..., 96 each receive one copy, 16 in all.
            for (int i = 6; i < bytes.length; i += macBytes.length) {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            InetAddress address;
            try {
                address = InetAddress.getByName(broadcast);
            } catch (Exception e) {
                // An unresolvable address shows a notification and returns before any socket is
                // opened.
                Notify.getInstance().showNotification("WOL", "Invalid IP address");
                logger.error("", e);
                return weMoExecutionState;
            }
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.send(packet);
            } finally {
                // Closing in finally releases the socket even when send throws.
                socket.close();
            }

        } catch (Exception e) {
            // Catches the IllegalArgumentException from getMacBytes, whose notification has
            // already been shown, and any socket or send errors, which are only logged.
            logger.error("execute", e);
        }

        return weMoExecutionState;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeOnLanAction.Type.WAKE_ON_LAN;
    }

    @Override
    public void terminate(WakeOnLanExecutionState weMoExecutionState) {
    }

    /**
     * Expects exactly six colon-separated hex groups; for example, "01:23:45:67:89:ab" gives the
     * bytes 0x01 through 0xab. A dash-separated string splits into one part and fails the length
     * check. Each failure shows its notification before throwing.
     */
    private static byte[] getMacBytes(String macStr) throws IllegalArgumentException {
        byte[] bytes = new byte[6];
        String[] hex = macStr.split("\\:");
        if (hex.length != 6) {
            Notify.getInstance().showNotification("WOL", "Invalid MAC address length.");
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        try {
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        } catch (NumberFormatException e) {
            Notify.getInstance().showNotification("WOL", "Invalid hex digit in MAC address.");
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }
        return bytes;
    }

    @Override
    public WakeOnLanExecutionState update(WakeOnLanAction action, WakeOnLanExecutionState weMoExecutionState) {
        return weMoExecutionState;
    }
}
