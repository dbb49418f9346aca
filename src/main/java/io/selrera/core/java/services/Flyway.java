package io.selrera.core.java.services;

import com.google.common.collect.au;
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

/**
 * A concrete service, unlike the abstract ones beside it.
 */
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
        return au.ZU();
    }

    /**
     * Ignores the map. migrate receives its data source directly as an argument.
     */
    @Override
    public void setDependencies(Map<? extends ServiceType, ? extends Service2<?>> services) {
    }

    /**
     * Runs on a freshly created instance, not on the singleton.
     */
    public void migrate(final DataSource dataSource, final List<org.flywaydb.core.api.g.d> migrations) {
        io.selrera.core.java.services.Flyway flyway = new io.selrera.core.java.services.Flyway();
        flyway.eZ(true);
        flyway.eY(true);
        // The resolver hands back the caller's list object itself, so changes to that list before
        // the run are seen.
        flyway.a(new org.flywaydb.core.api.g.a_2() {
            @Override
            public Collection<org.flywaydb.core.api.g.d> aUT() {
                return migrations;
            }
        });

        flyway.setDataSource(dataSource);
        flyway.bLC();
    }

    /**
     * Describes one code-supplied migration. The type is always JDBC and the fixed "SourceFile"
     * string is reported for every migration.
     */
    public static class MigrationInfo implements org.flywaydb.core.api.g.d {

        private final MigrationVersion version;
        private final Integer checksum;
        private final org.flywaydb.core.api.g.b migration;
        private final String description, script;

        public MigrationInfo(MigrationVersion version, Integer checksum, org.flywaydb.core.api.g.b migration, String description, String script) {
            this.version = version;
            this.checksum = checksum;
            this.migration = migration;
            this.description = description;
            this.script = script;
        }

        @Override
        public MigrationVersion aUV() {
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
        public Integer aUW() {
            return checksum;
        }

        @Override
        public MigrationType aUX() {
            return MigrationType.JDBC;
        }

        @Override
        public String aUY() {
            return "SourceFile";
        }

        @Override
        public org.flywaydb.core.api.g.b aUZ() {
            return migration;
        }
    }

    /**
     * Adapts a migration object to the interface MigrationInfo carries.
     */
    public static class MigrationAdapter implements org.flywaydb.core.api.g.b {

        private final org.flywaydb.core.api.f.a.a_2 migration;

        public MigrationAdapter(org.flywaydb.core.api.f.a.a_2 migration) {
            this.migration = migration;
        }

        @Override
        public void a(Connection connection) {
            try {
                // Any exception, checked or unchecked, is rethrown as one FlywayException with the
                // original kept as its cause.
                migration.b(connection);
            } catch (Exception e) {
                throw new FlywayException("Migration failed !", e);
            }
        }

        @Override
        public boolean aUU() {
            return true;
        }
    }
}
