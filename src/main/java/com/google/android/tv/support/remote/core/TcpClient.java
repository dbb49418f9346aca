/*
 * Keeps one TLS connection to a host and passes its traffic to a RemoteCallbacks.Listener. The
 * public connect, send and disconnect calls only post numbered messages to a handler on a private
 * network thread, whose writerCallback connects, writes and closes the socket. After a successful
 * handshake, a reader thread reads packets into a PacketDecoder, whose RemoteListener callbacks
 * mostly repost to the main handler. Connection and error events also travel as numbered messages
 * to readerCallback. A 15 second heartbeat, restarted by each send and reset by each ping, closes
 * the connection after repeated timeouts.
 */
package com.google.android.tv.support.remote.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.remote.PacketParser;
import com.google.android.tv.remote.PacketDecoder;
import com.google.android.tv.remote.RemoteConfig;
import com.google.android.tv.remote.RemoteListener;
import com.google.android.tv.remote.RemotePacketEncoder;
import com.google.android.tv.remote.credentials.CredentialStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Holds and manages the TLS connection to the host: a network thread
 * connects, writes and closes the socket, and a reader thread parses the
 * received packets. The listener is called on the main handler's thread,
 * except for value callbacks.
 */

@SuppressWarnings("unchecked")
class TcpClient {

  // Size of the receive buffer; larger packets are not sent
  private static final int url_buffer_size = 65536;

  private final Context mContext;
  private final InetAddress address;
  private final String hostAddress;
  private final int port;

  final EventRelay sender;
  private final CredentialStore credentials;
  private final HandlerThread networkThread;
  private final Handler networkHandler;
  final Handler mainHandler;

  private Thread readerThread;

  private final PacketDecoder protocol;
  final RemoteCallbacks.Listener listener;
  private final WifiManager.WifiLock wifiLock;

  private Socket socket;
  private InputStream inputStream;
  private OutputStream outputStream;
  /**
   * Counts heartbeat timeouts since the last ping or successful connect. The network thread
   * increments it, and the reader thread resets it through onPing.
   */
  int reconnectAttempts;

  public TcpClient(Context context, InetAddress iAddress, int port, RemoteCallbacks.Listener listener,
                   CredentialStore credentials, Handler mainHandler) {

    mContext = context;
    address = iAddress;
    hostAddress = address.getHostAddress();
    this.port = port;
    this.listener = listener;

    // Initialize the wifi lock which will keep us awake as long as the socket is connected

    WifiManager wf  = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    // The lock is only created here; the reader thread acquires it while the connection is open,
    // and screen events release and reacquire it.
    wifiLock = wf.createWifiLock(WifiManager.WIFI_MODE_FULL, "AndroidTVRemote");

    // remoteEvents, writerCallback and readerCallback are field initializers, which Java runs
    // before this constructor body, so they are already set when handed to the decoder and
    // handlers here.
    protocol   = new PacketDecoder(remoteEvents);
    networkThread = new HandlerThread("ATVRemote.Network");
    // Started once per instance. closeConnection quits it, and after that the network handler
    // processes no further messages, so later connect, send and disconnect calls on this instance
    // have no effect.
    networkThread.start();

    networkHandler = new Handler(networkThread.getLooper(), writerCallback);
    // A new Handler on the caller's looper, so numbered messages sent here reach readerCallback
    // rather than any callback of the handler passed in.
    this.mainHandler = new Handler(mainHandler.getLooper(), readerCallback);
    this.credentials = credentials;

    sender = new EventRelay(this.mainHandler, this.listener);
  }

