/*
 * Provides country and language lookups for the UI. It builds a static map from ISO country code
 * to display name, looks up a flag drawable, checks for supported languages, and filters actions
 * and providers by the country chosen in Settings. All lookups are static, and the instance only
 * serves the Service2 registry.
 */
package io.selrera.ui.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.ui.R;
import io.selrera.ui.utils.Settings;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Countries implements Service2<Countries> {

    protected static Map<String, String> countryNames;

    public Countries() {

    }

    private static Countries instance;

    public static Countries getInstance() {
        return instance;
    }

    public static void loadCountryNames() {
        // Rebuilds the map on every call. Names come from the JVM default locale at load time, so
        // a later locale change does not show until the map is reloaded.
        countryNames = new HashMap<>();
        String[] countryCodes = Locale.getISOCountries();
        for (String tag : countryCodes) {
            Locale locale = new Locale("", tag);
            countryNames.put(locale.getCountry(), locale.getDisplayCountry());
        }
    }

    public static void setInstance(Countries instance) {
        // Country names are loaded before the instance is published.
        loadCountryNames();
        Countries.instance = instance;
    }

    public static int getLocationResource(String locationString) {
        int index = 0;
        int location = 0;
        // Only "SE" has a drawable. Any other code gives index -1, no case in the second switch
        // matches, and 0 is returned. A null string throws NullPointerException in the switch.
        switch (locationString) {
            case "SE": {
                index = 0;
                break;
            }
            default: {
                index = -1;
            }
        }
        switch (index) {
            case 0:
                location = R.drawable.location_sweden;
                break;
        }
        return location;
    }


    public static boolean isSupportedLanguage(String language) {
        boolean supported;
        int index = -1;
        // Only "en" and "ja" give true. A null language throws NullPointerException in the switch.
        switch (language) {
            case "en": {
                index = 1;
                break;
            }
            case  "ja": {
                index = 0;
                break;
            }
        }
        switch (index) {
            case 0:
                supported = true;
                break;
            case 1:
                supported = true;
                break;
            default:
                supported = false;
        }
        return supported;

    }

    /**
     * The show-all setting overrides everything else, and an empty country set means the action is
     * available everywhere. Otherwise the match against Settings.getCountry() ignores case, so
     * {"se"} matches "SE".
     */
    public static boolean isAvailableForAction(ActionWrapper<?> action) {
        if (Settings.isShowAllActions()) {
            return true;
        }

        if (action.availableCountries().isEmpty()) {
            return true;
        }

        for (String countryString : action.availableCountries()) {
            if (countryString.equalsIgnoreCase(Settings.getCountry())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAvailableForProvider(ProviderCacheEntry actionDetails) {
        // The provider wrapper is looked up before the show-all check, so the lookup runs even
        // when every provider is shown. The rest follows the same rules as isAvailableForAction.
        ProviderWrapper providerWrapper = ProviderWrapper.Registry.findByType(actionDetails.getType());
        if (Settings.isShowAllActions()) {
            return true;
        }

        if (providerWrapper.availableCountries().isEmpty()) {
            return true;
        }

        for (String countryString : (Set<String>) providerWrapper.availableCountries()) {
            if (countryString.equalsIgnoreCase(Settings.getCountry())) {
                return true;
            }
        }
        return false;
    }


    public static enum Type implements ServiceType {
        COUNTRIES,
    }

    @Override
    public ServiceType getServiceType() {
        return Type.COUNTRIES;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }
}
