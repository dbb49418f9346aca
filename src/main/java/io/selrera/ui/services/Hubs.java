/*
 * Keeps known hubs keyed by address and notifies registered listeners when a hub is added,
 * replaced or removed. It also holds a current hub under its own lock. Hub2 values are immutable,
 * so every change builds a new Hub2 and puts it under its address, replacing the old one.
 * Listeners are keyed by id, so adding a listener with an existing id replaces the earlier one.
 */
package io.selrera.ui.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hubs implements Service2<Hubs> {
    private static final Logger logger = LoggerFactory.getLogger(Hubs.class);

    @Override
    public Hubs.ServiceType getServiceType() {
        return getHubType();
    }

    public static enum Type implements ServiceType {
        HUBS,
    }

    /**
     * Immutable hub record whose with methods return copies with one value changed. A null
     * password is stored as an empty string, so getPassword never returns null.
     */
    public static class Hub2 {
        private final String address;
        private final String name;
        private final int mode;
        private final String password;

        public Hub2(String address, String name, int mode, String password) {
            this.address = address;
            this.name = name;
            this.mode = mode;
            this.password = password != null ? password : "";
        }

        public Hub2(String address, String name, int mode) {
            this(address, name, mode, null);
        }

        public int getMode() {
            return mode;
        }

        public String getPassword() {
            return password;
        }

        public String getAddress() {
            return address;
        }

        public Hub2 withName(String name) {
            return new Hub2(address, name, mode, password);
        }

        public Hub2 withMode(int mode) {
            return new Hub2(address, name, mode, password);
        }

        public Hub2 withPassword(String password) {
            return new Hub2(address, name, mode, password);
        }

        /**
         * Falls back to a fixed placeholder when no name is set, and hasName tells callers whether
         * the name is a real one.
         */
        public String getName() {
            return name != null && !name.isEmpty() ? name : "John Doe";
        }

        public boolean hasName() {
            return name != null && !name.isEmpty();
        }
    }

    public interface HubListener {
        void onHubUpdated(Hub2 hub);
        void onHubAdded(Hub2 hub);
        void onHubRemoved(Hub2 hub);
    }

    private static Hubs instance;
    /**
     * Guards currentHub in setCurrentHub and getCurrentHub.
     */
    final Object lock = new Object();
    private Hub2 currentHub;

    private final Map<String, Hub2> hubs = new HashMap<>();
    private final Map<String, HubListener> listeners = new HashMap<>();

    public static Hubs getInstance() {
        return instance;
    }

    public static void setInstance(Hubs instance) {
        Hubs.instance = instance;
    }

    public Hubs.Type getHubType() {
        return Hubs.Type.HUBS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    /**
     * Rebuilds the hub with mode 2 and the new password, and notifies listeners through
     * onHubAdded. The stored name is kept as is, so a hub without a name still has none.
     */
    public void updatePassword(String address, String password) {
        // An address with no stored hub is ignored, and no listener is called.
        Hub2 hub = hubs.get(address);
        if (hub != null) {
            Hub2 newHub2 = new Hub2(hub.getAddress(), hub.name, 2, password);
            hubs.put(newHub2.address, newHub2);
            for (HubListener listener : listeners.values()) {
                listener.onHubAdded(newHub2);
            }
        }
    }

    public void putHub(Hub2 hub2) {
        // Checked before the put, so listeners hear onHubAdded for a new address and onHubUpdated
        // for a replacement. For example, putting two hubs with the same address gives added and
        // then updated.
        boolean hubExisted = hubs.containsKey(hub2.address);
        hubs.put(hub2.address, hub2);
        // Iterates the live listener map, so a listener must not add or remove listeners from
        // inside these callbacks.
        for (HubListener listener : listeners.values()) {
            if (hubExisted) {
                listener.onHubUpdated(hub2);
            } else {
                listener.onHubAdded(hub2);
            }
        }
    }

    public void removeHub(String address) {
        if (hubs.containsKey(address)) {
            Hub2 hub2 = hubs.remove(address);
            // Iterates a copy, so a listener may remove itself from inside onHubRemoved.
            for (HubListener listener : new ArrayList<>(listeners.values())) {
                listener.onHubRemoved(hub2);
            }
        }
    }

    public List<Hub2> getHubs() {
        // Returns a copy in HashMap order, so callers can change the list without touching the
        // stored hubs.
        return new ArrayList<>(hubs.values());
    }

    public void addListener(String listenerId, HubListener listener) {
        listeners.put(listenerId, listener);
    }

    public void removeListener(String listenerId) {
        listeners.remove(listenerId);
    }

    public void setCurrentHub(Hub2 hub2) {
        synchronized (lock) {
            this.currentHub = hub2;
        }
    }

    public Hub2 getCurrentHub() {
        synchronized (lock) {
            return currentHub;
        }
    }
}
