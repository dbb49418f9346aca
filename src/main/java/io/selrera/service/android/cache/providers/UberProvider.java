/*
 * Declares cached account credentials and a ride service bound to its settings class.
 * RemoteProvider takes credentials through authorize and answers each query through its own
 * callback type. getCurrentRequest reports status, wait and cost, or an Error. cancelRequest
 * reports plain success or failure. requestRide answers a position with a list of UberProduct.
 * UberAccount and UberProduct compare by every getter.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.android.alarm.UberProviderSettings;
import java.util.List;
import java.util.Objects;

public interface UberProvider {

	public abstract class UberAccount extends ProviderData {
		public abstract String getClientId();
		public abstract String getClientSecret();
		public abstract String getAccessToken();
		public abstract String getRefreshToken();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof UberAccount)) return false;
			UberAccount that = (UberAccount) o;
			return Objects.equals(getClientId(), that.getClientId())
					&& Objects.equals(getClientSecret(), that.getClientSecret())
					&& Objects.equals(getAccessToken(), that.getAccessToken())
					&& Objects.equals(getRefreshToken(), that.getRefreshToken());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClientId(), getClientSecret(), getAccessToken(), getRefreshToken());
		}
	}

	/**
	 * The parent is named in full because the nested interface's own name would shadow the generic
	 * RemoteProvider inside UberProvider.
	 */
	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<UberProviderSettings> {
		void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException;
		void checkInstalled() throws ServiceException;
		void getCurrentRequest(RemoteCurrentRequestCallback callback) throws ServiceException;
		void cancelRequest(ActionCallback callback) throws ServiceException;
		/**
		 * Replies through ProductsCallback, so its result is a list of products rather than a
		 * request id.
		 */
		void requestRide(double latitude, double longitude, ProductsCallback callback) throws ServiceException;
		void unauthorize() throws ServiceException;

		public interface RemoteCurrentRequestCallback {
			/**
			 * A single callback receives either an update with the request's id, status, waiting
			 * time and estimated cost, or onRequestError. NO_CURRENT_REQUEST separates the
			 * no-request case from the only other constant, UNKNOWN.
			 */
			void onRequestUpdate(String requestId, String status, int waitingTime, double estimatedCost) throws ServiceException;
			void onRequestError(Error error) throws ServiceException;

			public enum Error {
				NO_CURRENT_REQUEST, UNKNOWN
			}
		}

		public interface ActionCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}

		public interface ProductsCallback {
			void onProducts(List<UberProvider.UberProduct> products) throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	public abstract class UberProduct {
		public abstract String getId();
		public abstract String getDisplayName();
		public abstract String getDescription();
		public abstract int getCapacity();
		public abstract String getImage();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof UberProduct)) return false;
			UberProduct that = (UberProduct) o;
			// All five getters must match. A product with the same id but a changed capacity,
			// description or image counts as a different product.
			return Objects.equals(getId(), that.getId())
					&& Objects.equals(getDisplayName(), that.getDisplayName())
					&& Objects.equals(getDescription(), that.getDescription())
					&& Objects.equals(getCapacity(), that.getCapacity())
					&& Objects.equals(getImage(), that.getImage());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getId(), getDisplayName(), getDescription(), getCapacity(), getImage());
		}
	}
}
