/*
 * Declares the self-typed mirror contract over Service2, plus start, stop and progress callbacks.
 */
package io.selrera.service.mirrors.services;

import io.selrera.core.service.Service2;

public interface ServiceMirror<T extends ServiceMirror<T, B>, B> extends Service2<T> {
	interface Lifecycle {
		void onStart();
		void onStop();
		void onProgress(int progress);
	}
}