  private final RemoteListener remoteEvents = new RemoteListener() {

    @Override public void onPing() {

      // A ping shows the host is alive, so the timeout count starts over. The reply goes through
      // send, which also restarts the heartbeat timer.
      reconnectAttempts = 0;

      send(RemotePacketEncoder.MSG_TYPE_21);
    }

    @Override public void onFinishInput() {

      mainHandler.post(new Runnable() {

        @Override public void run() {

          listener.onReady();
        }
      });
    }

    @Override public void onActivated() {

      mainHandler.post(new Runnable() {
        @Override public void run() {

          listener.onPaired();
        }
      });
    }

    @Override public void onDeactivated() {

      mainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onClosed();
        }
      });
    }

    @Override public void onConfigureResponse(final int session,
                                    final String action,
                                    final RemoteConfig command) {

      mainHandler.post(new Runnable() {

        @Override public void run() {

          listener.onCommand(session, action, command);
        }
      });
    }

    // Value callbacks run directly on whichever thread called protocol.decode, without posting.
    @Override public void onExtractedText(long tag, ExtractedText val) {

      listener.onValue(tag, val);
    }

    @Override public void onSelectedText(long tag, CharSequence value) {

      listener.onValue(tag, value);
    }

    @Override public void onStartInput(final EditorInfo info, final boolean restarting,
                                       final ExtractedText text, final boolean selection) {

      mainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onEditorInfo(info, restarting, text, selection);
        }
      });
    }

    // Asset chunks, starts and ends go to the EventRelay built on the main handler rather than
    // straight to the listener.
    @Override public void onAssetChunk(String id, int offset, int length, byte[] data) {

      sender.onAssetChunk(id, offset, length, data);
    }

    @Override public void onAssetStart(String id, String type, int version,
                                    int size, Map<String, String> headers) {

      sender.onAssetStart(id, type, version, size, headers);
    }

    @Override public void onCompletions(final CompletionInfo[] completions) {

      mainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onCompletions(completions);
        }
      });
    }

    @Override public void onCursorCapsMode(long tag, int value) {

      listener.onValue(tag, value);
    }

    @Override public void onTextAfterCursor(long id, CharSequence val) {

      listener.onValue(id, val);
    }

    @Override public void onVisibilityChanged(final boolean enabled) {

      mainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onToggle(enabled);
        }
      });
    }

    @Override public void onTextBeforeCursor(long tag, CharSequence value) {

      listener.onValue(tag, value);
    }

    @Override public void onBundleReceived(final int session,
                                   final Bundle extras) {

      mainHandler.post(new Runnable() {
        @Override public void run() {

          listener.onExtras(session, extras);
        }
      });
    }

    @Override public void onSessionData(String content) {

    }

    @Override public void onResultCode(final int code) {

      mainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onResultCode(code);
        }
      });
    }

    @Override public void onStatusCode(final int code) {

      mainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onStatusCode(code);
        }
      });
    }

    @Override public void onFlagChanged(final byte b) {

      mainHandler.post(new Runnable() {
        @Override public void run() {

          // byte is signed, so zero and -128 to -1 go to onFlagCleared and 1 to 127 go to onFlagSet.
          if(b < (byte) 1) {
            listener.onFlagCleared(b);
          }else {
            listener.onFlagSet(b);
          }
        }
      });
    }

    @Override public void onFlagCleared(final byte b) {

      mainHandler.post(new Runnable() {
        @Override public void run() {

          listener.onFlagCleared(b);
        }
      });
    }

    @Override public void onFlagSet(final byte b) {

      mainHandler.post(new Runnable() {
        @Override public void run() {

          listener.onFlagSet(b);
        }
      });
    }

    @Override public void onAssetEnd(String id, int length) {
      sender.onAssetEnd(id, length);

    }

  };

  // Connects, writes and closes on the network thread. The connection is
  // closed when the heartbeat timeout passes more than twice in a row.

  private final Handler.Callback writerCallback = new Handler.Callback() {

    @Override public boolean handleMessage(Message msg) {

      switch(msg.what) {

        // Code 1 is queued by connect.
        case 1:

          connectSocket();
          break;

        // Code 2 is queued by disconnect with arg1 set to 1, so listeners hear onDisconnected.
        case 2:

          closeConnection(1 == msg.arg1);
          break;

        // Code 3 carries a packet from send. All writes happen on this one thread, so packets go
        // out in the order they were queued. A failed write becomes code 9, which readerCallback
        // turns into onException.
        case 3:

          try {

            byte[] data = (byte[]) msg.obj;

            outputStream.write(data);
            outputStream.flush();

          } catch(IOException c) {

            Message message = mainHandler.obtainMessage(9, c);
            mainHandler.sendMessage(message);
          }

          break;

        case 4:

          // Starting from 0, the first and second timeouts raise the count to 1 and 2 and rearm
          // the timer. The third raises it to 3 and closes with notification, so with no ping the
          // connection ends 45 seconds after the last send.
          if(++reconnectAttempts <= 2) {
            scheduleHeartbeat();
          } else {
            closeConnection(true);
          }

          break;

        default:

          break;
      }

      return true;
    }
  };


  /**
   * The isHeld guards keep screen events from stacking a second acquire on the reader's one, or
   * releasing a lock that is already released.
   */
  private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();

      if(Intent.ACTION_SCREEN_ON.equals(action)) {

        if(isConnected() && !wifiLock.isHeld()) {

          wifiLock.acquire();
        }

      } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {

        if(wifiLock.isHeld()) {

          wifiLock.release();
        }
      }
    }
  };


  private final Runnable readerTask = new Runnable() {

    @Override public void run() {

      // Held for the reader's lifetime and released after the loop ends, unless screen-off has
      // already released it.
      wifiLock.acquire();

      // Listen for screen on/off events to ensure we keep acquiring a wifi lock
      // if the screen is on

      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);

      mContext.registerReceiver(screenReceiver, filter);
      int size = 0;

      // One buffer is reused for every read; url_buffer_size also caps outgoing packets in send.
      final byte[] buffer = new byte[url_buffer_size];

      // Read and parse packets while the socket is connected. A read error or
      // a result of -5 disconnects.

      while((socket != null) && socket.isConnected()) {

        try {

          size = PacketParser.readPacket(inputStream, buffer);

        } catch (IOException mixedEx) {

          Log.e("ATVRemote.TcpClient", "Packet parser threw an exception", mixedEx);

          disconnect();
          break;
        }
        if (size == -5) {

          disconnect();
          break;
        }

        // Each packet is copied out at its exact length before decoding, because the next read
        // reuses the buffer. A nonnegative decode result goes straight on to the next read.
        if(size >= 0) {

          final byte[] content = new byte[size];
          System.arraycopy(buffer, 0, content, 0, size);

          if(protocol.decode(content) >= 0) {
            continue;
          }
        }

        // Reached for a negative read result other than -5, or for a negative decode result. In
        // both cases arg1 carries size, the value readPacket returned.
        Message message = mainHandler.obtainMessage(6, size, 0);
        mainHandler.sendMessage(message);
      }

      mContext.unregisterReceiver(screenReceiver);

      if(wifiLock.isHeld()) {
        wifiLock.release();
      }

      readerThread = null;

    }
  };


  @SuppressWarnings("unchecked")
  private final Handler.Callback readerCallback =
      new Handler.Callback() {

    @Override public boolean handleMessage(Message msg) {

      switch(msg.what) {

        case 1:
          listener.onStarted();
          break;

        case 2:
          listener.onConnected();
          break;

        case 3:
          listener.onDisconnected();
          break;

        case 4:
          listener.onHandshakeCompleted();
          break;

        case 5:
          // Code 5 decodes a packet on the main thread instead of the reader thread, so the value
          // callbacks it triggers run there too; only negative results reach the listener.
          int error = protocol.decode((byte[]) msg.obj);

          if(error < 0) {
            listener.onPacketError(error);
          }

          break;

        case 6:
          listener.onPacketError(msg.arg1);
          break;

        // Code 7 comes from notifyFailure after an SSLException. Code 8 comes from notifyError,
        // and code 9 from a failed write.
        case 7:

          listener.onFailure((Exception) msg.obj);
          break;

        case 8:

          listener.onError((Exception) msg.obj);
          break;

        case 9:
          listener.onException((Exception) msg.obj);

          break;
        default:
          break;
      }

      return true;

    }

  };

  private void connectSocket() {

    try {

      KeyManager[] host = credentials.getKeyManagers();
      TrustManager[] trust = credentials.getTrustManagers();

      // With no key managers there is no client certificate. The IllegalStateException is caught
      // below as a RuntimeException and reported through onError.
      if(host.length == 0) {
        throw new IllegalStateException("No key managers");
      }

      SSLContext context = SSLContext.getInstance("TLS");
      context.init(host, trust, new SecureRandom());

      // This createSocket overload connects to address and port at once, so an unreachable host
      // fails here with an IOException.
      SSLSocket sslSocket = (SSLSocket) context.getSocketFactory()
          .createSocket(address, port);

      sslSocket.setNeedClientAuth(true);
      sslSocket.setUseClientMode(true);
      sslSocket.setKeepAlive(true);
      sslSocket.setTcpNoDelay(true);

      sslSocket.addHandshakeCompletedListener(
          new HandshakeCompletedListener() {
        @Override public void handshakeCompleted(HandshakeCompletedEvent event) {
          onHandshakeCompleted();
        }
      });

      // Block until the handshake completes

      try {
        // On failure the socket is closed before rethrowing. socket is not assigned yet, so
        // closeConnection would not reach it.
        sslSocket.startHandshake();
      } catch(IOException e) {
        try {
          sslSocket.close();
        } catch(IOException ignored) {
          // Ignored
        }
        throw e;
      }
      // Assigned only after the handshake succeeds, so isConnected stays false until then.
      socket = sslSocket;

    } catch(SSLException e) {

      // SSLException extends IOException, so this catch must stay ahead of the IOException one. A
      // handshake failure such as SSLHandshakeException ends in onFailure, while other I/O errors
      // reach onError.
      notifyFailure(e);
      return;

    } catch(GeneralSecurityException g) {

      notifyError(g);
      return;

    } catch(IOException i) {

      notifyError(i);
      return;

    } catch(RuntimeException r) {

      notifyError(r);
      return;
    }

    try {

      inputStream = socket.getInputStream();
      outputStream = socket.getOutputStream();

    } catch(IOException i) {

      notifyError(i);
      return;
    }

    // The reader starts only once both streams are set, because it reads inputStream at once.
    readerThread = new Thread(readerTask);
    readerThread.start();

    reconnectAttempts = 0;


    mainHandler.sendEmptyMessage(2);
  }

  private void onHandshakeCompleted() {

    // Code 4 on the main handler reaches listeners as onHandshakeCompleted.
    mainHandler.sendEmptyMessage(4);
  }

  /**
   * Restarts the 15 second heartbeat timeout on the network thread.
   */
  private void scheduleHeartbeat() {

    // Removing any pending timeout first keeps at most one timer queued.
    networkHandler.removeMessages(4);
    networkHandler.sendEmptyMessageDelayed(4, 15000L);
  }

  private void closeConnection(boolean notify) {

    // Every shown caller runs on the network thread. Pending connects, writes and timeouts are
    // dropped, and the quit takes effect once the current message returns.
    networkHandler.removeCallbacksAndMessages(null);
    networkThread.quit();

    // Each stream and the socket is closed with errors ignored, then set to null. Nulling socket
    // ends the reader loop at its next check.
    if(inputStream != null) {

      try {
        inputStream.close();
      } catch(IOException i) {
        // Ignored
      }

      inputStream = null;
    }

    if(outputStream != null) {

      try {
        outputStream.close();
      } catch(IOException io) {
        // Ignored
      }

      outputStream = null;
    }

    if(socket != null) {

      try {
        socket.close();
      } catch(IOException t) {
        // Ignored
      }

      socket = null;
    }

    // hasMessages(3) keeps an onDisconnected that is still pending from being queued twice.
    if(notify && !mainHandler.hasMessages(3)) {

      mainHandler.sendEmptyMessage(3);
    }
  }

  private void notifyError(Exception e) {

    // notify is false because the listener learns of this failure through code 8 instead of
    // onDisconnected.
    closeConnection(false);

    Message msg = mainHandler.obtainMessage(8, e);
    mainHandler.sendMessage(msg);
  }

  private void notifyFailure(Exception e) {

    closeConnection(false);

    Message msg = mainHandler.obtainMessage(7, e);
    mainHandler.sendMessage(msg);
  }

  public void connect(boolean resetQueues){

    // Passing true posts onStarted on the main looper; the connect itself is queued separately on
    // the network thread.
    if(resetQueues)
      mainHandler.sendEmptyMessage(1);

    networkHandler.sendEmptyMessage(1);
  }

  public void disconnect(){

    // A connect that has not started yet is cancelled. If a close is already queued, this call
    // does nothing, so repeated disconnects queue only one close.
    networkHandler.removeMessages(1);

    if (networkHandler.hasMessages(2)) return;

    Message msg = networkHandler.obtainMessage(2, 1, 0);

    networkHandler.sendMessage(msg);
  }

  public boolean isConnected(){

    // socket is set only after a successful handshake and is nulled on close.
    return socket != null && socket.isConnected();
  }

  /**
   * Check a message size against the max buffer
   * size allowed by the main data reader thread
   *
   * Any message with a length exceeding the buffer
   * capacity will be dropped
   *
   * @param data The packet to be sent to the media target
   */

  public void send(byte[] data){

    // Check the packet length - if it exceeds the receive buffer size,
    // which is 64KB, drop the packet

    final int length = data.length;

    // The limit is inclusive: a 65536 byte packet is sent, while a 65537 byte one is logged and
    // dropped without telling the listener.
    if(length > url_buffer_size) {

      Log.e("ATVRemote.TcpClient",
            String.format("Packet size %d exceeds host receive buffer size %d, dropping.",
            length, url_buffer_size));

    } else {

      // Each accepted send restarts the 15 second timeout but does not reset reconnectAttempts;
      // only a ping or a new connection does that.
      scheduleHeartbeat();
      Message msg = networkHandler.obtainMessage(3, data);
      networkHandler.sendMessage(msg);
    }
  }
}
