/*
 * Adapts FlicManagerMirror's backend calls onto a FlicManagerAidl binder, so mirror code never
 * handles Parcel or RemoteException. Each method makes one binder call and wraps any
 * RemoteException in a ServiceException, so a dead or failing service reaches callers as that
 * checked exception. The two scan-wizard methods also build anonymous callback stubs. The service
 * calls those stubs back, and they forward every event to the mirror's callback or listener
 * object.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.FlicManagerMirror;

/**
 * Backend for FlicManagerMirror over the service's FlicManagerAidl binder. Each mirror call goes
 * to the binder call that FlicManagerStub serves with the same FlicManager work: the battery
 * level, active disconnect, forgetting and renaming a button, and the scan wizard, whose results
 * come back through callback binders.
 */
public class FlicManagerWrapper implements FlicManagerMirror.Backend {
    /**
     * The same binder serves every call. It is never replaced, so a new wrapper is needed once
     * that binder dies.
     */
    private final FlicManagerAidl flicManager;

    public FlicManagerWrapper(FlicManagerAidl flicManager) {
        this.flicManager = flicManager;
    }

    @Override
    public int getScanCount(String identifier) throws ServiceException {
        try {
            // A RemoteException from the call below is rethrown as ServiceException with the
            // original as its cause.
            return flicManager.getBatteryLevel(identifier);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The binder call carries the buffer only; the service keeps its own latency mode.
     */
    @Override
    public void setLatencyMode(String uuid, FlicManagerMirror.LatencyMode mode, int ms) throws ServiceException {
        try {
            // Only the ms value crosses the binder, sent as setPriority's int argument for this
            // uuid.
            flicManager.setPriority(uuid, ms);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void startScan() throws ServiceException {
        try {
            flicManager.startScan();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * A failure arrives as the ScanWizardResult ordinal; a verified button is reported as
     * connecting and a failed one as verifying, as the wizard screen expects.
     */
    @Override
    public void startScanWizard(final FlicManagerMirror.ScanWizardCallback callback) throws ServiceException {
        try {
            // The anonymous stub is a local Binder; when it is written into the parcel, the
            // service gets a binder that calls back into this process.
            flicManager.registerScanCallback(new ScanWizardCallbackAidl.Stub() {
                @Override
                public void onScanFinished() {
                    // Each callback method forwards at once with its argument unchanged, so the
                    // mirror callback sees events in the order the stub receives them.
                    callback.onFinished();
                }

                @Override
                public void onButtonFound(String identifier) {
                    callback.onButtonFound(identifier);
                }

                @Override
                public void onButtonVerified(String identifier) {
                    callback.onConnecting(identifier);
                }

                @Override
                public void onButtonFailed(String identifier) {
                    callback.onVerifying(identifier);
                }

                @Override
                public void onFailed(int result) {
                    // The int is used as an index into the enum's values(). For example, 0 selects
                    // the first constant, and a value below zero or past the last ordinal throws
                    // ArrayIndexOutOfBoundsException inside this callback.
                    callback.onResult(FlicManagerMirror.ScanWizardCallback.ScanWizardResult.values()[result]);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void stopScan() throws ServiceException {
        try {
            flicManager.stopScan();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void forgetButton(String buttonUuid) throws ServiceException {
        try {
            // Forgetting sends disconnectButton with the uuid as its key argument.
            flicManager.disconnectButton(buttonUuid);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setButtonPrivate(String buttonUuid, boolean priv) throws ServiceException {
        try {
            // The priv flag is sent as setEnabled's enable argument, so true goes over as 1.
            flicManager.setEnabled(buttonUuid, priv);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void runScanWizard(String flicCode, String scanId, boolean useInternet, boolean fullOnly, boolean fullVisible, boolean allowCreate, boolean repairTasks, final FlicManagerMirror.ScanListener listener) throws ServiceException {
        try {
            // Arguments fill startAdvancedPairing by position: flicCode as key, scanId as
            // buttonId, then useInternet, fullOnly, fullVisible, allowCreate and repairTasks in
            // its five flag slots, in that order.
            flicManager.startAdvancedPairing(flicCode, scanId, useInternet, fullOnly, fullVisible, allowCreate, repairTasks, new ButtonEventListener.Stub() {
                @Override
                public void onPress(boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
                    // Each listener event is forwarded to one listener method with its arguments
                    // in the same order and not altered.
                    listener.onScanResult(wasQueued, timeDiff, isSingleClick, isDoubleClick);
                }

                @Override
                public void onClick(boolean wasQueued, int timeDiff, boolean connectionUsed, boolean queued) {
                    listener.onPairing(wasQueued, timeDiff, connectionUsed, queued);
                }

                @Override
                public void onHold(boolean wasQueued, int timeDiff, boolean connectionUsed, boolean queued) {
                    listener.onConnect(wasQueued, timeDiff, connectionUsed, queued);
                }

                @Override
                public void onPressDetailed(boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isClickTimeout) {
                    listener.onScanComplete(wasQueued, timeDiff, isSingleClick, isDoubleClick, isClickTimeout);
                }

                @Override
                public void onStop() {
                    listener.onDisconnect();
                }

                @Override
                public void onDeviceId(String id) {
                    // The id reported by the service reaches the listener as a found button.
                    listener.onButtonFound(id);
                }

                @Override
                public void onTimeout(int timeDiff) {
                    listener.onScanTimeout(timeDiff);
                }

                @Override
                public void onStatus(int status) {
                    // The status int passes through unchanged as the scan progress value.
                    listener.onScanProgress(status);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void renameButton(String uuid, String name) throws ServiceException {
        try {
            // The uuid and name go out as renameButton's key and name.
            flicManager.renameButton(uuid, name);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
