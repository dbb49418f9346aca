/*
 * Concrete service of type UI with no dependencies and an empty initialize; showMessage passes
 * each title and message to the one listener set through setListener.
 */
package io.selrera.core.java.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.Map;
import java.util.Set;

public class UI implements Service2<UI> {
    private static UI instance;
    /**
     * Only one listener is held: setListener replaces the previous one, and setting null stops
     * forwarding.
     */
    private UIListener listener;

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static UI getInstance() {
        return instance;
    }

    public static void setInstance(UI instance) {
        UI.instance = instance;
    }

    public static enum Type implements ServiceType {
        UI
    }

    public Type getType() {
        return Type.UI;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }

    public interface UIListener {
        void onMessage(String title, String message);
    }

    /**
     * With no listener set, the message is discarded, not queued for a later listener.
     */
    public void showMessage(String title, String message) {
        if (listener != null) {
            listener.onMessage(title, message);
        }
    }

    public void setListener(UIListener listener) {
        this.listener = listener;
    }
}
