/*
 * Immutable holder that groups an executor's provider type, target schema, provider data and
 * remote provider. The generic bounds tie the resolver's schema type to the target's, so both use
 * the same S. getRemote and getRemoteProvider return the same resolver as getResolver.
 */
package io.selrera.service.mirrors.executors;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;

public class ExecutorEntry<S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>> {

	private final Executor.Provider.ProviderType type;
	private final S target;
	private final PD provider;
	private final RP resolver;

	public ExecutorEntry(Executor.Provider.ProviderType type, S target, PD provider, RP resolver) {
		this.type = type;
		this.target = target;
		this.provider = provider;
		this.resolver = resolver;
	}

	public Executor.Provider.ProviderType getType() {
		return type;
	}

	public S getTarget() {
		return target;
	}

	public PD getProvider() {
		return provider;
	}

	public RP getResolver() {
		return resolver;
	}

	// The forms the screens call for the resolver.
	public RP getRemote() {
		return resolver;
	}

	public RP getRemoteProvider() {
		return resolver;
	}
}
