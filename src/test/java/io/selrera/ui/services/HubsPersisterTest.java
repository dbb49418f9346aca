/*
 * Checks that the hub list survives a restart, with storage in a real SQLite database under
 * Robolectric. setUp installs the application, database and migration singletons. Each call to
 * start() then builds a fresh hub list and lets the persister load it, so only what the database
 * holds carries over, as on a new program start. The test adds a hub and changes its password,
 * restarts, removes the hub and restarts again.
 */
package io.selrera.ui.services;

import static org.junit.Assert.assertEquals;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Flyway;
import io.selrera.services.android.AndroidApplicationService;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sqldroid.DroidDataSource;
import org.sqldroid.SQLDroidDriver;

@RunWith(RobolectricTestRunner.class)
public class HubsPersisterTest {

    /** The app's databases, in the test application's folder. */
    static class AppFolderDatabase extends DB {
        @Override public javax.sql.DataSource getDataSource(String name) {
            // Each database name becomes its own file in the app's database folder, behind a fixed
            // prefix.
            final File file = RuntimeEnvironment.getApplication().getDatabasePath("flic#" + name);
            // SQLite cannot create a database file in a folder that does not exist yet.
            file.getParentFile().mkdirs();
            return new DroidDataSource() {
                @Override public Connection getConnection() throws SQLException {
                    // Every call opens a new connection to the same file, so whatever one start
                    // wrote is read by the next.
                    return new SQLDroidDriver().connect("jdbc:sqldroid:" + file.getPath(), new Properties());
                }
            };
        }
        /**
         * This database depends on no other services, so initialize has nothing to wire up.
         */
        @Override public Set<? extends ServiceType> getDependencies() { return Collections.emptySet(); }
        @Override public void initialize(Map<? extends ServiceType, ? extends io.selrera.core.service.Service2<?>> services) { }
    }

    @Before
    public void setUp() {
        Android.setInstance(new AndroidApplicationService(RuntimeEnvironment.getApplication()));
        // Set anew before every test, because start() and the persister run against these
        // instances.
        DB.setInstance(new AppFolderDatabase());
        Flyway.setInstance(new Flyway());
    }

    /** Starts the hub list and its store as the program does and returns the hubs read back. */
    private static List<Hubs.Hub2> start() {
        Hubs.setInstance(new Hubs());
        // Loading the stored hubs into the list that was just replaced is what acts as a restart
        // here.
        new HubsPersister().initialize(Collections.emptyMap());
        return Hubs.getInstance().getHubs();
    }

    @Test
    public void addedHubAndItsNewPasswordAreKnownAfterARestart() {
        assertEquals(0, start().size());
        Hubs.getInstance().putHub(new Hubs.Hub2("80:E4:DA:00:00:01", "Kitchen hub", 1, "0a0b"));
        Hubs.getInstance().updatePassword("80:E4:DA:00:00:01", "secret");

        List<Hubs.Hub2> hubs = start();
        assertEquals(1, hubs.size());
        assertEquals("Kitchen hub", hubs.get(0).getName());
        // The hub was added with mode 1; after the password update, the stored mode is expected to
        // be 2.
        assertEquals(2, hubs.get(0).getMode());
        assertEquals("secret", hubs.get(0).getPassword());

        Hubs.getInstance().removeHub("80:E4:DA:00:00:01");
        // Removal is expected to reach the database too, so the next start reads back nothing.
        assertEquals(0, start().size());
    }
}
