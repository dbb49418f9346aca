/*
 * Stores per-button Flic settings (active disconnect, latency mode and auto-disconnect time) in a
 * flic_manager_buttons SQL table keyed by device id, and keeps FlicManager in step with that
 * table. In initialize, a background task migrates the schema, reads every row into the
 * buttonStates cache and hands copies to a UI task that adds or updates each button in
 * FlicManager. A scan listener registered in the same call saves a button when it changes or is
 * discovered and deletes it when it is removed, each as a background task. saveButton skips writes
 * whose settings match the cache, so rows loaded at startup are not rewritten unchanged.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.java.services.OldDBMigration;
import io.selrera.core.java.services.Threads;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.flywaydb.core.api.MigrationVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlicManagerPersister implements Service2<FlicManagerPersister> {
    private static final Logger logger = LoggerFactory.getLogger(FlicManagerPersister.class);

    /**
     * Set only inside the background task posted by initialize; saveButton and deleteButton get
     * their connections from it, so that task must have run before either is called.
     */
    private DataSource dataSource;
    /**
     * Last settings known to be stored, keyed by button name (the device id); saveButton compares
     * against it to skip unchanged writes, and deleteButton drops entries.
     */
    private final Map<String,ButtonSettings> buttonStates = new HashMap<>();

    private static FlicManagerPersister instance;

    /**
     * Static holder; returns null until setInstance has been called.
     */
    public static FlicManagerPersister getInstance() {
        return instance;
    }

    public static void setInstance(FlicManagerPersister instance) {
        FlicManagerPersister.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.FLIC_MANAGER_PERSISTER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Services that must be present before initialize runs: the database, the migration
        // runner, an executor and FlicManager itself.
        return ImmutableSet.of(DB.Type.DB, Flyway.Type.FLYWAY, Executor.Type.EXECUTOR, FlicManager.Type.FLIC_MANAGER);
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> deps) {
        // Migration and loading run in this posted task, but the scan listener below is registered
        // straight away, before loading has finished.
        Threads.getInstance().postToBackground(new Runnable() {
            @Override
            public void run() {
                dataSource = DB.getInstance().getDataSource("flic_manager");
                // Migrations are passed in version order: version 1 creates the table and version
                // 2 adds latency_mode and auto_disconnect_time, so the SELECT below can read all
                // four columns.
                Flyway.getInstance().migrate(dataSource, Arrays.asList(new org.flywaydb.core.api.resolver.ResolvedMigration[]{new InitialMigration(), new LatencyModeMigration()}));
                try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
                    try (ResultSet set = statement.executeQuery("SELECT device_id, active_disconnect, latency_mode, auto_disconnect_time FROM flic_manager_buttons")) {
                        final List<ButtonRecord> records = new ArrayList<>();
                        while (set.next()) {
                            String deviceId = set.getString("device_id");
                            boolean activeDisconnect = set.getBoolean("active_disconnect");
                            // Latency mode is stored as the enum ordinal, so a stored 1 reads back
                            // as the second constant. Reordering or removing constants changes
                            // what existing rows mean, and a value past the last constant throws
                            // ArrayIndexOutOfBoundsException, which the SQLException handler does
                            // not catch.
                            FlicManager.LatencyMode latencyMode = FlicManager.LatencyMode.values()[set.getInt("latency_mode")];
                            // active_disconnect maps to the ButtonState activeDisconnect field.
                            int autoDisconnectTime = set.getInt("auto_disconnect_time");
                            buttonStates.put(deviceId, new ButtonSettings(activeDisconnect, latencyMode, autoDisconnectTime));
                            // Rows are copied into ButtonRecord objects so that the UI task works
                            // from its own list rather than the ResultSet, which is closed when
                            // this block exits.
                            records.add(new ButtonRecord(deviceId, activeDisconnect, latencyMode, autoDisconnectTime));
                        }
                        Threads.getInstance().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                for (ButtonRecord record : records) {
                                    // A button that FlicManager does not know yet is added; a
                                    // known one has its settings overwritten with the stored
                                    // values.
                                    if (FlicManager.getInstance().getButtonState(record.deviceId) == null) {
                                        FlicManager.getInstance().addButton(record.deviceId, record.activeDisconnect, record.latencyMode, record.autoDisconnectTime);
                                    } else {
                                        FlicManager.getInstance().updateButton(record.deviceId, record.activeDisconnect, record.latencyMode, record.autoDisconnectTime);
                                    }
                                }
                            }
                        });
                    }
                } catch (SQLException e) {
                    logger.error("", e);
                }
            }
        });

        // Changed and discovered buttons are both saved, and removed buttons are deleted.
        // Connection events carry only a device id and are ignored here.
        FlicManager.getInstance().addScanListener(new FlicManager.ScanListener() {
            @Override
            public void onButtonChanged(final FlicManager.ButtonState button) {
                Threads.getInstance().postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        saveButton(button);
                    }
                });
            }

            @Override
            public void onButtonDiscovered(final FlicManager.ButtonState button) {
                Threads.getInstance().postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        saveButton(button);
                    }
                });
            }

            @Override
            public void onButtonRemoved(final FlicManager.ButtonState button) {
                Threads.getInstance().postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        deleteButton(button);
                    }
                });
            }

            @Override
            public void onButtonConnected(String deviceId) {

            }

            @Override
            public String getId() {
                // Identifier this listener reports to FlicManager.
                return "FlicManagerPersister";
            }

            @Override
            public void onButtonConnectionFailed(String deviceId, int reason) {

            }

            @Override
            public void onButtonDisconnected(String deviceId, int reason) {

            }

            @Override
            public void onButtonReady(String deviceId) {

            }
        });
    }

    public void saveButton(FlicManager.ButtonState button) {
        // Returns early when the cache holds equal settings. For example, a button loaded as
        // (true, mode, 10) and reported again as (true, mode, 10) causes no query at all.
        if (buttonStates.containsKey(button.name) && buttonStates.get(button.name).equals(ButtonSettings.fromButton(button))) {
            return;
        }
        // The cache is updated before the write. If the write fails, the entry is dropped so a
        // later identical update is written again.
        buttonStates.put(button.name, ButtonSettings.fromButton(button));
        logger.debug("saveButton: " + button.name);
        // Select, then insert or update on the same connection. The UNIQUE device_id column from
        // migration 1 would reject a second INSERT for the same id.
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement("SELECT device_id FROM flic_manager_buttons WHERE device_id = ?")) {
            statement.setString(1, button.name);
            try (ResultSet set = statement.executeQuery()) {
                // No stored row for this button yet
                if (!set.next()) {
                    try (PreparedStatement statement2 = connection.prepareStatement("INSERT INTO flic_manager_buttons (device_id, active_disconnect, latency_mode, auto_disconnect_time) VALUES (?, ?, ?, ?)")) {
                        statement2.setString(1, button.name);
                        statement2.setBoolean(2, button.activeDisconnect);
                        // Stores the ordinal, matching how initialize decodes latency_mode.
                        statement2.setInt(3, button.latencyMode.ordinal());
                        statement2.setInt(4, button.autoDisconnectTime);
                        statement2.executeUpdate();
                    }
                } else {
                    try (PreparedStatement statement2 = connection.prepareStatement("UPDATE flic_manager_buttons SET active_disconnect = ?, latency_mode = ?, auto_disconnect_time = ? WHERE device_id = ?")) {
                        statement2.setBoolean(1, button.activeDisconnect);
                        statement2.setInt(2, button.latencyMode.ordinal());
                        statement2.setInt(3, button.autoDisconnectTime);
                        statement2.setString(4, button.name);
                        statement2.executeUpdate();
                    }
                }
            }
        } catch (SQLException e) {
            buttonStates.remove(button.name);
            logger.error("", e);
        }
    }

    public void deleteButton(FlicManager.ButtonState button) {
        logger.debug("deleteButton: " + button.name);
        // The cache entry is dropped first, so even if the DELETE fails, a later saveButton with
        // the same settings is not skipped; it finds the surviving row and updates it.
        buttonStates.remove(button.name);
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement("DELETE FROM flic_manager_buttons WHERE device_id = ?")) {
            statement.setString(1, button.name);
            statement.executeUpdate();
        } catch (SQLException e) {
            logger.error("", e);
        }
    }

    /**
     * Value object for the three stored settings. Equality over all three fields decides whether
     * saveButton writes.
     */
    private static class ButtonSettings {
        public final boolean activeDisconnect;
        public final FlicManager.LatencyMode latencyMode;
        public final int autoDisconnectTime;

        public ButtonSettings(boolean activeDisconnect, FlicManager.LatencyMode latencyMode, int autoDisconnectTime) {
            this.activeDisconnect = activeDisconnect;
            this.latencyMode = latencyMode;
            this.autoDisconnectTime = autoDisconnectTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ButtonSettings that = (ButtonSettings) o;

            if (activeDisconnect != that.activeDisconnect) return false;
            if (autoDisconnectTime != that.autoDisconnectTime) return false;
            return latencyMode == that.latencyMode;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, so equal settings always give
            // equal hashes.
            int result = (activeDisconnect ? 1 : 0);
            result = 31 * result + latencyMode.hashCode();
            result = 31 * result + autoDisconnectTime;
            return result;
        }

        public static ButtonSettings fromButton(FlicManager.ButtonState button) {
            return new ButtonSettings(button.activeDisconnect, button.latencyMode, button.autoDisconnectTime);
        }
    }

    /**
     * Carries one loaded row, including its device id, from the background load to the UI task.
     */
    private static class ButtonRecord {
        public final String deviceId;
        public final boolean activeDisconnect;
        public final FlicManager.LatencyMode latencyMode;
        public final int autoDisconnectTime;

        public ButtonRecord(String deviceId, boolean activeDisconnect, FlicManager.LatencyMode latencyMode, int autoDisconnectTime) {
            this.deviceId = deviceId;
            this.activeDisconnect = activeDisconnect;
            this.latencyMode = latencyMode;
            this.autoDisconnectTime = autoDisconnectTime;
        }
    }

    private static class InitialMigration extends Flyway.MigrationInfo {
        public InitialMigration() {
            // The checksum passed is the hashCode of the same SQL text that is run below, so
            // editing that statement changes the value handed to Flyway.MigrationInfo. Version 1
            // creates only the device_id and active_disconnect columns.
            super(MigrationVersion.fromVersion("1"), "CREATE TABLE flic_manager_buttons (device_id TEXT UNIQUE NOT NULL, active_disconnect INTEGER NOT NULL DEFAULT 0);".hashCode(),
            new Flyway.MigrationAdapter(new org.flywaydb.core.api.migration.jdbc.JdbcMigration() {
                @Override
                public void migrate(Connection connection) throws Exception {
                    try (PreparedStatement statement = connection.prepareStatement("CREATE TABLE flic_manager_buttons (device_id TEXT UNIQUE NOT NULL, active_disconnect INTEGER NOT NULL DEFAULT 0);")) {
                        statement.execute();
                    }
                }
            }), "io.selrera.services.java.FlicManagerPersister$V1__Initial_version", "io.selrera.services.java.FlicManagerPersister$V1__Initial_version");
        }
    }

    private static class LatencyModeMigration extends Flyway.MigrationInfo {
        public LatencyModeMigration() {
            // The checksum is the int sum of both statements' hash codes, which wraps on overflow.
            // Rows that exist when this runs get latency_mode 0 (the first enum constant) and
            // auto_disconnect_time 10.
            super(MigrationVersion.fromVersion("2"), "ALTER TABLE flic_manager_buttons ADD COLUMN latency_mode INTEGER NOT NULL DEFAULT 0".hashCode() +
                    "ALTER TABLE flic_manager_buttons ADD COLUMN auto_disconnect_time INTEGER NOT NULL DEFAULT 10".hashCode(),
                    new Flyway.MigrationAdapter(new org.flywaydb.core.api.migration.jdbc.JdbcMigration() {
                        @Override
                        public void migrate(Connection connection) throws Exception {
                            try (
                                    PreparedStatement statement = connection.prepareStatement("ALTER TABLE flic_manager_buttons ADD COLUMN latency_mode INTEGER NOT NULL DEFAULT 0");
                                    PreparedStatement statement2 = connection.prepareStatement("ALTER TABLE flic_manager_buttons ADD COLUMN auto_disconnect_time INTEGER NOT NULL DEFAULT 10")
                            ) {
                                statement.execute();
                                statement2.execute();
                            }
                            // Runs after both columns exist and on the same connection, so
                            // OldDBMigration sees the full version-2 table.
                            OldDBMigration.getInstance().migrate(connection, OldDBMigration.Name.FlicManagerPersister);
                        }
                    }), "io.selrera.services.java.FlicManagerPersister$V2__latency", "io.selrera.services.java.FlicManagerPersister$V2__latency");
        }
    }

    /**
     * Service type key returned by getServiceType.
     */
    public enum Type implements ServiceType {
        FLIC_MANAGER_PERSISTER
    }
}
