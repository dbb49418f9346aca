/*
 * Adapts a BleScanner remote object to FlicManagerMirror.Backend. Each method forwards its
 * arguments to one scanner call and rethrows any RemoteException as a ServiceException, so callers
 * handle only that checked type. The two methods that take a listener or callback wrap it in a new
 * anonymous stub. The scanner later calls that stub, and each stub method passes its arguments on
 * to one method of the caller's object. The only state is the final scanner reference set in the
 * constructor, and no call order is enforced here.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.BleScanner;
import io.selrera.service.jidl.jidl.remote.OneWayCallback;
import io.selrera.service.jidl.jidl.remote.ScanEvents;
import io.selrera.service.mirrors.services.FlicManagerMirror;

public class FlicManagerMirrorImpl implements FlicManagerMirror.Backend {

    /**
     * Remote scanner that every method forwards to; it is set once in the constructor and never
     * reassigned.
     */
    private final BleScanner flicManager;

    public FlicManagerMirrorImpl(BleScanner flicManager) {
        super();
        this.flicManager = flicManager;
    }

    /**
     * Forwards buttonId to the scanner's forget call. The same try/catch wrapping is repeated in
     * every method of the class.
     */
    @Override
    public void forgetButton(String buttonId) throws ServiceException {
        try {
            this.flicManager.forget(buttonId);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Returns the int that the scanner's getState reports for buttonId, without changing it.
     */
    @Override
    public int getScanCount(String buttonId) throws ServiceException {
        try {
            return this.flicManager.getState(buttonId);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Calls the scanner's reset with no arguments and returns nothing.
     */
    @Override
    public void startScan() throws ServiceException {
        try {
            this.flicManager.reset();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Sends id, name and the five flags, in the same order, to the scanner's startScan together
     * with a ScanEvents stub, then returns. Events arrive later through the stub, and each one
     * goes unchanged to a listener method. For example, onDeviceFound goes to onPairing and
     * onDeviceLost goes to onConnect. The listener is final so that the anonymous stub can capture
     * it.
     */
    @Override
    public void runScanWizard(String id, String name,  final boolean first,  final boolean second,  final boolean third,  final boolean fourth,  final boolean fifth, final FlicManagerMirror.ScanListener listener) throws ServiceException {
        try {
            // A new stub is built on each call and is bound only to that call's listener.
            this.flicManager.startScan(id, name, first, second, third, fourth, fifth, new ScanEvents.Stub(){
                @Override
                public void onDeviceFound(boolean ok, int value, boolean firstFlag, boolean secondFlag) {
                    listener.onPairing(ok, value, firstFlag, secondFlag);
                }

                @Override
                public void onDeviceLost(boolean ok, int value, boolean firstFlag, boolean secondFlag) {
                    listener.onConnect(ok, value, firstFlag, secondFlag);
                }

                @Override
                public void onScanError(boolean ok, int value, boolean firstFlag, boolean secondFlag) {
                    listener.onScanResult(ok, value, firstFlag, secondFlag);
                }

                @Override
                public void onDeviceUpdated(boolean ok, int value, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
                    listener.onScanComplete(ok, value, firstFlag, secondFlag, thirdFlag);
                }

                // Exceptions thrown inside these callbacks are not caught by the surrounding try,
                // which covers only the startScan call itself.
                @Override
                public void onScanFinished() throws RemoteException {
                    listener.onDisconnect();
                }

                @Override
                public void onDeviceRemoved(String value) throws RemoteException {
                    listener.onButtonFound(value);
                }

                @Override
                public void onScanStateChanged(int value) throws RemoteException {
                    listener.onScanProgress(value);
                }

                @Override
                public void onModeChanged(int value) throws RemoteException {
                    listener.onScanTimeout(value);
                }
            });
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Forwards buttonId and name to the scanner's pair call.
     */
    @Override
    public void renameButton(String buttonId, String name) throws ServiceException {
        try {
            this.flicManager.pair(buttonId, name);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Passes enabled unchanged to setPowerMode for buttonId.
     */
    @Override
    public void setButtonPrivate(String buttonId, boolean enabled) throws ServiceException {
        try {
            this.flicManager.setPowerMode(buttonId, enabled);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * value travels unchanged as the third argument of setRange. For example, the first declared
     * LatencyMode constant is sent as 0.
     */
    @Override
    public void setLatencyMode(String buttonId, FlicManagerMirror.LatencyMode mode, int value) throws ServiceException {
        try {
            // The mode crosses the remote boundary as its ordinal.
            this.flicManager.setRange(buttonId, mode.ordinal(), value);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Registers a OneWayCallback stub through addListener and returns. Later string events are
     * routed to the wizard callback: onMessage goes to onButtonFound, onWarning to onConnecting
     * and onDebug to onVerifying.
     */
    @Override
    public void startScanWizard(final FlicManagerMirror.ScanWizardCallback callback) throws ServiceException {
        try {
            this.flicManager.addListener(new OneWayCallback.Stub(){
                @Override
                public void onFinished() {
                    callback.onFinished();
                }

                @Override
                public void onMessage(String message) {
                    callback.onButtonFound(message);
                }

                @Override
                public void onWarning(String warning) {
                    callback.onConnecting(warning);
                }

                @Override
                public void onDebug(String debug) {
                    callback.onVerifying(debug);
                }

                // An errorCode outside 0 to values().length - 1 throws
                // ArrayIndexOutOfBoundsException inside this callback. For example, 0 selects the
                // first declared ScanWizardResult.
                @Override
                public void onFailed(int errorCode) {
                    // The error code is the ordinal of the wizard result.
                    callback.onResult(FlicManagerMirror.ScanWizardCallback.ScanWizardResult.values()[errorCode]);
                }
            });
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Calls the scanner's stopScan. Nothing here records whether a scan is running, so the call is
     * always sent.
     */
    @Override
    public void stopScan() throws ServiceException {
        try {
            this.flicManager.stopScan();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

}
