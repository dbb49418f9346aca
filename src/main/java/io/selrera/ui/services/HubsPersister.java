/*
 * Keeps hub records (address, name, password type, password) in a "hubs" database table and
 * mirrors them into the Hubs service. On initialize it takes the "hubs" data source, runs the
 * schema migration through Flyway, loads each stored row into Hubs, then registers a listener so
 * later adds, updates and removals in Hubs are written back through saveHub and deleteHub. The
 * dataSource field set in initialize is shared by those two methods, so they work only after
 * initialize has run.
 */
package io.selrera.ui.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.service.Service2;
import io.selrera.services.java.UserPersister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.migration.jdbc.JdbcMigration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HubsPersister implements Service2<UserPersister> {

    private static final Logger logger = LoggerFactory.getLogger(UserPersister.class);

    private static HubsPersister instance;

    private DataSource dataSource;

    @Override
    public ServiceType getServiceType() {
        return Type.HUB_PERSISTER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Each of these services is reached through getInstance inside initialize, so they must be
        // ready before this one starts.
        return ImmutableSet.of(DB.Type.DB, Flyway.Type.FLYWAY, Hubs.Type.HUBS);
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) {
        dataSource = DB.getInstance().getDataSource("hubs");
        // Migrating before the SELECT makes sure the hubs table exists on a first start with an
        // empty database.
        Flyway.getInstance().migrate(dataSource, Arrays.asList(
                new InitialSchemaMigration()
        ));

        // Load the stored hubs into Hubs
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement statement = conn.prepareStatement(
                    "SELECT bdaddr, name, password_type, password FROM hubs"
            )) {
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        String bdaddr = resultSet.getString("bdaddr");
                        String name = resultSet.getString("name");
                        // getInt returns 0 for a SQL NULL, so a row stored without a password type
                        // loads with mode 0.
                        int modeVal = resultSet.getInt("password_type");
                        String pwd = resultSet.getString("password");

                        Hubs.getInstance().putHub(new Hubs.Hub2(bdaddr, name, modeVal, pwd));
                    }
                }
            }
        } catch (SQLException e) {
            // A failed load is logged and initialize carries on, so the listener is still
            // registered and hubs read before the error stay in Hubs.
            logger.error("", e);
        }

        // Keep the table in sync with later changes to the hubs
        Hubs.getInstance().addListener("HubsPersister", new Hubs.HubListener() {
            @Override
            public void onHubUpdated(Hubs.Hub2 hub) {
                saveHub(hub);
            }

            @Override
            public void onHubAdded(Hubs.Hub2 hub) {
                saveHub(hub);
            }

            @Override
            public void onHubRemoved(Hubs.Hub2 hub) {
                // Removal needs only the address because bdaddr is the table's unique key.
                deleteHub(hub.getAddress());
            }
        });
    }

    /**
     * An address with no matching row deletes nothing, and SQL errors are logged rather than
     * thrown to the caller.
     */
    public void deleteHub(String address) {
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement statement = conn.prepareStatement("DELETE FROM hubs WHERE bdaddr = ?")) {
                statement.setString(1, address);
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            logger.error("", e);
        }
    }

    /**
     * Works as an upsert keyed on the address: a SELECT checks for an existing row, then it either
     * inserts all four columns or updates the other three. For example, a hub saved once and then
     * renamed gets an INSERT the first time and an UPDATE the second.
     */
    public void saveHub(Hubs.Hub2 hub) {
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement statement = conn.prepareStatement("SELECT bdaddr FROM hubs WHERE bdaddr = ?")) {
                statement.setString(1, hub.getAddress());

                try (ResultSet rs = statement.executeQuery()) {
                    if (!rs.next()) {
                        try (PreparedStatement insert = conn.prepareStatement("INSERT INTO hubs (bdaddr, name, password_type, password) VALUES (?, ?, ?, ?)")) {
                            insert.setString(1, hub.getAddress());
                            // A hub without a name is stored as SQL NULL rather than as whatever
                            // getName would return.
                            insert.setString(2, hub.hasName() ? hub.getName() : null);
                            insert.setInt(3, hub.getMode());
                            insert.setString(4, hub.getPassword());
                            insert.executeUpdate();
                        }
                    } else {
                        try (PreparedStatement update = conn.prepareStatement("UPDATE hubs SET name = ?, password_type = ?, password = ? WHERE bdaddr = ?")) {
                            update.setString(1, hub.hasName() ? hub.getName() : null);
                            update.setInt(2, hub.getMode());
                            update.setString(3, hub.getPassword());
                            update.setString(4, hub.getAddress());

                            update.executeUpdate();
                        }
                    }
                }
            }

        } catch (SQLException e) {
            // Failures are only logged, so a listener calling saveHub never sees that the row was
            // not written.
            logger.error("", e);
        }
    }

    // Creates the hubs table
    private static class InitialSchemaMigration extends Flyway.MigrationInfo {
        public InitialSchemaMigration() {
            // The checksum is the String hash of the same DDL text that migrate executes, so the
            // two strings must be changed together.
            super(MigrationVersion.fromVersion("1"), "CREATE TABLE hubs (bdaddr TEXT UNIQUE NOT NULL, name TEXT,password_type INTEGER,password TEXT);".hashCode(), new Flyway.MigrationAdapter(new JdbcMigration() {
                @Override
                public void migrate(Connection connection) throws Exception {
                    try (PreparedStatement statement = connection.prepareStatement("CREATE TABLE hubs (bdaddr TEXT UNIQUE NOT NULL, name TEXT,password_type INTEGER,password TEXT);")) {
                        statement.execute();
                    }
                }
            }), "io.selrera.ui.services.HubsPersister$V1__Initial_version", "io.selrera.ui.services.HubsPersister$V1__Initial_version");
        }
    }

    public static HubsPersister getInstance() {
        // Returns null until setInstance has been called.
        return instance;
    }

    public static void setInstance(HubsPersister anInstance) {
        instance = anInstance;
    }

    public enum Type implements Service2.ServiceType {
        HUB_PERSISTER
    }
}
