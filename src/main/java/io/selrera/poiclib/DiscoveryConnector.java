/*
 * Runs one scan-and-connect flow at a time for buttons reported by ButtonManager. start scans in 5
 * s slices up to a 20 s deadline and hands each discovered device to ConnectCallback.onDiscover.
 * On the first approved public-mode address it stops scanning, connects, and waits on a
 * ConnectionListener for the connect and ready events. State lives in the singleton's fields, and
 * runCounter acts as a generation number: start, cancel and cleanup each bump it, so queued
 * runnables and listeners tagged with an older value drop themselves. A started run ends through
 * fail, which reports a code to onFail, or through ConnectionListener.onDisconnected, which
 * reports onReady.
 */
package io.selrera.poiclib;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import java.util.HashSet;

public class DiscoveryConnector {
  static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(DiscoveryConnector.class);

  /**
   * Hooks for the flow's events; all are no-ops except onDiscover, whose default decides whether
   * to connect by running the supplied Runnable. Reasons passed to onFail here: 0 already
   * scanning, 1 Bluetooth not on or scan error 13, 2 or 3 scan deadline reached, 4 connect
   * timeout, 5 verify timeout, 6 scan finished, 8 scan or connection error, 9 cancelled;
   * disconnect statuses map to 3, 6, 7 or 8.
   */
  public static abstract class ConnectCallback {
    public void onFail(DiscoveryConnector discoveryConnector, int reason) {
    }

    public void onDeviceFound(DiscoveryConnector discoveryConnector, String address, int rssi, boolean isPrivateMode, int buttonNumber) {
    }

    /**
     * Called on whatever thread delivers scan results; connect may run later or never, and it
     * re-checks the run on the handler thread before acting.
     */
    public void onDiscover(DiscoveryConnector discoveryConnector, String address, Runnable connect) {

      // by default, only addresses that are not bonded get connected
      if (!discoveryConnector.manager.isHidDevice(address)) {
        connect.run();
      }
    }

    public void onConnected(DiscoveryConnector discoveryConnector, String address) {
    }

    public void onReady(DiscoveryConnector discoveryConnector, FlicButton button) {
    }
  }

  private ButtonManager manager;
  /**
   * True from start until cleanup; start refuses to begin while this or the manager reports
   * scanning.
   */
  private boolean scanning;
  private ConnectCallback callback;
  /**
   * Uptime in ms after which scanTimeoutTask stops restarting the scan and fails the run.
   */
  private long scanDeadline;

  /**
   * Set by cancel so a second cancel is ignored and discovered devices are no longer connected;
   * cleared by start and cleanup.
   */
  private boolean cancelRequested;
  private int runCounter;
  private Runnable scanTimeoutTask;
  /**
   * Address picked for connection; once set, onScanDevice ignores further results. Only start
   * clears it, so fail can still log it after cleanup.
   */
  private String connectedAddress;
  private FlicButton connection;
  private ButtonListener connectListener;
  private ConnectionListener connectionListener;
  /**
   * True when the picked address is already a HID device; decides whether a failed run disconnects
   * the button or removes it from the manager.
   */
  private boolean connectViaBond;

  /**
   * Runs inline when already on the manager handler's looper thread, otherwise queues it, so an
   * inline run happens before anything already queued.
   */
  private void runOnUiThread(Runnable runnable) {
    if (Thread.currentThread() != manager.handler.getLooper().getThread()) {
      manager.handler.post(runnable);
    } else {
      runnable.run();
    }
  }

  /**
   * Delivers listener calls on mainHandler's thread when one is set, else on the calling thread.
   */
  private void runOnCallbackThread(Runnable runnable) {
    if (manager.mainHandler != null && manager.mainHandler.getLooper().getThread() != Thread.currentThread()) {
      manager.mainHandler.post(runnable);
    } else {
      runnable.run();
    }
  }

  /**
   * Lazy holder: the instance is built with ButtonManager.getInstance() on the first call, and
   * class initialization makes that happen once.
   */
  static DiscoveryConnector getInstance() {
    return InstanceHolder.instance;
  }

