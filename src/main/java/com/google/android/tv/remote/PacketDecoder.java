/*
 * Checks the four-byte header of one packet, then reads the payload from offset 4 according to the
 * type byte. Each case reads all of its fields into locals or call arguments in wire order and
 * only then calls the matching RemoteListener method. A read past the payload raises
 * BufferUnderflowException, which is turned into ERROR_MALFORMED before the listener is called.
 * Payload bytes left over after a case's fields are ignored. The only state is the listener, which
 * is fixed at construction.
 */
package com.google.android.tv.remote;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes one framed packet from the receiver (marker byte 1, type, 16-bit payload length, payload,
 * as {@link PacketParser#readPacket} delivers it) and hands its content to the listener. Values are
 * big-endian and strings are written as {@link RemotePacketEncoder} writes them.
 */
public class PacketDecoder {
    /**
     * Error codes are negative, while every handled type is a positive byte, so the two never
     * collide.
     */
    public static final int ERROR_BAD_HEADER = -1;
    public static final int ERROR_UNKNOWN_TYPE = -3;
    public static final int ERROR_MALFORMED = -4;

    /**
     * These values are matched against the byte at offset 1. Any other value, such as 2, 13, 14 or
     * 21, gives ERROR_UNKNOWN_TYPE.
     */
    static final byte TYPE_CONFIGURE_SUCCESS = 1;
    static final byte TYPE_CONFIGURE_FAILURE = 3;
    static final byte TYPE_STATUS = 4;
    static final byte TYPE_FLAG = 5;
    static final byte TYPE_FLAG_SET = 6;
    static final byte TYPE_FLAG_CLEARED = 7;
    static final byte TYPE_SESSION_DATA = 8;
    static final byte TYPE_START_INPUT = 9;
    static final byte TYPE_FINISH_INPUT = 10;
    static final byte TYPE_VOICE_START = 11;
    static final byte TYPE_VOICE_STOP = 12;
    static final byte TYPE_COMPLETIONS = 15;
    static final byte TYPE_SELECTED_TEXT = 16;
    static final byte TYPE_TEXT_AFTER_CURSOR = 17;
    static final byte TYPE_TEXT_BEFORE_CURSOR = 18;
    static final byte TYPE_EXTRACTED_TEXT = 19;
    static final byte TYPE_PING = 20;
    static final byte TYPE_CAPS_MODE = 22;
    static final byte TYPE_VISIBILITY = 23;
    static final byte TYPE_BUNDLE = 24;
    static final byte TYPE_ASSET_START = 25;
    static final byte TYPE_ASSET_CHUNK = 26;
    static final byte TYPE_ASSET_END = 27;

    private final RemoteListener listener;

    public PacketDecoder(RemoteListener listener) {
        this.listener = listener;
    }

    /**
     * @return the packet type, or a negative error code when the packet cannot be read
     */
    public int decode(byte[] packet) {
        // Checking the length first guarantees that the reads at offsets 1 and 2 are inside the
        // array.
        if (packet.length < 4 || packet[0] != 1) {
            return ERROR_BAD_HEADER;
        }
        ByteBuffer in = ByteBuffer.wrap(packet);
        byte type = in.get(1);
        // Masking makes the length unsigned: bytes 0x80 0x00 give 32768, not -32768, so payloads
        // can be up to 65535 bytes.
        int length = in.getShort(2) & 0xFFFF;
        // The declared length must equal the bytes after the header exactly; a 10-byte packet
        // needs length 6.
        if (length != packet.length - 4) {
            return ERROR_MALFORMED;
        }
        // The reads at offsets 1 and 2 do not move the position, so it is set to the start of the
        // payload here.
        in.position(4);
        try {
            switch (type) {
                case TYPE_CONFIGURE_SUCCESS: {
                    int code = in.getInt();
                    String name = PacketParser.readNullableString(in);
                    // The name is read before the two config ints, and Java evaluates the
                    // constructor arguments left to right in wire order.
                    listener.onConfigureResponse(code, name, new RemoteConfig(in.getInt(), in.getInt()));
                    break;
                }
                case TYPE_CONFIGURE_FAILURE:
                    listener.onResultCode(in.getInt());
                    break;
                case TYPE_STATUS:
                    listener.onStatusCode(in.getInt());
                    break;
                case TYPE_FLAG:
                    // Flags are a single signed byte, passed on unchanged.
                    listener.onFlagChanged(in.get());
                    break;
                case TYPE_FLAG_SET:
                    listener.onFlagSet(in.get());
                    break;
                case TYPE_FLAG_CLEARED:
                    listener.onFlagCleared(in.get());
                    break;
                case TYPE_SESSION_DATA:
                    listener.onSessionData(PacketParser.readNullableString(in));
                    break;
                case TYPE_START_INPUT: {
                    // The six ints, two strings and nullable package name fill the EditorInfo in
                    // wire order.
                    EditorInfo info = new EditorInfo();
                    info.inputType = in.getInt();
                    info.imeOptions = in.getInt();
                    info.actionId = in.getInt();
                    info.initialSelStart = in.getInt();
                    info.initialSelEnd = in.getInt();
                    info.initialCapsMode = in.getInt();
                    info.hintText = PacketParser.readString(in);
                    info.label = PacketParser.readString(in);
                    info.packageName = PacketParser.readNullableString(in);
                    // The restarting byte is read before the extracted text, and the final flag
                    // byte after it, which matches wire order because arguments are evaluated left
                    // to right.
                    boolean restarting = in.get() != 0;
                    listener.onStartInput(info, restarting, PacketParser.readExtractedText(in), in.get() != 0);
                    break;
                }
                case TYPE_FINISH_INPUT:
                    listener.onFinishInput();
                    break;
                case TYPE_VOICE_START:
                    listener.onActivated();
                    break;
                case TYPE_VOICE_STOP:
                    listener.onDeactivated();
                    break;
                case TYPE_COMPLETIONS: {
                    int count = in.getInt();
                    // Each completion takes at least 12 bytes, so a count larger than the
                    // remaining bytes cannot fit. The check also keeps the array no larger than
                    // the payload.
                    if (count < 0 || count > in.remaining()) {
                        return ERROR_MALFORMED;
                    }
                    CompletionInfo[] completions = new CompletionInfo[count];
                    for (int i = 0; i < count; i++) {
                        long id = in.getLong();
                        int position = in.getInt();
                        // Both strings are read in argument order, text first and then label.
                        completions[i] = new CompletionInfo(id, position, PacketParser.readString(in),
                                PacketParser.readString(in));
                    }
                    listener.onCompletions(completions);
                    break;
                }
                case TYPE_SELECTED_TEXT:
                    listener.onSelectedText(in.getLong(), PacketParser.readString(in));
                    break;
                case TYPE_TEXT_AFTER_CURSOR:
                    listener.onTextAfterCursor(in.getLong(), PacketParser.readString(in));
                    break;
                case TYPE_TEXT_BEFORE_CURSOR:
                    listener.onTextBeforeCursor(in.getLong(), PacketParser.readString(in));
                    break;
                case TYPE_EXTRACTED_TEXT:
                    listener.onExtractedText(in.getLong(), PacketParser.readExtractedText(in));
                    break;
                case TYPE_PING:
                    listener.onPing();
                    break;
                case TYPE_CAPS_MODE:
                    // The long comes before the int on the wire.
                    listener.onCursorCapsMode(in.getLong(), in.getInt());
                    break;
                case TYPE_VISIBILITY:
                    listener.onVisibilityChanged(in.get() != 0);
                    break;
                case TYPE_BUNDLE: {
                    int sequence = in.getInt();
                    Bundle bundle = new Bundle();
                    // readBundle fills the given bundle and reports a malformed payload with a
                    // negative result.
                    if (PacketParser.readBundle(in, bundle) < 0) {
                        return ERROR_MALFORMED;
                    }
                    listener.onBundleReceived(sequence, bundle);
                    break;
                }
                case TYPE_ASSET_START: {
                    String id = PacketParser.readNullableString(in);
                    String assetType = PacketParser.readNullableString(in);
                    int version = in.getInt();
                    int size = in.getInt();
                    int count = in.getInt();
                    // The same bound as for completions: a count larger than the remaining bytes
                    // is rejected before the map is built.
                    if (count < 0 || count > in.remaining()) {
                        return ERROR_MALFORMED;
                    }
                    Map<String, String> headers = new HashMap<>();
                    for (int i = 0; i < count; i++) {
                        // The key is read before its value. A repeated key keeps its last value,
                        // and HashMap accepts a null key.
                        headers.put(PacketParser.readNullableString(in), PacketParser.readNullableString(in));
                    }
                    listener.onAssetStart(id, assetType, version, size, headers);
                    break;
                }
                case TYPE_ASSET_CHUNK: {
                    String id = PacketParser.readNullableString(in);
                    int offset = in.getInt();
                    int chunkLength = in.getInt();
                    // Bounding chunkLength by the remaining bytes means in.get(data) cannot
                    // underflow and the allocation is limited to the payload.
                    if (chunkLength < 0 || chunkLength > in.remaining()) {
                        return ERROR_MALFORMED;
                    }
                    byte[] data = new byte[chunkLength];
                    in.get(data);
                    // chunkLength is passed on and always equals data.length.
                    listener.onAssetChunk(id, offset, chunkLength, data);
                    break;
                }
                case TYPE_ASSET_END:
                    // The nullable id is read before the int.
                    listener.onAssetEnd(PacketParser.readNullableString(in), in.getInt());
                    break;
                default:
                    // An unknown type returns before any field is read or any listener call is
                    // made.
                    return ERROR_UNKNOWN_TYPE;
            }
        } catch (BufferUnderflowException e) {
            // Any read past the payload ends up here, so truncated packets report ERROR_MALFORMED.
            return ERROR_MALFORMED;
        }
        // On success the type byte itself is returned, in the range 1 to 27 for the handled types.
        return type;
    }
}
