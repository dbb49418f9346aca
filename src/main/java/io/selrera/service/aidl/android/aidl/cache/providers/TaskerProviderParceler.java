/*
 * Moves Tasker provider settings, an enabled flag and a remote provider across a Binder boundary
 * in write-then-read pairs. Provider data is a single byte, read back into an anonymous
 * TaskerSetting. The remote provider is sent as an ITaskerProvider stub binder and rebuilt on the
 * reader's side as a TaskerProvider.RemoteProvider proxy. Errors leave the stub as
 * IllegalStateException and come out of the proxy as ServiceException.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.ITaskerProvider;
import io.selrera.service.android.cache.providers.TaskerProvider;
import io.selrera.settings.android.alarm.TaskerProviderSettings;
import io.selrera.parcel.ParcelHelper;

public class TaskerProviderParceler implements ProviderParceler<TaskerProviderSettings, TaskerProvider.TaskerSetting, TaskerProvider.RemoteProvider> {
	@Override
	public void parcelSettings(Parcel parcel, TaskerProviderSettings settings) {
		// Only the wrapper travels; the reader gets a default TaskerProviderSettings, because
		// TaskerSettingsParcel writes no fields.
		ParcelHelper.writeParcelable(parcel, new TaskerSettingsParcel(settings), 0);
	}

	@Override
	public TaskerProviderSettings unparcelSettings(Parcel parcel) {
		TaskerSettingsParcel parcelable = ParcelHelper.readParcelable(parcel, TaskerSettingsParcel.CREATOR);
		return parcelable.settings;
	}

	@Override
	public void parcelData(Parcel parcel, TaskerProvider.TaskerSetting data) {
		// The flag is written as byte 1 or 0, and unparcelProviderData treats only 1 as enabled.
		parcel.writeByte((byte) (data.isEnabled() ? 1 : 0));
	}

	@Override
	public TaskerProvider.TaskerSetting unparcelProviderData(Parcel parcel) {
		final boolean enabled = parcel.readByte() == 1;
		return new TaskerProvider.TaskerSetting() {
			@Override
			public boolean isEnabled() {
				return enabled;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel parcel, final TaskerProvider.RemoteProvider remote) {
		// Each stub method forwards to the local RemoteProvider and turns a ServiceException into
		// an IllegalStateException carrying only its toString text. The proxy below catches that
		// IllegalStateException along with RemoteException.
		ITaskerProvider.TaskerProviderStub stub = new ITaskerProvider.TaskerProviderStub() {
			@Override
			public void checkInstalled() throws RemoteException {
				try {
					remote.checkInstalled();
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setProviderInfo(TaskerSettingsParcel settings) throws RemoteException {
				try {
					// bind receives the default settings instance built by the reading side of
					// TaskerSettingsParcel.
					remote.bind(settings.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void sendRequest(String task, String message, int triggerType) throws RemoteException {
				try {
					// triggerType arrives as the ordinal that trigger sent, so both sides need the
					// same TriggerType order. An out-of-range value throws
					// ArrayIndexOutOfBoundsException, which this catch does not cover.
					remote.trigger(task, message, TaskerProvider.RemoteProvider.TriggerType.values()[triggerType]);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws RemoteException {
				try {
					remote.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		};
		// The stub is written as a binder, so the reader calls back into this process's provider.
		parcel.writeStrongInterface(stub);
	}

	@Override
	public TaskerProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
		// The received binder is wrapped so that each RemoteProvider method below becomes a remote
		// call.
		final ITaskerProvider provider = ITaskerProvider.TaskerProviderStub.asInterface(parcel.readStrongBinder());
		return new TaskerProvider.RemoteProvider() {
			@Override
			public void bind(Schema settings) throws ServiceException {
				// Any Schema other than TaskerProviderSettings fails with ClassCastException
				// before anything is sent.
				setProviderInfo((TaskerProviderSettings) settings);
			}

			@Override
			public void checkInstalled() throws ServiceException {
				try {
					provider.checkInstalled();
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			public void setProviderInfo(TaskerProviderSettings settings) throws ServiceException {
				try {
					provider.setProviderInfo(new TaskerSettingsParcel(settings));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void trigger(String task, String state, TaskerProvider.RemoteProvider.TriggerType triggerType) throws ServiceException {
				try {
					// The trigger type is sent as its ordinal, which sendRequest maps back with
					// values().
					provider.sendRequest(task, state, triggerType.ordinal());
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					provider.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the simple name TaskerProvider already refers to the
		// service-side type imported above; this returns the TASKER type from the actions package.
		return io.selrera.actions.android.providers.TaskerProvider.Type.TASKER;
	}

	// The settings hold no parcelled state; a fresh instance is created on the receiving side.
	public static class TaskerSettingsParcel implements Parcelable {
		public final TaskerProviderSettings settings;

		public TaskerSettingsParcel(TaskerProviderSettings settings) {
			this.settings = settings;
		}

		protected TaskerSettingsParcel(Parcel parcel) {
			// The parcel is ignored because writeToParcel writes nothing, so every read yields a
			// default TaskerProviderSettings.
			settings = new TaskerProviderSettings();
		}

		public static final Creator<TaskerSettingsParcel> CREATOR = new Creator<TaskerSettingsParcel>() {
			@Override
			public TaskerProviderParceler.TaskerSettingsParcel createFromParcel(Parcel parcel) {
				return new TaskerSettingsParcel(parcel);
			}

			@Override
			public TaskerSettingsParcel[] newArray(int size) {
				return new TaskerSettingsParcel[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
		}
	}
}
