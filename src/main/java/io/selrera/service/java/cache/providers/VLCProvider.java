/*
 * Models cached VLC server entries and the remote provider that scans and connects. VLCServerList
 * compares by its list of VLCServer values, and each server is matched on host, port and password.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.java.providers.VLCProviderSettings;
import java.util.List;
import java.util.Objects;

public interface VLCProvider {

	public abstract class VLCServerList extends ProviderData {
		public abstract List<? extends VLCProvider.VLCServer> getServers();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof VLCServerList)) return false;
			VLCServerList that = (VLCServerList) o;
			// Order-sensitive List.equals, which calls VLCServer.equals on each pair.
			return Objects.equals(getServers(), that.getServers());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getServers());
		}
	}

	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<VLCProviderSettings> {
		void startScan(String host, int port, String password, ScanCallback callback) throws ServiceException;
		void connect(String host, int port) throws ServiceException;

		public interface ScanCallback {
			void onSuccess() throws ServiceException;
			/**
			 * Error resolves to the nested enum below, which shadows java.lang.Error here.
			 */
			void onError(Error error) throws ServiceException;

			public enum Error {
				AUTH_ERROR, NETWORK_ERROR, HTTP_ERROR
			}
		}
	}

	public abstract class VLCServer {
		public abstract String getHost();
		public abstract short getPort();
		public abstract String getPassword();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof VLCServer)) return false;
			VLCServer that = (VLCServer) o;
			// The password takes part in equality, so the same host and port with a different
			// password counts as a different server.
			return Objects.equals(getHost(), that.getHost())
					&& Objects.equals(getPort(), that.getPort())
					&& Objects.equals(getPassword(), that.getPassword());
		}

		@Override
		public int hashCode() {
			// getPort is boxed to Short for hashing; Short.hashCode is the value itself, so port
			// 8080 contributes 8080.
			return Objects.hash(getHost(), getPort(), getPassword());
		}
	}
}
