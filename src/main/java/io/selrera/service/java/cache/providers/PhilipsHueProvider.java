/*
 * Describes the bridge data cached for a light-hub provider and the remote calls that scan for,
 * pair with, refresh and remove bridges. startScan reports each bridge's id and display name
 * through ScanCallback. authenticate, refresh and removeBridge are keyed by a bridge id.
 * HueBridgeCollection holds HueBridge values, and each bridge nests lists of HueLight, HueGroup
 * and HueScene. All these classes define equals and hashCode over their getters, so comparing two
 * collections goes down through every light, group and scene.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;
import java.util.List;
import java.util.Objects;

public interface PhilipsHueProvider {

	public abstract class HueBridgeCollection extends ProviderData {
		public abstract List<? extends PhilipsHueProvider.HueBridge> getBridges();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HueBridgeCollection)) return false;
			HueBridgeCollection that = (HueBridgeCollection) o;
			// The bridges are compared as an ordered list, so a reordered list of the same bridges
			// is unequal.
			return Objects.equals(getBridges(), that.getBridges());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getBridges());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<PhilipsHueProviderSettings> {
		/**
		 * Takes a username as well as the bridge id, and reports the outcome through
		 * AuthenticateCallback, whose errors include TIMEOUT.
		 */
		void authenticate(String bridgeId, String username, AuthenticateCallback callback) throws ServiceException;
		void startScan(ScanCallback callback) throws ServiceException;
		void refresh(String bridgeId, RefreshCallback callback) throws ServiceException;
		void removeBridge(String bridgeId) throws ServiceException;

		public interface AuthenticateCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR, HUE_ERROR, UNAUTHENTICATED, TIMEOUT
			}
		}

		public interface ScanCallback {
			void onBridgeFound(String id, String displayName) throws ServiceException;
			void onStop() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				NETWORK_ERROR
			}
		}

		public interface RefreshCallback {
			void onSuccess() throws ServiceException;
			void onError(Error error) throws ServiceException;

			public enum Error {
				/**
				 * NOT_AUTHORIZED and UNAUTHORIZED are separate constants, so a switch over this
				 * enum needs a branch for each.
				 */
				NOT_AUTHORIZED, NETWORK_ERROR, INVALID_RESPONSE, PHILIPS_HUE_ERROR, UNAUTHORIZED
			}
		}
	}

	public abstract class HueBridge {
		public abstract List<PhilipsHueProvider.HueLight> getLights();
		public abstract List<PhilipsHueProvider.HueGroup> getGroups();
		public abstract List<PhilipsHueProvider.HueScene> getScenes();
		public abstract String getId();
		public abstract String getIpAddress();
		public abstract boolean isAuthenticated();
		public abstract String getUsername();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HueBridge)) return false;
			HueBridge that = (HueBridge) o;
			// The && chain stops at the first mismatch. Here the nested lists come before the id
			// check, and each list is compared element by element in order.
			return Objects.equals(getLights(), that.getLights())
					&& Objects.equals(getGroups(), that.getGroups())
					&& Objects.equals(getScenes(), that.getScenes())
					&& Objects.equals(getId(), that.getId())
					&& Objects.equals(getIpAddress(), that.getIpAddress())
					&& Objects.equals(isAuthenticated(), that.isAuthenticated())
					&& Objects.equals(getUsername(), that.getUsername());
		}

		@Override
		public int hashCode() {
			// Hashing the nested lists calls each element's hashCode, so hashing one bridge goes
			// through every light, group and scene it holds.
			return Objects.hash(getLights(), getGroups(), getScenes(), getId(), getIpAddress(), isAuthenticated(), getUsername());
		}
	}

	public abstract class HueLight {
		public abstract String getId();
		public abstract String getName();
		public abstract boolean isConnected();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HueLight)) return false;
			HueLight that = (HueLight) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(isConnected(), that.isConnected());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), isConnected());
		}
	}

	public abstract class HueGroup {
		public abstract String getId();
		public abstract String getName();
		public abstract List<String> getLightIds();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HueGroup)) return false;
			HueGroup that = (HueGroup) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getLightIds(), that.getLightIds());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getLightIds());
		}
	}

	public abstract class HueScene {
		public abstract String getId();
		public abstract String getName();
		public abstract int getVersion();
		public abstract List<String> getLightIds();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HueScene)) return false;
			HueScene that = (HueScene) o;
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getName(), that.getName())
					&& Objects.equals(getVersion(), that.getVersion())
					&& Objects.equals(getLightIds(), that.getLightIds());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getName(), getVersion(), getLightIds());
		}
	}
}
