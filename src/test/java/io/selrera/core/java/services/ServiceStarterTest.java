/*
 * Checks that ServiceStarter.initializeServices orders startup by dependencies. It must start each
 * service after the ones it needs, report a cycle as a path before starting anything, and name a
 * missing dependency. Svc adds its type to the shared started list when initialized. It first
 * asserts that it received exactly its declared dependencies and that each of them had already
 * started.
 */
package io.selrera.core.java.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ServiceStarterTest {
    enum T implements ServiceType { A, B, C, MISSING }

    /**
     * This is an instance field, and JUnit 4 creates a new test instance for each test method, so
     * every test begins with an empty list.
     */
    private final List<ServiceType> started = new ArrayList<>();

    class Svc implements Service2<Svc> {
        final T type;
        final Set<T> deps;

        Svc(T type, T... deps) {
            this.type = type;
            this.deps = new HashSet<>(Arrays.asList(deps));
        }

        @Override
        public ServiceType getServiceType() {
            return type;
        }

        @Override
        public Set<? extends ServiceType> getDependencies() {
            return deps;
        }

        @Override
        public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
            // The map handed to initialize must have exactly the declared dependency types as
            // keys, no more and no fewer.
            assertEquals(deps, services.keySet());
            for (ServiceType dep : deps) {
                assertTrue(type + " started before " + dep, started.contains(dep));
            }
            started.add(type);
        }
    }

    @Test
    public void servicesStartAfterTheirDependencies() {
        ServiceStarter.initializeServices(Arrays.asList(new Svc(T.A, T.B, T.C), new Svc(T.C), new Svc(T.B, T.C)));
        // A needs B and C, and B needs C, so C, B, A is the only valid order, even though A is
        // listed first.
        assertEquals(Arrays.asList(T.C, T.B, T.A), started);
    }

    @Test
    public void aCycleIsReportedBeforeAnythingStarts() {
        try {
            ServiceStarter.initializeServices(Arrays.asList(new Svc(T.A, T.B), new Svc(T.B, T.A), new Svc(T.C)));
            fail();
        } catch (RuntimeException e) {
            // Either cycle member may be reached first, so both rotations of the " -> " path are
            // accepted.
            assertTrue(e.getMessage(), e.getMessage().equals("A -> B -> A") || e.getMessage().equals("B -> A -> B"));
        }
        // C has no dependencies, yet it is not started either: the cycle is detected before any
        // initialize runs.
        assertTrue(started.isEmpty());
    }

    @Test
    public void aMissingDependencyIsReported() {
        try {
            // MISSING is a declared type, but no listed Svc provides it.
            ServiceStarter.initializeServices(Arrays.asList(new Svc(T.A, T.MISSING)));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Missing service MISSING required by A", e.getMessage());
        }
    }
}
