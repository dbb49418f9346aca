/*
 * An SPU whose configure returns the button it was given unchanged and whose attention, light,
 * audio, find-my-phone and selfie type lists are all empty. It has no dependencies and an empty
 * initialize, so ExecutorTest and ManagerPersisterTest can install it as the SPU instance
 * directly.
 */
package io.selrera.services.java;

import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.SPU;
import io.selrera.core.service.Service2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The SPU rules for plain buttons, which keep their configuration (ActionRules needs the actions part). */
public class PlainButtonRules extends SPU {
    /**
     * Returning the same button leaves its properties, and with them its trigger action lists,
     * exactly as dropped.
     */
    @Override public Manager.Button configure(Manager.Button button) { return button; }
    @Override public List<String> getAttentionTypes() { return Collections.emptyList(); }
    @Override public List<String> getLightTypes() { return Collections.emptyList(); }
    @Override public List<String> getAudioTypes() { return Collections.emptyList(); }
    @Override public List<String> getFindMyPhoneTypes() { return Collections.emptyList(); }
    @Override public List<String> getSelfieTypes() { return Collections.emptyList(); }
    @Override public Set<? extends ServiceType> getDependencies() { return Collections.emptySet(); }
    @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
}
