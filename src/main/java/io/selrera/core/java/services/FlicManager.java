/*
 * Abstract button manager service. Subclasses perform scanning, adding, connecting and listener
 * bookkeeping, while this class fixes the shared constants, the latency modes, the scan-wizard and
 * listener callback shapes, and the ButtonState snapshot. One instance is shared through static
 * setInstance and getInstance, null until set. Buttons are addressed by uuid string throughout,
 * and per-button listeners are removed again by a listener id.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;

import java.util.Collection;
import java.util.Objects;

public abstract class FlicManager implements Service2<FlicManager> {

    public static final Integer MAX_BUTTONS = 10;
    /**
     * DEFAULT_AUTO_DISCONNECT_TIME takes its value from this constant, so changing this value
     * changes that default as well.
     */
    public static final Integer MAX_BUFFER = 511;
    public static final Integer DEFAULT_AUTO_DISCONNECT_TIME = MAX_BUFFER;
    /** Passive mode: the button drops the link after this many seconds idle (511, the default, keeps it). */
    public static final Integer AUTO_DISCONNECT_TIME_PASSIVE = 15;


    /**
     * Passed to addButton and updateButton and stored in ButtonState. equals compares it by
     * reference, which is exact for enum constants.
     */
    public static enum LatencyMode {
        NormalLatency,
        LowLatency,
        HighLatency,
    }

    public enum Type implements ServiceType {
        FLIC_MANAGER;
    }

    private static FlicManager instance;

    @Override
    public Service2.ServiceType getServiceType() {
        return getType();
    }

    public static void setInstance(FlicManager instance) {
        FlicManager.instance = instance;
    }

    public static FlicManager getInstance() {
        return instance;
    }

    public Type getType() {
        return Type.FLIC_MANAGER;
    }

    public abstract void startScan();

    public abstract void startScanWizard(ScanWizardCallback scanWizardCallback);

    public abstract void addScanListener(ScanListener scanListener);

    /**
     * activeDisconnect, latencyMode and autoDisconnectTime are the same three settings that
     * ButtonState records and updateButton changes later. The class's own constants for the last
     * one are DEFAULT_AUTO_DISCONNECT_TIME and AUTO_DISCONNECT_TIME_PASSIVE.
     */
    public abstract void addButton(String uuid, boolean activeDisconnect, LatencyMode latencyMode, int autoDisconnectTime);

    public abstract void addButtonListener(String uuid, ManagerListener managerListener);

    /**
     * Has its own removal method, removeExclusiveButtonListener, separate from the one for
     * listeners added through addButtonListener.
     */
    public abstract void addExclusiveButtonListener(String uuid, ManagerListener managerListener);

    public abstract Collection<ButtonState> getButtons();

    public abstract boolean isScanning();

    public abstract void cancelScan();

    public abstract void removeButtonListener(String uuid, String listenerId);

    public abstract void removeExclusiveButtonListener(String uuid, String listenerId);

    public abstract void stopScan();

    /**
     * A class with empty default methods rather than an interface, so a caller overrides only the
     * callbacks it needs. onScanWizardResult reports the outcome as one of the ScanWizardResult
     * values.
     */
    public static class ScanWizardCallback {


        public static enum ScanWizardResult {
            WizardAlreadyScanning,
            WizardNoButtonsFoundDuringScan,
            WizardOnlyPrivateButtonsFoundDuringScan,
            WizardButtonConnectionTimeout,
            WizardButtonVerifyTimeout,
            WizardBluetoothError,
            WizardCancelledByUser,
            WizardFailedTimeout,
            WizardButtonIsPrivate,
            WizardBluetoothUnavailable,
            WizardInternetBackendError,
            WizardInvalidData
        }
        public void onScanWizardResult(ScanWizardResult result) { }
        public void onScanFinished() { }
        public void onButtonFound(String buttonUuid) { }
        public void onButtonVerified(String buttonUuid) { }
        public void onButtonFailed(String buttonUuid) { }

    }

    /**
     * Unlike ManagerListener, it is added without a uuid and removed by id through
     * removeScanListener. Discovery, change and removal events carry a whole ButtonState, while
     * connection events carry only the uuid.
     */
    public static interface ScanListener {
        void onButtonConnectionFailed(String uuid, int reason);
        void onButtonDisconnected(String uuid, int reason);

        void onButtonDiscovered(ButtonState buttonState);
        void onButtonChanged(ButtonState buttonState);
        void onButtonRemoved(ButtonState buttonState);
        void onButtonConnected(String uuid);
        void onButtonReady(String uuid);
        String getId();
    }

    /**
     * Added per button uuid. Each gesture callback reports a pair or triple of flags telling which
     * event fired, along with whether it was queued and a time difference.
     */
    public static interface ManagerListener {
        void onButtonConnectionFailed(String uuid, int reason);
        void onButtonDisconnected(String uuid, int reason);

        void onButtonUpOrDown(String uuid, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown);
        void onButtonClickOrHold(String uuid, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold);
        void onButtonSingleOrDoubleClick(String uuid, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick);
        void onButtonSingleOrDoubleClickOrHold(String uuid, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold);

        void onButtonConnected(String uuid);
        void onButtonReady(String uuid, String buttonUuid);
        void onReadRemoteRssi(String uuid, int rssi, int status);
        String getId();
    }

    /**
     * Immutable snapshot of one button. equals and hashCode cover all twelve fields, so two
     * snapshots that differ only in, say, battery level are unequal.
     */
    public static class ButtonState {
        public final String name;
        public final String uuid;
        public final boolean connected;
        public final boolean paired;
        public final boolean verified;
        /**
         * Boxed so that null can mean the level is not known; the short constructor sets it that
         * way.
         */
        public final Integer batteryLevel;
        public final Color color;
        public final SPU spu;
        public final String serialNumber;
        public final boolean activeDisconnect;
        public final LatencyMode latencyMode;
        public final int autoDisconnectTime;

        public ButtonState(String name, String uuid, boolean connected, boolean paired, boolean verified, Integer batteryLevel, Color color, SPU spu, String serialNumber, boolean activeDisconnect, LatencyMode  latencyMode, int autoDisconnectTime) {
            this.name = name;
            this.uuid = uuid;
            this.connected = connected;
            this.paired = paired;
            this.verified = verified;
            this.batteryLevel = batteryLevel;
            this.color = color;
            this.spu = spu;
            this.serialNumber = serialNumber;
            this.activeDisconnect = activeDisconnect;
            this.latencyMode = latencyMode;
            this.autoDisconnectTime = autoDisconnectTime;
        }

        /**
         * Builds a state that holds only the name and the three connection settings. uuid and
         * serialNumber are null, all three status flags are false, battery is null, and color and
         * spu take their UNKNOWN constants. Because every such state has a null uuid, equals tells
         * them apart only by name and settings.
         */
        public ButtonState(String name, boolean activeDisconnect, LatencyMode latencyMode, int autoDisconnectTime) {
            this.name = name;
            this.uuid = null;
            this.connected = false;
            this.paired = false;
            this.verified = false;
            this.batteryLevel = null;
            this.color = Color.FLIC_COLOR_UNKNOWN;
            this.spu = SPU.UNKNOWN;
            this.serialNumber = null;
            this.activeDisconnect = activeDisconnect;
            this.latencyMode = latencyMode;
            this.autoDisconnectTime = autoDisconnectTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ButtonState that = (ButtonState) o;

            // Primitive fields are compared first. The nullable objects use null-aware equality,
            // while color, spu and latencyMode are compared by reference.
            if (this.connected != that.connected) return false;
            if (this.paired != that.paired) return false;
            if (this.verified != that.verified) return false;
            if (this.activeDisconnect != that.activeDisconnect) return false;
            if (this.autoDisconnectTime != that.autoDisconnectTime) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
            if (batteryLevel != null ? !batteryLevel.equals(that.batteryLevel) : that.batteryLevel != null)
                return false;
            if (color != that.color) return false;
            if (spu != that.spu) return false;
            if (!Objects.equals(this.serialNumber, that.serialNumber)) return false;
            return this.latencyMode == that.latencyMode;

        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal states always hash alike. For example, with
            // everything null or false except connected and autoDisconnectTime 0, only the connected term adds
            // 1, times 31 for each later field.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
            result = 31 * result + (connected ? 1 : 0);
            result = 31 * result + (paired ? 1 : 0);
            result = 31 * result + (verified ? 1 : 0);
            result = 31 * result + (batteryLevel != null ? batteryLevel.hashCode() : 0);
            result = 31 * result + (color != null ? color.hashCode() : 0);
            result = 31 * result + (spu != null ? spu.hashCode() : 0);
            result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
            result = 31 * result + (activeDisconnect ? 1 : 0);
            result = 31 * result + (latencyMode != null ? latencyMode.hashCode() : 0);
            // autoDisconnectTime is added as is. Overflow wraps silently, which does not matter for a hash.
            result = 31 * result + autoDisconnectTime;
            return result;
        }
    }

    public abstract void setEnabledA(String uuid, boolean enabled);


    public abstract void setActiveDisconnect(String uuid, boolean enabled);


    /**
     * Changes, for an already added button, the same three settings that addButton takes; the uuid
     * arrives in the parameter named button.
     */
    public abstract void updateButton(String button, boolean activeDisconnect, LatencyMode latencyMode, int autoDisconnectTime);

    public void setButtonName(String uuid, String name) {
        removeButtonListener(uuid, name);
    }

    public void setButtonColor(String uuid, String color) {
        removeExclusiveButtonListener(uuid, color);
    }

    public abstract void removeButton(String uuid);

    public abstract ButtonState getButtonState(String uuid);

    public abstract boolean isConnected(String uuid);

    /**
     * Returned as an Integer, so a null result is possible, and unboxing it to an int would throw
     * a NullPointerException.
     */
    public abstract Integer getBatteryLevel(String uuid);

    /**
     * Has the same boxed return as getBatteryLevel, so the same null check applies before
     * unboxing.
     */
    public abstract Integer getRssi(String uuid);

    public abstract boolean isPaired(String uuid);

    public abstract void connectButton(String uuid);

    public abstract void disconnectButton(String uuid);

    public abstract void removeScanListener(String listenerId);

    public abstract void verifyButton(String uuid);
}
