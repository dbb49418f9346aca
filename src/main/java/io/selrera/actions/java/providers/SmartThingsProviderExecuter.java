package io.selrera.actions.java.providers;

import io.selrera.settings.java.providers.SmartThingsProviderSettings;

/**
 * Keeps the SmartThings provider's settings; its actions go through the vendor's cloud.
 */
public class SmartThingsProviderExecuter extends ProviderExecuterAdapter<SmartThingsProviderSettings, SmartThingsProvider, SmartThingsProvider.SmartThingsData> {
    public SmartThingsProviderExecuter() {
        super(new SmartThingsProvider(new SmartThingsProviderSettings(), new SmartThingsProvider.SmartThingsData(), false));
    }
}
