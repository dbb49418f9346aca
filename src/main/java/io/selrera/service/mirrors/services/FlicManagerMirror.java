/*
 * Routes button scanning and button management to a backend. This covers starting and stopping
 * scans, a callback-driven scan wizard and a listener-driven runScanWizard. It also covers latency
 * mode, privacy, renaming, forgetting buttons and scan counts. Each public method calls getValue
 * and forwards its arguments unchanged, so results and ServiceExceptions come from the backend.
 * The wizard methods return void, so their progress and outcome arrive only through the nested
 * ScanWizardCallback and ScanListener interfaces. The static instance is null until setInstance
 * runs.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;

import java.util.Map;
import java.util.Set;

public class FlicManagerMirror extends ObservableValue<FlicManagerMirror, FlicManagerMirror.Backend> {
	private static FlicManagerMirror instance;

	public static FlicManagerMirror getInstance() {
		return instance;
	}

	public static void setInstance(FlicManagerMirror instance) {
		FlicManagerMirror.instance = instance;
	}

	@Override
	public ServiceType getServiceType() {
		return Type.FLIC_MANAGER_MIRROR;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	public int getScanCount(String identifier) throws ServiceException {
		return getValue().getScanCount(identifier);
	}

	/**
	 * ms is forwarded beside the mode with no range check here, so any limit on it belongs to the
	 * backend.
	 */
	public void setLatencyMode(String uuid, LatencyMode mode, int ms) throws ServiceException {
		getValue().setLatencyMode(uuid, mode, ms);
	}

	public void startScan() throws ServiceException {
		getValue().startScan();
	}

	/**
	 * This wizard reports through ScanWizardCallback, while runScanWizard reports through
	 * ScanListener, so the caller must implement the interface that matches the method it uses.
	 */
	public void startScanWizard(ScanWizardCallback scanWizardCallback) throws ServiceException {
		getValue().startScanWizard(scanWizardCallback);
	}

	public void stopScan() throws ServiceException {
		getValue().stopScan();
	}

	public void forgetButton(String buttonUuid) throws ServiceException {
		getValue().forgetButton(buttonUuid);
	}

	public void setButtonPrivate(String buttonUuid, boolean priv) throws ServiceException {
		getValue().setButtonPrivate(buttonUuid, priv);
	}

	/**
	 * The arguments are passed in the order Backend declares them. The five booleans share one
	 * type, and so do the two strings, so swapping two neighbours still compiles and goes through
	 * unnoticed.
	 */
	public void runScanWizard(String FlicCode, String scanId, boolean useInternet, boolean fullOnly, boolean fullVisible, boolean allowCreate, boolean repairTasks, ScanListener listener) throws ServiceException {
		getValue().runScanWizard(FlicCode, scanId, useInternet, fullOnly, fullVisible, allowCreate, repairTasks, listener);
	}

	public void renameButton(String uuid, String name) throws ServiceException {
		getValue().renameButton(uuid, name);
	}

	public enum Type implements ServiceType {
		FLIC_MANAGER_MIRROR
	}

	public interface Backend {
		int getScanCount(String identifier) throws ServiceException;
		void setLatencyMode(String uuid, LatencyMode mode, int ms) throws ServiceException;
		void startScan() throws ServiceException;
		void startScanWizard(ScanWizardCallback scanWizardCallback) throws ServiceException;
		void stopScan() throws ServiceException;
		void forgetButton(String buttonUuid) throws ServiceException;
		void setButtonPrivate(String buttonUuid, boolean priv) throws ServiceException;
		void runScanWizard(String FlicCode, String scanId, boolean useInternet, boolean fullOnly, boolean fullVisible, boolean allowCreate, boolean repairTasks, ScanListener listener) throws ServiceException;
		void renameButton(String uuid, String name) throws ServiceException;
	}


	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}

	/**
	 * The constant only selects a mode; the millisecond value travels separately as the ms
	 * argument of setLatencyMode.
	 */
	public enum LatencyMode {
		NormalLatency,
		LowLatency,
		HighLatency,
	}

	/**
	 * onButtonFound, onConnecting and onVerifying each carry a scan id string, while onResult
	 * reports one ScanWizardResult constant and onFinished carries nothing.
	 */
	public interface ScanWizardCallback {
		void onResult(ScanWizardResult result);
		void onFinished();
		void onButtonFound(String scanId);
		void onConnecting(String scanId);
		void onVerifying(String scanId);

		enum ScanWizardResult {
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
			WizardInvalidData,
		}
	}

	/**
	 * Failures are reported as an int errorCode plus two boolean flags, and nothing here gives the
	 * codes a meaning. onScanProgress and onScanTimeout each take a single count, left or seconds.
	 */
	public interface ScanListener {
		void onScanResult(boolean success, int errorCode, boolean isMaxButtonsError, boolean alreadyInUse);
		void onScanComplete(boolean anyButtonsFound, int buttonsFoundCount, boolean connectionTimeout, boolean verifyTimeout, boolean anyPrivateButtonsFound);
		void onDisconnect();
		void onPairing(boolean succeed, int errorCode, boolean isMaxButtonsError, boolean alreadyInUse);
		void onConnect(boolean succeed, int errorCode, boolean isMaxButtonsError, boolean alreadyInUse);
		void onButtonFound(String buttonId);
		void onScanProgress(int left);
		void onScanTimeout(int seconds);
	}
}