  private DiscoveryConnector(ButtonManager manager) {
    this.manager = manager;
  }

  private static class InstanceHolder {
    private static final DiscoveryConnector instance = new DiscoveryConnector(ButtonManager.getInstance());
  }

  /**
   * Cleans up before notifying, so an onFail handler sees scanning cleared and can call start
   * again; with ready false the button is removed or disconnected.
   */
  private void fail(int reason) {
    logger.debug("fail: " + reason);
    cleanup(false);

    manager.getScanner().log.logMessage(connectedAddress, "sw fail " + reason);
    callback.onFail(DiscoveryConnector.this, reason);
  }

  /**
   * ready true keeps the connected button as it is; false undoes the connection. Bumping
   * runCounter invalidates every pending runnable and the ending run's listener, and all three
   * timeouts are removed so none fires into a later run. connectedAddress and connection stay set
   * until the next start.
   */
  private void cleanup(boolean ready) {
    if (connection != null) {
      connection.removeListener(connectionListener);
    }
    if (!ready && connection != null) {
      if (!connectViaBond) {
        manager.removeButton(connection);
      } else {
        connection.disconnect();
      }
    }
    runCounter++;
    scanning = false;
    cancelRequested = false;
    manager.stopScan();

    manager.handler.removeCallbacks(scanTimeoutTask);
    manager.handler.removeCallbacks(connectTimeoutTask);
    manager.handler.removeCallbacks(verifyTimeoutTask);
  }

  /**
   * Posted for 20 s once a connection attempt begins; removed when the first connect event
   * arrives.
   */
  private Runnable connectTimeoutTask = new Runnable() {
    @Override
    public void run() {
      logger.debug("connectTimeout");
      fail(4);
    }
  };

  /**
   * Posted for 60 s after the connect event; only cleanup removes it, so the ready event must come
   * within that window.
   */
  private Runnable verifyTimeoutTask = new Runnable() {
    @Override
    public void run() {
      logger.debug("verifyTimeout");
      fail(5);
    }
  };

  /**
   * Attached to the chosen button for one run; runId holds runCounter at attach time and each
   * event is ignored once the two differ.
   */
  private class ConnectionListener extends ButtonListenerAdapter {
    int runId;
    /**
     * Limits the timer changes and onConnected report to the first connect event of the run.
     */
    boolean connectHandled;

