/*
 * Declares what each action type supplies to the UI: its kind, default settings, required
 * providers, field wrappers, artwork, categories, ranking and availability. A nested registry
 * collects every implementation that ServiceLoader finds and picks one by type string. findByType
 * compares each wrapper's kind as text and then asks matchesSPU. A wrapper answering true beats
 * one answering null, and one answering false is never chosen.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;

import io.selrera.core.Schema;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Manager;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

public interface ActionWrapper<S extends Schema> {

    public static class ActionWrapperRegistry {
        /**
         * Filled once, in the static block, with the ServiceLoader results. The list is public and
         * mutable, so anything added to it later is also searched by findByType.
         */
        public static List<ActionWrapper> wrappers;

        static {
            wrappers = new ArrayList<ActionWrapper>();
            // ServiceLoader creates one instance per implementation listed in the service
            // configuration, in that order, and that order settles ties in findByType.
            for (ActionWrapper wrapper : ServiceLoader.load(ActionWrapper.class)) {
                wrappers.add(wrapper);
            }
        }

        // A wrapper that explicitly matches the SPU wins over one that does not care about it.
        @SuppressWarnings("unchecked")
        public static <S extends Schema> ActionWrapper<S> findByType(String type, SPU spu) {
            ActionWrapper found = null;
            boolean foundMatchesSPU = false;
            for (ActionWrapper wrapper : wrappers) {
                if (wrapper.getType().toString().equals(type)) {
                    Boolean matchesSPU = wrapper.matchesSPU(spu);
                    // Example with wrappers A (null), B (true) and C (true) of the same type: A is
                    // taken first. B replaces A because A had not matched. C is ignored because B
                    // already matched. A wrapper returning false is never picked.
                    if (found == null && (matchesSPU == null || matchesSPU) || found != null && !foundMatchesSPU && matchesSPU != null && matchesSPU) {
                        found = wrapper;
                        foundMatchesSPU = (matchesSPU != null && matchesSPU);
                    }
                }
            }
            if (found == null) {
                // Reached when no wrapper has this type, or when every wrapper of this type
                // returned false for the SPU.
                throw new RuntimeException("Unknown action type: '" + type + "'");
            }
            return found;
        }
    }

    public enum ActionCategory {
        NEW, PHONE_CONTROL, LIFESTYLE, COMMUNICATION, MUSIC,
        HOME_AUTOMATION, FUN, TOOLS
    }

    Manager.Entity.Kind getType();

    S defaultSettings();

    Set<String> requiredProviders();

    String getCustomDescription(S settings);

    Drawable getIcon();

    Drawable getSmallIcon();

    Drawable getHeaderBackground();

    int getHeaderGradientColor();

    List<ActionCategory> getCategories();

    List<FieldWrapper> getFieldWrappers(S settings);

    long getReleaseDate();

    boolean isImproved();

    int getActionPriority();

    int getPriority();

    String getName();

    String getDescription();

    boolean showModifyProviderLink();

    boolean availableForHubApiVersion(int hubApiVersion);

    Set<String> availableCountries();

    /**
     * Three states as read by findByType: true is a match, null means the wrapper does not care,
     * and false excludes the wrapper.
     */
    Boolean matchesSPU(SPU spu);

    int requiredAndroidApi();

    CharSequence getReadMoreText();

}
