/*
 * Covers infrared devices. An IrDevice caches a list of IrCommand entries, and each entry is a
 * named array of int codes. RemoteProvider records, replays, saves and removes recordings. A new
 * recording reaches the caller as an int array through IRRecordCallback.onRecorded, and
 * saveRecording takes an id, a name and an int array as separate arguments.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.IRProviderSettings;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public interface IRProvider {

	public abstract class IrDevice extends ProviderData {
		public abstract List<? extends IRProvider.IrCommand> getCommands();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof IrDevice)) return false;
			IrDevice that = (IrDevice) o;
			// The commands are compared as an ordered list, so reordering them makes two devices
			// unequal.
			return Objects.equals(getCommands(), that.getCommands());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getCommands());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<IRProviderSettings> {
		void startRecording(IRProvider.RemoteProvider.IRRecordCallback callback) throws ServiceException;
		void refreshRecordings() throws ServiceException;
		void play(String recordingId, IRProvider.RemoteProvider.PlayCallback callback) throws ServiceException;
		void saveRecording(String id, String name, int[] data) throws ServiceException;
		void removeRecording(String id) throws ServiceException;

		public interface IRRecordCallback {
			void onRecorded(int[] irCode) throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, CANCELLED, ALREADY_RECORDING
			}
		}

		public interface PlayCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, IR_ERROR, RECORDING_NOT_FOUND
			}
		}
	}

	public abstract class IrCommand {
		public abstract String getId();
		public abstract String getName();
		public abstract int[] getCodes();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof IrCommand)) return false;
			IrCommand that = (IrCommand) o;
			// Arrays.equals compares array contents. Objects.equals on two int[] would fall back
			// to reference identity, so two commands with the same codes in separate arrays would
			// differ.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Arrays.equals(getCodes(), that.getCodes());
		}

		@Override
		public int hashCode() {
			// Arrays.hashCode hashes the contents to match the Arrays.equals check. For example,
			// codes {1, 2} give 31 * (31 * 1 + 1) + 2 = 994 for that term, which is added to 31
			// times the hash of id and name.
			return 31 * Objects.hash(getId(), getName()) + Arrays.hashCode(getCodes());
		}
	}
}
