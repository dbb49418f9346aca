/*
 * Defines the type tag and the immutable data of a WazeProvider, which is a single flag saying
 * whether the app is installed. A changed flag means building a new WazeData rather than mutating
 * one. construct creates a fresh provider from the given settings, data and disabled flag.
 */
package io.selrera.actions.android.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.WazeProviderSettings;

public class WazeProvider extends AbstractProvider<WazeProviderSettings, WazeProvider.WazeData> {

    public enum Type implements Executor.Provider.ProviderType {
        WAZE;
    }

    public static class WazeData {
        public final boolean wazeInstalled;

        public WazeData(boolean wazeInstalled) {
            this.wazeInstalled = wazeInstalled;
        }
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Delegates to wazeType, so both methods report WAZE.
        return wazeType();
    }

    public WazeProvider(WazeProviderSettings settings, WazeData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<WazeProviderSettings, WazeProvider.WazeData> construct(WazeProviderSettings settings, WazeData data, boolean disabled) {
        return new WazeProvider(settings, data, disabled);
    }

    public Type wazeType() {
        return Type.WAZE;
    }

}
