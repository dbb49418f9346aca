/*
 * Supplies defaults for the optional parts of ActionWrapper, so concrete wrappers only implement
 * their own type, settings, artwork and text. The defaults are no fields, no countries, no SPU
 * preference, any hub API and a minimum Android API of 0. getPriority combines getActionPriority,
 * getReleaseDate and isImproved, so overriding those three shifts the ranking.
 */
package io.selrera.ui.wrappers.action_wrappers;

import io.selrera.core.Schema;
import io.selrera.core.buttons.SPU;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class ActionWrapperAdapter<S extends Schema> implements ActionWrapper<S> {
    @Override
    public Set<String> availableCountries() {
        return new HashSet<>();
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(S settings) {
        return new ArrayList<>();
    }

    @Override
    public int getPriority() {
        // An action counts as new for 14 days after its release date. While new, 1000000 is
        // subtracted from its priority, or 500000 if isImproved is true. For example, 1500 becomes
        // -998500 while new and stays 1500 afterwards.
        return getActionPriority() - (isActionNew() ? (isImproved() ? 500000 : 1000000) : 0);
    }

    private boolean isActionNew() {
        // With the default release date of 0, the difference is the whole current time, so an
        // action is never new unless getReleaseDate is overridden.
        return (System.currentTimeMillis()-getReleaseDate())<TimeUnit.DAYS.toMillis(14);
    }

    @Override
    public boolean availableForHubApiVersion(int apiVersion) {
        return true;
    }

    @Override
    public long getReleaseDate() {
        return 0;
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public Boolean matchesSPU(SPU spu) {
        return null;
    }

    @Override
    public int requiredAndroidApi() {
        return 0;
    }

    @Override
    public boolean showModifyProviderLink() {
        return false;
    }
}
