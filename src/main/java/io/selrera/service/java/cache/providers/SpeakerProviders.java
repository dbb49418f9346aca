/*
 * Models cached Bose speaker data and its remote provider. SpeakerGroup compares by its list of
 * ConnectedDevice values, and each ConnectedDevice compares by its own fields plus a list of
 * SpeakerInfo, so equality cascades three levels down. SpeakerProvider pushes results through
 * SpeakerListener and a per-id ResultCallback, and the error methods of both take no argument.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.BoseProviderSettings;
import java.util.List;
import java.util.Objects;

public interface SpeakerProviders {

	public abstract class SpeakerGroup extends ProviderData {
		public abstract List<? extends SpeakerProviders.ConnectedDevice> getDevices();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SpeakerGroup)) return false;
			SpeakerGroup that = (SpeakerGroup) o;
			return Objects.equals(getDevices(), that.getDevices());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getDevices());
		}
	}

	/**
	 * Bound to BoseProviderSettings; the nested name SpeakerProvider does not clash with the
	 * imported RemoteProvider, so the base needs no qualification.
	 */
	public interface SpeakerProvider extends RemoteProvider<BoseProviderSettings> {
		void setListener(SpeakerListener listener) throws ServiceException;
		void removeSpeaker(String id) throws ServiceException;
		/**
		 * Registers a callback for one speaker id, unlike setListener, which takes no id.
		 */
		void setCallback(String id, ResultCallback callback) throws ServiceException;

		public interface SpeakerListener {
			void onSpeakerAdded(String s) throws ServiceException;
			void onStop() throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface ResultCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class ConnectedDevice {
		public abstract String getId();
		public abstract String getIp();
		public abstract short getChannel();
		public abstract String getName();
		public abstract boolean isConnected();
		public abstract List<SpeakerProviders.SpeakerInfo> getSpeakers();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ConnectedDevice)) return false;
			ConnectedDevice that = (ConnectedDevice) o;
			// getChannel returns a short, which Objects.equals boxes to Short; two channels match
			// only when their values are equal.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getIp(), that.getIp())
					&& Objects.equals(getChannel(), that.getChannel())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isConnected(), that.isConnected())
					&& Objects.equals(getSpeakers(), that.getSpeakers());
		}

		@Override
		public int hashCode() {
			// Objects.hash combines the same six values that equals compares, so equal devices get
			// equal hashes; a null speaker list adds 0.
			return Objects.hash(getId(), getIp(), getChannel(), getName(), isConnected(), getSpeakers());
		}
	}

	public abstract class SpeakerInfo {
		public abstract int getId();
		public abstract String getName();
		public abstract String getDescription();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SpeakerInfo)) return false;
			SpeakerInfo that = (SpeakerInfo) o;
			// getId is an int, boxed before comparison.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getDescription(), that.getDescription());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getDescription());
		}
	}
}
