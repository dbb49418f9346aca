/*
 * Links the FlicBinder returned by getBinder with the FlicManager service. FlicManager events for
 * a button are forwarded by buttonListener to the binder's notify methods. Map changes reported by
 * the binder run as Threads tasks: each replaces the cached Session for that button, goes to every
 * registered SessionCallback, and attaches or detaches buttonListener as an exclusive listener.
 * initialize calls stopGrabbing for each known button, then attaches buttonListener to the current
 * buttons and, through a scan listener, to buttons discovered later.
 */
package io.selrera.services.android;

import android.os.IBinder;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Grabber;
import io.selrera.core.android.thirdparty.FlicBinder;
import io.selrera.core.service.Service2;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bridges FlicBinder and FlicManager. The last Session per button is cached in grabResults,
 * and each button holds at most one SessionCallback.
 */
public class AndroidGrabber extends Grabber {
    /**
     * An entry is put on every map change and nothing here removes one, so a removed button keeps
     * its last Session.
     */
    private final Map<String, Session> grabResults;
    /**
     * addCallback replaces any earlier callback under the same key, and cancel removes it.
     */
    private final Map<String, SessionCallback> grabListeners;
    private final FlicBinder grabberService;

    /**
     * The id "Grabber" must stay equal to the id passed to removeExclusiveButtonListener and to the ScanListener
     * id below.
     */
    private FlicManager.ManagerListener buttonListener = new FlicManager.ManagerListener() {

        @Override
        public String getId() {
            return "Grabber";
        }

        @Override
        public void onButtonClickOrHold(String buttonId, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
            grabberService.notifyClickOrHold(buttonId, wasQueued, timeDiff, isClick, isHold);
        }

        @Override
        public void onButtonSingleOrDoubleClick(String buttonId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
            grabberService.notifySingleOrDoubleClick(buttonId, wasQueued, timeDiff, isSingleClick, isDoubleClick);
        }

        @Override
        public void onReadRemoteRssi(String buttonId, int rssi, int status) {
            grabberService.notifyReadRssi(buttonId, rssi, status);
        }

        @Override
        public void onButtonSingleOrDoubleClickOrHold(String buttonId, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
            grabberService.notifySingleOrDoubleClickOrHold(buttonId, wasQueued, timeDiff, isSingleClick, isDoubleClick, isHold);
        }

        @Override
        public void onButtonUpOrDown(String buttonId, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
            grabberService.notifyUpOrDown(buttonId, wasQueued, timeDiff, isUp, isDown);
        }

        // The uuid is dropped; only the button id is forwarded.
        @Override
        public void onButtonReady(String buttonId, String uuid) {
            grabberService.notifyButtonReady(buttonId);
        }

        @Override
        public void onButtonConnectionFailed(String buttonId, int reason) {
            grabberService.notifyConnectionFailed(buttonId, reason);
        }

        @Override
        public void onButtonDisconnected(String buttonId, int reason) {
            grabberService.notifyButtonDisconnect(buttonId, reason);
        }

        @Override
        public void onButtonConnected(String buttonId) {
            grabberService.notifyButtonConnect(buttonId);
        }
    };

    public AndroidGrabber() {
        grabResults = new HashMap<>();
        grabListeners = new HashMap<>();
        grabberService = new FlicBinder();
        grabberService.setListener(new FlicBinder.ButtonListener() {
            @Override
            public void onButtonMapChanged(final String button, final Map<String, String> data, final String error) {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The cached Session and the one given to each callback are separate
                        // objects built from the same data and error.
                        grabResults.put(button, new Session(data, error));
                        // Every registered callback hears about every button, whatever key it was
                        // added under.
                        for (SessionCallback callback : grabListeners.values()) {
                            callback.onSession(button, new Session(data, error));
                        }
                        // A non-null error attaches buttonListener exclusively to this button. A
                        // null error removes it by the id "Grabber", which has to match
                        // buttonListener's getId.
                        if (error != null)
                            FlicManager.getInstance().addExclusiveButtonListener(button, buttonListener);
                        else
                            FlicManager.getInstance().removeExclusiveButtonListener(button, "Grabber");
                    }
                });
            }
        });
        grabberService.init();
    }

    public void stopGrabbing(String button) {
        grabberService.notifyListener(button);
    }

    @Override
    public void addCallback(String button, SessionCallback callback) {
        grabListeners.put(button, callback);
    }

    @Override
    public void cancel(String button) {
        grabListeners.remove(button);
    }

    @Override
    public Session getSession(String button) {
        return grabResults.get(button);
    }

    @Override
    public Map<String, Session> getSessions() {
        // Returns the live map itself, so callers see later updates and any change they make
        // reaches the cache.
        return grabResults;
    }

    public void sendDataToGrabber(String button, String message) {
        grabberService.removeButton(button, message);
    }

    @Override
    public void grab(long timestamp, String name, String uid, byte[] secret, FlicBinder.GrabCallback callback) {
        // The state is looked up by name and handed to the binder as returned, null included for a
        // name FlicManager does not know.
        FlicManager.ButtonState buttonState = FlicManager.getInstance().getButtonState(name);
        grabberService.performGrab(timestamp, buttonState, uid, secret, callback);
    }

    @Override
    public void sendMessage(String button, String message) {
        grabberService.removeButton(button, message);
    }

    @Override
    public IBinder getBinder() {
        return grabberService;
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{Manager.Type.MANAGER, FlicManager.Type.FLIC_MANAGER});
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) {
        for (FlicManager.ButtonState buttonState : FlicManager.getInstance().getButtons()) {
            stopGrabbing(buttonState.name);
        }

        FlicManager.getInstance().addScanListener(new FlicManager.ScanListener() {
            @Override
            public void onButtonDiscovered(FlicManager.ButtonState buttonState) {
                // This covers only buttons discovered after the listener is added; the loop at the
                // end covers the buttons already known.
                FlicManager.getInstance().addButtonListener(buttonState.name, buttonListener);
            }

            @Override
            public void onButtonChanged(FlicManager.ButtonState buttonState) {
            }

            @Override
            public void onButtonRemoved(FlicManager.ButtonState buttonState) {
                // A removed button is passed to the binder with a null message.
                sendDataToGrabber(buttonState.name, null);
            }

            @Override
            public void onButtonConnected(String buttonId) {
            }

            @Override
            public void onButtonReady(String buttonId) {
            }

            @Override
            public void onButtonConnectionFailed(String buttonId, int reason) {
            }

            @Override
            public void onButtonDisconnected(String buttonId, int reason) {
            }

            @Override
            public String getId() {
                return "Grabber";
            }
        });

        for (FlicManager.ButtonState buttonState : FlicManager.getInstance().getButtons()) {
            AndroidFlicManager.getInstance().addButtonListener(buttonState.name, buttonListener);
        }
    }
}