    @Override
    public void onConnected(final FlicButton button) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A repeat connect in the same run is still forwarded to connectListener but changes no
          // timers; a stale run forwards nothing.
          if (runId != runCounter || connectHandled) {
            logger.debug("onConnect, dropping " + runId + ", " + runCounter + ", " + connectHandled);
            if (runId == runCounter) {
              runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                  connectListener.onConnected(button);
                }
              });
            }
            return;
          }

          logger.debug("onConnect");
          // Scan and connect timeouts give way to the 60 s verify timeout.
          manager.stopScan();
          manager.handler.removeCallbacks(scanTimeoutTask);
          manager.handler.removeCallbacks(connectTimeoutTask);
          manager.handler.postDelayed(verifyTimeoutTask, 60000);
          connectHandled = true;
          runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
              manager.getScanner().log.logMessage(connectedAddress, "sw connected");

              callback.onConnected(DiscoveryConnector.this, connectedAddress);
              connectListener.onConnected(button);
            }
          });
        }
      });
    }

    @Override
    public void onDisconnected(final FlicButton button) {
      // The caller's listener is attached before the run check, so it ends up on the button even
      // for a stale event.
      button.addListener(connectListener);

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (runId != runCounter) {
            logger.debug("onReady, dropping");
            return;
          }

          logger.debug("onReady");
          // cleanup(true) keeps the button connected and bumps runCounter, so later events from
          // this listener are dropped.
          cleanup(true);

          manager.getScanner().log.logMessage(connectedAddress, "sw cmpl");
          // onReady runs directly on the handler thread, unlike connectListener calls, which go
          // through runOnCallbackThread.
          callback.onReady(DiscoveryConnector.this, button);

          runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
              connectListener.onDisconnected(button);
            }
          });
        }
      });
    }

    @Override
    public void onBatteryLevel(final FlicButton button, final int newLevel, final boolean isAutoDisconnect) {
      logger.debug("onDisconnect " + newLevel + ", " + isAutoDisconnect);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (runId != runCounter) {
            logger.debug("onDisconnect, dropping");
            return;
          }
          // Auto disconnects are neither forwarded nor treated as failure.
          if (isAutoDisconnect) {
            return;
          }
          logger.debug("onDisconnect thread");
          runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
              connectListener.onBatteryLevel(button, newLevel, isAutoDisconnect);
            }
          });
          // Maps newLevel to a fail code: 7 gives 3; 2, 6, 8 and 11 give 7; 4 and 13 give 6; any
          // other value gives 8. For example newLevel 11 ends the run with fail(7).
          int code;
          switch (newLevel) {
            case 7:
              code = 3;
              break;
            case 11:
              code = 7;
              break;
            case 2:
              code = 7;
              break;
            case 6:
            case 8:
              code = 7;
              break;
            case 4:
              code = 6;
              break;
            case 13:
              code = 6;
              break;
            default:
              code = 8;
          }
          fail(code);
        }
      });
    }

    @Override
    public void onError(FlicButton button, final int onStatus) {

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          logger.debug("onConnectionFailed " + onStatus + " " + (runId == runCounter));
          if (runId == runCounter) {
            fail(8);
          }
        }
      });
    }

  }

  public synchronized void start(ConnectCallback callback) {
    start(callback, null);
  }

  /**
   * Synchronized with cancel. Already scanning reports 0 and Bluetooth not on reports 1, both
   * synchronously on the caller's thread without changing any state.
   */
  public synchronized void start(final ConnectCallback callback, ButtonListener connectListener) {
    if (callback == null) {
      throw new IllegalArgumentException("callback is null");
    }
    if (manager.isScanning() || scanning) {
      manager.getScanner().log.logMessage(null, "sw already scanning");
      callback.onFail(this, 0);
      return;
    }
    if (manager.getScannerState() != BluetoothAdapter.STATE_ON) {
      manager.getScanner().log.logMessage(null, "sw bluetooth off");
      callback.onFail(this, 1);
      return;
    }

    manager.getScanner().log.logMessage(null, "start sw");

    logger.debug("start");

    this.callback = callback;
    // Without a listener an empty ButtonListenerAdapter is used, so the forwarding calls need no
    // null checks.
    this.connectListener = connectListener != null ? connectListener : new ButtonListenerAdapter();
    // Captured by every closure below to tell this run apart from later ones.
    final int runNumber = ++runCounter;

    // Holds only private-mode addresses; it drops their repeats and decides whether the deadline
    // fails with 2 (none seen) or 3 (some seen).
    final HashSet<String> discoveredAddresses = new HashSet<>();
    // Each firing stops the scan and, while the deadline lies ahead, restarts it and reschedules
    // for min(5 s, time left). Started at t=0 it fires at about 5, 10, 15 and 20 s and fails at
    // the last.
    scanTimeoutTask = new Runnable() {
      @Override
      public void run() {
        if (runNumber != runCounter) {
          logger.debug("scanTimeout, dropping");
          return;
        }
        manager.stopScan();
        if (SystemClock.uptimeMillis() < scanDeadline) {
          logger.debug("scanTimeout continuing");
          manager.startScan();
          manager.handler.postDelayed(this, Math.min(5 * 1000, scanDeadline - SystemClock.uptimeMillis()));
        } else {
          logger.debug("scanTimeout stop");
          fail(discoveredAddresses.isEmpty() ? 2 : 3);
        }
      }
    };

    // Replaces whatever scan listener the manager held with one bound to this run.
    manager.listener = new ScanCallbackAdapter() {
      @Override
      public boolean shouldContinueScan() {
        // Posted so fail runs on the handler thread; the run check keeps a later run from being
        // failed.
        manager.handler.post(new Runnable() {
          @Override
          public void run() {
            if (runNumber == runCounter) {
              fail(8);
            }
          }
        });

        // stop whole flow in terms of failing to scan
        return false;
      }

      @Override
      public void onScanError(int onStatus) {
        // Other statuses are ignored.
        if (onStatus == 13) {
          manager.handler.post(new Runnable() {
            @Override
            public void run() {
              // only a running, not cancelled discovery fails with error code 1
              if (!scanning || cancelRequested) {
                return;
              }

              if (runNumber == runCounter) {
                fail(1);
              }
            }
          });
        }
      }

      @Override
      public void onScanFinished() {
        manager.handler.post(new Runnable() {
          @Override
          public void run() {
            // the scan ended while this run was still active
            if (runNumber == runCounter) {
              fail(6);
            }
          }
        });
      }

      @Override
      public void onScanDevice(final String address, final int rssi, final boolean isPrivateMode, final int buttonNumber) {
        // Both checks run on the scan callback thread before asking the callback; the connect
        // Runnable repeats the run check on the handler thread because it may run later.
        if (runNumber != runCounter) {
          return;
        }
        if (connectedAddress != null) {
          return;
        }
        callback.onDiscover(DiscoveryConnector.this, address, new Runnable() {
          @Override
          public void run() {

            runOnUiThread(new Runnable() {
              @Override
              public void run() {

                if (runNumber != runCounter) {
                  return;
                }

                if (isPrivateMode) {
                  if (discoveredAddresses.contains(address)) {
                    return;
                  }
                  discoveredAddresses.add(address);
                }

                // Once a connection exists, further results are not even reported through
                // onDeviceFound.
                if (connection == null) {
                  runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                      manager.getScanner().log.logMessage(address, "sw discovered " + isPrivateMode + " " + buttonNumber);

                      callback.onDeviceFound(DiscoveryConnector.this, address, rssi, isPrivateMode, buttonNumber);
                    }
                  });
                  // After cancel, found devices are still reported but none is connected.
                  if (cancelRequested) {
                    return;
                  }

                  // Private-mode devices are only reported; the first public-mode one is connected
                  // and ends scanning.
                  if (!isPrivateMode) {
                    logger.debug("onDiscover public, now connecting to " + address);
                    manager.stopScan();
                    connectedAddress = address;
                    connectViaBond = manager.isHidDevice(address);
                    connection = manager.getButton(address);

                    connectionListener = new ConnectionListener();
                    connectionListener.runId = runCounter;
                    connection.addListener(connectionListener);
                    connection.connect();

                    manager.handler.removeCallbacks(scanTimeoutTask);
                    manager.handler.postDelayed(connectTimeoutTask, 20000);
                  }
                }
              }
            });

          }
        });
      }
    };

    // Deadline counted from now; the first timeout check comes after 5 s.
    scanDeadline = SystemClock.uptimeMillis() + 20 * 1000;

    manager.handler.postDelayed(scanTimeoutTask, 5 * 1000);

    // State is reset before startScan so callbacks from the new scan see this run's values.
    connectedAddress = null;
    connection = null;
    scanning = true;
    cancelRequested = false;
    manager.startScan();
  }

  /**
   * Bumping runCounter at once makes every queued runnable of the run drop itself; the posted task
   * then fails with 9 only if no start or cleanup bumped the counter again in between.
   */
  public synchronized void cancel() {
    manager.getScanner().log.logMessage(null, "cancel sw, already scanning: " + scanning + ", cancelRequested: " + cancelRequested);
    if (!scanning || cancelRequested) {
      return;
    }
    cancelRequested = true;
    final int runNumber = ++runCounter;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (runNumber == runCounter) {
          fail(9);
        }else {
          manager.getScanner().log.logMessage(null, "cancel sw failed because wrong runCounter");
        }
      }
    });
  }

}
