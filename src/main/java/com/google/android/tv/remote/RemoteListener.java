/*
 * Callback interface for everything the receiver reports: status and result codes, flag changes,
 * text-editing replies tagged with a sequence number, input-method session events, pings, bundles,
 * assets sent in pieces, activation changes and the configure response.
 */
package com.google.android.tv.remote;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.util.Map;

/**
 * Receives the events that {@link PacketDecoder} reads from the receiver's packets. Called on the
 * thread that decodes.
 */
public interface RemoteListener {
    void onStatusCode(int code);

    void onResultCode(int code);

    void onFlagSet(byte flag);

    void onFlagCleared(byte flag);

    void onFlagChanged(byte flag);

    void onSessionData(String sessionData);

    void onSelectedText(long sequence, CharSequence text);

    void onTextAfterCursor(long sequence, CharSequence text);

    void onTextBeforeCursor(long sequence, CharSequence text);

    void onVisibilityChanged(boolean shown);

    void onCompletions(CompletionInfo[] completions);

    void onStartInput(EditorInfo editorInfo, boolean restarting, ExtractedText initialText, boolean forward);

    void onExtractedText(long sequence, ExtractedText text);

    void onCursorCapsMode(long sequence, int capsMode);

    void onFinishInput();

    void onPing();

    void onBundleReceived(int sequence, Bundle bundle);

    /**
     * An asset comes as onAssetStart, then onAssetChunk calls that place length bytes at offset,
     * then onAssetEnd, all joined by the same id.
     */
    void onAssetStart(String id, String type, int version, int size, Map<String, String> headers);

    void onAssetChunk(String id, int offset, int length, byte[] data);

    void onAssetEnd(String id, int length);

    void onActivated();

    void onDeactivated();

    /**
     * config carries the receiver's version and flags, as RemoteConfig describes for an accepted
     * configure request.
     */
    void onConfigureResponse(int code, String name, RemoteConfig config);
}
