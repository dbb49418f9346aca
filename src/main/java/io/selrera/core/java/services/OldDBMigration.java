/*
 * Concrete service of type OLD_DB_MIGRATION that declares no dependencies and does nothing when
 * initialized, so ServiceStarter may place it anywhere in the start order. migrate takes a JDBC
 * connection and a Name picking one of four persisters; its body here is empty, so any migration
 * work has to come from a subclass overriding it.
 */
package io.selrera.core.java.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public class OldDBMigration implements Service2<OldDBMigration> {
    private static OldDBMigration instance;

    public static OldDBMigration getInstance() {
        return instance;
    }

    public static void setInstance(OldDBMigration instance) {
        OldDBMigration.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.OLD_DB_MIGRATION;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }

    public static enum Type implements ServiceType {
        OLD_DB_MIGRATION
    }

    /**
     * Names the persisters a migration can be asked to run for.
     */
    public static enum Name {
        ManagerPersister,
        ExecutorPersister,
        UserPersister,
        FlicManagerPersister,
    }

    public void migrate(Connection conn, Name name) {
    }
}
