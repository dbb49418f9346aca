/*
 * Starts a list of services in dependency order. Each service is keyed by its getServiceType, a
 * depth-first search orders the keys so each service follows those it depends on, and then
 * initialize gets a map of just its direct dependencies. A cycle aborts with a
 * CyclicDependencyException naming the path; a dependency no listed service provides aborts with a
 * RuntimeException.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceStarter {
    public static void initializeServices(List<? extends Service2<?>> services) {
        // Two services with the same type collapse into one entry, the later one in the list
        // replacing the earlier.
        Map<ServiceType, Service2<?>> serviceMap = new HashMap<>();
        Set<ServiceType> unvisited = new HashSet<>();
        for (Service2<?> service : services) {
            serviceMap.put(service.getServiceType(), service);
            unvisited.add(service.getServiceType());
        }

        // Order services so that each one comes after its dependencies
        List<ServiceType> visited = new ArrayList<>();
        while (!unvisited.isEmpty()) {
            // HashSet order is unspecified, so independent services may start in a different order
            // between runs, though dependencies still come first.
            ServiceType serviceType = unvisited.iterator().next();
            unvisited.remove(serviceType);
            visit(serviceType, new HashSet<ServiceType>(), visited, unvisited, serviceMap);
        }

        for (ServiceType serviceType : visited) {
            Service2 service = serviceMap.get(serviceType);
            Map<ServiceType, Service2<?>>  dependencies = new HashMap<>();
            for (ServiceType dependency : (Set<ServiceType>) service.getDependencies()) {
                // An unlisted dependency is never in unvisited, so the sort skips it and it is
                // reported here instead.
                if (!serviceMap.containsKey(dependency)) {
                    throw new RuntimeException("Missing service " + dependency + " required by " + serviceType);
                }
                dependencies.put(dependency, serviceMap.get(dependency));
            }
            initialize(service, dependencies);
        }
    }

    private static void initialize(Service2<?> s, Map<ServiceType, Service2<?>> dependencyMap) {
        s.initialize((Map) dependencyMap);
    }

    private static void visit(ServiceType serviceType, Set<ServiceType> visiting, List<ServiceType> visited, Set<ServiceType> unvisited, Map<ServiceType, Service2<?>>  serviceMap) {
        visiting.add(serviceType);

        for (ServiceType dependency : serviceMap.get(serviceType).getDependencies()) {
            // Checked before unvisited because a type on the current path was already removed from
            // unvisited; for A needing B and B needing A, visiting B finds A here and throws with
            // chain [B, A].
            if (visiting.contains(dependency)) {
                throw new CyclicDependencyException(serviceType, dependency);
            }
            if (!unvisited.contains(dependency)) {
                continue;
            }
            unvisited.remove(dependency);

            try {
                visit(dependency, visiting, visited, unvisited, serviceMap);
            } catch (CyclicDependencyException cyclicDependencyException) {
                // Prepends this type to the inner chain, so the example above ends as [A, B, A]
                // with the message "A -> B -> A".
                throw new CyclicDependencyException(serviceType, cyclicDependencyException);
            }
        }

        visiting.remove(serviceType);
        visited.add(serviceType);
    }

    private static class CyclicDependencyException extends RuntimeException {
        public CyclicDependencyException(final ServiceType s, CyclicDependencyException e) {
            this(new ArrayList<ServiceType>() {{
                add(s);
                addAll(e.chain);
            }});
        }

        public CyclicDependencyException(final ServiceType a, ServiceType b) {
            this(new ArrayList<ServiceType>() {{
                add(a);
                add(b);
            }});
        }

        private List<ServiceType> chain;

        private CyclicDependencyException(List<ServiceType> chain) {
            super(buildMessage(chain));
            this.chain = chain;
        }

        private static String buildMessage(List<ServiceType> chain) {
            String message = "";
            for (ServiceType s : chain) {
                if (!message.isEmpty()) {
                    message += " -> ";
                }
                message += s;
            }
            return message;
        }
    }
}
