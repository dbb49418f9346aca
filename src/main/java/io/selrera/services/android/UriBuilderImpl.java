/*
 * Implements URIBuilder on top of android.net.Uri.Builder and returns the result as java.net.URI.
 * Each newBuilder call gives a fresh builder whose setters chain and are synchronized on that
 * builder.
 */
package io.selrera.services.android;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;

public class UriBuilderImpl extends URIBuilder {

	private static class Builder implements URIBuilder.Builder {
		private Uri.Builder builder;
		/**
		 * Kept so that setPort can rebuild the authority. Call setHost before setPort, or the
		 * authority becomes "null:<port>".
		 */
		private String host;

		private Builder() {
			builder = new Uri.Builder();
		}

		@Override
		public synchronized URIBuilder.Builder setScheme(String scheme) {
			builder.scheme(scheme);
			return this;
		}

		@Override
		public synchronized URIBuilder.Builder setHost(String host) {
			this.host = host;
			// The authority is set encoded, so the host string is used as given; calling setHost
			// after setPort drops the port.
			builder.encodedAuthority(host);
			return this;
		}

		@Override
		public synchronized URIBuilder.Builder setPort(int port) {
			// Replaces the authority set by setHost, for example "localhost" and 8080 give
			// "localhost:8080".
			builder.encodedAuthority(host + ":" + port);
			return this;
		}

		@Override
		public synchronized URIBuilder.Builder setPath(String path) {
			// Uri.Builder keeps "/" characters in the path and encodes the others as needed.
			builder.path(path);
			return this;
		}

		@Override
		public synchronized URIBuilder.Builder addQuery(String key, String value) {
			// Key and value are encoded, and repeating a key appends another parameter rather than
			// replacing it.
			builder.appendQueryParameter(key, value);
			return this;
		}

		@Override
		public synchronized URI build() {
			try {
				// The Android string is reparsed by java.net.URI, and a parse failure is rethrown
				// unchecked.
				return new URI(builder.build().toString());
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public URIBuilder.Builder newBuilder() {
		return createBuilder();
	}

	/**
	 * Returns the concrete builder type, while newBuilder exposes it through the interface.
	 */
	public Builder createBuilder() {
		return new Builder();
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
	}
}
