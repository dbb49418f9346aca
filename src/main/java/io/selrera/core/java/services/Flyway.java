/*
 * Runs Flyway database migrations from a list the caller supplies instead of from Flyway's own
 * discovery. The service declares no dependencies and does nothing on initialize. migrate
 * configures a fresh Flyway on each call, MigrationInfo describes one migration to Flyway, and
 * MigrationAdapter lets a JdbcMigration serve as that migration's executor.
 */
package io.selrera.core.java.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationType;
import org.flywaydb.core.api.MigrationVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

public class Flyway implements Service2<Flyway> {

    private static final Logger logger = LoggerFactory.getLogger(Flyway.class);

    private static Flyway instance;

    public enum Type implements ServiceType {
        FLYWAY;
    }

    public static Flyway getInstance() {
        return instance;
    }

    public static void setInstance(Flyway instance) {
        Flyway.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.FLYWAY;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
    }

    public void migrate(final DataSource dataSource, final List<org.flywaydb.core.api.resolver.ResolvedMigration> migrations) {
        org.flywaydb.core.Flyway flyway = new org.flywaydb.core.Flyway();
        // Default resolvers are turned off so that only the supplied list is applied. The
        // anonymous resolver returns that same list on each call.
        flyway.setSkipDefaultResolvers(true);
        // With baseline on migrate, a database that already has tables but no Flyway history table
        // gets a baseline entry instead of failing the run.
        flyway.setBaselineOnMigrate(true);
        flyway.setResolvers(new org.flywaydb.core.api.resolver.MigrationResolver() {
            @Override
            public Collection<org.flywaydb.core.api.resolver.ResolvedMigration> resolveMigrations() {
                return migrations;
            }
        });

        flyway.setDataSource(dataSource);
        // Applies, in version order, each supplied migration newer than what the history table
        // records. A failure surfaces as a FlywayException.
        flyway.migrate();
    }

    /**
     * Reports every migration as JDBC type with the fixed location "SourceFile". The checksum is
     * passed through as given, and Flyway compares it with the value recorded in its history table
     * when validating.
     */
    public static class MigrationInfo implements org.flywaydb.core.api.resolver.ResolvedMigration {

        private final MigrationVersion version;
        private final Integer checksum;
        private final org.flywaydb.core.api.resolver.MigrationExecutor migration;
        private final String description, script;

        public MigrationInfo(MigrationVersion version, Integer checksum, org.flywaydb.core.api.resolver.MigrationExecutor migration, String description, String script) {
            this.version = version;
            this.checksum = checksum;
            this.migration = migration;
            this.description = description;
            this.script = script;
        }

        @Override
        public MigrationVersion getVersion() {
            return version;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getScript() {
            return script;
        }

        @Override
        public Integer getChecksum() {
            return checksum;
        }

        @Override
        public MigrationType getType() {
            return MigrationType.JDBC;
        }

        @Override
        public String getPhysicalLocation() {
            return "SourceFile";
        }

        @Override
        public org.flywaydb.core.api.resolver.MigrationExecutor getExecutor() {
            return migration;
        }
    }

    public static class MigrationAdapter implements org.flywaydb.core.api.resolver.MigrationExecutor {

        private final org.flywaydb.core.api.migration.jdbc.JdbcMigration migration;

        public MigrationAdapter(org.flywaydb.core.api.migration.jdbc.JdbcMigration migration) {
            this.migration = migration;
        }

        @Override
        public void execute(Connection connection) {
            try {
                migration.migrate(connection);
            } catch (Exception e) {
                // Any exception from the wrapped migration, checked or not, is rethrown as a
                // FlywayException with the original as cause, so Flyway's own failure handling
                // applies.
                throw new FlywayException("Migration failed !", e);
            }
        }

        @Override
        public boolean executeInTransaction() {
            // Asks Flyway to run each wrapped migration inside a transaction, so a failing one is
            // rolled back where the database supports transactional changes.
            return true;
        }
    }
}
