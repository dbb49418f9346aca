package io.selrera.service.android.cache.providers;

public interface AndroidTvCacheProvider {

	public abstract class AndroidTvDevice {
	}

	public abstract class AndroidTvAccount {
	}
}
