package com.google.android.tv.support.remote.core;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.remote.RemoteConfig;

import java.util.Map;

/**
 * Callback contracts of the remote control client.
 */

public interface RemoteCallbacks {

  /**
   * Receives the connection and protocol events of a {@link TcpClient}.
   */
  interface Listener {

    /**
     * Called when a connection attempt is started.
     */
    void onStarted();

    /**
     * Posted to the main handler's thread when the protocol reports it is ready.
     */
    void onReady();

    void onPaired();

    /**
     * Posted when the protocol reports a close, separately from onDisconnected, which follows a
     * socket close.
     */
    void onClosed();

    /**
     * Delivers a value (text, extracted text or an integer) tagged with the given id.
     *
     * @param id    The id the value belongs to
     * @param text  The value
     */
    void onValue(long id, Object text);

    void onData(String type, Map<String, String> hints, byte[] data);

    void onCommand(int session, String action,
                   RemoteConfig command);

    /**
     * Posted on the main handler's thread; initial receives the protocol's restarting flag and
     * position its selection flag.
     */
    void onEditorInfo(EditorInfo info, boolean initial, ExtractedText text, boolean position);

    void onCompletions(CompletionInfo[] completions);

    void onToggle(boolean selected);

    /**
     * Called when connecting fails with an SSL exception.
     *
     * @param socketException The exception
     */
    void onFailure(Exception socketException);

    /**
     * Called when writing a packet to the socket fails.
     *
     * @param connectionException The exception
     */
    void onException(Exception connectionException);

    /**
     * Called when connecting fails with a security, I/O or runtime exception
     * other than an SSL exception.
     *
     * @param exception The exception
     */
    void onError(Exception exception);

    void onStatusCode(int code);

    /**
     * Called with a negative result of reading or parsing a received packet.
     *
     * @param code The result code
     */
    void onPacketError(int code);

    void onResultCode(int code);

    /**
     * Called when the socket has been connected.
     */
    void onConnected();

    /**
     * Called when the connection has been closed.
     */
    void onDisconnected();

    /**
     * Receives byte values below 1, zero and negatives included, from TcpClient's onFlagChanged, and also
     * direct onFlagCleared events.
     */
    void onFlagCleared(byte flag);

    /**
     * Receives byte values from 1 to 127 from TcpClient's onFlagChanged, and also direct onFlagSet events.
     */
    void onFlagSet(byte flag);

    /**
     * Called when the TLS handshake with the host has completed.
     */
    void onHandshakeCompleted();

    /**
     * Posted on the main handler's thread, like every callback here except onValue.
     */
    void onExtras(int session, Bundle extras);
  }

}
